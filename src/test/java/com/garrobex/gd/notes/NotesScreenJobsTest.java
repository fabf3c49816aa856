/*
 * Tests the notes screen's list, search, sort, drawer, tags, delete with undo, sync notice and the
 * contrast of what it draws, all on notes written into the provider after signing in. startWith
 * signs in, inserts the given notes and settles once; cards, card and cardOnScreen then read the
 * RecyclerView, and drawer and tapDrawer do the same for the drawer's list. The screenshot tests
 * pass pixel rectangles to fillAndInk, which finds a region's background and its most contrasting
 * colour, then compare the pair with contrast, needing 4.5 for text or 3 for other art.
 */
package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.exchange.service.EwsTestRunner;
import app.launcher.CoachMarkStore;
import app.theme.picker.ThemeManager;

import b.a.drawer.DrawerEntry;
import b.a.notes.db.NotesContract;
import b.a.notes.db.TagUris;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;
import com.garrobex.gd.notes.ui.details.NoteDetailsActivity;

/**
 * The notes screen's jobs, each on notes put in through the provider of the started app.
 */
@RunWith(EwsTestRunner.class)
public class NotesScreenJobsTest {

    /**
     * JUnit wraps each test in this rule, so each one starts with a fresh server, mailbox and app
     * and leaves nothing behind.
     */
    @Rule
    public final Mailbox mailbox = new Mailbox();

    private NotesMainActivity startWith(String[]... notes) {
        NotesMainActivity screen = (NotesMainActivity) mailbox.notesScreen();
        for (String[] note : notes) {
            // Each array is subject, body and, if present, tags; a tags string holds several tags
            // separated by tabs, so "Home\tWork" gives both Home and Work in the drawer. A single
            // settle after all the inserts lets the screen catch up before any card is read.
            put(screen, note[0], note[1], note.length > 2 ? note[2] : null);
        }
        Phone.settle();
        return screen;
    }

    private static Uri put(Activity screen, String subject, String body, String tags) {
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        values.put("body", body);
        if (tags != null) {
            values.put("tags", tags);
        }
        // Returns the new note's URI, which tagsFollowTheNotesTagsColumn then updates in place.
        return screen.getContentResolver().insert(NotesContract.NOTES_URI, values);
    }

