/*
 * A compound view that inflates the recurrence layout into itself, keeps references to its child
 * widgets and turns their input into a recurrence type, interval, week days, monthly mode and end
 * rule. Listeners on the edit texts, week day toggles and end-option radio buttons update the
 * three state flags and then call updateValidity. updateValidity combines those flags with
 * recurrenceType and tells the ValidityListener only when the result flips. The type spinner
 * drives setRecurrenceType, which shows the groups each type needs. The until date comes from a
 * DatePickerFragment, and the type and dates survive recreation through a Bundle written in
 * onSaveInstanceState and read back in onRestoreInstanceState.
 */
package com.garrobex.common.ui.recurrence;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.analytics.AppUtils;
import b.a.datepicker.DatePickerFragment;
import app.util.text.RecurrenceUtils;
import app.util.text.WeekdayInfo;

import com.garrobex.common.ui.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A view for choosing how an event recurs: the recurrence type, its interval,
 * the week days it repeats on and how the repetition ends.
 */
public class RecurrenceView extends LinearLayout {

    /**
     * Ids of the week day toggle buttons.
     */
    public static final int[] WEEK_DAY_BUTTON_IDS = {
            R.id.commonui_recurrence_week_day_1,
            R.id.commonui_recurrence_week_day_2,
            R.id.commonui_recurrence_week_day_3,
            R.id.commonui_recurrence_week_day_4,
            R.id.commonui_recurrence_week_day_5,
            R.id.commonui_recurrence_week_day_6,
            R.id.commonui_recurrence_week_day_7};

    /**
     *  repeatRule state tracking, used to update validity
     */
    public boolean weekDaySelected;
    /**
     * Set by the text watchers and by refreshFlags, and read only by updateValidity; true as soon
     * as the occurrence field holds any text.
     */
    public boolean occurrenceCountSet;
    public boolean intervalSet;
    /**
     * Last validity reported; it starts false, so the listener hears only changes away from that
     * value and never the same value twice in a row.
     */
    public boolean valid;

    /**
     *  Tracks the user selection for recurrence types. Default is daily.
     */
    public int recurrenceType;

    /**
     * On change listener interface, whenever the validity of the user interaction changes, this callback will be invoked.
     */
    public interface ValidityListener {
        /**
         * Called from updateValidity only when the computed validity differs from the stored valid
         * field.
         */
        void onValidityChanged(boolean valid);
    }

    public View intervalTypeGroup;
    public View intervalGroup;
    public View weekChecklistGroup;
    public RadioGroup monthlyRadioGroup;
    public ScrollView contentScroller;

    public TextView intervalLabel;
    public TextView untilDateText;

    public AppCompatSpinner typeSpinner;
    public EditText intervalEdit;
    public RadioButton monthlyEachDayButton;
    public RadioButton monthlyEveryWeekDayButton;
    public RadioButton repeatForeverButton;
    public RadioButton repeatUntilButton;
    public RadioButton repeatFiniteButton;
    public EditText occurrenceCountEdit;

    public ValidityListener validityListener;

    /**
     * startDate supplies the weekday and week-of-month for the monthly label; untilDate is the one
     * instance that setUntilDate changes in place and that the date picker is given.
     */
    public Calendar startDate;
    public Calendar untilDate;

    /**
     * Keyed by view id from WEEK_DAY_BUTTON_IDS, so a WeekdayInfo.weekDayViewId can find its
     * button.
     */
    public HashMap<Integer, ToggleButton> weekDayButtons;

