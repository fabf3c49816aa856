package com.garrobex.tasksnotes.ui.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrobex.librichtexteditor.RichTextView;

/**
 * Drag and drop for the rich text editor, registered by RichEditorBase for ACTIONS while the
 * editor is attached; a received action sets the editor up again. No code in the tree sends an
 * action, so ACTIONS is empty and the editor keeps the WebView's own drag and drop.
 */
public class RTEDragDropHandler extends BroadcastReceiver {

    public static final String[] ACTIONS = {};

    public final Context context;
    public final RichTextView richTextView;

    public RTEDragDropHandler(Context context, RichTextView richTextView) {
        this.context = context;
        this.richTextView = richTextView;
    }

    public void setup() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        setup();
    }
}