    /** The subjects on the cards, top to bottom. */
    private static List<String> cards(NotesMainActivity screen) {
        RecyclerView list = screen.findViewById(R.id.list_container);
        // Measures and lays out the list at a fixed 1080 by 4000 pixels so it creates its card
        // views without a draw; only cards that fit that height become children, and children are
        // read in layout order, top to bottom.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            subjects.add(((TextView) list.getChildAt(i).findViewById(R.id.subject_text)).getText().toString());
        }
        return subjects;
    }

    private static View card(NotesMainActivity screen, String subject) {
        // Called for its side effect: laying out the list so the card views exist before they are
        // searched.
        cards(screen);
        RecyclerView list = screen.findViewById(R.id.list_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (subject.equals(((TextView) card.findViewById(R.id.subject_text)).getText().toString())) {
                return card;
            }
        }
        // Fails with the subjects that are shown, so a missing card is easy to see.
        throw new AssertionError("No card " + subject + " in " + cards(screen));
    }

    /** The drawer's rows as "text count". */
    private static List<String> drawer(NotesMainActivity screen) {
        ListView list = screen.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Entries without text are skipped; each row view is built fresh with no view to
            // reuse, and its count is appended after a space only when the row has a count view,
            // as in "All notes 3".
            if (item instanceof DrawerEntry && ((DrawerEntry) item).getText() != null) {
                View row = list.getAdapter().getView(i, null, list);
                TextView count = row.findViewById(R.id.itemNodeRow_elementsCount);
                rows.add(((DrawerEntry) item).getText() + (count != null ? " " + count.getText() : ""));
            }
        }
        return rows;
    }

    private static void tapDrawer(NotesMainActivity screen, String text) {
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof DrawerEntry && text.equals(((DrawerEntry) item).getText())) {
                // The position also serves as the row id in the click.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Phone.settle();
                return;
            }
        }
        // Reached only when no row has exactly that text.
        throw new AssertionError("No drawer row " + text + " in " + drawer(screen));
    }

    @Test
    public void searchFiltersCardsBySubjectAndBody() {
        NotesMainActivity screen = startWith(new String[] {"Groceries", "Milk and bread"},
                new String[] {"Team meeting", "Agenda"}, new String[] {"Milk run", "Tomorrow"});
        screen.searchView.setIconified(false);
        screen.searchView.setQuery("milk", false);
        Phone.settle();
        // "milk" matches regardless of case, in the body of Groceries and the subject of Milk run,
        // while Team meeting matches neither and is dropped.
        assertEquals(List.of("Groceries", "Milk run"), cards(screen));
    }

    @Test
    public void searchHighlightsTheWordInTheCardBody() {
        assertEquals(List.of("milk"), highlightedOnSearch("Groceries", "Fresh milk and bread", "milk"));
    }

    @Test
    public void searchHighlightsTheWordAfterADottedCapitalI() {
        // Lower-cased on its own, the capital dotted I grows to two chars; the highlight still fits.
        assertEquals(List.of("milk"), highlightedOnSearch("Trip", "\u0130zmir fresh milk", "milk"));
    }

    /** The words highlighted in the card body of the one note (title, text) after searching for query. */
    private List<String> highlightedOnSearch(String title, String text, String query) {
        NotesMainActivity screen = startWith(new String[] {title, text});
        screen.searchView.setIconified(false);
        screen.searchView.setQuery(query, false);
        Phone.settle();
        CharSequence body = ((TextView) card(screen, title).findViewById(R.id.body_text)).getText();
        Spanned spanned = (Spanned) body;
        List<String> highlighted = new ArrayList<>();
        for (CharacterStyle span : spanned.getSpans(0, body.length(), CharacterStyle.class)) {
            if (span.getUnderlying() instanceof BackgroundColorSpan) {
                highlighted.add(body.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
            }
        }
        return highlighted;
    }

    @Test
    public void sortChoiceOrdersCardsAndIsKept() {
        NotesMainActivity screen = startWith(new String[] {"Beta", "b"}, new String[] {"alpha", "a"},
                new String[] {"Gamma", "c"});
        // The starting order ignores case: plain char order would put Beta and Gamma before alpha.
        assertEquals(List.of("alpha", "Beta", "Gamma"), cards(screen));
        // Pressing the sort button reverses the order.
        screen.onOptionsItemSelected(screen.toolbar.getMenu().findItem(R.id.commonui_sort_menu_button));
        Phone.settle();
        assertEquals(List.of("Gamma", "Beta", "alpha"), cards(screen));
        Spinner spinner = screen.getSupportActionBar().getCustomView().findViewById(R.id.sort_options_spinner);
        // Picking entry 0 of the spinner must store 0 under PREFS_NOTES_SORT_ORDER in NOTES_PREF;
        // -1 is the read default, so a missing key fails the check.
        spinner.setSelection(0);
        Phone.settle();
        assertEquals(0, screen.getSharedPreferences("NOTES_PREF", Context.MODE_PRIVATE)
                .getInt("PREFS_NOTES_SORT_ORDER", -1));
        // By creation date each card shows how long ago the note was made.
        assertEquals(screen.getString(R.string.note_card_just_now),
                ((TextView) card(screen, "Beta").findViewById(R.id.time_text)).getText().toString());
    }

    @Test
    public void drawerCountsAndFiltersByTag() {
        NotesMainActivity screen = startWith(new String[] {"Report", "q3", "Work"},
                new String[] {"Garden", "roses", "Home\tWork"}, new String[] {"Loose", "none"});
        // Report has Work, Garden has Home and Work, and Loose has none, so All notes counts 3,
        // Work 2 and Home 1, the tag rows showing once Tags is tapped. Choosing Home leaves Garden
        // alone, and All notes brings all three back.
        assertTrue(drawer(screen).toString(), drawer(screen).contains("All notes 3"));
        tapDrawer(screen, "Tags");
        assertTrue(drawer(screen).toString(), drawer(screen).contains("Work 2"));
        assertTrue(drawer(screen).toString(), drawer(screen).contains("Home 1"));
        tapDrawer(screen, "Home");
        assertEquals(List.of("Garden"), cards(screen));
        tapDrawer(screen, "All notes");
        assertEquals(3, cards(screen).size());
    }

    @Test
    public void tagsFollowTheNotesTagsColumn() {
        NotesMainActivity screen = startWith();
        Uri note = put(screen, "Garden", "roses", "Home\tWork");
        ContentValues values = new ContentValues();
        values.put("tags", "Work");
        screen.getContentResolver().update(note, values, null, null);
        // After the update only Work is in the tag table: Home is gone once no note carries it,
        // and Work is not listed twice.
        assertEquals(List.of("Work"), tags(screen));
    }

    private static List<String> tags(Activity screen) {
        List<String> names = new ArrayList<>();
        // Queries the tag table with all columns, sorted by name, and reads the name column of
        // each row.
        try (Cursor cursor = screen.getContentResolver().query(TagUris.TAG_URI, null, null, null, "name")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    private static void deleteSelected(NotesMainActivity screen, String subject) {
        // The long click starts selection with this one card; Delete is then chosen through the
        // action mode's callback, with the entry found by its title.
        card(screen, subject).performLongClick();
        Phone.settle();
        screen.multiSelectHandler.actionModeCallback.onActionItemClicked(screen.multiSelectHandler.actionMode,
                Phone.entry(screen.multiSelectHandler.actionMode.getMenu(), "Delete"));
        Phone.settle();
    }

    private static int count(Activity screen) {
        // Counts every note in the provider, read through the id projection.
        try (Cursor cursor = screen.getContentResolver().query(NotesContract.NOTES_URI, NotesContract.ID_PROJECTION, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void undoKeepsTheDeletedNote() {
        NotesMainActivity screen = startWith(new String[] {"Keep me", "k"}, new String[] {"Other", "o"});
        deleteSelected(screen, "Keep me");
        // The card leaves the list at once and the notice for one deleted item shows; the
        // snackbar's action brings the card back in place, and both rows are still in the
        // provider.
        assertEquals(List.of("Other"), cards(screen));
        assertTrue(Phone.texts(screen).toString(), Phone.texts(screen).contains(screen.getResources().getQuantityString(R.plurals.tasksnotesui_items_deleted, 1, 1)));
        screen.findViewById(R.id.action_button).performClick();
        Phone.settle();
        assertEquals(List.of("Keep me", "Other"), cards(screen));
        assertEquals(2, count(screen));
    }

    @Test
    public void deleteHappensWhenTheUndoBarGoes() {
        NotesMainActivity screen = startWith(new String[] {"Drop me", "d"}, new String[] {"Other", "o"});
        deleteSelected(screen, "Drop me");
        // Right after the delete the row is still in the provider; it is gone only after 16
        // seconds of main-looper time, and then the card list and the count agree.
        assertEquals(2, count(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Phone.settle();
        assertEquals(1, count(screen));
        assertEquals(List.of("Other"), cards(screen));
    }

    @Test
    public void syncProgressShowsInTheSnackbar() {
        NotesMainActivity screen = startWith();
        Intent progress = new Intent("com.solmetro.sync.connection.PullSyncing")
                .putExtra("com.solmetro.sync.connection.SyncState", 2)
                .putExtra("com.solmetro.sync.connection.SyncCount", 3);
        // Sent as a local broadcast of the kind the screen listens for; the count of 3 picks both
        // the plural form and the number in the snackbar text.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(progress);
        Phone.settle();
        assertTrue(Phone.texts(screen).toString(), Phone.texts(screen).contains(screen.getResources().getQuantityString(R.plurals.tasksnotesui_snack_bar_sync_in_progress, 3, 3)));
    }

    @Test
    public void cardShowsBodyStartTagsAndCheckBoxes() {
        NotesMainActivity screen = startWith(new String[] {"List", "\u2610 eggs \u2612 flour", "Home\tShop"});
        View card = card(screen, "List");
        // Tags are joined with a comma and a space; each of the two box characters in the body
        // gets an ImageSpan while the text stays unchanged, and a note without an attachment does
        // not show the attachment view.
        assertEquals("Home, Shop", ((TextView) card.findViewById(R.id.tag_property)).getText().toString());
        CharSequence body = ((TextView) card.findViewById(R.id.body_text)).getText();
        assertEquals("\u2610 eggs \u2612 flour", body.toString());
        assertEquals(2, ((Spanned) body).getSpans(0, body.length(), android.text.style.ImageSpan.class).length);
        assertFalse(card.findViewById(R.id.attachment_property).getVisibility() == View.VISIBLE);
    }

    /** The commonest colour in the rectangle (window coordinates) of the picture, and the colour that stands out most from it. */
    private static int[] fillAndInk(Bitmap shot, int left, int top, int right, int bottom) {
        // Counts each pixel colour in the half-open rectangle, left to right and top to bottom; an
        // empty rectangle leaves the map empty, and Collections.max then throws.
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                counts.merge(shot.getPixel(x, y), 1, Integer::sum);
            }
        }
        // The fill is the colour with the most pixels; among equal counts the pick follows map
        // order. The ink starts as the fill, at contrast 1, and is replaced only by a strictly
        // higher contrast, so a one-colour region gives an ink equal to its fill.
        int fill = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
        int ink = fill;
        for (int colour : counts.keySet()) {
            ink = contrast(colour, fill) > contrast(ink, fill) ? colour : ink;
        }
        return new int[] {fill, ink};
    }

    static int[] fillAndInk(Bitmap shot, View view) {
        int[] at = new int[2];
        // Window coordinates match a screenshot of the whole window; for a popup, the bitmap drawn
        // from the popup's root uses that window's coordinates.
        view.getLocationInWindow(at);
        return fillAndInk(shot, at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The contrast ratio of two colours (1 for the same; text is readable from 4.5). */
    static double contrast(int a, int b) {
        // Relative luminance plus 0.05 on each side, larger over smaller, gives 1 to 21. Black on
        // white: (1 + 0.05) / (0 + 0.05) = 21.
        double la = Color.luminance(a) + 0.05;
        double lb = Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    /** The card (the clickable view) that shows this subject. */
    private static View cardOnScreen(Activity screen, String subject) {
        // Climbs from the view showing the subject to the first ancestor with a click listener;
        // one must exist, since the loop stops only there.
        View card = Phone.find(screen.findViewById(R.id.list_container), subject);
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        return card;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void selectionSearchDrawerAndSortListStandOut() throws Exception {
        // A user who has seen the launcher's first-run hint, so that it covers none of the screenshots.
        CoachMarkStore.seenCoachMarks = new HashSet<>(List.of(1));
        NotesMainActivity screen = startWith(new String[] {"Car insurance", "Renew the policy"},
                new String[] {"Plant tulips", "Buy bulbs in autumn"}, new String[] {"Groceries", "Fresh milk", "Home"});
        // The sort list's entries are readable.
        Spinner spinner = screen.getSupportActionBar().getCustomView().findViewById(R.id.sort_options_spinner);
        spinner.performClick();
        Phone.settle();
        // The sort list opens in a popup window, so it is drawn into a bitmap of its own size
        // instead of being taken from a screenshot of the screen.
        ListView sorts = Phone.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        View popup = sorts.getRootView();
        Bitmap shot = Bitmap.createBitmap(popup.getWidth(), popup.getHeight(), Bitmap.Config.ARGB_8888);
        popup.draw(new Canvas(shot));
        // Three sort entries are expected, and each row's ink must reach 4.5 on its fill.
        assertEquals(3, sorts.getChildCount());
        for (int i = 0; i < 3; i++) {
            int[] row = fillAndInk(shot, sorts.getChildAt(i));
            assertTrue(i + ": " + Integer.toHexString(row[1]) + " on " + Integer.toHexString(row[0]), contrast(row[0], row[1]) >= 4.5);
        }
        // By date, each card shows its time, readable on the card.
        sorts.performItemClick(sorts.getChildAt(0), 0, 0);
        Phone.settle();
        assertReadable(fillAndInk(Phone.screenshot(screen, "target/light-sorted.png"), cardOnScreen(screen, "Groceries").findViewById(R.id.time_text)));

        // Two selected cards differ from the third.
        cardOnScreen(screen, "Car insurance").performLongClick();
        // The long click starts selection with the first card and a plain click adds the second;
        // the two selected cards must share a fill that the unselected one lacks.
        cardOnScreen(screen, "Plant tulips").performClick();
        Phone.settle();
        shot = Phone.screenshot(screen, "/tmp/selected.png");
        int selected = fillAndInk(shot, cardOnScreen(screen, "Car insurance"))[0];
        assertEquals(selected, fillAndInk(shot, cardOnScreen(screen, "Plant tulips"))[0]);
        assertTrue(selected != fillAndInk(shot, cardOnScreen(screen, "Groceries"))[0]);
        // Closing the action mode clears the selection before the search part.
        screen.findViewById(R.id.action_mode_close_button).performClick();
        Phone.settle();

        // A searched word in a card's body shows highlighted, its text readable.
        screen.searchView.setIconified(false);
        screen.searchView.setQuery("bulbs", false);
        Phone.settle();
        shot = Phone.screenshot(screen, "/tmp/search.png");
        TextView body = cardOnScreen(screen, "Plant tulips").findViewById(R.id.body_text);
        int start = body.getText().toString().indexOf("bulbs");
        Layout layout = body.getLayout();
        int[] at = new int[2];
        body.getLocationInWindow(at);
        int left = at[0] + body.getTotalPaddingLeft();
        int top = at[1] + body.getTotalPaddingTop();
        int[] word = fillAndInk(shot, left + (int) layout.getPrimaryHorizontal(start), top + layout.getLineTop(0),
                left + (int) layout.getPrimaryHorizontal(start + 5), top + layout.getLineBottom(0));
        assertTrue(word[0] != fillAndInk(shot, body)[0] && contrast(word[0], word[1]) >= 4.5);

        // The drawer's current entry stands out from the others.
        Phone.first(screen.toolbar, ImageButton.class).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shot = Phone.screenshot(screen, "/tmp/drawer.png");
        View drawer = screen.findViewById(android.R.id.list);
        // "All notes" is the current entry here; its ink must differ from that of Tags while still
        // reading at 4.5 on its own fill.
        int[] current = fillAndInk(shot, Phone.find(drawer, "All notes"));
        int[] other = fillAndInk(shot, Phone.find(drawer, "Tags"));
        assertTrue(Integer.toHexString(current[1]), current[1] != other[1] && contrast(current[0], current[1]) >= 4.5);
    }

    /** Asserts that the ink in the rectangle reads on its fill: a contrast of at least 4.5. */
    static void assertReadable(int[] fillAndInk) {
        // Index 0 is the fill and 1 the ink, as fillAndInk returns them.
        assertTrue(Integer.toHexString(fillAndInk[1]) + " on " + Integer.toHexString(fillAndInk[0]), contrast(fillAndInk[0], fillAndInk[1]) >= 4.5);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void searchOpensWithOneTapAndReadsOnTheBar() throws Exception {
        CoachMarkStore.seenCoachMarks = new HashSet<>(List.of(1));
        NotesMainActivity screen = startWith(new String[] {"Roof", "A leak by the chimney"}, new String[] {"Garden", "Roses"});
        // The magnifier is the first ImageView in the search view; both it and the sort button
        // must read at 4.5 on the bar.
        ImageView magnifier = Phone.first(screen.searchView, ImageView.class);
        Bitmap shot = Phone.screenshot(screen, "target/notes-bar.png");
        assertReadable(fillAndInk(shot, magnifier));
        assertReadable(fillAndInk(shot, screen.findViewById(R.id.commonui_sort_menu_button)));
        // One touch on the magnifier must already show the field, and typing "leak" narrows the
        // list to Roof.
        Phone.touch(screen, magnifier);
        EditText field = Phone.first(screen.searchView, EditText.class);
        assertTrue(field.isShown());
        field.setText("leak");
        Phone.settle();
        assertEquals(List.of("Roof"), cards(screen));
        shot = Phone.screenshot(screen, "target/notes-search.png");
        assertReadable(typed(shot, field));
        // The close button is looked up by its id name in the android package, as it belongs to
        // the platform's search view.
        assertReadable(fillAndInk(shot, screen.searchView.findViewById(screen.getResources().getIdentifier("search_close_btn", "id", "android"))));
    }

    /** Fill and ink of the text typed in the field (its first line). */
    private static int[] typed(Bitmap shot, EditText field) {
        int[] at = new int[2];
        field.getLocationInWindow(at);
        int left = at[0] + field.getTotalPaddingLeft();
        int top = at[1] + field.getTotalPaddingTop();
        // Covers the first line from the text's left edge to its width less 2 pixels, and from the
        // content top to the line's bottom; an empty field gives a negative width, so the
        // rectangle is empty and fillAndInk throws.
        return fillAndInk(shot, left, top, left + (int) field.getLayout().getLineWidth(0) - 2, top + field.getLayout().getLineBottom(0));
    }

    /** The bar's overflow button, found by its description. */
    private static View overflow(NotesMainActivity screen) {
        ArrayList<View> found = new ArrayList<>();
        // Searches by content description, so it depends on the English text "More options"; the
        // first match is taken, and finding none ends in an exception.
        screen.toolbar.findViewsWithText(found, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /** Asserts that the view draws art that stands out from what is behind it (a contrast of at least 3). */
    private static void assertStandsOut(Bitmap shot, View view) {
        // Checked first so a zero-size view fails with its size in the message, not with an
        // empty-rectangle exception from fillAndInk.
        assertTrue(view + " is " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        int[] art = fillAndInk(shot, view);
        assertTrue(Integer.toHexString(art[1]) + " on " + Integer.toHexString(art[0]), contrast(art[0], art[1]) >= 3);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void searchKeepsNewNoteAndOverflowOnTheBar() throws Exception {
        CoachMarkStore.seenCoachMarks = new HashSet<>(List.of(1));
        startWith(new String[] {"Roof", "A leak by the chimney"}, new String[] {"Attic", "Leak under the window"}, new String[] {"Garden", "Roses"});
        for (ThemeManager.ThemeMode mode : List.of(ThemeManager.ThemeMode.LIGHT, ThemeManager.ThemeMode.DARK)) {
            // The notes from startWith stay in the provider across the restart, so both themes
            // search the same three notes, and "leak" matches Roof and Attic but not Garden.
            NotesMainActivity screen = reopenIn(mode);
            Phone.touch(screen, Phone.first(screen.searchView, ImageView.class));
            EditText field = Phone.first(screen.searchView, EditText.class);
            field.setText("leak");
            Phone.settle();
            Bitmap shot = Phone.screenshot(screen, "target/search-bar-" + mode + ".png");
            assertReadable(typed(shot, field));
            View add = screen.toolbar.findViewById(R.id.commonui_add_menu_button);
            assertStandsOut(shot, add);
            assertStandsOut(shot, overflow(screen));
            // While searching the overflow holds Sort (the code hides Folders and Categories then): it turns the results round.
            List<String> found = cards(screen);
            assertEquals(2, found.size());
            fromOverflow(screen, "Sort");
            // The expected order is the shown one reversed, so the check holds whatever order the
            // search produced.
            Collections.reverse(found);
            assertEquals(found, cards(screen));
            // Tapping the add button must open the details screen in both themes.
            assertTrue(Phone.touch(screen, add) instanceof NoteDetailsActivity);
        }
    }

    /** Closes the app, picks the theme as the Settings screen stores it and opens the app again; returns the notes screen. */
    private static NotesMainActivity reopenIn(ThemeManager.ThemeMode mode) {
        // The app is shut down first and the theme stored before starting again, so the new notes
        // screen is created under the chosen theme.
        Phone.shutDown();
        new ThemeManager().onThemeSelected(mode, RuntimeEnvironment.getApplication());
        return (NotesMainActivity) Phone.start();
    }

    /** A finger's tap on the middle of the view where it lies in its window; returns the screen it opens, or this one. */
    private static Activity tapMiddle(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Touches the centre in the root view's coordinates, which match window coordinates; a
        // started activity is followed and returned, otherwise the same screen comes back.
        Phone.touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        // A list clicks its item once the pressed state has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Phone.settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null ? Phone.follow(next) : screen;
    }

    /** Taps the bar's overflow, then the entry with this name in the menu it shows; returns the screen it opens. */
    private static Activity fromOverflow(NotesMainActivity screen, String entry) {
        tapMiddle(screen, overflow(screen));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The touch goes to the parent of the view holding the entry's text, the menu row that
        // takes the tap.
        return tapMiddle(screen, (View) Phone.find(menu, entry).getParent());
    }

    /** Asserts that each text view reads on the screenshot: a contrast of at least 4.5. */
    private static void assertTextsRead(Bitmap shot, View... texts) {
        for (View text : texts) {
            // A zero width fails here with the view's size, before fillAndInk could get an empty
            // rectangle.
            assertTrue(text + " is " + text.getWidth() + "x" + text.getHeight(), text.getWidth() > 0);
            assertReadable(fillAndInk(shot, text));
        }
    }

    /** The title of the screen's bar. */
    private static View title(Activity screen) {
        // The first TextView inside the first appcompat Toolbar in the window is taken as the
        // bar's title.
        return Phone.first(Phone.first(screen.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class), TextView.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void darkThemeReadsOnBarCardsSortListDrawerAndLists() throws Exception {
        CoachMarkStore.seenCoachMarks = new HashSet<>(List.of(1));
        // Tags are given so the card's tag view has text to check once the app is restarted dark.
        startWith(new String[] {"Roof", "A leak by the chimney", "Home\tWork"});
        NotesMainActivity screen = reopenIn(ThemeManager.ThemeMode.DARK);
        Bitmap shot = Phone.screenshot(screen, "target/dark-notes.png");
        View bar = screen.getSupportActionBar().getCustomView();
        View card = cardOnScreen(screen, "Roof");
        // The custom bar's two text views and the card's subject, body and tag texts must all read
        // at 4.5 on the dark screenshot.
        assertTextsRead(shot, bar.findViewById(android.R.id.text1), bar.findViewById(android.R.id.text2), card.findViewById(R.id.subject_text),
                card.findViewById(R.id.body_text), card.findViewById(R.id.tag_property));
        ImageButton drawerButton = Phone.first(screen.toolbar, ImageButton.class);
        assertStandsOut(shot, drawerButton);
        assertStandsOut(shot, overflow(screen));
        assertStandsOut(shot, screen.findViewById(R.id.commonui_sort_menu_button));

        // The sort list.
        tapMiddle(screen, bar.findViewById(R.id.sort_options_spinner));
        ListView sorts = Phone.first(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        View popup = sorts.getRootView();
        shot = Bitmap.createBitmap(popup.getWidth(), popup.getHeight(), Bitmap.Config.ARGB_8888);
        popup.draw(new Canvas(shot));
        // Every shown sort row is checked here, not a fixed three.
        for (int i = 0; i < sorts.getChildCount(); i++) {
            assertTextsRead(shot, Phone.first(sorts.getChildAt(i), TextView.class));
        }
        // Entry 0 sorts by date, so the card shows a time, which must also read.
        tapMiddle(screen, sorts.getChildAt(0));
        assertTextsRead(Phone.screenshot(screen, "target/dark-sorted.png"), cardOnScreen(screen, "Roof").findViewById(R.id.time_text));

        // The category list's and the folder list's titles.
        for (String entry : List.of("Categories", "Folders")) {
            // Each entry opens another screen whose bar title must read; back returns to the notes
            // screen for the next entry.
            Activity list = fromOverflow(screen, entry);
            assertTextsRead(Phone.screenshot(list, "target/dark-" + entry + ".png"), title(list));
            list.onBackPressed();
            Phone.settle();
        }

        // The drawer, with the account's address.
        Phone.touch(screen, drawerButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shot = Phone.screenshot(screen, "target/dark-drawer.png");
        View drawer = screen.findViewById(android.R.id.list);
        // The account's address is found in the drawer by its text, alongside the All notes and
        // Tags rows.
        assertTextsRead(shot, Phone.find(drawer, Mailbox.ADDRESS), Phone.find(drawer, "All notes"), Phone.find(drawer, "Tags"));
    }
}
