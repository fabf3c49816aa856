/*
 * Drives the note details screen through the app's own views, its editor page and the notes
 * provider, each test starting from a freshly signed-in app given by the Mailbox rule. Helpers
 * open the screen empty (plus), from a row written to the provider and then tapped (openCard), or
 * from an insert intent (insert). body() must run before any editor script is checked, because it
 * marks the page as loaded. Results are read back from the provider by subject (column,
 * countNotes), from the last script the WebView evaluated, or from the live page through
 * PageWebView.run.
 */
package com.garrobex.gd.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.exchange.service.EwsTestRunner;

import b.a.notes.db.NotesContract;
import editor.richtext.PendingActionsCallback;

import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.RichToolbar;
import com.garrobex.tasksnotes.ui.property.TagsPropertyEditView;
import com.solmetro.gd.GDAndroid;

/**
 * The note details screen, opened the ways a user opens it: the "+" of the notes screen and a tap on
 * a note's card; also the insert with prefilled values that other apps send.
 */
@RunWith(EwsTestRunner.class)
public class NoteDetailsTest {

    /**
     * JUnit runs this rule around each test: before() starts the server and adds the mailbox, and
     * after() shuts the phone down and stops the server, so no note, screen or account outlives a
     * test.
     */
    @Rule
    public final Mailbox mailbox = new Mailbox();

    /**
     * Records what the app hands to other services; sendAsEmailHandsSubjectAndBodyToTheMailApp
     * registers a service with serve and then reads its received list.
     */
    @Rule
    public final OtherApp otherApp = new OtherApp();

    /** The "+" of the notes screen. */
    private Activity plus() {
        // Signs in first, because notesScreen starts the app as a new user, then presses "+" on
        // the screen it returns.
        return Phone.newNote(mailbox.notesScreen());
    }

    /** A note stored as sync brings it, then a tap on its card. */
    private Activity openCard(String subject) {
        // Defaults the body to one paragraph holding "Milk", which
        // sendAsEmailHandsSubjectAndBodyToTheMailApp looks for in the mail body.
        return openCard(subject, "<p>Milk</p>");
    }

    private Activity openCard(String subject, String html) {
        Activity screen = mailbox.notesScreen();
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        values.put("body", html);
        values.put("bodyType", 2);
        // Writes straight to the provider, as a sync would, rather than through the UI; bodyType 2
        // is stored as given. The settle that follows lets the card exist before tapCard looks for
        // it by subject.
        screen.getContentResolver().insert(NotesContract.NOTES_URI, values);
        Phone.settle();
        return Phone.tapCard(screen, subject);
    }

