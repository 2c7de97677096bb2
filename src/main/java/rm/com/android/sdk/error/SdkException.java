package rm.com.android.sdk.error;

public class SdkException extends Exception {

    private String message;

    public SdkException() {

    }

    public SdkException(String message) {
        super(message);
        this.message = message;
    }

    @Override
    public String toString() {
        // The class name when built with the no-argument constructor.
        return this.message != null ? this.message : super.toString();
    }
}
