package com.velvibex.baselib.utils;

/**
 * Wraps an HTML fragment into a page that fits the phone's width, for a WebView.
 */
public class HtmlAdaptU {
    public static String adapt(String htmlContent, String css) {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
                + "<style>img{max-width:100%;height:auto;}" + (css == null ? "" : css) + "</style></head><body>"
                + htmlContent + "</body></html>";
    }
}
