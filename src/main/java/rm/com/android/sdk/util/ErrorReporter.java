/*
 * Collects the fields of an error report as strings in the builder's map, then hands that map to
 * AdManager under the "/error" path. build() passes the builder's own map to the reporter without
 * copying it, so a setter called on the builder after build() still changes the report that was
 * built.
 */
package rm.com.android.sdk.util;

import java.util.HashMap;
import java.util.Map;

import rm.com.android.sdk.Rm;

/**
 * An error report for the ad server, made by ErrorReportBuilder and posted by send().
 */
public class ErrorReporter {

    private final Map<String, String> params;

    private ErrorReporter(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Posts the report off the main thread. Nothing is sent before Rm.init.
     */
    public void send() {
        AdManager.getInstance().send("/error", params);
    }

    public static class ErrorReportBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        public ErrorReportBuilder(Throwable throwable) {
            // String.valueOf turns a null throwable into the text "null" instead of throwing, so
            // every report has an exception entry.
            params.put("exception", String.valueOf(throwable));
        }

        public ErrorReportBuilder setMethod(String method) {
            params.put("method", method);
            return this;
        }

        public ErrorReportBuilder setMessage(String message) {
            params.put("message", message);
            return this;
        }

        public ErrorReportBuilder setUrl(String url) {
            params.put("url", url);
            return this;
        }

        public ErrorReportBuilder setAdUnit(Rm.AdUnit adUnit) {
            // toCamelCase is called on the unit directly, so a null unit throws
            // NullPointerException here.
            params.put("unit", adUnit.toCamelCase());
            return this;
        }

        public ErrorReporter build() {
            return new ErrorReporter(params);
        }
    }
}
