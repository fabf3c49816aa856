/*
 * A LinearLayout that holds an attachment list, a download-all image and a cancel-all text. Once
 * it is inflated, it wires each of these child views to a listener that is given this view.
 */
package com.garrobex.tasksnotes.ui.attachments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.attachment.list.AttachmentsStateListener;
import app.attachment.list.DeleteSelectedClickListener;
import app.attachment.list.DownloadAllClickListener;

import com.garrobex.tasksnotes.ui.R;

/**
 * View to display the attachments used in Tasks and Notes UI.
 */
public class BaseAttachmentsView extends LinearLayout {

	public AttachmentsListView attachmentsList;
	public ImageView downloadAllButton;
	public TextView cancelAllButton;

    /**
     * Passes a defStyleAttr of 0 to the three-argument constructor, so no default style attribute
     * applies.
     */
    public BaseAttachmentsView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

	/**
	 * Child views exist only after inflation completes, so the lookups happen here and not in a
	 * constructor. The layout must contain all three ids, or the listener calls below dereference
	 * null.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		attachmentsList = (AttachmentsListView) findViewById(R.id.attachment_bar_list);
		downloadAllButton = (ImageView) findViewById(R.id.attachments_download_all);
		cancelAllButton = (TextView) findViewById(R.id.attachments_cancel_all);

		attachmentsList.setStateListener(new AttachmentsStateListener(this));

		downloadAllButton.setOnClickListener(new DownloadAllClickListener(this));
		cancelAllButton.setOnClickListener(new DeleteSelectedClickListener(this));
	}

    public BaseAttachmentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
