/*
 * Hosts a rich text editor inside a WebView: it loads an editor page from a URL resolved at
 * construction, exposes a JavaScript bridge object, and sends formatting and content commands to
 * the page through a JavaScript executor. handleJsMessage takes page messages by type and mirrors
 * them into Java fields: the cached html, cursor coordinates, selection paths and the formatting
 * State. After each update it notifies the registered EditorListener observers. Content also flows
 * through an Rx pipeline built in the constructor, which debounces bridge emissions, unwraps and
 * unescapes them off the main thread, and delivers them on the main thread. Resource requests from
 * the page are intercepted, with "cid" URLs served from attachment files and other URLs fetched
 * over HTTP. Saved instance state carries selection, formatting, theme and scroll so they can be
 * replayed once the page has content again.
 */
package com.garrobex.librichtexteditor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import kotlin.text.StringsKt;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Scheduler;
import io.reactivex.Observable;
import androidx.fragment.app.DialogFragment;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.artifex.AnalyticsTracker;
import app.message.body.BodyAttachmentHolder;
import app.message.body.BodyStorageHolder;
import app.html.spans.ColorParser;
import app.html.spans.HtmlUtils;
import app.links.LinkRouter;
import editor.richtext.ActionEmitter;
import editor.richtext.CallbackClickListener;
import editor.richtext.ClearTextBackgroundColorAction;
import editor.richtext.ClipboardPasteUseCase;
import editor.richtext.ContentEditableAction;
import editor.richtext.ContentUpdater;
import editor.richtext.CursorScroller;
import editor.richtext.EditorListener;
import editor.richtext.EditorMode;
import editor.richtext.EditorTouchListener;
import editor.richtext.EditorUrlResolver;
import editor.richtext.ErrorLogger;
import editor.richtext.FocusChangeListener;
import editor.richtext.FontNameAction;
import editor.richtext.FontSizeAction;
import editor.richtext.FunctionAdapter;
import editor.richtext.GetHtmlCommand;
import editor.richtext.HtmlContentAction;
import editor.richtext.HtmlResultCallback;
import editor.richtext.HyperlinkAction;
import editor.richtext.HyperlinkDialogFragment;
import editor.richtext.BaseScriptAction;
import editor.richtext.ItalicAction;
import editor.richtext.JavascriptLib;
import editor.richtext.JsAction;
import editor.richtext.PasteAction;
import editor.richtext.PlaceholderAction;
import editor.richtext.QuotedHtmlUnwrapper;
import editor.richtext.RestoreSelectionCommand;
import editor.richtext.RestoreStateRunnable;
import editor.richtext.ScrollRestoreRunnable;
import editor.richtext.SetBoldCommand;
import editor.richtext.SetTextBackgroundColorAction;
import editor.richtext.TextColorAction;
import editor.richtext.ToolbarListener;
import editor.richtext.UnderlineAction;
import editor.richtext.UnescapeEcmaScript;
import editor.richtext.UnhyperlinkCommand;
import editor.richtext.WebViewJavascriptExecutor;
import app.richtext.touch.ClickDetectingTouchListener;
import app.richtext.touch.TouchCallbacks;
import app.notes.list.AppHelpers;
import app.io.FileStorage;
import app.analytics.AppUtils;
import app.gcs2.AppLog;