    private static String column(String subject, String column) {
        // Looks the note up by exact subject and returns the first row's value of that column, or
        // null when no note has the subject; if two notes share a subject, the provider decides
        // which comes first.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(NotesContract.NOTES_URI,
                new String[] {column}, "subject = ?", new String[] {subject}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static int countNotes(String subject) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(NotesContract.NOTES_URI,
                new String[] {"_id"}, "subject = ?", new String[] {subject}, null)) {
            // Counts every note with exactly this subject, so 0 means none was stored or it was
            // deleted, and 2 would show a duplicate.
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private static EditText subject(Activity details) {
        return details.findViewById(R.id.note_detail_subject);
    }

    private static RichTextView body(Activity details) {
        RichTextView view = details.findViewById(R.id.rteditor);
        // The page has loaded: from here scripts run at once.
        WebView webView = view;
        // Fires onPageFinished by hand with the URL last loaded, then advances the main looper by
        // 500 ms so anything posted in answer has run; tests that never call body() work with an
        // editor whose page never reported it had loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return view;
    }

    private static String lastScript(RichTextView body) {
        // Only the newest script is kept, so each assertion must follow its action at once; any
        // later script hides the earlier one.
        return shadowOf((WebView) body).getLastEvaluatedJavascript();
    }

    private static void confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Presses the positive button of the newest dialog; the caller must already have opened an
        // AlertDialog for the cast and lookup to work.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PageWebView.class)
    public void plusMakesANoteThatSaveStores() throws Exception {
        Activity details = plus();
        subject(details).setText("Groceries");
        RichTextView body = body(details);
        PageWebView page = Shadow.extract(body);
        Bitmap screen = Phone.screenshot(details, "target/note-details.png");
        // The screenshot is the size of the window, so these checks show that the subject and body
        // span its full width and that the body reaches the bottom edge: its top in the window
        // plus its measured height equals the picture's height.
        assertEquals(screen.getWidth(), subject(details).getMeasuredWidth());
        assertEquals(screen.getWidth(), body.getMeasuredWidth());
        int[] at = new int[2];
        body.getLocationInWindow(at);
        assertEquals(screen.getHeight(), at[1] + body.getMeasuredHeight());
        Phone.touch(details, body);
        // Bold is turned on with the cursor in the empty body and before typing, so the typed
        // "Milk" must land inside a b element; the stored body is parsed with Jsoup and only the
        // text of its b elements is compared.
        Phone.touch(details, details.findViewById(com.garrobex.librichtexteditor.R.id.action_bold));
        page.type("Milk");
        Phone.settle();
        Phone.choose(details, "Save");
        Phone.settle();
        assertEquals("Milk", Jsoup.parse(column("Groceries", "body")).select("b").text());
    }

    @Test
    public void plusWithOnlyASubjectSaves() {
        // No body() call here: the save must work even though the editor page never reported that
        // it had loaded.
        Activity details = plus();
        subject(details).setText("Subject only");
        Phone.choose(details, "Save");
        Phone.settle();
        assertEquals(1, countNotes("Subject only"));
    }

    @Test
    public void sendAsEmailHandsSubjectAndBodyToTheMailApp() throws Exception {
        Activity details = openCard("Shopping");
        // The service is registered before the menu choice so the send lands in otherApp.received,
        // whose first entry must name the send-email service and carry a params map.
        otherApp.serve("com.solmetro.gcs.stand-in", "com.solmetro.gfeservice.send-email");
        body(details);
        Phone.choose(details, "Send as email");
        Phone.settle();
        assertEquals("com.solmetro.gfeservice.send-email", otherApp.received.get(0).service);
        Map<?, ?> params = (Map<?, ?>) otherApp.received.get(0).params;
        assertEquals("Shopping", params.get("subject"));
        // The body is only checked for containing "Milk", as it arrives wrapped in whatever markup
        // the app builds around the stored paragraph; the message shows the whole body on failure.
        assertTrue(String.valueOf(params.get("body")), String.valueOf(params.get("body")).contains("Milk"));
    }

    /** Another app asks for a new note with these values. */
    private Activity insert(ContentValues values) {
        // The app must be started and signed in before the intent is followed; the explicit class
        // name sends the intent to the details activity without resolving it, and the values ride
        // along as a ContentValues extra.
        mailbox.notesScreen();
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setDataAndType(NotesContract.NOTES_URI, "vnd.android.cursor.item/vnd.blackberry.gd.note");
        intent.putExtra("com.garrobex.note.extra.VALUES", values);
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.garrobex.gd.notes.ui.details.NoteDetailsActivity");
        return Phone.follow(intent);
    }

    @Test
    public void insertWithValuesShowsThem() {
        ContentValues values = new ContentValues();
        values.put("subject", "Shared title");
        Activity details = insert(values);
        assertEquals("Shared title", subject(details).getText().toString());
    }

    @Test
    @Config(shadows = PageWebView.class)
    public void phoneNumberInAnInsertedBodyBecomesADialLinkOfJustTheNumber() throws Exception {
        ContentValues values = new ContentValues();
        values.put("subject", "Call");
        values.put("body", "<p>Call 555-123-4567 today</p>");
        // The number reaches the editor only through the inserted body; the page's HTML, fetched
        // by running GCSRT.getHtml(), must have link text that is the bare number and an href of
        // tel: followed by it, with "Call" and "today" left outside.
        PageWebView page = Shadow.extract(body(insert(values)));
        Document shown = Jsoup.parse((String) page.run("GCSRT.getHtml()"));
        assertEquals("555-123-4567", shown.select("a").text());
        assertEquals("tel:555-123-4567", shown.select("a").attr("href"));
    }

    @Test
    public void cardShowsTheStoredNote() {
        Activity details = openCard("Team meeting");
        assertEquals("Team meeting", subject(details).getText().toString());
    }

    @Test
    public void editedSubjectIsSaved() {
        Activity details = openCard("Draft");
        subject(details).setText("Final");
        Phone.choose(details, "Save");
        Phone.settle();
        // After the rename exactly one note carries the new subject and none the old, so the save
        // updated the row in place instead of adding a second note.
        assertEquals(1, countNotes("Final"));
        assertEquals(0, countNotes("Draft"));
    }

    @Test
    public void deleteAsksThenRemovesTheNote() {
        Activity details = openCard("Old list");
        Phone.choose(details, "Delete");
        Phone.settle();
        // Choosing Delete alone removes nothing: the note stays until the dialog is confirmed.
        assertEquals(1, countNotes("Old list"));
        confirmLatestDialog();
        assertEquals(0, countNotes("Old list"));
    }

    @Test
    public void aDeletedNoteIsNotDeletedAgain() {
        ContentValues values = new ContentValues();
        values.put("subject", "Once");
        // Inserted without a body; the returned URI names this one row. The first delete through
        // it reports one row removed and the second reports zero, so a repeated delete is a no-op
        // rather than an error.
        Uri note = mailbox.notesScreen().getContentResolver().insert(NotesContract.NOTES_URI, values);
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().delete(note, null, null));
        assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver().delete(note, null, null));
    }

    @Test
    public void menuHoldsTheNoteActionsAndUpLeaves() {
        Activity details = openCard("Kept");
        // Compared as a list, so the entries' order is checked as well as their presence.
        assertEquals(List.of("Send as email", "Delete", "Save"), Phone.menuItems(details));
        // Up arrives as a click on android.R.id.home; for a stored, unchanged note the screen
        // finishes without a confirmation step.
        shadowOf(details).clickMenuItem(android.R.id.home);
        Phone.settle();
        assertTrue(details.isFinishing());
    }

    @Test
    public void discardAsksThenLeavesWithoutSaving() {
        Activity details = plus();
        subject(details).setText("Not kept");
        // A new note with typed text asks before leaving on Up; the screen finishes only after the
        // positive button, and the note never reaches the provider.
        shadowOf(details).clickMenuItem(android.R.id.home);
        Phone.settle();
        confirmLatestDialog();
        assertTrue(details.isFinishing());
        assertEquals(0, countNotes("Not kept"));
    }

    @Test
    public void bodyIsTheEditorPage() throws Exception {
        Activity details = plus();
        WebView webView = details.findViewById(R.id.rteditor);
        // The editor loads its page from the app's assets; the second check reads that asset and
        // only proves it names the script file.
        assertEquals("file:///android_asset/gcsrteditor.html", shadowOf(webView).getLastLoadedUrl());
        try (InputStream page = details.getAssets().open("gcsrteditor.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("gcsrteditor.js"));
        }
    }

    @Test
    public void pastedStoreLinkBecomesALink() {
        Activity details = plus();
        RichTextView body = body(details);
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        // Plain text with a store address between two words; only the address should become a
        // link.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "get uemappstore://app1 today"));
        // What the page hands over when the user pastes: the action queue holding one paste.
        new PendingActionsCallback(body).onReceiveValue("\"[{\\\"action\\\":\\\"paste\\\",\\\"param\\\":{\\\"pasteId\\\":1}}]\"");
        Phone.settle();
        String script = shadowOf((WebView) body).getLastEvaluatedJavascript();
        // The clipboard text comes back in a GCSRT.paste call carrying the same paste id 1 as the
        // queue, the address wrapped in a link, single quotes escaped with a backslash and every
        // slash written as \/ for the script string.
        assertTrue(script, script.contains("GCSRT.paste(1, 'get <a href=\\'uemappstore:\\/\\/app1\\'>uemappstore:\\/\\/app1<\\/a> today')"));
    }

    @Test
    @Config(shadows = PageWebView.class)
    public void reopenedNoteKeepsItsFormatting() throws Exception {
        Activity details = openCard("Formatted", "<p><b>Milk</b> and <i>bread</i></p><ul><li>eggs</li></ul>");
        PageWebView page = Shadow.extract(body(details));
        Document shown = Jsoup.parse((String) page.run("GCSRT.getHtml()"));
        assertEquals("Milk", shown.select("p > b").text());
        assertEquals("eggs", shown.select("ul > li").text());
        // The test then expects the typed text at the end of the last list item, "eggs and tea",
        // while the bold "Milk" in the paragraph stays as it was, both on the page and in the
        // stored body.
        page.run("GCSRT.collapseCursor(true)");
        page.type(" and tea");
        Phone.settle();
        Phone.choose(details, "Save");
        Phone.settle();
        Document stored = Jsoup.parse(column("Formatted", "body"));
        assertEquals("Milk", stored.select("p > b").text());
        assertEquals("eggs and tea", stored.select("ul > li").text());
    }

    /** Taps the toolbar's colour button with this id, then the picker's swatch at this place. */
    private static void pickColour(Activity details, int button, int swatch) {
        // Opens the colour dialog from the button; the swatch index counts the children of the
        // first GridLayout in the dialog from 0, so 1 is the second swatch.
        Phone.touch(details, details.findViewById(button));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Phone.touch(details, Phone.first(picker.getWindow().getDecorView(), android.widget.GridLayout.class).getChildAt(swatch));
    }

    /** A finger's tap on the body's page where it shows the first element this selector finds. */
    private static void tapInPage(Activity details, RichTextView body, String selector) {
        // Asks the page for the centre of the element's bounding box in CSS pixels, as the string
        // "x,y"; the selector sits inside single quotes in the script, so it must hold none, and
        // it must match an element.
        String[] middle = ((String) ((PageWebView) Shadow.extract(body)).run("var r = document.querySelector('" + selector
                + "').getBoundingClientRect(); (r.left + r.width / 2) + ',' + (r.top + r.height / 2)")).split(",");
        float density = details.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        body.getLocationInWindow(at);
        // CSS pixels are scaled by the display density and offset by the body's place in the
        // window. Example: centre 40,10 at density 1 with the body at 0,300 gives a touch at
        // 40,310; at density 2 the same centre lands at 80,320.
        Phone.touch(details.getWindow().getDecorView(), at[0] + Float.parseFloat(middle[0]) * density, at[1] + Float.parseFloat(middle[1]) * density);
        Phone.settle();
    }

    /** Checks that the button's sample shows this colour on the screenshot: its grey, tinted with the colour. */
    private static void assertSampleShows(int colour, Bitmap shot, Activity details, int button) {
        android.view.View view = ((com.garrobex.librichtexteditor.ColorButton) details.findViewById(button)).colorSampleView;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Samples one pixel, at the centre of the sample view, from the screenshot.
        int shown = shot.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        for (int shift : new int[] {16, 8, 0}) {
            // Checks red, green and blue in turn (shifts 16, 8, 0), each expected at the colour's
            // channel times 0x9e/255 within 2. For 0xb71c1c red 183 gives about 113.4 and green
            // and blue 28 give about 17.3; for 0xffff00 red and green 255 give 158 and blue 0
            // gives 0.
            assertEquals(Integer.toHexString(shown), ((colour >> shift) & 0xff) * 0x9e / 255f, (shown >> shift) & 0xff, 2);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PageWebView.class)
    public void colourButtonsShowTheColoursOfTheTextAtTheCursor() throws Exception {
        Activity details = plus();
        RichTextView body = body(details);
        Phone.touch(details, body);
        // Red (the second swatch) as font colour, yellow (the second, after "none") as highlight, then text typed in them;
        // then black (the first swatch) for more text, and the cursor put back in the red text.
        pickColour(details, com.garrobex.librichtexteditor.R.id.action_font_color, 1);
        pickColour(details, com.garrobex.librichtexteditor.R.id.action_highlight, 1);
        PageWebView page = Shadow.extract(body);
        page.type("Milk");
        pickColour(details, com.garrobex.librichtexteditor.R.id.action_font_color, 0);
        page.type(" and bread");
        // The samples are checked only after this tap, so they must follow the cursor rather than
        // the last pick, which was black.
        tapInPage(details, body, "#editor span");
        Bitmap shot = Phone.screenshot(details, "target/note-colours.png");
        assertSampleShows(0xb71c1c, shot, details, com.garrobex.librichtexteditor.R.id.action_font_color);
        assertSampleShows(0xffff00, shot, details, com.garrobex.librichtexteditor.R.id.action_highlight);
        // Fails if any logged message mentions parseColorString, so reading the colours at the
        // cursor must not log such an entry.
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("parseColorString"));
        }
    }

    @Test
    public void typedTagIsSavedWithTheNote() {
        Activity details = openCard("Tagged");
        TagsPropertyEditView tags = details.findViewById(R.id.notes_detail_tags);
        // The tag is typed straight into the tag field's text view, not picked from suggestions;
        // on save it is stored in the note's tags column as plain "Home".
        tags.tagsView.getTextView().setText("Home");
        Phone.choose(details, "Save");
        Phone.settle();
        assertEquals("Home", column("Tagged", "tags"));
    }

    @Test
    public void phoneLinkIsBlockedWithoutDialerPolicy() {
        Activity details = openCard("Call", "<p><a href=\"tel:5551234\">5551234</a></p>");
        WebView body = body(details);
        // The test calls the client's shouldOverrideUrlLoading itself, as the WebView would on a
        // link tap; with no policy set by this test, the no-dialer error shows as a toast instead
        // of a dialer opening.
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "tel:5551234");
        Phone.settle();
        assertEquals(details.getString(R.string.common_error_no_dialer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webLinkOpensInTheBrowserWhenPolicyAllows() throws Exception {
        // Sets the hyperlink access policy in the settings object before the note is opened.
        GDAndroid.getInstance().settings().getJSONObject("policy").put("hyperlinkAccessControl", "hyperlinkAccessOpen");
        // The phone has a browser: the intent the app builds for one resolves to it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Registers the browser for a selector intent with main action, browser category and the
        // link's URL; the assertions then expect that category on the started intent's selector
        // and that URL as its data.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER).setData(Uri.parse("https://example.com/list")), browser);
        Activity details = openCard("Site", "<p><a href=\"https://example.com/list\">list</a></p>");
        WebView body = body(details);
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "https://example.com/list");
        Phone.settle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.CATEGORY_APP_BROWSER, opened.getSelector().getCategories().iterator().next());
        assertEquals("https://example.com/list", opened.getDataString());
    }

    @Test
    public void folderRowOpensTheFolderPicker() {
        Activity details = plus();
        // The click goes to the folder row's default text view, not to the row itself.
        details.findViewById(R.id.folder_edit_view).findViewById(R.id.property_edit_default_text).performClick();
        Phone.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The dialog must be showing and hold a view with the select-folder text.
        assertTrue(Phone.find(picker.getWindow().getDecorView(), details.getString(R.string.tasksnotesui_select_folder)) != null);
    }

    @Test
    public void fontSizeDialogSizesTheSelection() {
        Activity details = plus();
        RichTextView body = body(details);
        details.findViewById(com.garrobex.librichtexteditor.R.id.action_font_size).performClick();
        Phone.settle();
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 4 is the fifth entry, and the script must set size '5'; the choice is confirmed
        // with the positive button before the script is checked.
        shadowOf(sizes.getListView()).performItemClick(4);
        sizes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertTrue(lastScript(body), lastScript(body).contains("GCSRT.setFontSize('5')"));
    }

    /** Types this address into the open link dialog and confirms it. */
    private static void enterLink(String address) {
        AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) link.findViewById(com.garrobex.librichtexteditor.R.id.edittext_uri)).setText(address);
        link.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
    }

    @Test
    public void linkDialogLinksTheSelection() {
        Activity details = plus();
        RichTextView body = body(details);
        details.findViewById(com.garrobex.librichtexteditor.R.id.action_hyperlink).performClick();
        Phone.settle();
        enterLink("https://example.com/list");
        // The address reaches the page inside a script string, each slash written as \/.
        assertTrue(lastScript(body), lastScript(body).contains("GCSRT.hyperlink('https:\\/\\/example.com\\/list')"));
    }

    /** Chooses this entry of the link's bar, which shows while the cursor is in a link. */
    private static void linkBar(RichTextView body, String title) {
        // The bar exists only while the cursor is in a link: after Remove link, actionModeCallback
        // is null, so this helper cannot be called again until another link is tapped.
        RichTextView.HyperlinkActionCallback bar = body.actionModeCallback;
        bar.onActionItemClicked(bar.actionMode, Phone.entry(bar.actionMode.getMenu(), title));
        Phone.settle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi", shadows = PageWebView.class)
    public void cursorInALinkEditsAndRemovesThatWholeLink() {
        // The mdpi qualifier gives density 1, so page coordinates from tapInPage map to window
        // pixels one to one.
        Activity details = openCard("Docs", "<p>Read the <a href=\"https://example.com/docs\">docs</a> today</p>");
        RichTextView body = body(details);
        PageWebView page = Shadow.extract(body);
        tapInPage(details, body, "#editor a");
        // Edit link changes the href of the whole link the cursor is in while its text "docs"
        // stays; the page's HTML is compared whole after trimming.
        linkBar(body, "Edit link");
        enterLink("https://example.com/new");
        assertEquals("<p>Read the <a href=\"https://example.com/new\">docs</a> today</p>", ((String) page.run("GCSRT.getHtml()")).trim());
        tapInPage(details, body, "#editor a");
        // Remove link unwraps the tapped link, leaving its text in the sentence, and the saved
        // body holds no anchor at all.
        linkBar(body, "Remove link");
        assertEquals(null, body.actionModeCallback);
        Phone.choose(details, "Save");
        Phone.settle();
        assertEquals("<p>Read the docs today</p>", column("Docs", "body").trim());
    }

    @Test
    @Config(shadows = PageWebView.class)
    public void searchFindsTheTypedTextAndWholeWordsSkipsAWordThatOnlyContainsIt() {
        Activity details = openCard("Shake", "<p>A milkshake</p>");
        RichTextView body = body(details);
        details.findViewById(com.garrobex.librichtexteditor.R.id.action_search).performClick();
        Phone.settle();
        ((EditText) details.findViewById(com.garrobex.librichtexteditor.R.id.search_input)).setText("milk");
        Phone.settle();
        // "milk" is found inside "milkshake"; turning on whole words through the toolbar's search
        // menu repeats the search, and the last result becomes false because no whole word "milk"
        // is there.
        assertTrue(body.getLastSearchResult());
        RichToolbar toolbar = Phone.first(details.getWindow().getDecorView(), RichToolbar.class);
        toolbar.searchMenuHolder.getMenu().performIdentifierAction(com.garrobex.librichtexteditor.R.id.search_whole_word, 0);
        Phone.settle();
        assertFalse(body.getLastSearchResult());
    }

    @Test
    public void tagFieldSuggestsKnownTags() {
        Activity details = plus();
        ContentValues tagged = new ContentValues();
        tagged.put("subject", "Chores");
        tagged.put("tags", "Home");
        // The tagged note is added after the details screen is open, so the suggestions must
        // reflect a note stored after the screen started.
        details.getContentResolver().insert(NotesContract.NOTES_URI, tagged);
        Phone.settle();
        TagsPropertyEditView tags = details.findViewById(R.id.notes_detail_tags);
        android.widget.AutoCompleteTextView input = (android.widget.AutoCompleteTextView) tags.tagsView.getTextView();
        ((android.widget.Filterable) input.getAdapter()).getFilter().filter("Ho");
        Phone.settle();
        // Filtering by "Ho" must leave exactly one suggestion, "Home".
        assertEquals(1, input.getAdapter().getCount());
        assertEquals("Home", String.valueOf(input.getAdapter().getItem(0)));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "night")
    public void nightModeLoadsTheDarkPage() {
        Activity details = plus();
        // The night qualifier alone switches the loaded page to the dark asset.
        assertEquals("file:///android_asset/gcsrteditor_dark.html",
                shadowOf((WebView) details.findViewById(R.id.rteditor)).getLastLoadedUrl());
    }

    @Test
    public void fontDialogSetsTheFontName() {
        Activity details = plus();
        RichTextView body = body(details);
        details.findViewById(com.garrobex.librichtexteditor.R.id.action_font_family).performClick();
        Phone.settle();
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list is measured and laid out first so it has rows to click; the click at position 2
        // picks the third font, which must set the font name to monospace.
        fonts.getListView().measure(0, 0);
        fonts.getListView().layout(0, 0, 1000, 1000);
        shadowOf(fonts.getListView()).performItemClick(2);
        fonts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertTrue(lastScript(body), lastScript(body).contains("GCSRT.setFontName(\"monospace\")"));
    }

    @Test
    public void toolbarButtonsFormatTheSelection() {
        Activity details = plus();
        RichTextView body = body(details);
        int[] buttons = {com.garrobex.librichtexteditor.R.id.action_italic, com.garrobex.librichtexteditor.R.id.action_underline,
                com.garrobex.librichtexteditor.R.id.action_numbered, com.garrobex.librichtexteditor.R.id.action_bullet,
                com.garrobex.librichtexteditor.R.id.action_left_align, com.garrobex.librichtexteditor.R.id.action_center_align,
                com.garrobex.librichtexteditor.R.id.action_right_align, com.garrobex.librichtexteditor.R.id.action_justified,
                com.garrobex.librichtexteditor.R.id.action_right_indent, com.garrobex.librichtexteditor.R.id.action_left_indent};
        String[] scripts = {"setItalic", "setUnderline", "setOrderedList", "setUnorderedList", "setJustifyLeft",
                "setJustifyCenter", "setJustifyRight", "setJustifyFull", "setIndent", "setOutdent"};
        // The two arrays are read in step, so button i must pair with script i: right indent pairs
        // with setIndent and left indent with setOutdent. Each script is checked straight after
        // its click because lastScript keeps only the newest.
        for (int i = 0; i < buttons.length; i++) {
            details.findViewById(buttons[i]).performClick();
            Phone.settle();
            assertTrue(lastScript(body), lastScript(body).contains("GCSRT." + scripts[i] + "("));
        }
    }
}
