/*
 * Adds a title field and a formatting toolbar to the rich-text editor, and keeps focus and the
 * soft keyboard in line with the editor's state. The base constructor calls initRichTextView,
 * which here builds the toolbar and title through the abstract factories. load then binds every
 * toolbar button to the RichTextView and installs the toolbar's visibility rule.
 * updateFocusAndKeyboard runs after loading and after a save to move the caret and raise the
 * keyboard. A global layout listener, registered only while attached, refreshes the toolbar's
 * visibility on each layout pass.
 */
package app.attachment.details;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import app.editor.fields.ContentEditor;
import app.notes.list.AppHelpers;
import app.richtext.toolbar.SoftKeyboardChecker;
import app.ui.keyboard.KeyboardVisibilityListener;

import com.garrobex.librichtexteditor.ColorButton;
import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.RichToolbar;
import com.garrobex.tasksnotes.ui.R;
import com.solmetro.gd.widget.GDEditText;

import editor.richtext.AlignCenterListener;
import editor.richtext.AlignJustifyListener;
import editor.richtext.AlignLeftClickListener;
import editor.richtext.AlignRightClickListener;
import editor.richtext.BoldClickListener;
import editor.richtext.CameraClickListener;
import editor.richtext.BulletsClickListener;
import editor.richtext.FocusEditorRunnable;
import editor.richtext.FontFamilyClickListener;
import editor.richtext.FontSizeClickListener;
import editor.richtext.ToolbarListener;
import editor.richtext.IndentClickListener;
import editor.richtext.InsertLinkClickListener;
import editor.richtext.ItalicClickListener;
import editor.richtext.MenuAnchorCheckListener;
import editor.richtext.NumberedListClickListener;
import editor.richtext.OutdentClickListener;
import editor.richtext.SearchTextWatcher;
import editor.richtext.SearchToggleClickListener;
import editor.richtext.TextColorClickListener;
import editor.richtext.ToggleMenuItemListener;
import editor.richtext.ToolbarColorPickerListener;
import editor.richtext.ToolbarExpandClickListener;
import editor.richtext.ToolbarHideListener;
import editor.richtext.UnderlineClickListener;

import kotlin.jvm.internal.Intrinsics;

import app.analytics.AppUtils;

public abstract class NoteEditorBase extends RichEditorBase {
    
    /**
     * Set by createRichToolbar during construction. Every use goes through a null check that
     * throws Kotlin's UninitializedPropertyAccessException, so nothing here may run before
     * initRichTextView.
     */
    public RichToolbar toolbar;
    public EditText editTextTitle;
    /**
     * Copied from load's boolean argument. When true, updateFocusAndKeyboard focuses the title and
     * requests the keyboard.
     */
    public boolean showKeyboard;

    // Refreshes the toolbar whenever the view's layout changes.
    public final KeyboardVisibilityListener layoutListener = new KeyboardVisibilityListener(this) {
        // Runs on each global layout pass while attached. The toolbar re-evaluates its visibility
        // through the SoftKeyboardChecker installed in load.
        @Override
        public void onVisibilityChanged() {
            RichToolbar richToolbar = toolbar;
            if (richToolbar != null) {
                richToolbar.updateVisibility();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("richToolbar");
                throw null;
            }
        }
    };

    public NoteEditorBase(Context context) {
        super(context);
    }

    /**
     * The focus and keyboard logic re-runs only when the boolean is true; otherwise only the base
     * class's handling applies.
     */
    @Override
    public void onSaved(ContentEditor contentEditor, boolean z) {
        Intrinsics.checkParameterIsNotNull(contentEditor, "c");
        super.onSaved(contentEditor, z);
        if (z) {
            updateFocusAndKeyboard();
        }
    }

