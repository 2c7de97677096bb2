/*
 * Produces the whole HTML document that every web creative is loaded as. It sets a device-width
 * viewport and zero body margins and padding, so the creative runs to the view's edges.
 */
package rm.com.android.sdk.ads.web;

/**
 * Wraps an HTML creative in a whole page for a web view.
 */
public class HtmlBuilder {

    /**
     * The page loads the script at scriptUrl before the creative; a null scriptUrl loads none.
     */
    public static String build(String content, String scriptUrl) {
        return "<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + (scriptUrl == null ? "" : "<script src=\"" + scriptUrl + "\"></script>")
                + "</head><body style=\"margin:0;padding:0\">" + content + "</body></html>";
    }
}
