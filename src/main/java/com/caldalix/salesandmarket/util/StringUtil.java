/*
 * String helpers for URL building, display formatting, HTML stripping, web view content, the
 * clipboard and server time parsing. addURLParam builds the query strings used by the signed
 * requests elsewhere. The web view setters wrap body HTML in one page template from getHtmlPage,
 * differing only in bottom padding. string2Time tries each entry of TIME_PATTERNS with strict,
 * whole-text parsing.
 */
package com.caldalix.salesandmarket.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import com.caldalix.salesandmarket.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    /**
     * Server times come with seconds, without them, or as a bare date; the first pattern that
     * matches the whole text wins.
     */
    private static final String[] TIME_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
    };

    public static String addURLParam(String url, String key, String value) {
        String encoded;
        try {
            // The value is URL-encoded as UTF-8, so a space becomes +, and null becomes an empty
            // value. The key is appended unencoded.
            encoded = URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this fallback, which sends the raw value, is
            // not expected to run.
            encoded = value;
        }
        // The first parameter gets ? and later ones get &. Adding x=1 and then y=2 to "a" gives
        // a?x=1&y=2.
        String separator = url.indexOf('?') < 0 ? "?" : "&";
        return url + separator + key + "=" + encoded;
    }

    public static String formatPrice(double price) {
        // The result always has two decimals and a dot: 3.5 gives 3.50.
        return String.format(Locale.CHINA, "%.2f", price);
    }

    /**
     * @param ms a position or duration in milliseconds
     * @return "mm:ss", or "h:mm:ss" from one hour on
     */
    public static String formatDuration(int ms) {
        // Negative input counts as 0, and integer division drops any partial second. For example,
        // 3725999 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as 1:02:05.
        int totalSeconds = Math.max(ms, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds % 3600 / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    public static String formatFileSize(long bytes) {
        // Each unit starts at 1024 of the unit below. 1023 gives 1023B, and 1536 gives 1.5KB.
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return String.format(Locale.CHINA, "%.1fKB", bytes / 1024.0);
        } else if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fMB", bytes / (1024.0 * 1024));
        }
        // From 1024 MB up the value is shown in GB with two decimals.
        return String.format(Locale.CHINA, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
    }

    /**
     * Strips script and style blocks and every tag, decodes the common entities and trims.
     */
    public static String delHTMLTag(String html) {
        if (html == null) {
            return "";
        }
        // Script and style blocks are removed first, so their contents go with their tags. (?is)
        // makes those matches case-insensitive and lets . cross line breaks. &amp; is decoded
        // last, so &amp;lt; becomes &lt; rather than <.
        String text = html.replaceAll("(?is)<script[^>]*?>.*?</script>", "")
                .replaceAll("(?is)<style[^>]*?>.*?</style>", "")
                .replaceAll("(?s)<[^>]+>", "")
                .replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&amp;", "&");
        return text.trim();
    }

    public static String getHtmlPage(String bodyHtml) {
        return getHtmlPage(bodyHtml, 0);
    }

    public static void setWebViewContent(WebView webView, String bodyHtml) {
        // With IMG_URL_HOST as the base URL, relative src paths in the body resolve against the
        // image host.
        webView.loadDataWithBaseURL(Config.IMG_URL_HOST, getHtmlPage(bodyHtml, 0), "text/html", "utf-8", null);
    }

    /**
     * For pages under a bottom bar: the padding keeps the last lines clear of it.
     */
    public static void setWebViewContentWithPaddingBottom(WebView webView, String bodyHtml) {
        // The padding is 60 CSS px, added below the content.
        webView.loadDataWithBaseURL(Config.IMG_URL_HOST, getHtmlPage(bodyHtml, 60), "text/html", "utf-8", null);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The confirmation toast is shown only when a clipboard service was found.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
        }
    }

    public static Date string2Time(String time) throws ParseException {
        // Null input fails like any unparseable text, with error offset 0.
        if (time == null) {
            throw new ParseException("null", 0);
        }
        String text = time.trim();
        for (String pattern : TIME_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // Strict parsing rejects values such as month 13 instead of rolling them into the next
            // year.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // The parse position must reach the end of the text. Otherwise the bare-date pattern
            // would accept a text that also has a time and drop the time.
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        throw new ParseException("Unparseable date: \"" + time + "\"", 0);
    }

    private static String getHtmlPage(String bodyHtml, int paddingBottomPx) {
        // bodyHtml is inserted as is, without escaping, and null gives an empty body. The viewport
        // meta fits the page to the device width, and the style keeps images, videos and tables
        // within the page width.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + "<style>body{margin:0;padding:8px 12px " + paddingBottomPx + "px 12px;word-wrap:break-word;"
                + "color:#333;font-size:15px;line-height:1.6;}"
                + "img,video{max-width:100%;height:auto;}table{max-width:100%;}</style>"
                + "</head><body>" + (bodyHtml == null ? "" : bodyHtml) + "</body></html>";
    }
}
