/*
 * Object exposed to the WebView's JavaScript through @JavascriptInterface methods. findLink
 * decides whether a whole text is a link, randomUUID supplies ids, and the two notify methods
 * forward editor events to listeners set from Java. findLink tries Android Linkify with
 * linkifyMask first and accepts only a URL span covering the whole text. Otherwise it falls back
 * to UrlLinker for a tel: link, and the result is returned as JSON with a "uri" key.
 */
package editor.richtext;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.webkit.JavascriptInterface;

import app.html.spans.LinkSpan;
import app.html.spans.UrlLinker;
import app.gcs2.AppLog;

import com.garrobex.librichtexteditor.RichTextView;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JS library for the Javascript HTML editor from the webview.
 */
public class JavascriptLib {
    /**
     * Used only for the phone-number fallback in findPhoneLink.
     */
    public UrlLinker urlLinker;

    /**
     * Single slot; ActionEmitter overwrites it on each subscription.
     */
    public ContentChangedListener contentChangedListener;
    /**
     * When set, it must be a RichTextView, because notifyActionPerformed casts it.
     */
    public ActionListener actionListener;
    /**
     * Linkify flags. With 0, Linkify is skipped and only phone numbers are matched.
     */
    public int linkifyMask;

    public interface ContentChangedListener {
        /**
         * Called when the contents of the webView changed.
         */
        void onContentChanged();
    }

    public interface ActionListener {
    }

    public JavascriptLib() {
        urlLinker = new UrlLinker();
    }

    @JavascriptInterface
    public String findLink(String str) {
        // Null or empty text returns null rather than JSON.
        if (!TextUtils.isEmpty(str)) {
            int i2 = this.linkifyMask;
            boolean linkifyDisabled = true;
            if (i2 != 0) {
                linkifyDisabled = false;
            }
            if (linkifyDisabled) {
                // With no mask, only the phone fallback can produce a link.
                return buildLinkJson(findPhoneLink(str));
            }
            Spannable valueOf = SpannableString.valueOf(str);
            Linkify.addLinks(valueOf, this.linkifyMask);
            int length = valueOf.length();
            String str2 = null;
            URLSpan[] uRLSpanArr = (URLSpan[]) valueOf.getSpans(0, length, URLSpan.class);
            // Only the first span that covers the whole text is kept.
            if (uRLSpanArr != null && uRLSpanArr.length > 0) {
                int length2 = uRLSpanArr.length;
                int i4 = 0;
                while (true) {
                    if (i4 >= length2) {
                        break;
                    }
                    URLSpan uRLSpan = uRLSpanArr[i4];
                    // For an 11-character text, a span from 0 to 11 is accepted and one from 6 to
                    // 11 is not, so links inside longer text are ignored.
                    if (valueOf.getSpanStart(uRLSpan) == 0 && valueOf.getSpanEnd(uRLSpan) == length) {
                        str2 = uRLSpan.getURL();
                        break;
                    }
                    i4++;
                }
            }
            if (str2 != null) {
                return buildLinkJson(str2);
            }
            // Reached when Linkify found no full-length span, so UrlLinker gets the last try.
            return buildLinkJson(findPhoneLink(str));
        }
        return null;
    }

    /**
     * JSONObject.put with a null value removes the key, so a null str gives "{}", which the script
     * receives as "no link".
     */
    public final String buildLinkJson(String str) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("uri", str);
        } catch (JSONException e2) {
            AppLog.logInfoFormatWithThrowable(JavascriptLib.class, "JavascriptLib", e2, "findLink: failed to compose JSON");
        }
        return jSONObject.toString();
    }

    /**
     * Returns "tel:" plus the text, or null. For example, "555-1234" gives "tel:555-1234" only if
     * UrlLinker's first span covers all of it.
     */
    public final String findPhoneLink(String str) {
        ArrayList arrayList = new ArrayList();
        String str2 = null;
        if (this.urlLinker.addSpans(str, arrayList)) {
            // Only the first span is checked; later spans are ignored.
            LinkSpan linkSpan = (LinkSpan) arrayList.get(0);
            String substring = str.substring(linkSpan.start, linkSpan.end);
            if (substring.equals(str)) {
                String str3 = "tel:";
                str2 = str3 + substring;
            }
        }
        return str2;
    }

    @JavascriptInterface
    public String randomUUID() {
        // Returns a new random UUID string on each call.
        return UUID.randomUUID().toString();
    }

    @JavascriptInterface
    public void notifyContentChanged() {
        // Bridge calls arrive on a WebView background thread, and this listener runs on that
        // thread directly, without posting.
        ContentChangedListener contentChangedListener = this.contentChangedListener;
        if (contentChangedListener != null) {
            contentChangedListener.onContentChanged();
        }
    }

    @JavascriptInterface
    public void notifyActionPerformed() {
        ActionListener actionListener = this.actionListener;
        if (actionListener != null) {
            RichTextView view = (RichTextView) actionListener;
            // Unlike content changes, the fetch is posted to the view's mainHandler instead of
            // running on the bridge thread.
            view.mainHandler.post(new HtmlFetchRunnable(view));
        }
    }
}
