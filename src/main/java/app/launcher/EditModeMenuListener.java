package app.launcher;

import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.core.launcher.catalog.AppCatalog;
import app.core.launcher.catalog.Section;
import app.core.launcher.personalization.OrderComparator;
import app.core.launcher.personalization.PersonalizationServer;
import b.c.c.sync.PersonalizationService;
import app.launchpad.LaunchMode;
import app.core.launcher.ui.item.SectionItem;
import app.core.launcher.ui.model.ItemKind;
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

    /**
     * Each menu item is hidden when it would have no effect in the current state.
     */
    @Override
    public void onClick(View view) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(view.getContext(), R.style.LaunchpadPopUpStyle);
        PopupMenu popup = new PopupMenu(wrapper, activity.findViewById(R.id.editModeOptionsOriginPoint));
        popup.inflate(R.menu.edit_mode_menu);
        PersonalizationService ps = activity.presenter.sectionProvider;
        boolean defaultOrder;
        if (ps.state.isDefaultOrder()) {
            defaultOrder = true;
        } else if (ps.orderIndex == null) {
            defaultOrder = false;
        } else {
            // compare the stored order with the sections sorted by the order index
            ArrayList sectionsItems = new ArrayList<>(AppCatalog.instance.store.data.sections);
            Collections.sort(sectionsItems, new OrderComparator(ps.orderIndex));
            ArrayList items = new ArrayList<>();
            for (Section section : (ArrayList<Section>) sectionsItems) {
                ItemKind kind = ItemKind.SECTIONS;
                items.add(new SectionItem(section, kind));
            }
            List names = AppHelpers.mapList(items, new PersonalizationServer.NameMapper());
            // Equal only when the names match in both order and count.
            defaultOrder = ps.state.model.itemNames.equals(names);
        }
        MenuItem restoreItem = popup.getMenu().findItem(R.id.restore_order);
        restoreItem.setVisible(!defaultOrder);
        MenuItem reorderItem = popup.getMenu().findItem(R.id.enableReordering);
        // Reordering is hidden while already reordering, and favorites editing is hidden while in
        // MOVE_OUTSIDE.
        reorderItem.setVisible(activity.mode != LaunchMode.REORDERING);
        MenuItem favoritesItem = popup.getMenu().findItem(R.id.enableEditFavorites);
        favoritesItem.setVisible(activity.mode != LaunchMode.MOVE_OUTSIDE);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.enableReordering) {
                    int requestCode = LaunchPadActivity.requestCode;
                    activity.prepareEditing();
                    LaunchPadActivity.applyMode(activity, LaunchMode.REORDERING);
                    activity.onModeApplied(LaunchMode.REORDERING);
                } else if (item.getItemId() == R.id.enableEditFavorites) {
                    int requestCode = LaunchPadActivity.requestCode;
                    activity.prepareEditing();
                    // The hint shows only while there are no favorites yet.
                    activity.setFavoritesHintVisible(activity.favorites.items.isEmpty());
                    activity.setFavoritesVisible(true);
                    LaunchPadActivity.applyMode(activity, LaunchMode.MOVE_OUTSIDE);
                    activity.onModeApplied(LaunchMode.MOVE_OUTSIDE);
                } else if (item.getItemId() == R.id.restore_order) {
                    PersonalizationService service = activity.presenter.sectionProvider;
                    LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service", "Clear custom ordering.");
                    PersonalizationServer server = service.server;
                    LauncherLog.logInfoTagged(PersonalizationServer.class, "Personalization Service",
                            "Remove ordering from server.");
                    // Clears the ordering on the server first, then the local ordering.
                    server.api.saveOrdering(null);
                    // Read before resetOrdering, so the reload uses the version from before the
                    // reset.
                    String version = service.state.model.version;
                    service.resetOrdering();
                    service.state.load(version);
                    service.publish();
                } else if (item.getItemId() == R.id.reload) {
                    activity.presenter.reload(true);
                }

                // Returning false tells PopupMenu the click was not consumed.
                return false;
            }
        });
        popup.show();
    }
}
