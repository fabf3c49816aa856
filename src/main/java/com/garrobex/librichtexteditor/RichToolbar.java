/*
 * A formatting toolbar that reflects the editor's current formatting and sends the user's choices
 * back to a RichTextView. Editor state arrives through ToolbarStateListener, which recolors the
 * two ColorButtons and switches the style, list, alignment and link buttons between their selected
 * and normal images. The color, link and dialog listener classes pass picks back to richTextView.
 * Every dialog is looked up under the single tag in hyperlinkDialogId, and lastDialogType tells
 * the restore path which listener to reattach after recreation. Visibility depends on showRule
 * plus a static pending flag shared by all toolbars. Search runs through the editor's JavaScript
 * executor, with options taken from a popup menu.
 */
package com.garrobex.librichtexteditor;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.color.picker.ColorPicker;
import app.color.picker.ColorPickerDialogFragment;

import editor.richtext.EditorListener;
import editor.richtext.FontPickerDialogFragment;
import editor.richtext.FontSizeDialogFragment;
import editor.richtext.HyperlinkDialogFragment;
import editor.richtext.ImageInsertRegistry;
import editor.richtext.SearchCommand;
import app.richtext.toolbar.ToolbarContext;

import com.solmetro.gd.widget.GDEditText;

import android.view.Menu;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class RichToolbar extends FrameLayout
{
    public static final Uri HTTP_URI = Uri.parse("http://");

    /**
     * Static, so a request raised for one toolbar is consumed by whichever toolbar next calls
     * updateVisibility while its rule is not already showing it.
     */
    public static AtomicBoolean visibilityPending = new AtomicBoolean();

    public View searchBar;
    public GDEditText searchEditText;
    /**
     * Fragment tag under which this toolbar looks up whatever dialog it has open, of any kind,
     * both in dismissDialog and in each restore case.
     */
    public String hyperlinkDialogId;
    public ImageDialogListener insertImageListener;
    public ListDialogListener listDialogListener;
    public FragmentManager fragmentManager;
    public ColorButton foregroundColorButton;
    public ColorButton backgroundColorButton;
    public ImageButton boldButton;
    public ImageButton italicButton;
    public ImageButton underlineButton;
    public ImageButton numberedListButton;
    public ImageButton bulletedListButton;
    public ImageButton insertImageButton;
    public ImageButton insertTableButton;
    public ImageButton alignLeftButton;
    public ImageButton alignCenterButton;
    public ImageButton alignRightButton;
    public ImageButton justifyButton;
    public ImageButton indentButton;
    public ImageButton outdentButton;
    public ImageButton linkButton;
    public FontColorListener fontColorListener;
    public BackgroundColorListener backgroundColorListener;
    public HyperlinkListener hyperlinkListener;
    public UUID toolbarId;
    /**
     * 0 means none; the restore switch treats 1 as the font color picker, 2 the background color
     * picker, 3 FontSizeDialogFragment, 4 FontPickerDialogFragment and 5 HyperlinkDialogFragment.
     */
    public int lastDialogType;
    public int fontColor;
    /**
     * A flat table in shade-major order: entry shadeIdx * (palette color count) + idx holds shade
     * shadeIdx of palette color idx.
     */
    public int[] foregroundPalette;
    public int foregroundPaletteColumns;
    public int[] backgroundPalette;
    public int backgroundPaletteColumns;
    public String linkUrl;
    public ToolbarContext showRule;
    public ImageButton searchPreviousButton;
    public ImageButton searchNextButton;
    public ImageButton overflowMenu;
    public ImageButton searchButton;
    public PopupMenu searchMenuHolder;
    public RichTextView richTextView;
    /**
     * Text colors for the search field, chosen by ToolbarStateListener.onFocus when the editor
     * gains or loses focus.
     */
    public int textColorOn;
    public int textColorOff;

    /**
     * Receives editor events; only focus and state changes affect the toolbar.
     */
    public class ToolbarStateListener implements EditorListener
    {
        @Override
        public void onBlur(boolean hasFocus)
        {
            // Do nothing.
        }

        @Override
        public void onFocus(boolean focus)
        {
            if (!focus)
            {
                searchEditText.setTextColor(textColorOff);
            }
            else
            {
                searchEditText.setTextColor(textColorOn);
            }
        }

        @Override
        public void onText(String text)
        {
            // Do nothing.
        }

        @Override
        public void onStateChanged(State state)
        {
            // Copies the editor's formatting at the cursor into the toolbar; fontColor and linkUrl
            // keep the latest values.
            foregroundColorButton.setColor(state.foregroundColor);
            backgroundColorButton.setColor(state.backgroundColor);
            linkUrl = state.linkUrl;
            fontColor = state.foregroundColor;
            setButtonState(boldButton, state.bold,
                R.drawable.icon_bold_selected, R.drawable.icon_bold_normal);
            setButtonState(italicButton, state.italic,
                R.drawable.icon_italic_selected, R.drawable.icon_italic_normal);
            setButtonState(underlineButton, state.underline,
                R.drawable.icon_underline_selected, R.drawable.icon_underline_normal);
            setButtonState(numberedListButton, state.numbered,
                R.drawable.icon_numbered_selected, R.drawable.icon_numbered_normal);
            setButtonState(bulletedListButton, state.bulleted,
                R.drawable.icon_bulleted_selected, R.drawable.icon_bulleted_normal);
            setButtonState(alignLeftButton, state.alignLeft,
                R.drawable.icon_left_align_selected, R.drawable.icon_left_align_normal);
            setButtonState(alignRightButton, state.alignRight,
                R.drawable.icon_right_align_selected, R.drawable.icon_right_align_normal);
            setButtonState(alignCenterButton, state.alignCenter,
                R.drawable.icon_center_align_selected, R.drawable.icon_center_align_normal);
            setButtonState(justifyButton, state.justified,
                R.drawable.icon_justified_selected, R.drawable.icon_justified_normal);
            // The link button counts as active whenever the state's link URL is neither null nor
            // empty.
            setButtonState(linkButton, !TextUtils.isEmpty(state.linkUrl),
                R.drawable.icon_link_selected, R.drawable.icon_link_normal);
        }

        @Override
        public void onSelectionChanged()
        {
            // Do nothing.
        }
    }

    /**
     * Keeps the view's selected flag and its icon in step: active shows selectedImageRes, inactive
     * shows unSelectedImageRes.
     */
    public static void setButtonState(ImageButton button, boolean active, int selectedImageRes, int unSelectedImageRes)
    {
        button.setSelected(active);
        button.setImageResource(!active ? unSelectedImageRes : selectedImageRes);
    }

    // Dismisses the dialog currently shown under the toolbar's dialog tag.
    public static void dismissDialog(RichToolbar toolbar)
    {
        // Does nothing if no fragment manager has been set or no fragment has this tag.
        FragmentManager manager = toolbar.fragmentManager;

        if (manager != null)
        {
            // A fragment under this tag that is not a DialogFragment would make this cast throw
            // ClassCastException.
            DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(toolbar.hyperlinkDialogId);

            if (dialog != null)
            {
                dialog.dismiss();
            }
        }
    }

    // implements ColorPicker.Callback
    public class FontColorListener implements ColorPicker.Callback
    {
        @Override
        public void onColorSelected(int color)
        {
            // Updates the toolbar swatch directly, then applies the color to the text through
            // richTextView.
            foregroundColorButton.setColor(color);
            richTextView.setFontColor(color);
        }
    }

    // implements ColorPicker.Callback
    public class BackgroundColorListener implements ColorPicker.Callback
    {
        @Override
        public void onColorSelected(int color)
        {
            // Same path as the font color, but it sets the text background.
            backgroundColorButton.setColor(color);
            richTextView.setTextBackgroundColor(color);
        }
    }

    /**
     * Holds only a reference to its toolbar; restore case 3 attaches it to a
     * FontSizeDialogFragment.
     */
    public class ImageDialogListener implements FontSizeDialogFragment.Listener
    {
        public final RichToolbar toolbar = RichToolbar.this;
    }

    /**
     * Holds only a reference to its toolbar; restore case 4 attaches it to a
     * FontPickerDialogFragment.
     */
    public class ListDialogListener implements FontPickerDialogFragment.FontPickerListener
    {
        public final RichToolbar toolbar = RichToolbar.this;
    }

    // implements HyperlinkDialogFragment.HyperlinkListener
    public class HyperlinkListener implements HyperlinkDialogFragment.HyperlinkListener
    {
        public final RichToolbar toolbar = RichToolbar.this;
        /**
         * Cancelling leaves the text unchanged.
         */
        @Override
        public void onCancel()
        {
        }

        @Override
        public void onLinkSet(String text, Uri linkUrl)
        {
            Uri uriToSet = linkUrl;
            if (TextUtils.isEmpty(linkUrl.getScheme()))
            {
                uriToSet = Uri.parse(String.format("http://%s", text));
            }

            richTextView.openHyperlink(uriToSet);
        }
    }

    public RichToolbar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public RichToolbar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.richtext_toolbar, this);

        final Resources resources = getResources();
        // A random UUID plus a fixed suffix gives each toolbar instance its own fragment tag, so
        // two toolbars on one screen do not find each other's dialogs.
        hyperlinkDialogId = String.format("%s.%s", UUID.randomUUID(), "RICHTOOLBARDLG");
        lastDialogType = 0;
        fontColor = Color.BLACK;
        fontColorListener = new FontColorListener();
        backgroundColorListener = new BackgroundColorListener();
        insertImageListener = new ImageDialogListener();
        listDialogListener = new ListDialogListener();
        hyperlinkListener = new HyperlinkListener();

        // Each foreground palette entry must be a reference to another array of shades; an entry
        // that does not resolve, or is not a reference, is logged and its slots stay black.
        TypedArray paletteResources = resources.obtainTypedArray(R.array.color_picker_foreground_palette);
        final int numberOfShades = resources.getInteger(R.integer.color_picker_number_of_shades);
        final TypedValue tv = new TypedValue();
        final int length = paletteResources.length();
        // Sized as palette colors times the configured shade count, and filled with black first so
        // any missing shade shows black.
        foregroundPalette = new int[paletteResources.length() * numberOfShades];
        Arrays.fill(foregroundPalette, Color.BLACK);

        for (int idx = 0; idx < length; ++idx)
        {
            if (!paletteResources.getValue(idx, tv))
            {
                Log.e("colorpicker", String.format("Could not resolve palette (idx=%d)", idx));
            }
            else if (tv.type != TypedValue.TYPE_REFERENCE)
            {
                Log.e("colorpicker", String.format("Could not resolve palette; wrong type (idx=%d)", idx));
            }
            else
            {
                TypedArray shades = resources.obtainTypedArray(tv.data);
                // Reads at most numberOfShades shades, so a longer shade array is cut short and a
                // shorter one leaves black slots.
                for (int shadeIdx = 0, shadesCount = Math.min(numberOfShades, shades.length()); shadeIdx < shadesCount;
                    ++shadeIdx)
                {
                    // Example: with 6 palette colors, shade 2 of color 3 goes to index 2*6+3 = 15.
                    // Each row of 6 therefore holds one shade across all colors, which matches the
                    // 6 columns set below.
                    foregroundPalette[shadeIdx * length + idx] = shades.getColor(shadeIdx, Color.BLACK);
                }
                shades.recycle();
            }
        }

        foregroundPaletteColumns = 6;
        paletteResources.recycle();
        paletteResources = resources.obtainTypedArray(R.array.color_picker_background_palette);
        // The background palette is flat, one color per entry, with black for undefined entries.
        backgroundPalette = new int[paletteResources.length()];

        for (int idx = 0; idx < backgroundPalette.length; ++idx)
        {
            backgroundPalette[idx] = paletteResources.getColor(idx, Color.BLACK);
        }

        backgroundPaletteColumns = 6;
        paletteResources.recycle();
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // While the view is attached, the registry maps toolbarId to richTextView;
        // onDetachedFromWindow removes the entry under the same id.
        if (toolbarId != null)
        {
            ImageInsertRegistry.INSTANCE.register(toolbarId, richTextView);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Recomputes visibility, which can also consume a pending show request.
        updateVisibility();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (toolbarId != null)
        {
            ImageInsertRegistry.INSTANCE.unregister(toolbarId);
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Recomputes visibility on focus changes in the same way as on configuration changes.
        updateVisibility();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // Non-Bundle state is skipped entirely, but updateSearchButton still runs below.
        if (state instanceof Bundle)
        {
            final Bundle bundle = (Bundle) state;

            // Each key is checked on its own, so a Bundle missing some keys restores only what it
            // holds.
            if (bundle.containsKey("super_id"))
            {
                super.onRestoreInstanceState(bundle.getParcelable("super_id"));
            }

            if (bundle.containsKey("key_hyperlink_dialog_id"))
            {
                // The tag is restored before the dialog switch below, so the lookups there use the
                // tag the dialog was shown under.
                hyperlinkDialogId = bundle.getString("key_hyperlink_dialog_id");
            }

            if (bundle.containsKey("key_last_dialog_type"))
            {
                // A recreated dialog fragment has none of the listener fields set on the old
                // instance. Each case finds the dialog under the restored tag and attaches this
                // toolbar's matching listener, but only if fragmentManager is already set.
                lastDialogType = bundle.getInt("key_last_dialog_type", 0);

                switch (lastDialogType)
                {
                    case 0:
                    {
                        break;
                    }
                    case 1:
                    {
                        FragmentManager fragmentManager = this.fragmentManager;

                        if (fragmentManager != null)
                        {
                            Fragment fragment = fragmentManager.findFragmentByTag(this.hyperlinkDialogId);

                            // A fragment of another type under the tag is left untouched; the same
                            // holds for every case.
                            if (fragment instanceof ColorPickerDialogFragment)
                            {
                                ((ColorPickerDialogFragment) fragment).callback = fontColorListener;
                            }
                        }

                        break;
                    }
                    case 2:
                    {
                        FragmentManager fragmentManager = this.fragmentManager;

                        if (fragmentManager != null)
                        {
                            Fragment fragment = fragmentManager.findFragmentByTag(this.hyperlinkDialogId);

                            if (fragment instanceof ColorPickerDialogFragment)
                            {
                                ((ColorPickerDialogFragment) fragment).callback = backgroundColorListener;
                            }
                        }

                        break;
                    }
                    case 3:
                    {
                        FragmentManager fragmentManager = this.fragmentManager;

                        if (fragmentManager != null)
                        {
                            Fragment fragment = fragmentManager.findFragmentByTag(this.hyperlinkDialogId);

                            if (fragment instanceof FontSizeDialogFragment)
                            {
                                ((FontSizeDialogFragment) fragment).listener = insertImageListener;
                            }
                        }

                        break;
                    }
                    case 4:
                    {
                        FragmentManager fragmentManager = this.fragmentManager;

                        if (fragmentManager != null)
                        {
                            Fragment fragment = fragmentManager.findFragmentByTag(this.hyperlinkDialogId);

                            if (fragment instanceof FontPickerDialogFragment)
                            {
                                ((FontPickerDialogFragment) fragment).pickerListener = listDialogListener;
                            }
                        }

                        break;
                    }
                    case 5:
                    {
                        FragmentManager fragmentManager = this.fragmentManager;

                        if (fragmentManager != null)
                        {
                            Fragment fragment = fragmentManager.findFragmentByTag(this.hyperlinkDialogId);

                            if (fragment instanceof HyperlinkDialogFragment)
                            {
                                ((HyperlinkDialogFragment) fragment).listener = hyperlinkListener;
                            }
                        }

                        break;
                    }
                }
            }

            if (bundle.containsKey("key_image_uuid"))
            {
                // onAttachedToWindow uses this value to register richTextView.
                toolbarId = (UUID) bundle.getSerializable("key_image_uuid");
            }

            if (bundle.containsKey("key_search"))
            {
                // The saved value is a View visibility constant applied as is; searchBar must
                // already be set.
                searchBar.setVisibility(bundle.getInt("key_search"));
            }
        }

        // Runs even when no Bundle was given, so searchBar and searchButton must be non-null by
        // then.
        updateSearchButton();
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();
        // The super state is nested under its own key so the Bundle can carry the toolbar's fields
        // beside it.
        bundle.putParcelable("super_id", super.onSaveInstanceState());
        bundle.putString("key_hyperlink_dialog_id", hyperlinkDialogId);
        bundle.putInt("key_last_dialog_type", lastDialogType);
        // searchBar must be set before state is saved.
        bundle.putInt("key_search", searchBar.getVisibility());
        // toolbarId is written only when present; on restore, the containsKey check then leaves
        // the field unchanged.
        if (toolbarId != null)
        {
            bundle.putSerializable("key_image_uuid", toolbarId);
        }

        return bundle;
    }

    public void setShowToolbarRule(ToolbarContext toolbarRule)
    {
        this.showRule = toolbarRule;
    }

    /**
     * Needs showRule to be set through setShowToolbarRule first. The toolbar shows while the rule
     * reports the soft keyboard as visible. Otherwise a pending request shows it once and clears
     * the shared flag, so the next call hides it again unless the keyboard is up or another
     * request has been set.
     */
    public void updateVisibility()
    {
        // A pending request is consumed only when the rule alone does not already show the toolbar.
        boolean isShowing = showRule.isSoftKeyboardVisible() || visibilityPending.compareAndSet(true, false);
        setVisibility(isShowing ? View.VISIBLE : View.GONE);
    }

    public final void search(boolean forward)
    {
        // Searches only when the query is non-empty and the search bar is visible; otherwise
        // setLastSearchResult(false) is called on the view instead.
        Editable search = searchEditText.getEditableText();

        if (!TextUtils.isEmpty(search) && searchBar.getVisibility() == VISIBLE)
        {
            // Case sensitivity and whole-word matching come from the checked state of two popup
            // menu items, so searchMenuHolder must contain both ids.
            Menu menu = searchMenuHolder.getMenu();
            richTextView.javascriptExecutor.execute(new SearchCommand(search.toString(),
                menu.findItem(R.id.search_case_sensitive).isChecked(),
                forward,
                menu.findItem(R.id.search_whole_word).isChecked()));
        }
        else
        {
            richTextView.setLastSearchResult(false);
        }
    }

    public final void updateSearchButton()
    {
        // The selected image shows only while the search bar is VISIBLE; INVISIBLE and GONE both
        // count as inactive.
        boolean active = searchBar.getVisibility() == VISIBLE;
        int res = R.drawable.icon_search_normal;
        res = active ? R.drawable.icon_search_selected: res;
        searchButton.setSelected(active);
        searchButton.setImageResource(res);
    }

}
