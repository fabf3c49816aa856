package app.folder.select;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.notes.list.AppHelpers;
import app.tree.NodeListener;
import app.tree.adapter.NodeCallbacks;
import app.tree.binder.NodeBinder;
import app.ui.drawer.model.FolderNode;
import email.folders.Folder;

import com.garrobex.tasksnotes.ui.R;

/**
 * Renders a node in the folder list.
 * This class holds references to all the Views that will need to be rendered and updates the
 * state when it's needed.
 */
public final class FolderViewHolder implements NodeBinder<FolderNode, NodeCallbacks<FolderNode>> {

    /**
     * All view and resource fields stay null until initView runs; every other method relies on it
     * having run.
     */
    public ImageView imageView;
    public ImageView folderSyncIcon;
    public TextView textView;
    public Drawable folderIcon;
    public Drawable folderSelectedIcon;
    public int selectedTextColor;
    public int textColor;
    public View rootView;
    public ImageView arrowView;
    public String closeArrowDescription;
    public String openArrowDescription;
    public String folderSyncedDescription;
    public String folderNotSyncedDescription;

    @Override
    public int getLayoutId() {
        return R.layout.commonui_select_folder_item;
    }

    /**
     * Initialize the views after the view is created.
     */
    @Override
    public void initView(View view) {
        rootView = view;
        imageView = rootView.findViewById(R.id.itemNodeRow_folderIcon);
        folderSyncIcon = rootView.findViewById(R.id.itemNodeRow_folderSyncIcon);
        arrowView = rootView.findViewById(R.id.itemNodeRow_arrowIcon);
        textView = rootView.findViewById(R.id.itemNodeRow_nodeName);

        //Initialize content description
        Context context = view.getContext();
        closeArrowDescription = context.getString(R.string.commonui_close_folder);
        openArrowDescription = context.getString(R.string.commonui_open_folder);
        folderSyncedDescription = context.getString(R.string.commonui_folder_synced);
        folderNotSyncedDescription = context.getString(R.string.commonui_folder_not_synced);

        // Colors come from theme attributes of the row's context, so they follow the active theme.
        // The branding color is shared with folderSelectedIcon below.
        selectedTextColor = AppHelpers.resolveThemeColor(context, R.attr.colorCommonBranding);
        textColor = AppHelpers.resolveThemeColor(context, R.attr.colorCommonText);

        folderIcon = AppHelpers.getTintedDrawable(context, R.drawable.commonui_drawer_folder,
                R.attr.colorCommonIcon);
        folderSelectedIcon = AppHelpers.getTintedDrawable(context, R.drawable.commonui_drawer_folder,
                R.attr.colorCommonBranding);
    }

    @Override
    public void showCollapsedIcon() {
        arrowView.setImageResource(R.drawable.commonui_collapsed);
        // The description names what a tap does: a collapsed arrow announces opening, an expanded
        // one closing.
        arrowView.setContentDescription(openArrowDescription);
    }

    @Override
    public void showExpandedIcon() {
        arrowView.setImageResource(R.drawable.commonui_expanded);
        arrowView.setContentDescription(closeArrowDescription);
    }

    /**
     * Hide the expander indicator.
     */
    @Override
    public void hideExpander() {
        // INVISIBLE keeps the arrow's space, so names in rows with and without children stay
        // aligned.
        arrowView.setVisibility(View.INVISIBLE);
    }

    /**
     * Show the expander indicator.
     */
    @Override
    public void showExpander() {
        arrowView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindHierarchy(NodeListener<FolderNode> onExpandClicked,
                              FolderNode node) {
        // Replaced on every bind so the arrow always targets the node currently bound to this row.
        arrowView.setOnClickListener(new ExpandClickListener(onExpandClicked, node));
    }

    /**
     * Bind the data from the node to be rendered on the screen.
     * This object should be the only one that actually has knowledge that there is a data object
     * in the node.
     *
     * @param node Node that holds the info.
     * @param onNodeClick Callback to be executed after binding.
     */
    @Override
    public void bindData(FolderNode node, NodeCallbacks<FolderNode> onNodeClick) {
        Folder folderEntry = node.folderEntry;
        if (folderEntry != null) {
            textView.setText(folderEntry.displayName);
        }

        // Unsynced folders are drawn at half opacity and GONE removes the sync icon's space,
        // matching that FolderSelectListener only accepts synced folders.
        if (folderEntry != null && folderEntry.shouldSync()) {
            imageView.setAlpha(1.0f);
            textView.setAlpha(1.0f);
            folderSyncIcon.setVisibility(View.VISIBLE);
        } else {
            imageView.setAlpha(0.5f);
            textView.setAlpha(0.5f);
            folderSyncIcon.setVisibility(View.GONE);
        }

        // Built from the text just set, e.g. a folder named Inbox gives "Inbox" plus a space plus
        // the synced or not-synced string.
        rootView.setContentDescription(textView.getText() + " " +
                (folderEntry != null && folderEntry.shouldSync()?folderSyncedDescription:folderNotSyncedDescription));
    }
}
