/*
 * Binds each row of the notes cursor to a card, showing subject, body with check-box icons and
 * search highlights, a relative or absolute date, tags, selection colour and an attachment marker.
 * The body is not in the row: each bind runs a separate content-resolver query on the list-item
 * table by note id. Selection state lives in the shared NoteSelectionController. The card
 * listeners change it, and SelectionModeListener resets the cards when selection ends.
 * setSearchQuery compiles the pattern that onBindViewHolder later runs over the lower-cased body.
 */
package app.notes.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AppUtils;
import app.context.calendar.Calendars;
import app.context.calendar.ContextHolder;
import app.gcs2.AppLog;
import app.html.spans.StyledPattern;
import app.provider.ItemColumns;
import b.a.notes.db.ListItemContract;

import com.garrobex.R;
import com.garrobex.gd.notes.ui.content.NotesMainActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotesCardAdapter extends RecyclerView.Adapter {

    /**
     * Scratch calendars reused on every bind for the today, yesterday and start-of-year bounds.
     * They are reset from the current time before each use.
     */
    public final Calendars calendars = new Calendars();
    /**
     * Rows to display. getItemCount and onBindViewHolder treat null as an empty list.
     */
    public Cursor cursor;
    public Context context;
    /**
     * Ids whose card shows the attachment icon. It must be non-null before the first bind, since
     * onBindViewHolder calls contains on it.
     */
    public Set<Long> checkedIds;
    public NoteSelectionController selection;
    /**
     * True while a tap toggles a card instead of opening it. It is changed by the long-press
     * listener and by SelectionModeListener.
     */
    public boolean selectionMode;
    /**
     * Theme colours resolved once in the constructor: selectedColor for selected cards and
     * normalColor for the rest.
     */
    public int selectedColor;
    public int normalColor;
    public final ContextHolder timeFormatter;
    public final Drawable uncheckedIcon;
    public final Drawable checkedIcon;
    public final StyledPattern searchHighlighter;
    /**
     * Card views selected by tap or long press, so SelectionModeListener can deselect them when
     * selection ends. Views are added on select and removed on deselect.
     */
    public List<View> selectedViews = new LinkedList<>();

    public NotesCardAdapter(NotesMainActivity activity, NoteSelectionController multiSelectHandler) {
        this.context = activity;
        this.selection = multiSelectHandler;

        // Starts in selection mode when the handler already holds selected ids, so cards bind as
        // selectable straight away.
        selectionMode = multiSelectHandler.selectedIds.size() > 0;

        selectedColor = AppHelpers.resolveThemeColor(activity, R.attr.colorCommonBackgroundSelected);
        normalColor = AppHelpers.resolveThemeColor(activity, R.attr.colorCommonBackgroundTiles);

        // Registers SelectionModeListener so that leaving selection resets this adapter's flag and
        // its selected cards.
        SelectionModeListener listener = new SelectionModeListener(this, multiSelectHandler);
        if (!multiSelectHandler.listeners.contains(listener)) {
            multiSelectHandler.listeners.add(listener);
        }

        timeFormatter = new ContextHolder(this.context);

        uncheckedIcon = activity.getResources()
                .getDrawable(com.garrobex.gd.notes.R.drawable.ic_blank_check_box_grey_24dp, null);
        // ImageSpan draws a drawable within its bounds, so each icon is given its intrinsic size
        // once here and every span reuses it.
        if (uncheckedIcon != null) {
            uncheckedIcon.setBounds(
                    0,
                    0,
                    uncheckedIcon.getIntrinsicWidth(),
                    uncheckedIcon.getIntrinsicHeight()
            );
        }
        checkedIcon = activity.getResources()
                .getDrawable(com.garrobex.gd.notes.R.drawable.ic_checked_check_box_grey_24dp, null);
        if (checkedIcon != null) {
            checkedIcon.setBounds(
                    0,
                    0,
                    checkedIcon.getIntrinsicWidth(),
                    checkedIcon.getIntrinsicHeight()
            );
        }
        // One highlighter holds the query text, its compiled pattern and the background and text
        // styles, both coloured from the theme.
        searchHighlighter = new StyledPattern(
                new BackgroundColorSpan(
                        AppHelpers.resolveThemeColor(activity, R.attr.colorCommonBackgroundSearchHighlight)
                ),
                new ForegroundColorSpan(
                        AppHelpers.resolveThemeColor(activity, R.attr.colorCommonTextSearchHighlight)
                )
        );
    }

    /**
     * Covers every occurrence of symbol in text with an image span of icon. After each match the
     * search restarts one character past the match start, which is just past the match for the
     * one-character symbols used here. Example: symbol at offsets 0 and 5 gets spans [0,1) and
     * [5,6).
     */
    public static void applyCheckIcons(Spannable text, CharSequence symbol, Drawable icon) {
        int index;

        for (index = TextUtils.indexOf(text, symbol);
             index >= 0;
             ++index, index = TextUtils.indexOf(text, symbol, index)) {

            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not
            // covered by the icon.
            text.setSpan(new ImageSpan(icon), index, index + symbol.length(), 33);
        }
    }

    /**
     * Lower-cases each char on its own so the result has the same length and offsets as text.
     */
    private static String lowerKeepingLength(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /**
     * Stores the raw query and rebuilds searchHighlighter.pattern from it. A null or empty query,
     * or one that splits into no parts, leaves the pattern null, and onBindViewHolder then skips
     * highlighting.
     */
    public void setSearchQuery(String query) {
        StyledPattern searchHighlighter = this.searchHighlighter;

        searchHighlighter.text = query;
        // The pattern is cleared first so that no stale pattern survives a query that compiles
        // nothing.
        searchHighlighter.pattern = null;

        if (!TextUtils.isEmpty(query)) {
            String[] parts = StyledPattern.EMPTY_PATTERN.split(query);

            if (parts.length > 0) {
                // This is only the builder's starting size and it grows past it if needed. A
                // 5-character query split into 2 parts reserves 5 + 2 * 25 = 55.
                int capacity = query.length() + (parts.length * 25);
                StringBuilder patternBuilder = new StringBuilder(capacity);

                for (int i = 0; i < parts.length; ++i) {
                    String part = parts[i];

                    if (!part.isEmpty()) {
                        // Lowered char by char, as the text is in onBindViewHolder, so both sides
                        // match. quote makes regex characters literal. Each word
                        // matches at the start or after one character outside U+0080..U+FFFF,
                        // letters, digits, punctuation and '_'.
                        String pattern = Pattern.quote(lowerKeepingLength(part));
                        patternBuilder.append("[^\u0080-\uffff\\p{Alnum}\\p{Punct}_]")
                                .append(pattern)
                                .append("|^")
                                .append(pattern);

                        // '|' joins the alternatives of neighbouring words. For example, parts ab
                        // and cd give SEP\Qab\E|^\Qab\E|SEP\Qcd\E|^\Qcd\E, where SEP is the
                        // character class above.
                        if (i != parts.length - 1) {
                            patternBuilder.append('|');
                        }
                    }
                }

                // No flags are passed, so ^ matches only at offset 0 of the body and not after
                // line breaks.
                searchHighlighter.pattern = Pattern.compile(patternBuilder.toString());
            }
        }
    }

    @Override
    public int getItemCount() {
        Cursor cursor = this.cursor;

        // Before any cursor is set, the list is empty.
        return cursor == null
                ? 0
                : cursor.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoteViewHolder viewHolder = (NoteViewHolder) holder;

        Cursor cursor = this.cursor;
        // A missing, closed or too-short cursor binds nothing, so the recycled holder keeps the
        // content it last showed.
        if (cursor == null
                || cursor.isClosed()
                || !this.cursor.moveToPosition(position)) {
            return;
        }

        long noteId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        // The id is stored as a Long tag, which the card click and long-click listeners read back
        // to know which note was touched.
        viewHolder.itemView.setTag(noteId);

        String subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
        viewHolder.subjectText.setText(subject);

        String freeText;

        // The body comes from a second query per bind on the list-item table, matching its _id
        // against this note's id.
        Cursor notesCursor = context.getContentResolver()
                .query(
                        ListItemContract.LIST_ITEM_URI,
                        ItemColumns.COLUMNS,
                        android.provider.BaseColumns._ID + " = ?",
                        new String[]{String.valueOf(noteId)},
                        null
                );

        // On every path freeText is set and the item cursor is closed. No cursor or no row gives
        // "". A missing secondary_text column is logged and gives "". A null column value stays
        // null.
        if (notesCursor != null) {
            if (notesCursor.moveToFirst()) {
                try {
                    freeText = notesCursor.getString(
                            notesCursor.getColumnIndexOrThrow("secondary_text")
                    );
                } catch (IllegalArgumentException e) {
                    AppLog.logInfoMessage(this, NotesCardAdapter.class.getSimpleName(), e.getMessage());
                    freeText = "";
                } finally {
                    notesCursor.close();
                }
            } else {
                notesCursor.close();
                freeText = "";
            }
        } else {
            freeText = "";
        }

        CharSequence bodyText;

        // Null text stays null and clears the body view. Otherwise each U+2610 character gets the
        // unchecked icon and each U+2612 the checked icon.
        if (freeText == null) {
            bodyText = null;
        } else {
            SpannableStringBuilder spannable = new SpannableStringBuilder(freeText);
            applyCheckIcons(
                    spannable,
                    String.valueOf((char) 0x2610),
                    uncheckedIcon
            );
            applyCheckIcons(
                    spannable,
                    String.valueOf((char) 0x2612),
                    checkedIcon
            );
            bodyText = spannable;
        }

        String query = searchHighlighter.text;
        // Highlighting needs a non-empty query, a non-empty body and a compiled pattern.
        if (!TextUtils.isEmpty(query)
                && !TextUtils.isEmpty(query)
                && !TextUtils.isEmpty(bodyText)) {

            StyledPattern highlighter = this.searchHighlighter;
            String plainText = bodyText.toString();
            bodyText = plainText;
            Objects.requireNonNull(highlighter);
            if (bodyText != null && !plainText.isEmpty() && highlighter.pattern != null) {
                SpannableStringBuilder highlighted = new SpannableStringBuilder(bodyText);
                // Matching runs on a lower-cased copy of the same length, so match offsets apply
                // unchanged to the original text. Example: in "Go Home", the query "home" matches
                // " home" at 2..7. start moves to 3, so "Home" is highlighted.
                String lowerText = lowerKeepingLength(plainText);
                Matcher matcher = highlighter.pattern.matcher(lowerText);
                while (matcher.find()) {
                    int start = matcher.start();
                    // skip the separator character matched in front of the search word
                    if (start > 0) {
                        start++;
                    }
                    // Each range gets its own CharacterStyle.wrap copy, because a single style
                    // object can be attached to only one range of a Spanned.
                    highlighted.setSpan(CharacterStyle.wrap(highlighter.highlightStyle), start, matcher.end(), 0);
                    highlighted.setSpan(CharacterStyle.wrap(highlighter.textStyle), start, matcher.end(), 0);
                }
                bodyText = highlighted;
            }
        }

        viewHolder.bodyText.setText(bodyText);

        long timestamp;

        cursor = this.cursor;
        // The date shown follows the sort order. 0 uses creationDate and 1 uses lastModifiedDate.
        // Any other value gives 0 and an empty time text.
        switch (AppHelpers.getNotesSortOrder()) {
            case 0: {
                timestamp = cursor.getLong(
                        cursor.getColumnIndexOrThrow("creationDate")
                );
                break;
            }
            case 1: {
                timestamp = cursor.getLong(
                        cursor.getColumnIndexOrThrow("lastModifiedDate")
                );
                break;
            }
            default: {
                timestamp = 0L;
                break;
            }
        }

        if (timestamp > 0L) {
            TextView timeText = viewHolder.timeText;
            ContextHolder formatter = timeFormatter;
            Date date = new Date(timestamp);
            Date now = new Date();
            Calendars calendars = this.calendars;
            Objects.requireNonNull(formatter);
            // A date in the future gives a negative elapsed value, which falls into the first
            // branch and reads as just now.
            long elapsed = now.getTime() - date.getTime();

            // today, yesterday and yearStart become midnight of today, of the day before and of 1
            // January this year. These are the bounds tested below.
            calendars.today.setTime(now);
            calendars.today.set(Calendar.HOUR_OF_DAY, 0);
            calendars.today.set(Calendar.MINUTE, 0);
            calendars.today.set(Calendar.SECOND, 0);
            calendars.today.set(Calendar.MILLISECOND, 0);

            calendars.yesterday.setTime(now);
            calendars.yesterday.set(Calendar.HOUR_OF_DAY, 0);
            calendars.yesterday.set(Calendar.MINUTE, 0);
            calendars.yesterday.set(Calendar.SECOND, 0);
            calendars.yesterday.set(Calendar.MILLISECOND, 0);
            calendars.yesterday.add(Calendar.DAY_OF_YEAR, -1);

            calendars.yearStart.setTime(now);
            calendars.yearStart.set(Calendar.HOUR_OF_DAY, 0);
            calendars.yearStart.set(Calendar.MINUTE, 0);
            calendars.yearStart.set(Calendar.SECOND, 0);
            calendars.yearStart.set(Calendar.MILLISECOND, 0);
            calendars.yearStart.set(Calendar.DAY_OF_YEAR, 1);

            String dateText;
            // Branches are tested in order: under a minute; under an hour in whole minutes (150000
            // ms gives 2); since midnight today in whole hours (9000000 ms gives 2); since
            // midnight yesterday; since 1 January; older.
            if (elapsed < 60000L) {
                dateText = formatter.context.getResources()
                        .getString(com.garrobex.gd.notes.R.string.note_card_just_now);
            } else if (elapsed < 3600000L) {
                int minutes = (int) elapsed / 60000;
                dateText = formatter.context.getResources()
                        .getQuantityString(com.garrobex.gd.notes.R.plurals.note_card_minutes_ago, minutes,
                                Integer.valueOf(minutes));
            } else if (date.after(calendars.today.getTime())) {
                int hours = (int) elapsed / 3600000;
                dateText = formatter.context.getResources()
                        .getQuantityString(com.garrobex.gd.notes.R.plurals.note_card_hours_ago, hours,
                                Integer.valueOf(hours));
            } else {
                // 24 is FORMAT_SHOW_DATE | FORMAT_NO_YEAR for this year's dates. 48 is
                // FORMAT_SHOW_DATE | FORMAT_NO_MONTH_DAY for older ones.
                dateText = date.after(calendars.yesterday.getTime())
                        ? formatter.context.getResources()
                                .getString(com.garrobex.gd.notes.R.string.note_card_date_yesterday)
                        : date.after(calendars.yearStart.getTime())
                                ? DateUtils.formatDateTime(formatter.context, date.getTime(), 24)
                                : DateUtils.formatDateTime(formatter.context, date.getTime(), 48);
            }
            timeText.setText(dateText);
        } else {
            viewHolder.timeText.setText("");
        }

        cursor = this.cursor;
        String tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
        if (!TextUtils.isEmpty(tags)) {
            viewHolder.tagContainer.setVisibility(View.VISIBLE);

            String[] tagList;
            String tagLine;
            // The split parts are joined with ", ", so parts work and home show as "work, home". A
            // null split result leaves the tag text empty.
            if (!TextUtils.isEmpty(tags) && (tagList = AppUtils.splitTabs(tags)) != null) {
                tagLine = TextUtils.join(", ", tagList);
            } else {
                tagLine = null;
            }
            viewHolder.tagText.setText(tagLine);
        } else {
            viewHolder.tagContainer.setVisibility(View.GONE);
            viewHolder.tagText.setText(null);
        }

        // The selection look is rebuilt on every bind from selectedIds, because the holder may
        // have shown another note before. The selected flag set here is what CardClickListener
        // tests.
        boolean isSelected = selection != null
                && selection.selectedIds.contains(noteId);

        holder.itemView.setSelected(isSelected);
        viewHolder.card.setCardBackgroundColor(isSelected
                ? selectedColor
                : normalColor
        );

        // The icon is shown for ids in checkedIds and hidden otherwise, again because holders are
        // reused.
        if (checkedIds.contains(noteId)) {
            viewHolder.attachmentIcon.setVisibility(View.VISIBLE);
        } else if (viewHolder.attachmentIcon.getVisibility() != View.GONE) {
            viewHolder.attachmentIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView itself adds the inflated card.
        return new NoteViewHolder(
                LayoutInflater.from(
                        parent.getContext()
                ).inflate(com.garrobex.gd.notes.R.layout.view_notes_card, parent, false)
        );
    }

    /**
     * Holds the views of one inflated card and attaches both card listeners once, when the holder
     * is created.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder {

        // the adapter this holder belongs to, used by the card listeners
        public final NotesCardAdapter adapter = NotesCardAdapter.this;

        public TextView subjectText;
        public TextView bodyText;
        public TextView timeText;
        public TextView tagText;
        public ImageView attachmentIcon;
        public View tagContainer;
        public CardView card;

        public NoteViewHolder(View itemView) {
            super(itemView);

            // The layout's root is cast to CardView, so view_notes_card must have a CardView at
            // its root.
            card = (CardView) itemView;
            subjectText = (TextView) itemView.findViewById(com.garrobex.gd.notes.R.id.subject_text);
            bodyText = (TextView) itemView.findViewById(com.garrobex.gd.notes.R.id.body_text);
            timeText = (TextView) itemView.findViewById(com.garrobex.gd.notes.R.id.time_text);

            tagText = (TextView) itemView.findViewById(com.garrobex.gd.notes.R.id.tag_property);
            tagContainer = itemView.findViewById(com.garrobex.gd.notes.R.id.tag_container_image);

            attachmentIcon = (ImageView) itemView.findViewById(com.garrobex.gd.notes.R.id.attachment_property);

            itemView.setOnClickListener(new CardClickListener(this));
            itemView.setOnLongClickListener(new CardLongClickListener(this));
        }

    }

}
