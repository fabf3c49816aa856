/*
 * Wraps a RichTextView inside the content editor view and does its shared setup. initRichTextView,
 * run from the constructor, creates the editor through the abstract factory. It then turns off the
 * system cut, copy and paste paths, installs a clipboard intercept and a content loader, and sets
 * up drag and drop. load attaches the scroll controller. Attaching and detaching the view register
 * and unregister the drag-and-drop handler as a broadcast receiver.
 */
package app.attachment.details;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;

import app.links.LinkRouter;
import app.message.body.BodyAttachmentHolder;
import app.tags.util.ClipboardHandler;

import com.garrobex.common.ui.contenteditor.ContentEditorView;
import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.tasksnotes.ui.utils.RTEDragDropHandler;
import com.solmetro.gd.content.ClipboardManager;

import editor.richtext.ClipboardAccessor;
import editor.richtext.SetUseSystemCopyCommand;
import editor.richtext.SetUseSystemCutCommand;
import editor.richtext.SystemPasteAction;

import kotlin.jvm.internal.Intrinsics;

public abstract class RichEditorBase extends ContentEditorView {

    public RichTextView richTextView;

    public AppCompatActivity activity;

    public RTEDragDropHandler dragDropHandler;

    public LinkRouter linkRouter;

    /**
     * initRichTextView runs before activity is assigned, so getActivity() returns null inside it
     * and inside the factories it calls. The context must be an AppCompatActivity, or the cast
     * throws ClassCastException.
     */
    public RichEditorBase(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        initRichTextView();
        activity = (AppCompatActivity) context;
    }

    public abstract BodyAttachmentHolder createCidLoader();

    public abstract RichTextView createRichTextView();

    /**
     * Runs after the base load and passes this view to the editor's setupScrollController.
     */
    @Override
    public void load(AppCompatActivity activity, Long id, boolean isCreating, ContentValues values) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        super.load(activity, id, isCreating, values);
        RichTextView richTextView = this.richTextView;
        if (richTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("richTextView");
            throw null;
        }
        richTextView.setupScrollController(this);
    }

    /**
     * For either value of the flag, the editor's RTE_LIB JavaScript interface is removed, its
     * action listener is cleared and its subscription is disposed. A missing editor throws.
     */
    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        RichTextView richTextView = this.richTextView;
        if (richTextView != null) {
            richTextView.removeJavascriptInterface("RTE_LIB");
            richTextView.javascriptLib.actionListener = null;
            richTextView.subscription.dispose();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("richTextView");
        throw null;
    }

    public final AppCompatActivity getActivity() {
        return this.activity;
    }

    /**
     * Throws Kotlin's UninitializedPropertyAccessException rather than returning null if
     * initRichTextView has not run yet.
     */
    public final RichTextView getRichTextView() {
        RichTextView richTextView = this.richTextView;
        if (richTextView != null) {
            return richTextView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("richTextView");
        throw null;
    }

    public void initRichTextView() {
        this.richTextView = createRichTextView();
        if (richTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("richTextView");
            throw null;
        }
        // Each command is sent with false for the system cut, copy and paste paths. Then a
        // ClipboardHandler built on the ClipboardManager instance is installed as the intercept
        // handler.
        richTextView.javascriptExecutor.execute(new SetUseSystemCutCommand(false));
        richTextView.javascriptExecutor.execute(new SetUseSystemCopyCommand(false));
        richTextView.javascriptExecutor.execute(new SystemPasteAction(false));
        ClipboardManager instance = ClipboardManager.getInstance(richTextView.getContext());
        Context context = richTextView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        Intrinsics.checkExpressionValueIsNotNull(instance, "cm");
        richTextView.setClipboardInterceptHandler(new ClipboardHandler(context, new ClipboardAccessor(instance)));
        richTextView.setCidLoader(createCidLoader());
        richTextView.setupScrollController(richTextView);
        // getRichTextView() works here because the field was just assigned. setup() runs now and
        // again on every attach.
        dragDropHandler = new RTEDragDropHandler(getContext(), getRichTextView());
        dragDropHandler.setup();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The handler created during construction is registered as a broadcast receiver for every
        // action in RTEDragDropHandler.ACTIONS, then set up again.
        RTEDragDropHandler rTEDragDropHandler = this.dragDropHandler;
        if (rTEDragDropHandler != null) {
            IntentFilter filterIntent = new IntentFilter();
            String[] actions = RTEDragDropHandler.ACTIONS;
            for (String action : actions) {
                filterIntent.addAction(action);
            }
            rTEDragDropHandler.context.registerReceiver(rTEDragDropHandler, filterIntent);
            RTEDragDropHandler rTEDragDropHandler2 = this.dragDropHandler;
            if (rTEDragDropHandler2 != null) {
                rTEDragDropHandler2.setup();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("dragDropHandler");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("dragDropHandler");
            throw null;
        }
    }

    @Override
    public void onDetachedFromWindow() {

        // Pairs with the registration in onAttachedToWindow. The base detach runs only after
        // unregistering returns.
        RTEDragDropHandler rTEDragDropHandler = this.dragDropHandler;
        if (rTEDragDropHandler != null) {
            rTEDragDropHandler.context.unregisterReceiver(rTEDragDropHandler);
            super.onDetachedFromWindow();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("dragDropHandler");
            throw null;
        }
    }

    /**
     * Replaces the activity captured from the constructor's context.
     */
    public final void setActivity(AppCompatActivity appCompatActivity) {
        Intrinsics.checkParameterIsNotNull(appCompatActivity, "<set-?>");
        this.activity = appCompatActivity;
    }

    public final void setRichTextView(RichTextView richTextView) {
        Intrinsics.checkParameterIsNotNull(richTextView, "<set-?>");
        this.richTextView = richTextView;
    }

}