import com.garrobex.common.ui.content.BodyAttachment;
import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.HttpEntity;
import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.impl.client.AbstractHttpClient;
import com.solmetro.gd.apache.http.params.BasicHttpParams;
import com.solmetro.gd.apache.http.params.HttpConnectionParams;
import com.solmetro.gd.net.GDHttpClient;
import com.solmetro.utils.Application;
import com.solmetro.utils.GCSWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RichTextView extends GCSWebView implements TouchCallbacks, JavascriptLib.ActionListener {
    /**
     * Six message type names. handleJsMessage also handles types outside this set, such as copy,
     * cut, paste, search and blur, and it does not consult the set.
     */
    public static final HashSet<String> KNOWN_MESSAGES = new HashSet<>(Arrays.asList("ready", "input",
            "states", "fetch", "restoreDOMSelection", "selectionchanged"));
    /**
     * intercept casts this to BodyStorageHolder, so "cid" requests need that subtype.
     * setBodyAttachments and intercept both dereference it, so setCidLoader must run before either
     * is used.
     */
    public BodyAttachmentHolder cidLoader;
    public ClipboardPasteUseCase pasteHandler;
    /**
     * Cached copy of the content, sanitized unless empty. setHtml and "fetch" messages update it,
     * and it stays null until one of them runs. getPlainText falls back to "" while it is null,
     * and restoreState replays bold, italic and underline only while it is null.
     */
    public String html;
    public InputStateListener inputStateListener;
    /**
     * The top and bottom edges come from the page's "visual" object and are each null when that
     * key is absent. Observers hear about a change only when one of the two edges differs from the
     * stored value.
     */
    public Integer cursorYTop;
    public Integer cursorYBottom;
    /**
     * Set by onRestoreInstanceState when the selection cannot be restored at once.
     * runPendingRunnable posts it on the next "setHtml" message and then clears it, so it runs at
     * most once.
     */
    public Runnable pendingRunnable;
    public CursorScroller scrollController;
    public HyperlinkActionCallback actionModeCallback;
    public LinkRouter linkHandler;
    public ClipboardInterceptHandler clipboardInterceptHandler;
    public final ClickDetectingTouchListener javascriptBridge = new ClickDetectingTouchListener(this);
    /**
     * onAction sets this and onDismiss clears it. canHandle reports it back to the bridge.
     */
    public boolean editingDisabled = false;
    public boolean lastSearchResult = false;
    public boolean restoreFocus = false;
    /**
     * -1 means no restored value. Otherwise it holds the fraction written by onSaveInstanceState,
     * for example 0.25 for a view scrolled a quarter of the way down.
     */
    public float restoreScrollPercent = -1.0F;
    /**
     * A Vector, so adding an observer and iterating over the list are synchronized per call.
     * addObserver keeps each listener at most once, compared by identity.
     */
    public Vector<EditorListener> observers = new Vector<>();
    /**
     * A single mutable instance that "states" and "selectionchanged" messages overwrite field by
     * field. It is also saved whole as a Parcelable in onSaveInstanceState.
     */
    public State state = new State();
    /**
     * When false, updateHyperlinkState never starts the link action mode. It can still clear one
     * that is already showing.
     */
    public boolean linkEditingEnabled = true;
    public WebViewJavascriptExecutor javascriptExecutor = new WebViewJavascriptExecutor(this);
    public EditorMode mode = EditorMode.EDITING;
    public Handler handler = new Handler();
    public FragmentManager fragmentManager;
    /**
     * A random tag for each instance, so findFragmentByTag only finds this view's link dialog. It
     * is restored from saved state so that, after recreation, the tag still matches the dialog
     * fragment that survived.
     */
    public String hyperlinkDialogId;
    public HyperlinkDialogListener fragmentListener;
    public Handler mainHandler;
    public final JavascriptLib javascriptLib;
    public final EditorUrlResolver webViewConfig;
    /**
     * The Disposable of the content pipeline built in the constructor.
     */
    public final Disposable subscription;

    public RichTextView(Context context, AttributeSet attributeSet) {
        // Delegates with the platform's default WebView style attribute.
        this(context, attributeSet, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public RichTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // The fragment manager is only available when the context is an AppCompatActivity.
        // Otherwise it stays null, and "Edit" in the link menu shows a toast instead of the
        // dialog.
        if (context instanceof AppCompatActivity) {
            this.fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        }
        // The tag has the form "<random UUID>.HYPERLINKDLG".
        this.hyperlinkDialogId = String.format("%s.%s", UUID.randomUUID(), "HYPERLINKDLG");
        this.fragmentListener = new HyperlinkDialogListener();
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // The editor page and the RTE_LIB bridge both need JavaScript.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Each console level goes to a different AppLog method with the same format:
                // level, source, line number and message. The result of super is returned
                // unchanged.
                switch (consoleMessage.messageLevel()) {
                    case TIP:
                        AppLog.logErrorWithTag(this, "RichTextEditor", AppLog.formatMessage("JS (%s) %s:%d - %s", consoleMessage.messageLevel(), consoleMessage.sourceId(), Integer.valueOf(consoleMessage.lineNumber()), consoleMessage.message()));
                        break;
                    case DEBUG:
                        AppLog.logErrorFormat(this, "RichTextEditor", "JS (%s) %s:%d - %s", consoleMessage.messageLevel(), consoleMessage.sourceId(), Integer.valueOf(consoleMessage.lineNumber()), consoleMessage.message());
                        break;
                    case LOG:
                        AppLog.logWarningFormat(this, "RichTextEditor", "JS (%s) %s:%d - %s", consoleMessage.messageLevel(), consoleMessage.sourceId(), Integer.valueOf(consoleMessage.lineNumber()), consoleMessage.message());
                        break;
                    case WARNING:
                        AppLog.logVerboseFormat(this, "RichTextEditor", "JS (%s) %s:%d - %s", consoleMessage.messageLevel(), consoleMessage.sourceId(), Integer.valueOf(consoleMessage.lineNumber()), consoleMessage.message());
                        break;
                    case ERROR:
                        AppLog.logInfoFormat(this, "RichTextEditor", "JS (%s) %s:%d - %s", consoleMessage.messageLevel(), consoleMessage.sourceId(), Integer.valueOf(consoleMessage.lineNumber()), consoleMessage.message());
                        break;
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.javascriptLib = new JavascriptLib();
        this.javascriptLib.linkifyMask = 3;
        this.javascriptLib.actionListener = this;
        // Page scripts reach javascriptLib under the global name RTE_LIB. Its actionListener is
        // this view, which receives onAction, onDismiss and canHandle.
        addJavascriptInterface(this.javascriptLib, "RTE_LIB");
        setOnTouchListener(new EditorTouchListener(this));
        setOnFocusChangeListener(new FocusChangeListener(this));
        this.webViewConfig = new EditorUrlResolver(context);
        // onPageFinished compares the finished URL with this same URL to decide whether the
        // executor is ready.
        loadUrl(webViewConfig.url);
        WebViewJavascriptExecutor javascriptExecutor = this.javascriptExecutor;
        // ActionEmitter is the Observable source, built from the bridge object and the executor.
        ActionEmitter emitter = new ActionEmitter(javascriptLib, javascriptExecutor);
        Observable buffer = Observable.create(emitter);

        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = Schedulers.computation();
        Objects.requireNonNull(unit, "unit is null");
        Objects.requireNonNull(scheduler, "scheduler is null");
        // debounce passes on only the latest emission once 500 ms pass with no new one. For
        // example, ten emissions 100 ms apart produce a single value 500 ms after the last. That
        // value is then unwrapped by QuotedHtmlUnwrapper.
        Observable parsedAction = buffer.debounce(500L, unit, scheduler).map(QuotedHtmlUnwrapper.INSTANCE);
        UnescapeEcmaScript unescapeEcmaScript = UnescapeEcmaScript.INSTANCE;
        // A second map applies UnescapeEcmaScript, adapted to an Rx function.
        Observable unescaped = parsedAction.map(new FunctionAdapter(unescapeEcmaScript));
        // The work runs on the computation scheduler and results switch to the main thread.
        // ContentUpdater receives the values and ErrorLogger receives any error.
        this.subscription = unescaped.subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ContentUpdater(this), new ErrorLogger(this));
    }

    /**
     * Builds a CSS rgba() string from an ARGB int, scaling alpha from 0–255 to 0–1. For example,
     * 0x80FF0000 gives red 255, green 0, blue 0 and alpha 128/255, so "rgba(255,0,0,0.501961)".
     * Locale.US keeps the decimal separator a dot whatever the device locale.
     */
    public static String toRgbaString(int i) {
        int red = Color.red(i);
        int green = Color.green(i);
        int blue = Color.blue(i);
        int alpha = Color.alpha(i);
        return String.format(Locale.US, "rgba(%d,%d,%d,%f)", red, green, blue, alpha / 255.0f);
    }

    /**
     * Returns only the night-mode bits of uiMode. restoreState compares this value with the one
     * saved in onSaveInstanceState and skips restoring when they differ.
     */
    private int getCurrentTheme() {
        Configuration config = getContext().getResources().getConfiguration();
        return config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * The observer handles the JsAction produced by a paste. A NoOpAction is only logged, a
     * PasteJsCodeAction has its PasteAction run in the page, and any other subtype is ignored.
     * Errors are logged and completion does nothing.
     */
    private DisposableObserver<JsAction> getPasteObserver() {
        return new DisposableObserver() {
            @Override
            public void onNext(Object o1) {
                JsAction jsAction;
                jsAction = (JsAction)o1;

                if (jsAction instanceof JsAction.NoOpAction) {
                    AppLog.logVerboseMessage(this, "RichTextEditor", "Trying to paste empty content");
                } else if (jsAction instanceof JsAction.PasteJsCodeAction) {
                    PasteAction pasteAction = ((JsAction.PasteJsCodeAction) jsAction).action;
                    javascriptExecutor.execute(pasteAction);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                AppLog.logInfoWithThrowable(this, "RichTextEditor", "Error when trying to paste content", throwable);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Reads "preventAndroidDictation" from Application.applicationConfig. Only a Boolean value
     * counts, so a missing map, a missing key or a non-Boolean value such as the string "true" all
     * mean false. When it is true, two private IME option tokens are appended to the
     * comma-separated privateImeOptions. A null EditorInfo is ignored.
     */
    private void setAndroidDictationPolicy(EditorInfo editorInfo) {
        if (editorInfo != null) {
            boolean preventAndroidDictation;
            Object fieldValue;
            if ((fieldValue = Application.applicationConfig) != null && (fieldValue = ((Map)fieldValue).get("preventAndroidDictation")) instanceof Boolean) {
                preventAndroidDictation = (Boolean)fieldValue;
            } else {
                preventAndroidDictation = false;
            }

            if (preventAndroidDictation) {
                editorInfo.privateImeOptions = AppHelpers.appendToCsv("com.google.android.inputmethod.latin.noMicrophoneKey",editorInfo.privateImeOptions);
                editorInfo.privateImeOptions = AppHelpers.appendToCsv("nm", editorInfo.privateImeOptions);
            }
        }

    }

    /**
     * Makes the page and the view non-editable and non-focusable, and records this in
     * editingDisabled. onDismiss reverses each of these steps.
     */
    @Override
    public void onAction() {
        setContentEditable(false);
        this.editingDisabled = true;
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onDismiss() {
        setContentEditable(true);
        this.editingDisabled = false;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean canHandle() {
        return editingDisabled;
    }

    /**
     * Handles page load completion, resource interception and navigation for this editor.
     */
    public class WebClient extends WebViewClient {
        public final RichTextView richTextView = RichTextView.this;

        @Override
        public void onPageFinished(WebView webView, String str) {
            // The executor is marked ready only when the finished URL matches the editor URL,
            // ignoring case. Observers get onBlur with that match flag even when the page was some
            // other URL. A ScrollRestoreRunnable follows 300 ms later on the main looper.
            boolean loaded = str.equalsIgnoreCase(webViewConfig.url);
            if (loaded) {
                javascriptExecutor.ready = true;
            }
            for (EditorListener editorListener : observers) {
                editorListener.onBlur(loaded);
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ScrollRestoreRunnable(this), 300);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            // Both shouldInterceptRequest overloads pass the URL string to intercept.
            return intercept(webResourceRequest.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
            return intercept(str);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String linkUrl) {
            // Always returns true, so the WebView never navigates away from the editor page. A
            // link is passed to linkHandler only when a handler is set and it accepts the Uri;
            // otherwise the click is dropped.
            if (!TextUtils.isEmpty(linkUrl)) {
                Uri linkUri = Uri.parse(linkUrl);
                if (linkHandler != null && linkHandler.canHandle(linkUri)) {
                    linkHandler.dispatch(linkUri);
                }
            }
            return true;
        }

        /**
         * A null URL returns null, which lets the WebView load the request itself. "cid" URLs are
         * answered from local files, and every other URL is fetched with an HTTP GET whose connect
         * and read timeouts are both 30 s. Failures end in an empty text/plain response, and any
         * other throwable is rethrown unchanged.
         */
        public final WebResourceResponse intercept(String str) {
            try {
                if (str == null) {
                    return null;
                }
                // The third argument is ignoreCase=false, so only a lowercase "cid" prefix takes
                // this branch.
                if (StringsKt.startsWith(str, "cid", false)) {
                    // Inline attachment referenced as "cid:<content id>"
                    WebResourceResponse cidResponse = null;
                    BodyStorageHolder storageHolder = (BodyStorageHolder) cidLoader;
                    // Drops the four-character prefix, so "cid:img1" looks up the content id
                    // "img1".
                    String contentId = str.substring(4);
                    BodyAttachment attachment = storageHolder.attachments.get(contentId);
                    // The result is null when the id is unknown, has no download location or
                    // resolves to no file.
                    if (attachment != null && attachment.downloadLocation != null) {
                        FileStorage fileStorage = storageHolder.fileStorage;
                        File file = fileStorage.getFile(Uri.parse(attachment.downloadLocation));
                        if (file != null) {
                            InputStream stream = fileStorage.openInputStream(file);
                            // Without a recorded content type, the body is served as
                            // application/octet-stream.
                            cidResponse = new WebResourceResponse(attachment.contentType != null ? attachment.contentType : "application/octet-stream", "binary", stream);
                        }
                    }
                    return cidResponse;
                }
                HttpGet get = null;
                HttpResponse httpResponse = null;
                try {
                    AppLog.logWarningMessage(this, "RichTextEditor", "GDHttpClient intercept url=" + AppLog.describe(str));
                    BasicHttpParams params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(params, 30000);
                    HttpConnectionParams.setSoTimeout(params, 30000);
                    AbstractHttpClient defaultClient = new GDHttpClient();
                    defaultClient.setParams(params);
                    get = new HttpGet(str);
                    HttpResponse httpResponse2;
                    httpResponse = httpResponse2 = defaultClient.execute(get);
                    // Only status 200 returns the body, with its content type and encoding taken
                    // from the entity headers and octet-stream and "binary" as fallbacks. Any
                    // other status falls through to the cleanup below.
                    if (httpResponse2.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = httpResponse2.getEntity();
                        InputStream contentArr = entity.getContent();
                        Header contentEncoding = entity.getContentEncoding();
                        Header contentType = entity.getContentType();
                        return new WebResourceResponse(contentType != null ? contentType.getValue() : "application/octet-stream", contentEncoding != null ? contentEncoding.getValue() : "binary", contentArr);
                    }
                } catch (MalformedURLException mue) {
                    AppLog.logInfoTagged("RichTextEditor", "Could not parse url", mue);
                } catch (IOException | IllegalArgumentException | IllegalStateException ex) {
                    AppLog.logInfoTagged("RichTextEditor", "Could not load url", ex);
                }
                // When a response exists, its entity is consumed to release the connection, and
                // errors while doing so are ignored. When only the request was built, it is
                // aborted instead.
                if (httpResponse != null) {
                    HttpEntity entity2 = httpResponse.getEntity();
                    if (entity2 != null) {
                        try {
                            entity2.consumeContent();
                        } catch (IOException ex2) {
                        }
                    }
                } else if (get != null) {
                    get.abort();
                }
                AppLog.logWarningMessage(this, "RichTextEditor", "Intercepted resource not found");
                // Missing resources get an empty body rather than null, so the WebView does not
                // try to load them itself.
                return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
            } catch (Throwable th) {
                // Checked exceptions are rethrown as they are, since the override cannot declare
                // them.
                throw sneakyThrow(th);
            }
        }

        // Rethrows any throwable unchanged, without wrapping checked exceptions
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Shows the link action mode for the link under the cursor. It keeps the current ActionMode so
     * clearActionMode can finish it, and it keeps the Uri that the Open and Edit items act on.
     */
    public class HyperlinkActionCallback implements android.view.ActionMode.Callback {
        public ActionMode actionMode;
        public Uri uri;

        public HyperlinkActionCallback(Uri uri) {
            this.uri = uri;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            int i;
            i = menuItem.getItemId();

            // "Open" consumes the click even when no handler accepts the Uri.
            if (i == R.id.menu_open) {
                if (linkHandler != null && linkHandler.canHandle(uri)) {
                    linkHandler.dispatch(uri);
                }
                return true;
            } else if (i == R.id.menu_edit) {
                HyperlinkDialogListener listener = fragmentListener;
                Uri uri1 = uri;
                boolean dialogShown = false;
                FragmentManager fm = fragmentManager;
                if (fm != null) {
                    DialogFragment frag = (HyperlinkDialogFragment)fm.findFragmentByTag(hyperlinkDialogId);
                    HyperlinkDialogFragment dialog = new HyperlinkDialogFragment();
                    if (frag != null) {
                        frag.dismiss();
                    }

                    dialog.setUri(uri1);
                    dialog.listener = listener;
                    dialog.show(fragmentManager, hyperlinkDialogId);
                    dialogShown = true;
                }

                if (dialogShown) {
                    return true;
                } else {
                    AppUtils.showToast(getContext(), R.string.hyperlink_error_no_dialog, 0);
                    AppLog.logInfoMessage(this, "RichTextEditor", "onActionItemClicked: could not retrieve fragment manager");
                    return false;
                }
            } else if (i == R.id.menu_unlink) {
                // "Unlink" tells the page to remove the link. Other item ids are not handled and
                // return false.
                javascriptExecutor.execute(UnhyperlinkCommand.INSTANCE);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

            actionMode.getMenuInflater().inflate(R.menu.hyperlink_action_mode, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Clears the stored mode only if it is the one being destroyed, so a newer mode stored
            // in the meantime is kept.
            if (this.actionMode == actionMode) {
                this.actionMode = null;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Records the mode here, where the framework first hands it over. Returning false
            // reports that the menu was not changed.
            this.actionMode = actionMode;
            return false;
        }
    }

    public class HyperlinkDialogListener implements HyperlinkDialogFragment.HyperlinkListener {
        @Override
        public void onLinkSet(String str, Uri uri) {
            uri = TextUtils.isEmpty(uri.getScheme()) ? Uri.parse(String.format("http://%s", str)) : uri;
            openHyperlink(uri);
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Declares no methods. onConfigurationChanged and onFocusChanged cast the listener to
     * ToolbarListener, so any listener set here must be that type.
     */
    public interface InputStateListener {
    }

    /**
     * onCut and onCopy receive the page's plain text and its HTML, which is sanitized when
     * non-empty. Either one is "" when the page omitted it.
     */
    public interface ClipboardInterceptHandler {
        void onCut(String plainText, String html);

        void onCopy(String plainText, String html);

        String getText();
    }

    /**
     * Compares by identity. It returns true without adding when the listener is already present,
     * and otherwise returns the result of Vector.add.
     */
    public boolean addObserver(EditorListener editorListener) {
        Iterator<EditorListener> it = this.observers.iterator();
        while (it.hasNext()) {
            if (it.next() == editorListener) {
                return true;
            }
        }
        return this.observers.add(editorListener);
    }

    /**
     * Finishes an active mode and reapplies DetailsBBTheme, undoing the action-mode style applied
     * in updateHyperlinkState. The callback is dropped even when no mode was ever prepared.
     */
    public final void clearActionMode() {
        if (this.actionModeCallback != null) {
            if (this.actionModeCallback.actionMode != null) {
                this.actionModeCallback.actionMode.finish();
                this.getContext().getTheme().applyStyle(R.style.DetailsBBTheme, true);
            }
            this.actionModeCallback = null;
        }
    }

    public Integer getCursorYBottom() {
        return this.cursorYBottom;
    }

    public Integer getCursorYTop() {
        return this.cursorYTop;
    }

    public String getHtml() {
        return this.html;
    }

    public boolean getLastSearchResult() {
        return this.lastSearchResult;
    }

    /**
     * Converts the cached html, and returns "" before any content has been set or fetched.
     */
    public String getPlainText() {
        if (this.html != null) {
            return HtmlUtils.htmlToPlainText(this.html);
        }
        return "";
    }

    public State getState() {
        return this.state;
    }

    /**
     * The input must be a top-level JSON array, or the cast throws ClassCastException. Elements
     * that are not objects are logged and skipped. For example, [{"a":1},5,{"b":2}] yields two
     * objects and logs idx=1.
     */
    public final ArrayList<JSONObject> parseActionArray(String str) throws JSONException {
        JSONArray jSONArray = (JSONArray) new JSONTokener(str).nextValue();
        int length = jSONArray.length();
        ArrayList<JSONObject> arrayList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            JSONObject optJSONObject = jSONArray.optJSONObject(i);
            if (optJSONObject == null) {
                AppLog.logInfoFormat(this, "RichTextEditor", "performPendingActions: idx=%d is not a JSON object", Integer.valueOf(i));
            } else {
                arrayList.add(optJSONObject);
            }
        }
        return arrayList;
    }

    /**
     * When scrollText is true, focus is cleared and then requested again downward so the view
     * regains focus. The selection is sent to the page only when both offsets are non-negative,
     * together with the node paths of its start and end.
     */
    public final void restoreSelection(boolean scrollText, final int j, final int k, final ArrayList<Integer> arrayList, final ArrayList<Integer> arrayList2) {
        if (scrollText) {
            clearFocus();
            requestFocus(View.FOCUS_DOWN, null);
        }
        if (j >= 0 && k >= 0) {
            javascriptExecutor.execute(new RestoreSelectionCommand(j, k, arrayList, arrayList2));
        }
    }

    /**
     * str is the link URL before the latest state update. Action mode is cleared when the page
     * reports hasSelection (kept in strikethrough) or there is no link. A changed link, or a
     * missing callback, starts a new mode unless the link is a "cid" reference (cleared) or link
     * editing is off (nothing happens). The same link with a live callback keeps the current mode.
     */
    public final void updateHyperlinkState(String str) {
        if (this.state.strikethrough || TextUtils.isEmpty(this.state.linkUrl)) {
            clearActionMode();
        } else if (!TextUtils.equals(this.state.linkUrl, str) || this.actionModeCallback == null) {
            boolean cidInline = StringUtils.isNotEmpty(this.state.linkUrl) && this.state.linkUrl.startsWith("cid");
            if (cidInline) {
                clearActionMode();
            } else if (this.linkEditingEnabled) {
                Uri uri = Uri.parse(this.state.linkUrl);
                HyperlinkActionCallback callback = new HyperlinkActionCallback(uri);
                clearActionMode();

                actionModeCallback = callback;
                // The action-mode style is applied before the mode starts. clearActionMode
                // reapplies the regular style afterwards.
                getContext().getTheme().applyStyle(R.style.ActionModeDetailsBBTheme, true);
                startActionMode(callback);
            }
        }
    }

    /**
     * A Uri without a scheme is logged and not sent to the page.
     */
    public void openHyperlink(Uri uri) {
        if (TextUtils.isEmpty(uri.getScheme())) {
            AppLog.logVerboseMessage(this, "RichTextEditor", "hyperlink: uri has empty scheme");
        } else {
            javascriptExecutor.execute(new HyperlinkAction(uri));
        }
    }

    /**
     * Observers receive whatever html currently holds. An "input" message calls this without
     * updating html first.
     */
    public final void notifyHtmlChanged() {
        Iterator<EditorListener> it = this.observers.iterator();
        while (it.hasNext()) {
            it.next().onText(this.html);
        }
    }

    /**
     * Reads the "visual" object and returns early when it or the argument is null. A missing yTop
     * or yBottom becomes null. For example, stored (120, 140) and new (120, 160) updates both
     * values and notifies onSelectionChanged, while an identical pair notifies nobody.
     */
    public final void updateCursorPosition(JSONObject jSONObject) {
        if (jSONObject != null) {
            JSONObject optJSONObject = jSONObject.optJSONObject("visual");
            if (optJSONObject != null) {
                Integer num = optJSONObject.has("yTop") ? Integer.valueOf(optJSONObject.optInt("yTop")) : null;
                Integer num2 = optJSONObject.has("yBottom") ? Integer.valueOf(optJSONObject.optInt("yBottom")) : null;

                if (!(Objects.equals(this.cursorYTop, num) && Objects.equals(this.cursorYBottom, num2))) {
                    this.cursorYTop = num;
                    this.cursorYBottom = num2;

                    Iterator<EditorListener> it = this.observers.iterator();
                    while (it.hasNext()) {
                        it.next().onSelectionChanged();
                    }
                }
            }
        }
    }

    /**
     * Shows the keyboard only in EDITING mode, and only when the input method service is
     * available. SHOW_IMPLICIT marks the request as not made directly by the user.
     */
    public final void showSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.mode == EditorMode.EDITING && inputMethodManager != null) {
            inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The listener must be a ToolbarListener, since it is cast to reach the toolbar.
        if (this.inputStateListener != null) {
            ((ToolbarListener) this.inputStateListener).toolbar.updateVisibility();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // super fills in the EditorInfo first. The dictation options are appended afterwards,
        // before the returned connection is used.
        InputConnection onCreateInputConnection = super.onCreateInputConnection(editorInfo);
        setAndroidDictationPolicy(editorInfo);
        return onCreateInputConnection;
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect rect) {
        super.onFocusChanged(focused, direction, rect);
        if (this.inputStateListener != null) {
            ((ToolbarListener) this.inputStateListener).toolbar.updateVisibility();
        }
    }

    /**
     * Only a Bundle from onSaveInstanceState is handled. Any other Parcelable is ignored and super
     * is not called. A missing "focus" reads as false and a missing "scroll" as 0.
     */
    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            Bundle restoredInstanceState = (Bundle) parcelable;
            this.restoreFocus = restoredInstanceState.getBoolean("focus");
            this.restoreScrollPercent = restoredInstanceState.getFloat("scroll");
            if (restoredInstanceState.containsKey("super_id")) {
                super.onRestoreInstanceState(restoredInstanceState.getParcelable("super_id"));
            }
            if (restoredInstanceState.containsKey("key_hyperlink_dialog_id")) {
                this.hyperlinkDialogId = restoredInstanceState.getString("key_hyperlink_dialog_id");
            }
            // Reattaches this view's listener to a link dialog that survived recreation, so its
            // result still reaches this editor.
            HyperlinkDialogListener hyperlinkDialogListener = this.fragmentListener;
            if (this.fragmentManager != null) {
                Fragment existingHyperlinkDialogFragment = this.fragmentManager.findFragmentByTag(this.hyperlinkDialogId);
                if (existingHyperlinkDialogFragment instanceof HyperlinkDialogFragment) {
                    ((HyperlinkDialogFragment) existingHyperlinkDialogFragment).listener = hyperlinkDialogListener;
                }
            }
            State state = (State) restoredInstanceState.getParcelable("state");
            int stateTheme = restoredInstanceState.getInt("theme");
            int startOffset = restoredInstanceState.getInt("start_offset");
            int endOffset = restoredInstanceState.getInt("end_offset");
            ArrayList<Integer> startPath = restoredInstanceState.getIntegerArrayList("start_path");
            ArrayList<Integer> endPath = restoredInstanceState.getIntegerArrayList("end_path");
            // Nothing about the selection or formatting is restored when either path list is
            // missing.
            if (startPath != null && endPath != null) {
                // Both paths empty means the selection can be sent at once, so the selection and
                // formatting are restored immediately.
                if (startPath.isEmpty() && endPath.isEmpty()) {
                    restoreSelection(this.restoreFocus, startOffset, endOffset, startPath, endPath);
                    restoreState(state, stateTheme);
                    return;
                }
                // Non-empty paths are deferred until the page reports "setHtml", since they point
                // into content that is not loaded yet.
                this.pendingRunnable = new RestoreStateRunnable(this, startOffset, endOffset, startPath, endPath, state, stateTheme);
            }
        }
    }

    /**
     * Writes the keys that onRestoreInstanceState reads, along with the night-mode bits of the
     * current theme. scrollController must have been set through setupScrollController before this
     * runs.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle outState = new Bundle();
        outState.putParcelable("super_id", super.onSaveInstanceState());
        outState.putString("key_hyperlink_dialog_id", this.hyperlinkDialogId);
        outState.putBoolean("focus", hasFocus());
        AppLog.logErrorFormat(this, "RichTextEditor", "onSaveInstanceState: hasFocus %b", Boolean.valueOf(hasFocus()));
        outState.putParcelable("state", this.state);
        outState.putInt("theme", getCurrentTheme());
        outState.putInt("start_offset", this.state.selectionStart);
        outState.putIntegerArrayList("start_path", this.state.startPositions);
        outState.putInt("end_offset", this.state.selectionEnd);
        outState.putIntegerArrayList("end_path", this.state.endPositions);
        CursorScroller scroller = this.scrollController;
        // The scroll position as a fraction of the content height. For example, a scrollY of 600
        // over a child height of 2400 saves 0.25.
        float currentScrollPercentage = (float) scroller.scrollView.getScrollY() / scroller.scrollView.getChildAt(0).getHeight();
        AppLog.logWarning(scroller, "getCurrentScrollPercentage " + currentScrollPercentage);
        outState.putFloat("scroll", currentScrollPercentage);
        return outState;
    }

    /**
     * Posts to the view's own handler. When the view has no handler, such as when detached, the
     * runnable is dropped, because the field is cleared either way.
     */
    public final void runPendingRunnable() {
        AppLog.logErrorFormat(this, "RichTextEditor", "runnable is null=%b", Boolean.valueOf(this.pendingRunnable == null));
        if (this.pendingRunnable != null) {
            Handler handler = getHandler();
            if (handler != null) {
                handler.post(this.pendingRunnable);
            }
            this.pendingRunnable = null;
        }
    }

    /**
     * Empty and unrecognized message types are ignored. Most branches read their payload from
     * "param".
     */
    public final void handleJsMessage(JSONObject rootJson, String messageType) {
        if (!TextUtils.isEmpty(messageType)) {
            JSONObject jSONObject;
            switch (messageType) {
                case "input":
                    updateCursorPosition(rootJson.optJSONObject("param"));
                    notifyHtmlChanged();
                    return;
                // The page now has content, so a deferred selection and state restore can run.
                case "setHtml":
                    runPendingRunnable();
                    return;
                // Stores the page's HTML, sanitized, and reports onBlur(true) to every observer.
                case "fetch":
                    setHtmlInternal(rootJson.optString("param"));
                    for (EditorListener editorListener : this.observers) {
                        editorListener.onBlur(true);
                    }
                    return;
                case "restoreDOMSelection":
                    showSoftInput();
                    return;
                // Stores the boolean result and passes it to each observer's onFocus.
                case "search":
                    boolean z = rootJson.optBoolean("param");
                    setLastSearchResult(z);
                    for (EditorListener onFocus : observers) {
                        onFocus.onFocus(z);
                    }
                    return;
                // Nothing happens without a clipboard handler or a "param" object.
                case "copy":
                    if (this.clipboardInterceptHandler != null && (jSONObject = rootJson.optJSONObject("param")) != null) {
                        String optString = jSONObject.optString("plaintext");
                        String optString2 = jSONObject.optString("html");
                        if (!TextUtils.isEmpty(optString2)) {
                            optString2 = AppHelpers.sanitizeHtml(optString2);
                        }
                        this.clipboardInterceptHandler.onCopy(optString, optString2);
                        return;
                    }
                    return;
                case "cut":
                    if (this.clipboardInterceptHandler != null && (jSONObject = rootJson.optJSONObject("param")) != null) {
                        String optString = jSONObject.optString("plaintext");
                        String optString2 = jSONObject.optString("html");
                        if (!TextUtils.isEmpty(optString2)) {
                            optString2 = AppHelpers.sanitizeHtml(optString2);
                        }
                        this.clipboardInterceptHandler.onCut(optString, optString2);
                        // The content changed, so the current HTML is requested back from the page
                        // through HtmlResultCallback.
                        javascriptExecutor.execute(new GetHtmlCommand(new HtmlResultCallback(this)));
                        return;
                    }
                    return;
                case "paste":
                    // Any paste still in progress is cancelled first, so only the latest paste
                    // reaches the page. The cancelled instance stays in the field when no new one
                    // is created.
                    if (pasteHandler != null) {
                        pasteHandler.cancel();
                    }
                    if (clipboardInterceptHandler != null && (jSONObject = rootJson.optJSONObject("param")) != null) {
                        // The use case works on the computation scheduler and delivers to the main
                        // thread. A missing pasteId reads as 0.
                        pasteHandler = new ClipboardPasteUseCase(clipboardInterceptHandler, Schedulers.computation(), AndroidSchedulers.mainThread());
                        pasteHandler.execute(getPasteObserver(), jSONObject.optInt("pasteId"));

                        return;
                    }
                    return;
                case "selectionchanged":
                    // "param" must be present, since it is dereferenced. When it has a selection,
                    // that selection must carry both startPath and endPath.
                    JSONObject selObject = rootJson.optJSONObject("param");
                    jSONObject = selObject.optJSONObject("selection");
                    if (jSONObject != null) {
                        // The stored paths are replaced rather than appended to. Missing offsets
                        // read as 0.
                        this.state.startPositions.clear();
                        this.state.endPositions.clear();

                        JSONArray startPathArray = jSONObject.optJSONArray("startPath");
                        int length = startPathArray.length();
                        for (int i = 0; i < length; i++) {
                            int startPathValue = startPathArray.optInt(i);
                            this.state.startPositions.add(Integer.valueOf(startPathValue));
                        }

                        JSONArray endPathArray = jSONObject.optJSONArray("endPath");
                        int length2 = endPathArray.length();
                        for (int i = 0; i < length2; i++) {
                            int endPathValue = endPathArray.optInt(i);
                            this.state.endPositions.add(Integer.valueOf(endPathValue));
                        }

                        this.state.selectionStart = jSONObject.optInt("startOffset");
                        this.state.selectionEnd = jSONObject.optInt("endOffset");
                    }
                    // Cursor coordinates come from the same "param" object, even when it has no
                    // selection.
                    updateCursorPosition(selObject);
                    return;
                case "removeImg":
                    TextUtils.isEmpty(rootJson.optString("param"));
                    return;
                case "states":
                    JSONObject param_info = rootJson.optJSONObject("param");
                    boolean statesChanged = false;
                    if (param_info != null) {
                        // The link before this update, which updateHyperlinkState compares against
                        // the new one.
                        String linkUrl = this.state.linkUrl;
                        boolean bold = param_info.optBoolean("bold");
                        boolean boldChanged = this.state.bold != bold;
                        this.state.bold = bold;

                        boolean italic = param_info.optBoolean("italic");
                        boolean italicChanged = this.state.italic != italic;
                        this.state.italic = italic;

                        boolean underline = param_info.optBoolean("underline");
                        boolean underlineChanged = this.state.underline != underline;
                        this.state.underline = underline;

                        boolean bulleted = param_info.optBoolean("bulletList");
                        boolean bulletedChanged = this.state.bulleted != bulleted;
                        this.state.bulleted = bulleted;

                        boolean numbered = param_info.optBoolean("numberedList");
                        boolean numberedChanged = this.state.numbered != numbered;
                        this.state.numbered = numbered;

                        boolean alignLeft = param_info.optBoolean("justifyLeft");
                        boolean alignLeftChanged = this.state.alignLeft != alignLeft;
                        this.state.alignLeft = alignLeft;

                        boolean alignCenter = param_info.optBoolean("justifyCenter");
                        boolean alignCenterChanged = this.state.alignCenter != alignCenter;
                        this.state.alignCenter = alignCenter;

                        boolean alignRight = param_info.optBoolean("justifyRight");
                        boolean alignRightChanged = this.state.alignRight != alignRight;
                        this.state.alignRight = alignRight;

                        boolean justify = param_info.optBoolean("justifyFull");
                        boolean justifiedChanged = this.state.justified != justify;
                        this.state.justified = justify;

                        String fontName = param_info.optString("fontName");
                        boolean fontNameChanged = !Objects.equals(this.state.fontFamily, fontName);
                        this.state.fontFamily = fontName;

                        int fontSize = param_info.optInt("fontSize");
                        boolean fontSizeChanged = this.state.fontSize != fontSize;
                        this.state.fontSize = fontSize;

                        String fontColor = param_info.optString("fontColor");
                        boolean foregroundColorChanged = false;

                        // An empty or missing color leaves the stored color as it is. A color that
                        // cannot be parsed falls back to black for text and to transparent for the
                        // highlight.
                        if (!TextUtils.isEmpty(fontColor)) {
                            Integer parsedFontColor = ColorParser.parseColor(fontColor);
                            if (parsedFontColor == null) {
                                parsedFontColor = Color.BLACK;
                            }
                            foregroundColorChanged = this.state.foregroundColor != parsedFontColor;
                            this.state.foregroundColor = parsedFontColor;
                        }

                        String highlight = param_info.optString("highlight");
                        boolean backgroundColorChanged = false;
                        if (!TextUtils.isEmpty(highlight)) {
                            Integer parsedBackgroundColor = ColorParser.parseColor(highlight);
                            if (parsedBackgroundColor == null) {
                                parsedBackgroundColor = Color.TRANSPARENT;
                            }
                            backgroundColorChanged = this.state.backgroundColor != parsedBackgroundColor;
                            this.state.backgroundColor = parsedBackgroundColor;
                        }

                        // isNull is also true for an absent key, so a missing or null href clears
                        // the link.
                        String href = param_info.isNull("href") ? null : param_info.optString("href");
                        boolean linkUrlChanged = !Objects.equals(this.state.linkUrl, href);
                        this.state.linkUrl = href;

                        // strikethrough holds the page's hasSelection flag, which is false when
                        // absent.
                        boolean strikethrough = param_info.optBoolean("hasSelection", false);
                        boolean strikethroughChanged = this.state.strikethrough != strikethrough;
                        this.state.strikethrough = strikethrough;

                        // True when any one field differs from its previous value.
                        statesChanged = boldChanged | italicChanged | underlineChanged | bulletedChanged | numberedChanged | alignLeftChanged | alignCenterChanged | alignRightChanged | justifiedChanged | fontNameChanged | fontSizeChanged | foregroundColorChanged | backgroundColorChanged | linkUrlChanged | strikethroughChanged;

                        // The link action mode is updated whenever a "param" object arrives, even
                        // when nothing else changed.
                        updateHyperlinkState(linkUrl);
                    }
                    // Observers get onStateChanged only when a field actually changed.
                    if (statesChanged) {
                        for (EditorListener editorListener2 : observers) {
                            editorListener2.onStateChanged(this.state);
                        }
                        return;
                    }
                    return;
                case "blur":
                    // Clearing the link makes updateHyperlinkState finish any link action mode.
                    this.state.linkUrl = null;
                    updateHyperlinkState(null);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Skipped when the state is null, the strikethrough flag is set, or the saved night-mode bits
     * i differ from the current theme. In those cases, colors saved under the other theme are not
     * reapplied. Colors, font and size are then sent to the page. Bold, italic and underline are
     * sent only while html is null.
     */
    public final void restoreState(State state, int i) {
        if (state != null && !state.strikethrough && i == getCurrentTheme()) {
            setFontColor(state.foregroundColor);
            setTextBackgroundColor(state.backgroundColor);
            if (state.fontFamily != null) {
                setFontName(state.fontFamily);
            }
            setFontSize(state.fontSize);
            if (this.html == null) {
                if (state.bold) {
                    AnalyticsTracker.recordAdoption("Rich Text Bold Option");
                    javascriptExecutor.execute(SetBoldCommand.INSTANCE);
                }
                if (state.italic) {
                    AnalyticsTracker.recordAdoption("Rich Text Italic Option");
                    javascriptExecutor.execute(ItalicAction.instance);
                }
                if (state.underline) {
                    AnalyticsTracker.recordAdoption("Rich Text Underline Option");
                    javascriptExecutor.execute(UnderlineAction.instance);
                }
            }
        }
    }

    /**
     * Null and empty strings are stored unchanged. Anything else is sanitized first.
     */
    public final void setHtmlInternal(String str) {
        if (TextUtils.isEmpty(str)) {
            this.html = str;
        } else {
            this.html = AppHelpers.sanitizeHtml(str);
        }
    }

    /**
     * The attachment map is rebuilt from scratch. Entries without a content id are skipped. A
     * repeated id replaces the earlier entry only when it has a download location. For example, [x
     * with no location, x at "f"] keeps the second, while the reverse order keeps the first.
     */
    public void setBodyAttachments(List<BodyAttachment> list) {
        BodyAttachmentHolder holder = this.cidLoader;
        holder.attachments.clear();
        for (BodyAttachment attachment : list) {
            String contentId = attachment.contentId;
            if (contentId != null) {
                if (holder.attachments.containsKey(contentId)) {
                    // A duplicate content id only replaces the earlier entry when it has content
                    if (StringUtils.isNotEmpty(attachment.downloadLocation)) {
                        holder.attachments.put(attachment.contentId, attachment);
                    }
                    continue;
                }
                holder.attachments.put(attachment.contentId, attachment);
            }
        }
    }

    public void setCidLoader(BodyAttachmentHolder bodyAttachmentHolder) {
        this.cidLoader = bodyAttachmentHolder;
    }

    public void setClipboardInterceptHandler(ClipboardInterceptHandler clipboardInterceptHandler) {
        this.clipboardInterceptHandler = clipboardInterceptHandler;
    }

    /**
     * Sends the editable flag to the page. The view's own focusability is left unchanged.
     */
    public void setContentEditable(boolean z) {
        javascriptExecutor.execute(new ContentEditableAction(z));
    }

    public void setEditClickListener(TouchCallbacks.ActionCallback actionCallback) {
        setOnClickListener(new CallbackClickListener(actionCallback));
    }

    /**
     * The color is sent as an rgba() string, and the same string is recorded with the analytics
     * event.
     */
    public void setFontColor(int i) {
        String rgbaString = toRgbaString(i);
        AnalyticsTracker.recordAdoptionWithVersion("Rich Text FontColor Option", rgbaString);
        javascriptExecutor.execute(new TextColorAction(rgbaString));
    }

    /** Inserts the image at the cursor, as a data Uri of its bytes, at this width and height. */
    public void insertImage(String contentType, byte[] data, int width, int height) {
        // Base64.NO_WRAP keeps the encoded bytes on one line, so the data URI stays one string
        // literal inside the script. Width and height are added as plain integers.
        final String script = "javascript:GCSRT.insertImage('data:" + contentType + ";base64,"
                + Base64.encodeToString(data, Base64.NO_WRAP) + "', " + width + ", " + height + ");";
        javascriptExecutor.execute(new BaseScriptAction() {
            @Override
            public String getScript() {
                return script;
            }
        });
    }

    public void setFontName(String str) {
        AnalyticsTracker.recordAdoptionWithVersion("Rich Text FontName Option", str);
        javascriptExecutor.execute(new FontNameAction(str));
    }

    /**
     * A value outside 1–7 is only logged, and it is still recorded and sent to the page.
     */
    public void setFontSize(int i) {
        if (1 > i || i > 7) {
            AppLog.logInfoMessage(this, "RichTextEditor", "Font size should have a value between 1-7");
        }
        AnalyticsTracker.recordAdoptionWithVersion("Rich Text FontSize Option", String.valueOf(i));
        javascriptExecutor.execute(new FontSizeAction(i));
    }

    /**
     * Null becomes "". The page is told first and the cache is updated right away, without waiting
     * for the page to answer.
     */
    public void setHtml(String str) {
        if (str == null) {
            str = "";
        }
        javascriptExecutor.execute(new HtmlContentAction(str));
        setHtmlInternal(str);
    }

    /**
     * The listener must be a ToolbarListener for the configuration and focus callbacks.
     */
    public void setInputStateListener(InputStateListener inputStateListener) {
        this.inputStateListener = inputStateListener;
    }

    public void setLastSearchResult(boolean z) {
        this.lastSearchResult = z;
    }

    /**
     * Used by shouldOverrideUrlLoading and by the link menu's Open item. While it is null, links
     * are not followed.
     */
    public void setLinkHandler(LinkRouter linkHandler) {
        this.linkHandler = linkHandler;
    }

    public void setPlaceholder(String str) {
        javascriptExecutor.execute(new PlaceholderAction(str));
    }

    /**
     * Escapes first and then turns each "\n" into <br>, so the inserted tags are not escaped
     * themselves. For example, "a<b\nc" becomes "a&lt;b<br>c".
     */
    public void setPlainText(String str) {
        String htmlString = str;
        if (htmlString == null) {
            htmlString = "";
        }

        htmlString = StringEscapeUtils.escapeHtml4(htmlString);
        setHtml(htmlString.replaceAll("\n", "<br>"));
    }

    /**
     * showSoftInput opens the keyboard only when this is EDITING.
     */
    public void setRichTextViewMode(EditorMode richTextViewMode) {
        this.mode = richTextViewMode;
    }

    /**
     * A fully transparent color, such as Color.TRANSPARENT, clears the highlight instead of
     * setting one. Any other alpha is sent as an rgba() string.
     */
    public void setTextBackgroundColor(int i) {
        if (Color.alpha(i) == 0) {
            AnalyticsTracker.recordAdoptionWithVersion("Rich Text TextBackgroundColor Option", "alpha");
            javascriptExecutor.execute(ClearTextBackgroundColorAction.instance);
        } else {
            String rgbaString = toRgbaString(i);
            AnalyticsTracker.recordAdoptionWithVersion("Rich Text TextBackgroundColor Option", rgbaString);
            javascriptExecutor.execute(new SetTextBackgroundColorAction(rgbaString));
        }
    }

    /**
     * Only the first call creates the scroller. Later calls keep it, whatever view they pass.
     */
    public void setupScrollController(View view) {
        if (this.scrollController == null) {
            Resources resources = getContext().getResources();
            scrollController = new CursorScroller(resources.getDisplayMetrics(), view, this);
        }
    }
}
