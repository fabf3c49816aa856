/*
 * Builds the edit mode popup on each click, choosing which entries to show from the
 * personalization state and the activity's current mode, then runs the chosen action. The restore
 * entry appears only when the stored section order differs from the order the ranking produces.
 * The reordering and favorites entries are hidden while their own mode is active. Restoring
 * removes the server copy, clears local state and refreshes the repository, in that order.
 */
package app.launcher;

import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.personalization.ListenerRepository;
import b.c.c.sync.OrderingSyncService;
import b.c.c.sync.PersonalizationService;
import b.c.c.sync.RankComparator;
import app.launchpad.LaunchMode;
import launcher.util.LauncherLog;
import app.notes.list.AppHelpers;

import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the edit mode options menu.
 */
public class EditModeMenuListener implements View.OnClickListener {
    public final LaunchPadActivity activity;
    public EditModeMenuListener(LaunchPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(view.getContext(), R.style.LaunchpadPopUpStyle);
        // The popup is anchored to a fixed origin view in the activity, not to the clicked view,
        // and takes its look from the themed wrapper.
        PopupMenu popup = new PopupMenu(wrapper, activity.findViewById(R.id.editModeOptionsOriginPoint));
        popup.inflate(R.menu.edit_mode_menu);
        PersonalizationService ps = activity.sectionManager.sectionProvider;
        boolean defaultOrder;
        // An unmarked state counts as default order, so the restore entry stays hidden.
        if (ps.state.isUnmarked()) {
            defaultOrder = true;
        } else if (ps.ranking == null) {
            defaultOrder = false;
        } else {
            // compare the stored order with the sections sorted by the order index
            ArrayList sectionsItems = new ArrayList<>(((ListenerRepository) ps.repository).currentItems);
            // Sorting a copy leaves the repository's current list as it was.
            Collections.sort(sectionsItems, new RankComparator(ps.ranking));
            List items = ps.convert(sectionsItems);
            List names = AppHelpers.mapList(items, new OrderingSyncService.ItemConverter());
            // Default only when the stored order list equals the names built from the ranked
            // sections.
            defaultOrder = ps.state.markerState.orderList.equals(names);
        }
        MenuItem restoreItem = popup.getMenu().findItem(R.id.restore_order);
        restoreItem.setVisible(!defaultOrder);
        MenuItem reorderItem = popup.getMenu().findItem(R.id.enableReordering);
        reorderItem.setVisible(activity.mode != LaunchMode.REORDERING);
        MenuItem favoritesItem = popup.getMenu().findItem(R.id.enableEditFavorites);
        favoritesItem.setVisible(activity.mode != LaunchMode.MOVE_OUTSIDE);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Both mode entries set the mode, apply it and hide quick actions; the favorites
                // entry first refreshes the favorites empty state and shows the favorites area.
                if (item.getItemId() == R.id.enableReordering) {
                    LaunchPadActivity.setMode(activity, LaunchMode.REORDERING);
                    activity.applyMode(LaunchMode.REORDERING);
                    activity.hideQuickActions();
                } else if (item.getItemId() == R.id.enableEditFavorites) {
                    activity.updateFavoritesEmptyState(activity.favoritesAdapter.items.isEmpty());
                    activity.setFavoritesVisible(true);
                    LaunchPadActivity.setMode(activity, LaunchMode.MOVE_OUTSIDE);
                    activity.applyMode(LaunchMode.MOVE_OUTSIDE);
                    activity.hideQuickActions();
                } else if (item.getItemId() == R.id.restore_order) {
                    PersonalizationService service = activity.sectionManager.sectionProvider;
                    LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "Clear custom ordering.");
                    OrderingSyncService server = service.orderSync;
                    LauncherLog.logInfoTagged(OrderingSyncService.class, "Personalization Service",
                            "Remove ordering from server.");
                    // The server ordering is deleted before local state is cleared, and the
                    // repository is notified last so it sees the cleared order.
                    server.syncer.delete("launchercustomizationinfo");
                    service.clearLocalState();
                    service.notifyRepository();
                } else if (item.getItemId() == R.id.reload) {
                    activity.sectionManager.loadWebApps(true);
                }

                // Returns false for every entry, handled or not.
                return false;
            }
        });
        popup.show();
    }
}