    /**
     * Listener to receive the result from the day toggle buttons
     */
    public CompoundButton.OnCheckedChangeListener weekDayListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Rescans all buttons instead of using isChecked, so unchecking one day while another
            // stays checked keeps the flag true.
            weekDaySelected = isAnyWeekDayChecked();
            updateValidity();
        }
    };

    /**
     * Simple onClickListener for the radio buttons.
     */
    public View.OnClickListener radioClickListener = v -> {
        if (v instanceof RadioButton) {
            // setChecked leaves the clicked option as the only one checked and re-runs the
            // validity check.
            setChecked((RadioButton) v);
        }
    };

    public RecurrenceView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecurrenceView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as the root is what lets the findViewById calls below find the
        // children.
        LayoutInflater.from(context).inflate(R.layout.commonui_recurrence_view, this);

        // A single calendar is reused in the labeling loop to look up each day's localized long
        // name.
        final Calendar weekDay = Calendar.getInstance();
        setOrientation(LinearLayout.VERTICAL);

        startDate = new GregorianCalendar();
        untilDate = new GregorianCalendar();

        // Look up the child views
        intervalTypeGroup = findViewById(R.id.commonui_recurrence_group_interval_type_group);
        intervalGroup = findViewById(R.id.commonui_recurrence_group_interval_group);
        weekChecklistGroup = findViewById(R.id.commonui_recurrence_week_checklist_group);
        monthlyRadioGroup = findViewById(R.id.commonui_recurrence_monthly_radio_group);

        contentScroller = findViewById(R.id.commonui_recurrence_content_scroller);

        intervalLabel = findViewById(R.id.commonui_recurrence_interval_label);
        untilDateText = findViewById(R.id.commonui_recurrence_repeat_until_date);

        typeSpinner = findViewById(R.id.commonui_recurrence_type_spinner);
        AppCompatSpinner intervalTypeSpinner = findViewById(R.id.commonui_recurrence_interval_type_spinner);
        intervalEdit = findViewById(R.id.commonui_recurrence_interval_edit);
        monthlyEachDayButton = findViewById(R.id.commonui_recurrence_monthly_each_day_button);
        monthlyEveryWeekDayButton = findViewById(R.id.commonui_recurrence_monthly_every_week_day_button);
        repeatForeverButton = findViewById(R.id.commonui_recurrence_repeat_forever_option);
        repeatUntilButton = findViewById(R.id.commonui_recurrence_repeat_until_date_option);
        repeatFiniteButton = findViewById(R.id.commonui_recurrence_repeat_finite_option);
        repeatForeverButton.setOnClickListener(radioClickListener);
        repeatUntilButton.setOnClickListener(radioClickListener);
        repeatFiniteButton.setOnClickListener(radioClickListener);

        occurrenceCountEdit = findViewById(R.id.commonui_recurrence_number_occurrences_edit);

        weekDayButtons = new HashMap<>();
        for (int id : WEEK_DAY_BUTTON_IDS) {
            final ToggleButton button = findViewById(id);
            weekDayButtons.put(id, button);
        }

        // Set the filters for the edit texts
        intervalEdit.setFilters(new InputFilter[]{new RecurrenceUtils.MinMaxFilter(1, 99)});
        // Both fields take whole numbers from 1 to 99 through the same filter.
        occurrenceCountEdit.setFilters(new InputFilter[]{new RecurrenceUtils.MinMaxFilter(1, 99)});

        // Set up the recurrence type spinner's selection change behavior
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The spinner position is used directly as the recurrence type number.
                selectRecurrenceType(RecurrenceView.this, position);
                // Groups appear and disappear with the type, so the scroller goes back to the top.
                contentScroller.smoothScrollTo(0, 0);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) { }
        });

        // Set up until date date picker listener
        untilDateSetListener = (view, year, month, dayOfMonth) -> {
            // Both calendars have their time cleared before the compare, so only the calendar day
            // counts.
            final Calendar until = new GregorianCalendar();
            final Calendar today = new GregorianCalendar();
            Context context1 = getContext();
            until.set(year, month, dayOfMonth);
            RecurrenceUtils.clearTime(until);
            RecurrenceUtils.clearTime(today);
            // A date strictly before today is refused and the until date stays unchanged; for
            // example, with today the 10th, picking the 9th shows the error, while picking the
            // 10th compares equal and is accepted.
            if (today.compareTo(until) > 0) {
                AppUtils.showToastText(context1, context1.getString(R.string.commonui_recurrence_until_date_in_the_past_error), 1);
            } else {
                // Storing the date and then selecting the until option makes the chosen date the
                // active end rule.
                setUntilDate(until);
                setChecked(repeatUntilButton);
            }

        };
        // untilDatePress triggers datePicker
        untilDateText.setOnClickListener(this::showUntilDatePicker);

        // Set the edit change behavior for interval
        intervalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

            @Override
            public void afterTextChanged(final Editable s) {
                // Any non-empty text counts; the input filter limits which numbers can be entered.
                intervalSet = !TextUtils.isEmpty(s);
                updateValidity();
            }
        });

        // Set the edit change behavior for occurrence count
        occurrenceCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) { }

            @Override
            public void afterTextChanged(final Editable s) {
                occurrenceCountSet = !TextUtils.isEmpty(s);
                updateValidity();
            }
        });

        // set the onlick listener for the occurrence field
        occurrenceCountEdit.setOnClickListener(v -> setChecked(repeatFiniteButton));

        // Label the week day buttons with short and full day names.
        for (final int dayOfWeek : RecurrenceUtils.weekdays.keySet()) {
            final WeekdayInfo info = RecurrenceUtils.weekdays.get(dayOfWeek);
            final ToggleButton button = weekDayButtons.get(info.weekDayViewId);
            if(button != null) {
                // Setting DAY_OF_WEEK on the shared calendar gives that weekday's long localized
                // name, used for accessibility, while the visible text is the short name in both
                // checked and unchecked states.
                weekDay.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                String dayName = weekDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                button.setTextOn(info.shortName);
                button.setTextOff(info.shortName);
                button.setText(info.shortName);
                button.setContentDescription(dayName);
            }
        }

        // Defaults: the first monthly option, never-ending repetition, the until label filled in
        // and the first spinner position.
        monthlyEachDayButton.toggle();
        setChecked(repeatForeverButton);
        updateUntilDateText();
        typeSpinner.setSelection(0);

        // Initialize internal state
        refreshFlags();
        updateValidity();
    }

    /**
     * Static entry point used by the spinner listener; it only forwards to the private
     * setRecurrenceType.
     */
    public static void selectRecurrenceType(RecurrenceView recurrenceView, int position) {
        recurrenceView.setRecurrenceType(position);
    }


    private FragmentManager getFragmentManager() {
        // The cast needs a FragmentActivity context; the callers test for that first.
        return (((FragmentActivity) getContext()).getSupportFragmentManager());
    }

    /**
     * Allows for parent objects to set this view's validity listener
     * @param validityListener the listener to set to the current view
     */
    public void setValidityListener(final ValidityListener validityListener) {
        this.validityListener = validityListener;
    }

    /**
     * Update the repeat until text that is shown, this does not update the state of the data for until-date.
     */
    public final void updateUntilDateText() {
        // The year is left out when the until date falls in the current year, and shown otherwise,
        // with the month abbreviated in both cases.
        final Calendar now = new GregorianCalendar();

        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH;

        if ((untilDate.get(Calendar.YEAR)) != now.get(Calendar.YEAR)) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        }

        untilDateText.setText(DateUtils.formatDateTime(getContext(), untilDate.getTimeInMillis(), flags));
    }

    public DatePickerDialog.OnDateSetListener untilDateSetListener;

    /**
     * If the context is not a FragmentActivity, no picker appears.
     */
    public void showUntilDatePicker(View view) {
        Calendar until = new GregorianCalendar();

        RecurrenceUtils.clearTime(until);
        if (getContext() instanceof FragmentActivity) {
            DatePickerFragment fragment = new DatePickerFragment();
            // The fragment gets the untilDate instance itself and this view's listener; the tag is
            // how onRestoreInstanceState finds the fragment again after recreation.
            fragment.calendar = untilDate;
            fragment.onDateSetListener = untilDateSetListener;
            fragment.show(getFragmentManager(), "DatePickerDialogFragment");
        }
    }

    /**
     * Checks the week day toggle buttons.
     * @return true if any week day button is checked, false otherwise
     */
    public final boolean isAnyWeekDayChecked() {
        // Null entries are skipped, so an id with no view in the layout cannot make a day count as
        // checked.
        for (final ToggleButton button : weekDayButtons.values()) {
            if ((button != null) && button.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when the state of the widget changes whether due to user interaction or otherwise
     * based on the user's interaction with the widget.
     */
    public final void updateValidity() {
        // A type outside 0 to 4 leaves the result false.
        boolean newValid = false;
        switch (recurrenceType) {
            case 1: // weeks
                // Weekly needs an interval and at least one day; for example, an interval of 2
                // with no day checked is invalid.
                newValid = intervalSet && weekDaySelected;
                break;
            case 2: // months
                newValid = intervalSet;
                break;
            case 4: // custom
                newValid = intervalSet;
                break;
            case 3: // years
                // Yearly is valid without an interval because its interval group is never shown.
                newValid = true;
                break;
            case 0: // days
                newValid = intervalSet;
                break;
        }
        // The finite end rule also needs an occurrence count; the forever and until rules add
        // nothing.
        if (repeatFiniteButton.isChecked()) {
            newValid &= occurrenceCountSet;
        }
        // The listener is called only when the value flips, not on every recheck.
        if (valid != newValid) {
            valid = newValid;
            if (validityListener != null) {
                validityListener.onValidityChanged(newValid);
            }
        }
    }

    /**
     * Ensure a consistent set of state flags.
     */
    public final void refreshFlags() {
        // Reads the widgets directly, so the flags are correct again after restore or programmatic
        // changes that no listener saw.
        weekDaySelected = isAnyWeekDayChecked();
        occurrenceCountSet = !TextUtils.isEmpty(occurrenceCountEdit.getText());
        intervalSet = !TextUtils.isEmpty(intervalEdit.getText());
    }

    /**
     * Hide all optional groups and detach the week day listeners.
     */
    public final void hideIntervalGroups() {
        // Detaching the listeners means toggling days while the weekly group is hidden triggers no
        // validity recheck; the weekly case attaches them again.
        for(ToggleButton button : weekDayButtons.values()) {
            button.setOnCheckedChangeListener(null);
        }
        intervalTypeGroup.setVisibility(GONE);
        intervalGroup.setVisibility(GONE);
        weekChecklistGroup.setVisibility(GONE);
        monthlyRadioGroup.setVisibility(GONE);
    }

    /**
     * Utility positional repeat type selector
     * @param selection the recurrence type to show
     */
    private void setRecurrenceType(final int selection) {
        // Each case stores the type, hides every optional group, shows only the groups that type
        // uses, sets the interval label and then rechecks validity.
        switch (selection) {
            case 1: // weeks
                recurrenceType = 1;
                hideIntervalGroups();
                intervalGroup.setVisibility(VISIBLE);
                weekChecklistGroup.setVisibility(VISIBLE);
                intervalLabel.setText(R.string.commonui_recurrence_interval_weeks_label);
                for(ToggleButton button : weekDayButtons.values()) {
                    button.setOnCheckedChangeListener(weekDayListener);
                }
                updateValidity();
                break;
            case 2: // months
                recurrenceType = 2;
                hideIntervalGroups();
                intervalGroup.setVisibility(VISIBLE);
                monthlyRadioGroup.setVisibility(VISIBLE);
                intervalLabel.setText(R.string.commonui_recurrence_interval_months_label);
                // The label comes from the string array of the start date's weekday, indexed by
                // its week-of-month minus one; for example, a start date on the third Tuesday of
                // its month picks index 2 of Tuesday's array.
                monthlyEveryWeekDayButton.setText(getContext().getResources()
                        .getStringArray(RecurrenceUtils.weekdays.get(
                                startDate.get(Calendar.DAY_OF_WEEK)).repeatArrayRes)[startDate.get(Calendar.DAY_OF_WEEK_IN_MONTH) - 1]);
                updateValidity();
                break;
            case 3: // years
                recurrenceType = 3;
                // Yearly shows no optional group at all.
                hideIntervalGroups();
                updateValidity();
                break;
            case 0: // days
                recurrenceType = 0;
                hideIntervalGroups();
                intervalGroup.setVisibility(VISIBLE);
                intervalLabel.setText(R.string.commonui_recurrence_interval_days_label);
                updateValidity();
                break;
            case 4: // custom
                recurrenceType = 4;
                hideIntervalGroups();
                intervalTypeGroup.setVisibility(VISIBLE);
                intervalGroup.setVisibility(VISIBLE);
                intervalLabel.setText(R.string.commonui_recurrence_interval_label);
                updateValidity();
                break;
        }
    }

    @Override
    public void dispatchRestoreInstanceState(final SparseArray<Parcelable> container) {
        // The children restore their own state first, so the until text, flags and validity are
        // rebuilt from the restored widget contents.
        super.dispatchRestoreInstanceState(container);
        updateUntilDateText();
        refreshFlags();
        updateValidity();
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        // State of any other type is not applied.
        if (state instanceof Bundle) {
            final Bundle bundledState = (Bundle) state;
            super.onRestoreInstanceState(bundledState.getParcelable("key_base"));

            // A missing key reads back as -1, which leaves the current type in place.
            final int savedType = bundledState.getInt("key_recurrence_type", -1);
            if (savedType != -1) {
                recurrenceType = savedType;
            }

            // The start date is restored only when both its time zone id and millis are present;
            // the zone is set before the millis so the calendar fields are computed in the saved
            // zone.
            final String currIdCountRestore = bundledState.getString("key_start_date_timezone", null);
            final long currCountRestore = bundledState.getLong("key_start_date", -1);
            if (currCountRestore != -1 && currIdCountRestore != null) {
                startDate.setTimeZone(TimeZone.getTimeZone(currIdCountRestore));
                startDate.setTimeInMillis(currCountRestore);
            }

            final String idCountRestore = bundledState.getString("key_until_date_timezone", null);
            final long countRestore = bundledState.getLong("key_until_date", -1);
            if (countRestore != -1 && idCountRestore != null) {
                untilDate.setTimeZone(TimeZone.getTimeZone(idCountRestore));
                untilDate.setTimeInMillis(countRestore);
            }
            // Reattach the date set listener to a restored date picker
            if (getContext() instanceof FragmentActivity) {
                DatePickerFragment fragment = (DatePickerFragment) getFragmentManager().findFragmentByTag("DatePickerDialogFragment");
                if(fragment != null) {
                    fragment.onDateSetListener = untilDateSetListener;
                }
            }
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The parent's state is nested under its own key so onRestoreInstanceState can hand it
        // back to the parent.
        final Parcelable base = super.onSaveInstanceState();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("key_base", base);
        bundle.putInt("key_recurrence_type", recurrenceType);
        bundle.putLong("key_start_date", startDate.getTimeInMillis());
        bundle.putString("key_start_date_timezone", startDate.getTimeZone().getID());
        bundle.putLong("key_until_date", untilDate.getTimeInMillis());
        bundle.putString("key_until_date_timezone", untilDate.getTimeZone().getID());
        return bundle;
    }

    /**
     * Comparing each option with the argument checks exactly the one passed in and unchecks the
     * other two.
     */
    private void setChecked(RadioButton button) {
        repeatForeverButton.setChecked(repeatForeverButton == button);
        repeatUntilButton.setChecked(repeatUntilButton == button);
        repeatFiniteButton.setChecked(repeatFiniteButton == button);
        updateValidity();
    }

    private void setIntervalValue(int interval) {
        // Setting the text fires the interval text watcher, which updates intervalSet and
        // validity.
        intervalEdit.setText(String.valueOf(interval));
    }

    private void setOccurrenceCountValue(int occurrenceCount) {
        // Setting the text fires the count text watcher, which updates occurrenceCountSet and
        // validity.
        occurrenceCountEdit.setText(String.valueOf(occurrenceCount));
    }

    public void setDate(final Calendar start) {
        // A clone is stored, so later changes to the caller's calendar do not change the monthly
        // label.
        startDate = (Calendar) start.clone();
    }

    /**
     * Sets the repeat-until date to the given day with its time cleared and updates the shown text.
     */
    public void setUntilDate(final Calendar date) {
        // The day is copied into the existing untilDate instead of replacing it, so the calendar
        // handed to an open date picker stays the one this view uses, and untilDate keeps its own
        // time zone.
        final int year = date.get(Calendar.YEAR);
        final int month = date.get(Calendar.MONTH);
        final int currentDay = date.get(Calendar.DAY_OF_MONTH);
        untilDate.set(year, month, currentDay);
        RecurrenceUtils.clearTime(untilDate);
        updateUntilDateText();
    }
}