    /**
     * The base load runs first and attaches the scroll controller. The steps after it need the
     * toolbar and title that were created during construction.
     */
    @Override
    public void load(AppCompatActivity appCompatActivity, Long l, boolean z, ContentValues contentValues) {
        Intrinsics.checkParameterIsNotNull(appCompatActivity, "activity");
        super.load(appCompatActivity, l, z, contentValues);
        getRichTextView().setPlaceholder(getResources().getString(R.string.tasksnotesui_detail_placeholder_add_note));
        // Must be stored before updateFocusAndKeyboard, which reads it at the end of this method.
        showKeyboard = z;
        RichToolbar richToolbar = this.toolbar;
        if (richToolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("richToolbar");
            throw null;
        }
        RichTextView richTextView = getRichTextView();
        RichToolbar richToolbar2 = this.toolbar;
        if (richToolbar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("richToolbar");
            throw null;
        }
        // The toolbar decides when to show itself through a SoftKeyboardChecker built from the
        // editor, the toolbar and the activity.
        richToolbar.setShowToolbarRule(new SoftKeyboardChecker(richTextView, richToolbar2, appCompatActivity));
        richToolbar = this.toolbar;
        if (richToolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("richToolbar");
            throw null;
        }
        richTextView = getRichTextView();
        // Binds the toolbar's views to the editor and wires up its actions.
        richToolbar.fragmentManager = appCompatActivity.getSupportFragmentManager();
        richToolbar.richTextView = richTextView;
        richToolbar.linkButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_hyperlink);
        richToolbar.boldButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_bold);
        richToolbar.italicButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_italic);
        richToolbar.underlineButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_underline);
        richToolbar.insertImageButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_font_family);
        richToolbar.insertTableButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_font_size);
        richToolbar.foregroundColorButton = (ColorButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_font_color);
        richToolbar.backgroundColorButton = (ColorButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_highlight);
        richToolbar.indentButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_left_indent);
        richToolbar.outdentButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_right_indent);
        richToolbar.alignLeftButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_left_align);
        richToolbar.alignRightButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_right_align);
        richToolbar.justifyButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_justified);
        richToolbar.alignCenterButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_center_align);
        richToolbar.numberedListButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_numbered);
        richToolbar.bulletedListButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_bullet);
        richToolbar.searchButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_search);
        richToolbar.overflowMenu = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.overflow_menu);
        richToolbar.searchBar = richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.search_bar);
        richToolbar.searchEditText = (GDEditText) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.search_input);
        richToolbar.searchNextButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.search_next);
        richToolbar.searchPreviousButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.search_previous);
        // The popup holding the search options menu is anchored to the overflow button.
        Context context = richToolbar.getContext();
        ImageButton imageButton = richToolbar.overflowMenu;
        PopupMenu popupMenu = new PopupMenu(context, imageButton);
        richToolbar.searchMenuHolder = popupMenu;
        int menuRes = com.garrobex.librichtexteditor.R.menu.search_overflow_menu;
        popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
        richToolbar.searchMenuHolder.setOnMenuItemClickListener(new ToggleMenuItemListener(richToolbar));
        // Captures the search field's current text color before anything changes it, alongside the
        // theme's red text color.
        richToolbar.textColorOn = richToolbar.searchEditText.getCurrentTextColor();
        richToolbar.textColorOff = AppHelpers.resolveThemeColor(richToolbar.getContext(), com.garrobex.librichtexteditor.R.attr.colorCommonTextRed);
        Menu menu = richToolbar.searchMenuHolder.getMenu();
        int[] itemIds = new int[2];
        itemIds[0] = com.garrobex.librichtexteditor.R.id.search_case_sensitive;
        itemIds[1] = com.garrobex.librichtexteditor.R.id.search_whole_word;
        // Each of the two search options gets a show-as-action flag and an empty View as its
        // action view.
        for (int itemId : itemIds) {
            MenuItem findItem = menu.findItem(itemId);
            findItem.setShowAsAction(8);
            Context context3 = richToolbar.getContext();
            findItem.setActionView(new View(context3));
        }
        // The camera button is looked up locally and only given a click listener; no toolbar field
        // keeps it.
        ImageButton cameraButton = (ImageButton) richToolbar.findViewById(com.garrobex.librichtexteditor.R.id.action_camera);
        // Listeners are attached only after all views are looked up, because each
        // setOnClickListener call dereferences a field assigned above.
        richToolbar.richTextView.addObserver(richToolbar.new ToolbarStateListener());
        richToolbar.linkButton.setOnClickListener(new InsertLinkClickListener(richToolbar));
        richToolbar.boldButton.setOnClickListener(new BoldClickListener(richToolbar));
        cameraButton.setOnClickListener(new CameraClickListener(richToolbar));
        richToolbar.italicButton.setOnClickListener(new ItalicClickListener(richToolbar));
        richToolbar.underlineButton.setOnClickListener(new UnderlineClickListener(richToolbar));
        richToolbar.insertImageButton.setOnClickListener(new FontFamilyClickListener(richToolbar));
        richToolbar.insertTableButton.setOnClickListener(new FontSizeClickListener(richToolbar));
        richToolbar.foregroundColorButton.setOnClickListener(new ToolbarColorPickerListener(richToolbar));
        richToolbar.backgroundColorButton.setOnClickListener(new TextColorClickListener(richToolbar));
        richToolbar.indentButton.setOnClickListener(new OutdentClickListener(richToolbar));
        richToolbar.outdentButton.setOnClickListener(new IndentClickListener(richToolbar));
        richToolbar.alignLeftButton.setOnClickListener(new AlignLeftClickListener(richToolbar));
        richToolbar.alignRightButton.setOnClickListener(new AlignRightClickListener(richToolbar));
        richToolbar.justifyButton.setOnClickListener(new AlignJustifyListener(richToolbar));
        richToolbar.alignCenterButton.setOnClickListener(new AlignCenterListener(richToolbar));
        richToolbar.numberedListButton.setOnClickListener(new NumberedListClickListener(richToolbar));
        richToolbar.bulletedListButton.setOnClickListener(new BulletsClickListener(richToolbar));
        richToolbar.richTextView.setInputStateListener(new ToolbarListener(richToolbar));
        richToolbar.searchButton.setOnClickListener(new SearchToggleClickListener(richToolbar));
        richToolbar.overflowMenu.setOnClickListener(new MenuAnchorCheckListener(richToolbar));
        richToolbar.searchNextButton.setOnClickListener(new ToolbarHideListener(richToolbar));
        richToolbar.searchPreviousButton.setOnClickListener(new ToolbarExpandClickListener(richToolbar));
        richToolbar.searchEditText.addTextChangedListener(new SearchTextWatcher(richToolbar));
        // Refreshes visibility once under the new rule, then applies focus and keyboard handling
        // for the loaded content.
        richToolbar.updateVisibility();
        updateFocusAndKeyboard();
    }

    /**
     * After the base class restores saved state, a focused title gets its caret moved to the end
     * of its text.
     */
    @Override
    public void restoreState(Parcelable parcelable) {
        Intrinsics.checkParameterIsNotNull(parcelable, "savedInstanceState");
        super.restoreState(parcelable);
        focusTitleEnd();
    }

    /**
     * Throws instead of returning null when the title has not been created yet.
     */
    public final EditText getEditTextTitle() {
        EditText editText = editTextTitle;
        if (editText != null) {
            return editText;
        }
        Intrinsics.throwUninitializedPropertyAccessException("editTextTitle");
        throw null;
    }

    /**
     * Called from RichEditorBase's constructor, before this class's field initializers run. The
     * factories therefore execute during construction, and a subclass implementing them cannot
     * rely on its own initialized fields yet. The assignments here persist only because these two
     * fields have no initializers.
     */
    @Override
    public void initRichTextView() {
        super.initRichTextView();
        toolbar = createRichToolbar();
        editTextTitle = createTitleEditText();
    }

    /**
     * Acts only when the title has focus. Selecting at the text length puts the caret after the
     * last character, for example at 5 for "Hello".
     */
    public final void focusTitleEnd() {
        EditText editText = this.editTextTitle;
        if (editText != null) {
            if (editText.hasFocus()) {
                editText.setSelection(editText.length());
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("editTextTitle");
        throw null;
    }

    /**
     * Works in order: put a focused title's caret at its end, re-focus the editor asynchronously
     * if it holds focus, then, if a keyboard was requested, show it now or ask the window to show
     * it.
     */
    public final void updateFocusAndKeyboard() {
        focusTitleEnd();
        if (getRichTextView().hasFocus()) {
            RichTextView richTextView = getRichTextView();
            // Posting to the editor's handler makes the focus call run after the current message.
            richTextView.handler.post(new FocusEditorRunnable(richTextView));
        }
        if (showKeyboard) {
            // Once loaded, the title takes focus and the keyboard is shown for it directly. The
            // early return skips the window fallback.
            if (isLoaded()) {
                AppCompatActivity activity = getActivity();
                EditText editText = this.editTextTitle;
                if (editText != null) {
                    editText.requestFocus();
                    AppUtils.showKeyboard(activity, editText);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("editTextTitle");
                    throw null;
                }
            }
            // Before loading completes, the window's soft input state is set to visible, so the
            // system shows the keyboard for this window instead.
            getActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        Intrinsics.checkExpressionValueIsNotNull(viewTreeObserver, "viewTreeObserver");
        // A ViewTreeObserver that is no longer alive throws on registration, so the listener is
        // added only while the observer is alive.
        if (viewTreeObserver.isAlive()) {
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Pairs with the registration on attach and stops toolbar refreshes for a detached view.
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    public final void setEditTextTitle(EditText editText) {
        Intrinsics.checkParameterIsNotNull(editText, "<set-?>");
        this.editTextTitle = editText;
    }

    private static void getKeyboardLayoutListener$annotations() {
    }

    /**
     * Called once, from initRichTextView during construction; the result becomes the toolbar that
     * load wires up.
     */
    public abstract RichToolbar createRichToolbar();

    public abstract EditText createTitleEditText();
}
