package app.attachments.subscription.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.artifex.AnalyticsTracker;
import app.attachments.subscription.AttachmentState;
import app.attachments.subscription.AttachmentSubscriptionManager;
import app.attachment.list.LoadErrorConsumer;
import app.attachment.list.AttachmentViewCreator;
import app.attachment.list.AttachmentViewInserter;
import app.attachment.list.RefreshAfterLoadAction;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;
import com.garrobex.tasksnotes.ui.attachments.view.BaseAttachmentsView;

import java.util.ArrayList;

/**
 * Controller of the attachment bar: the header with the attachment count and the expandable list
 * of attachments.
 */
public class AttachmentBarController implements AttachmentSubscriber {

    /**
     * Flipped by ExpandClickListener and read by refreshExpanded.
     */
    public boolean expanded;
    public boolean loaded;
    public ArrayList<AttachmentEntity> attachments;
    public final TextView countText;
    public final ImageView expandButton;
    public final View headerDivider;
    public final ProgressBar progressBar;
    public final AttachmentsListView listView;
    public final View view;
    public final BaseAttachmentsView attachmentsView;
    /**
     * Filled by AddAttachmentListener and by setAttachments with the attachments picked in this edit
     * (ATTACHED_SERVER_ID, not yet saved); cancelEdit deletes them and a save keeps them;
     * hasAttachments depends only on whether it is empty.
     */
    public final ArrayList<AttachmentEntity> addedAttachments;

    /**
     * Replaces the attachments shown in the list.
     *
     * @param in the new attachments
     */
    public void setAttachments(ArrayList<AttachmentEntity> in)
    {
        // Keeps the caller's list itself, not a copy, so the caller's later edits show here. A
        // null list throws in the loop below.
        attachments = in;
        for (AttachmentEntity attachment: attachments) {
            // Make sure the list of attachments added to the task is always up to date
            if (attachment.isAttachedToServer() && !addedAttachments.contains(attachment)) {
                addedAttachments.add(attachment);
            }
        }
        listView.setAttachmentsForSubscription(in);
    }

    public boolean hasAttachments() {

        // True once anything was added, even if attachments is currently empty.
        return !addedAttachments.isEmpty();
    }

    /**
     *  Listener set on the attachment list for added attachments.
     */
    public interface AddListener {

    }

    /**
     *  Listener set on the attachment list for deleted attachments.
     */
    public interface DeleteListener {

    }

    /**
     *  Listener set on the attachment list for the end of loading.
     */
    public interface LoadingListener {

    }

    /**
     * Shows or hides the attachment list according to the expanded flag. When shown, the list
     * loads the attachment states it has not been given yet.
     *
     * @param selectedPosition position handed on to the list once loading completes
     */
    public final void refreshExpanded(int selectedPosition) {
        expandButton.setSelected(expanded);
        if (expanded) {
            AnalyticsTracker.recordFeatureActive("Attachments list extended");
            attachmentsView.setVisibility(View.VISIBLE);
            headerDivider.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            AttachmentsListView list = listView;
            AttachmentRowListener rowListener = new AttachmentRowListener(this, selectedPosition);
            AttachmentSubscriptionManager manager = list.subscriptionManager;
            ArrayList<AttachmentState> pending;
            // Under the manager's lock, take the states not yet given to the list and mark them
            // loaded in the same step. This stops a second expansion or a concurrent caller from
            // loading a state twice. Example: states {A, B, C} with loaded {A} give pending {B,
            // C}, and loaded becomes {A, B, C}.
            synchronized (manager) {
                pending = new ArrayList<>(manager.attachments);
                pending.removeAll(manager.pendingAttachments);
                manager.pendingAttachments.addAll(pending);
            }
            // Overwrites the list's previous disposable reference. The success handler receives
            // rowListener and with it selectedPosition.
            list.disposable = io.reactivex.Observable.fromIterable(pending).map(new AttachmentViewCreator(list)).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new AttachmentViewInserter(list), new LoadErrorConsumer(list), new RefreshAfterLoadAction(list, rowListener));
        } else {
            AnalyticsTracker.recordFeatureInactive("Attachments list extended");
            // Collapsing also hides the bulk cancel and download buttons.
            attachmentsView.cancelAllButton.setVisibility(View.GONE);
            attachmentsView.downloadAllButton.setVisibility(View.GONE);

            attachmentsView.setVisibility(View.GONE);
            headerDivider.setVisibility(View.VISIBLE);
            listView.release();
            // LoadingDoneListener hides the spinner only when loading finishes, so collapsing
            // mid-load must hide it here.
            progressBar.setVisibility(View.GONE);
        }
    }

    public AttachmentBarController(View view, BaseAttachmentsView attachmentsView) {
        attachments = new ArrayList<>();
        addedAttachments = new ArrayList<>();
        // Starts collapsed; updateCount(0) below also hides the whole bar until a positive count
        // arrives.
        this.expanded = false;
        this.loaded = false;

        this.view = view;
        this.attachmentsView = attachmentsView;
        // Header widgets come from view, while the list and spinner come from attachmentsView. A
        // missing id returns null and fails on first use.
        countText = (TextView) view.findViewById(R.id.attachment_count_text);
        expandButton = (ImageView) view.findViewById(R.id.attachment_expand_button);
        headerDivider = view.findViewById(R.id.attachment_header_divider);

        listView = (AttachmentsListView) attachmentsView.findViewById(R.id.attachment_bar_list);
        progressBar = (ProgressBar) attachmentsView.findViewById(R.id.attachments_loading_progress);
        listView.setCountListener(new AttachmentCountListener(this));
        listView.setDeleteListener(new AttachmentDeleteListener(this));
        listView.setAddListener(new AddAttachmentListener(this));
        listView.setLoadingListener(new LoadingDoneListener(this));
        view.setOnClickListener(new ExpandClickListener(this));
        updateCount(0);
    }

    /**
     * Update the count text in the text view label, if necessary hide or show the whole container.
     *
     * @param count The number of attachments in the current list view.
     */
    public final void updateCount(int count) {
        // A zero or negative count hides both header and list and leaves the old count text in
        // place.
        if (count > 0) {
            view.setVisibility(View.VISIBLE);
            // A count of 3 formats the count string resource with 3.
            countText.setText(view.getContext().getString(R.string.tasksnotesui_attachments_count_text, count));
        } else {
            view.setVisibility(View.GONE);
            attachmentsView.setVisibility(View.GONE);
        }
    }

}
