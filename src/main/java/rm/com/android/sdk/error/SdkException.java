package rm.com.android.sdk.error;

public class SdkException extends Exception {

    private String message;

    public SdkException() {

    }

    public SdkException(String message) {
        // Stored here only; the superclass gets no message.
        this.message = message;
    }

    @Override
    public String toString() {
        // Null when built with the no-argument constructor.
        return this.message;
    }
}
