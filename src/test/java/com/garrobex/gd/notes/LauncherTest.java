package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.gd.GDAndroid;
import com.solmetro.launcher.LaunchPadActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowPopupMenu;

import app.exchange.service.EwsTestRunner;
import app.gems.GemsServerRegistry;
import app.launcher.LauncherConfig;
import app.launcher.LaunchpadButtonManager;
import app.launcher.section.LaunchSectionManager;
import app.launchpad.model.LaunchItem;
import app.launchpad.ui.AppsAdapter;
import customization.icons.IconManager;
import launcher.util.WebAppsLoader;
import gems.server.GemsStandInServer;

import java.io.ByteArrayOutputStream;
import java.util.function.Function;

/**
 * The launcher as a new user meets it: the floating button on the notes screen, the launch pad it
 * opens (apps from the container's service providers), search, reordering and a package added
 * while the launch pad is open; the security screen is SecurityStatusTest's. Bitmaps are decoded
 * for real, as on a phone.
 */
@RunWith(EwsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    /**
     * Package name, provider identifier and address of the second app; dropMailProvider removes
     * providers by this address.
     */
    private static final String MAIL = "com.example.mail";

    @Rule
    public final Mailbox mailbox = new Mailbox();

    @Before
    public void setUp() throws Exception {
        // Each test is a new process on a phone; Robolectric keeps the statics of the test before,
        // whose launch pad registered its package receiver with that test's Application.
        LaunchSectionManager.instance = null;
    }

    @After
    public void dropMailProvider() throws Exception {
        JSONArray providers = GDAndroid.getInstance().settings().getJSONArray("serviceProviders");
        // Walks backwards so a removal never shifts an entry that is still to be checked: with [A,
        // Mail, Mail], a forward walk that removes index 1 would move the second Mail to index 1
        // and skip it.
        for (int i = providers.length() - 1; i >= 0; i--) {
            if (MAIL.equals(providers.getJSONObject(i).optString("address"))) {
                providers.remove(i);
            }
        }
    }

    /** A second app in the container: a service provider whose package is installed. */
    private static void installMail() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = MAIL;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MAIL;
        info.applicationInfo.nonLocalizedLabel = "Mail";
        // The shadow package manager then reports Mail as installed, with the label that labels()
        // reads.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        GDAndroid.getInstance().settings().getJSONArray("serviceProviders").put(new JSONObject()
                .put("identifier", MAIL).put("name", "Mail").put("address", MAIL).put("version", "1.0.0.0"));
    }

    /**
     * The maker's server behind these services: the GEMS stand-in, named by a service provider's
     * server cluster. The app's server list and its cache start empty, as in a new process.
     */
    private static GemsStandInServer standIn(String... services) throws Exception {
        GemsStandInServer server = GemsStandInServer.start();
        GemsStandInServer.trustCertificate();
        JSONArray provided = new JSONArray();
        for (String service : services) {
            // Each named service is listed as a server-type service that this provider offers.
            provided.put(new JSONObject().put("identifier", service).put("version", "1.0.0.0").put("type", "GD_SERVICE_TYPE_SERVER"));
        }
        GDAndroid.getInstance().settings().getJSONArray("serviceProviders").put(new JSONObject()
                .put("identifier", "com.solmetro.gems.stand-in").put("name", "gems").put("version", "1.0.0.0")
                .put("address", GDAndroid.getInstance().getApplicationId()).put("services", provided)
                .put("serverCluster", new JSONArray().put(new JSONObject().put("server", "localhost").put("port", server.port()).put("priority", 1))));
        GemsServerRegistry.GemsServerHolder.INSTANCE.servers.clear();
        GemsServerRegistry.GemsServerHolder.INSTANCE.cache.entries.clear();
        return server;
    }

    /** A small picture as the servers send one: Base64 of a PNG. */
    private static String png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An all-transparent 48 by 48 ARGB bitmap; PNG is lossless, so the quality value of 100
        // has no effect.
        Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps line breaks out of the text, so it fits in a single JSON string.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private LaunchPadActivity launchPad() {
        return (LaunchPadActivity) Phone.tap(mailbox.notesScreen(), R.id.launchpadButton);
    }

    private static String labels(LaunchPadActivity pad) {
        StringBuilder names = new StringBuilder();
        // Joins labels with a trailing bar, e.g. Notes then Mail gives "Notes|Mail|"; tests split
        // on the bar or look for "Mail|".
        for (LaunchItem item : pad.appsAdapter.items) {
            names.append(item.app.label).append('|');
        }
        return names.toString();
    }

    private static LaunchItem item(LaunchPadActivity pad, String label) {
        for (LaunchItem item : pad.appsAdapter.items) {
            if (label.equals(item.app.label)) {
                return item;
            }
        }
        // Null while the item has not loaded yet; the web-app test polls on this.
        return null;
    }

    @Test
    public void buttonOnNotesScreenOpensLaunchPad() {
        Activity screen = mailbox.notesScreen();
        assertTrue(screen.findViewById(R.id.launchpadButtonContainer) != null);
        assertEquals(LaunchPadActivity.class, Phone.tap(screen, R.id.launchpadButton).getClass());
    }

    @Test
    public void coachMarkShowsOnFirstUseUntilTapped() {
        Activity screen = mailbox.notesScreen();
        ViewGroup coachMark = screen.findViewById(R.id.launcher_coachmark_container);
        // On first use the coach mark is shown and the button container stays invisible.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.launchpadButtonContainer).getVisibility());
        // Tapping the coach mark's first child dismisses it: after settling, its container is gone
        // and the button is visible.
        coachMark.getChildAt(0).performClick();
        Phone.settle();
        assertEquals(null, screen.findViewById(R.id.launcher_coachmark_container));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.launchpadButtonContainer).getVisibility());
    }

    @Test
    public void buttonPlaceIsKept() {
        // Stores the button's position as fractions, 0.5 meaning halfway; positive margins show
        // the stored fractions were applied when the screen was laid out.
        LauncherConfig.config.putSerializable("launcherPositionPartLeft", 0.5f);
        LauncherConfig.config.putSerializable("launcherPositionPartTop", 0.5f);
        View button = mailbox.notesScreen().findViewById(R.id.launchpadButtonContainer);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        assertTrue(params.leftMargin + "," + params.topMargin, params.leftMargin > 0 && params.topMargin > 0);
    }

    private static String place(Activity screen) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) screen.findViewById(R.id.launchpadButtonContainer).getLayoutParams();
        return params.leftMargin + "," + params.topMargin;
    }

    @Test
    public void draggedButtonKeepsItsPlace() {
        Activity screen = mailbox.notesScreen();
        String before = place(screen);
        View button = screen.findViewById(R.id.launchpadButtonContainer);
        ViewGroup container = screen.findViewById(R.id.launcher_main_container);
        long now = SystemClock.uptimeMillis();
        // Down at 0,0 and a move to 200,200 make the button start its drag.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 200, 0));
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DRAG_ENDED}) {
            // The container takes only drags carrying the button's clip description; it gets the
            // start, a location at x 100, y 150, and the end.
            container.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(100).setY(150)
                    .setClipDescription(LaunchpadButtonManager.dragClipData.getDescription()).build());
        }
        Phone.settle();
        String dragged = place(screen);
        assertFalse(before, before.equals(dragged));
        // Phone.start opens a fresh notes screen; equal margins show that the dragged place was
        // stored, not only set on this view.
        assertEquals(dragged, place(Phone.start()));
    }

    @Test
    public void launchPadListsProviderApps() throws Exception {
        installMail();
        String labels = labels(launchPad());
        assertTrue(labels, labels.contains("Mail|"));
    }

    @Test
    public void searchFiltersGrid() throws Exception {
        installMail();
        LaunchPadActivity pad = launchPad();
        Phone.touch(pad, pad.findViewById(R.id.searchButton));
        // "mai" matches Mail and not Notes, so the grid holds just "Mail|".
        pad.searchView.searchEditText.setText("mai");
        Phone.settle();
        assertEquals("Mail|", labels(pad));
        // A search that finds nothing says so in words.
        pad.searchView.searchEditText.setText("zzzz");
        Phone.settle();
        assertTrue(Phone.texts(pad).toString(), Phone.texts(pad).contains("No apps found"));
        // Saves a screenshot under target and checks, through NotesScreenJobsTest's helpers, that
        // the empty-result view's text can be read against its background.
        NotesScreenJobsTest.assertReadable(NotesScreenJobsTest.fillAndInk(Phone.screenshot(pad, "target/launchpad-none.png"), pad.sectionsEmptyView));
    }

    @Test
    public void reorderedGridKeepsOrder() throws Exception {
        installMail();
        LaunchPadActivity pad = launchPad();
        String before = labels(pad);
        // A long click on the grid enters edit mode, where moves are recorded.
        pad.onLongClick(pad.appsRecycler);
        // What a drag of the first item onto the second reports to the adapter.
        pad.appsAdapter.notifyItemMoved(0, 1);
        Phone.touch(pad, pad.findViewById(R.id.edit_mode_done));
        pad.finish();
        // A new launch pad reads the order back from storage, not from the finished activity.
        String after = labels((LaunchPadActivity) Phone.follow(new Intent(pad, LaunchPadActivity.class)));
        assertFalse(before, before.equals(after));
        // The first label before must be the second after, e.g. "Notes|Mail|" becomes
        // "Mail|Notes|"; the bar is escaped because split takes a regex.
        assertEquals(before.split("\\|")[0], after.split("\\|")[1]);
    }

    /** Edit mode's menu item with this title, chosen. */
    private static void editMenu(LaunchPadActivity pad, String item) {
        editMenuItem(pad, menu -> Phone.entry(menu, item));
    }

    private static void editMenuItem(LaunchPadActivity pad, Function<Menu, MenuItem> item) {
        pad.onLongClick(pad.appsRecycler);
        Phone.touch(pad, pad.findViewById(R.id.edit_mode_more_options));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the chosen item, so even a hidden item
        // can be picked; restoreOrder relies on this.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item.apply(menu.getMenu()));
        Phone.settle();
    }

    /**
     * Back to the default order: the launcher's config outlives a test in Robolectric's statics. Through
     * Restore order's handler, even where the menu hides the entry (it does for the default order).
     */
    private static void restoreOrder(LaunchPadActivity pad) {
        // Looked up by id rather than title, because the entry may be hidden.
        editMenuItem(pad, menu -> menu.findItem(R.id.restore_order));
        Phone.touch(pad, pad.findViewById(R.id.edit_mode_done));
    }

    @Test
    public void appMovedToFavoritesStaysThere() throws Exception {
        installMail();
        LaunchPadActivity pad = launchPad();
        editMenu(pad, "Edit favorites");
        // Assumes the grid holds exactly two apps: Mail's position is 0 when it is listed first
        // and 1 otherwise.
        int mail = labels(pad).split("\\|")[0].equals("Mail") ? 0 : 1;
        View item = ((AppsAdapter.AppViewHolder) pad.appsRecycler.findViewHolderForAdapterPosition(mail)).itemLayout;
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            // Started, drop and ended events reach the favorites row, each carrying the dragged
            // item's view as local state.
            pad.favoritesRecycler.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(item).build());
        }
        Phone.touch(pad, pad.findViewById(R.id.edit_mode_done));
        pad.finish();
        LaunchPadActivity again = (LaunchPadActivity) Phone.follow(new Intent(pad, LaunchPadActivity.class));
        assertEquals("Mail", again.favoritesAdapter.items.get(0).app.label);
        // With Mail in favorites, the grid is left with Notes alone.
        assertEquals("Notes|", labels(again));
        // Puts the default order back, since the config outlives this test.
        restoreOrder(again);
    }

    @Test
    public void restoreOrderUndoesReorder() throws Exception {
        installMail();
        LaunchPadActivity pad = launchPad();
        // Starts from the default order, whatever earlier tests left behind.
        restoreOrder(pad);
        String restored = labels(pad);
        pad.onLongClick(pad.appsRecycler);
        pad.appsAdapter.notifyItemMoved(0, 1);
        Phone.touch(pad, pad.findViewById(R.id.edit_mode_done));
        assertFalse(restored.equals(labels(pad)));
        editMenu(pad, "Restore order");
        Phone.touch(pad, pad.findViewById(R.id.edit_mode_done));
        assertEquals(restored, labels(pad));
    }

    @Test
    public void tappingAppLaunchesIt() throws Exception {
        installMail();
        ComponentName main = new ComponentName(MAIL, MAIL + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a main activity with a MAIN/LAUNCHER filter, so the package manager can
        // resolve a launch intent for Mail.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        LaunchPadActivity pad = launchPad();
        // Stays -1 if Mail is not in the grid.
        int mail = -1;
        for (int i = 0; i < pad.appsAdapter.items.size(); i++) {
            if ("Mail".equals(pad.appsAdapter.items.get(i).app.label)) {
                mail = i;
            }
        }
        ((AppsAdapter.AppViewHolder) pad.appsRecycler.findViewHolderForAdapterPosition(mail)).itemLayout.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        // Launching an app also closes the launch pad.
        assertTrue(pad.isFinishing());
    }

    @Test
    public void quickActionOpensNewNote() {
        Activity screen = mailbox.notesScreen();
        LaunchPadActivity pad = (LaunchPadActivity) Phone.tap(screen, R.id.launchpadButton);
        Phone.touch(pad, pad.findViewById(R.id.launchpad_tab_new));
        RecyclerView actions = pad.findViewById(R.id.create_new_recycler_view);
        // Taps the first quick action on the create-new tab.
        actions.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The launch pad hands the action back to the screen that opened it.
        Phone.settle();
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.garrobex.gd.notes.ui.details.NoteDetailsActivity", editor.getComponent().getClassName());
        // The action opens the note details screen with ACTION_INSERT, i.e. a new note.
        assertEquals(Intent.ACTION_INSERT, editor.getAction());
    }

    @Test
    public void profileRowShowsUserPhoto() {
        ImageView photo = launchPad().findViewById(R.id.profilePhoto);
        // Any drawable at all counts as a shown photo.
        assertTrue(photo.getDrawable() != null);
    }

    @Test
    public void addedPackageJoinsGrid() throws Exception {
        LaunchPadActivity pad = launchPad();
        installMail();
        // The launch pad's package receiver, registered when it opened, picks up this broadcast;
        // after settling, Mail is in the grid.
        pad.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + MAIL)));
        Phone.settle();
        assertTrue(labels(pad), labels(pad).contains("Mail|"));
    }

    @Test
    public void webAppsFromAppStoreShowInGrid() throws Exception {
        Activity screen = mailbox.notesScreen();
        GemsStandInServer store = standIn("com.garrobex.gdservice.appstore");
        // A web app entry with a URL and an icon key; its icon is served separately under the same
        // id.
        store.webApps.put("intranet", new JSONObject().put("type", 0).put("id", "intranet").put("name", "Intranet").put("iconChKey", "1")
                .put("extra", new JSONObject().put("URL", "https://intranet.example.com").put("showInLauncher", 1).put("launchWithGA", 1)));
        store.webAppIcons.put("intranet", png());
        LaunchPadActivity pad = (LaunchPadActivity) Phone.tap(screen, R.id.launchpadButton);
        try {
            for (int i = 0; i < 60 && (item(pad, "Intranet") == null || item(pad, "Intranet").app.icon == null); i++) {
                Phone.settle();
            }
            assertTrue(labels(pad), labels(pad).contains("Intranet|"));
            assertTrue(item(pad, "Intranet").app.icon != null);
        } finally {
            // The launcher's config outlives the test in Robolectric's statics: the store's list
            // empties and the launch pad reloads it.
            store.webApps.clear();
            editMenu(pad, "Reload");
            // Reload runs through the edit menu; the wait ends once the loader also returns an
            // empty list, so no web app carries over to later tests.
            for (int i = 0; i < 60 && !WebAppsLoader.loadWebApps().isEmpty(); i++) {
                Phone.settle();
            }
            store.stop();
            GDAndroid.getInstance().settings = null;
        }
    }

    @Test
    public void customIconShowsOnButton() throws Exception {
        assertCustomIconShows("launcher_hdpi.png");
    }

    @Test
    public void customXhdpiIconShowsOnButton() throws Exception {
        // Named for another density than this phone's: the icon manager falls back to it.
        assertCustomIconShows("launcher_xhdpi.png");
    }

    /** The customization service holds one launcher icon, fileName: the launcher button shows it. */
    private void assertCustomIconShows(String fileName) throws Exception {
        mailbox.notesScreen();
        GemsStandInServer customization = standIn("com.garrobex.gdservice.launcher-customization");
        try {
            customization.launcherIcons.put(fileName, png());
            // A new process: the icon manager looks for the customization service when made.
            IconManager.instance = new IconManager();
            // A new notes screen, so the button is built with the new icon manager.
            ImageButton button = Phone.start().findViewById(R.id.launchpadButton);
            // The test treats a StateListDrawable on the button as the custom icon having been
            // applied.
            for (int i = 0; i < 60 && !(button.getDrawable() instanceof StateListDrawable); i++) {
                Phone.settle();
            }
            assertTrue(String.valueOf(button.getDrawable()), button.getDrawable() instanceof StateListDrawable);
        } finally {
            customization.stop();
            GDAndroid.getInstance().settings = null;
        }
    }

    /** Moves the first app one place in the launch pad's edit mode; waits until the server store holds the order. */
    private static String reorderOnServer(LaunchPadActivity pad, GemsStandInServer gems) {
        pad.onLongClick(pad.appsRecycler);
        pad.appsAdapter.notifyItemMoved(0, 1);
        Phone.touch(pad, pad.findViewById(R.id.edit_mode_done));
        for (int i = 0; i < 60 && !gems.jsonStore.containsKey("/jsonstore/launcher"); i++) {
            Phone.settle();
        }
        assertTrue(gems.jsonStore.toString(), gems.jsonStore.containsKey("/jsonstore/launcher"));
        return labels(pad);
    }

    /** The same user on a new phone: no order of its own, so the server's comes down when the launch pad opens. */
    private static LaunchPadActivity onANewPhone(LaunchPadActivity pad) {
        // Empties the local order and drops the shared section manager, so the reopened launch pad
        // has nothing but the server's order.
        pad.sectionManager.sectionProvider.clearLocalState();
        pad.finish();
        LaunchSectionManager.instance = null;
        return (LaunchPadActivity) Phone.follow(new Intent(pad, LaunchPadActivity.class));
    }

    @Test
    public void reorderedGridIsSyncedThroughServerStore() throws Exception {
        installMail();
        Activity screen = mailbox.notesScreen();
        GemsStandInServer gems = standIn("com.solmetro.gdservice.enterprise.followme");
        try {
            LaunchPadActivity pad = (LaunchPadActivity) Phone.tap(screen, R.id.launchpadButton);
            String before = labels(pad);
            String reordered = reorderOnServer(pad, gems);
            LaunchPadActivity again = onANewPhone(pad);
            // Settles until the new launch pad shows the uploaded order or 60 rounds pass.
            for (int i = 0; i < 60 && !reordered.equals(labels(again)); i++) {
                Phone.settle();
            }
            // Guards against a reorder that changed nothing, which would let the comparison below
            // pass trivially.
            assertFalse(before.equals(reordered));
            assertEquals(reordered, labels(again));
        } finally {
            gems.stop();
            GDAndroid.getInstance().settings = null;
        }
    }

    @Test
    public void groupInTheServersOrderIsKeptByTheNewPhone() throws Exception {
        installMail();
        Activity screen = mailbox.notesScreen();
        GemsStandInServer gems = standIn("com.solmetro.gdservice.enterprise.followme");
        try {
            LaunchPadActivity pad = (LaunchPadActivity) Phone.tap(screen, R.id.launchpadButton);
            reorderOnServer(pad, gems);
            // Another phone of the user's has put a group into the order.
            String path = "/jsonstore/launchercustomizationinfo_" + b.c.c.sync.DeviceInfo.DEVICE_KEY;
            JSONObject order = new JSONObject(gems.jsonStore.get(path));
            // Entries in OrderedList are JSON text strings, so the group is added as a string, not
            // as an object.
            order.getJSONArray("OrderedList").put(new JSONObject().put("Type", "Group").put("Name", "Work")
                    .put("OrderedList", new JSONArray()).toString());
            gems.jsonStore.put(path, order.toString());
            onANewPhone(pad);
            // The order the phone kept, read back as on its next start.
            String kept = "";
            for (int i = 0; i < 60 && !kept.contains("Work"); i++) {
                Phone.settle();
                kept = "";
                // A new PersonalizationState reads the kept order; each entry is written as
                // kind:name|, e.g. "Group:Work|".
                for (app.contacts.model.Participant participant : new b.c.c.sync.PersonalizationState().markerState.orderList) {
                    kept += participant.kind + ":" + participant.name + "|";
                }
            }
            assertTrue(kept, kept.contains("Group:Work|"));
        } finally {
            gems.stop();
            GDAndroid.getInstance().settings = null;
        }
    }

    @Test
    public void profileRowShowsUserPresence() throws Exception {
        Activity screen = mailbox.notesScreen();
        GemsStandInServer presence = standIn("com.solmetro.gdservice.enterprise.presence");
        try {
            presence.presence.put(Mailbox.ADDRESS, 6500);
            ImageView icon = Phone.tap(screen, R.id.launchpadButton).findViewById(R.id.presenceIcon);
            for (int i = 0; i < 60 && icon.getVisibility() != View.VISIBLE; i++) {
                Phone.settle();
            }
            assertEquals(View.VISIBLE, icon.getVisibility());
            // Checks that the icon came from the busy drawable resource.
            assertEquals(R.drawable.presence_status_busy, shadowOf(icon.getDrawable()).getCreatedFromResId());
        } finally {
            presence.stop();
            GDAndroid.getInstance().settings = null;
        }
    }
}
