/*
 * Shows a date picker dialog that starts on the date held in calendar and passes the chosen date
 * on to onDateSetListener. The caller must set both fields before the dialog is created. The
 * fragment instance is retained across configuration changes, so both fields stay set after
 * rotation. Days before the moment the dialog is built cannot be picked.
 */
package b.a.datepicker;

import kotlin.jvm.internal.Intrinsics;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Calendar;
import java.util.GregorianCalendar;
import kotlin.jvm.internal.Intrinsics;

public final class DatePickerFragment extends DialogFragment {
    public static final int REQUEST_CODE = 0;

    public DatePickerDialog.OnDateSetListener onDateSetListener;
    public Calendar calendar;

    @NotNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = this.requireContext();
        // The wrapper reads the listener field when a date is chosen, not when the dialog is
        // built. If the field is unset at that point, it throws
        // UninitializedPropertyAccessException.
        DatePickerDialog.OnDateSetListener local = new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                DatePickerDialog.OnDateSetListener listener = DatePickerFragment.this.onDateSetListener;
                if (listener == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("onDateSetListener");
                }

                listener.onDateSet(view, year, month, dayOfMonth);
            }
        };
        Calendar localCalendar = this.calendar;
        if (localCalendar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("calendar");
        }

        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it passes through
        // unchanged. For example, 15 March gives month 2, which the dialog shows as March.
        int year = localCalendar.get(Calendar.YEAR);
        localCalendar = this.calendar;
        if (localCalendar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("calendar");
        }

        int month = localCalendar.get(Calendar.MONTH);
        localCalendar = this.calendar;
        if (localCalendar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("calendar");
        }

        int dayOfMonth = localCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(context, local, year, month, dayOfMonth);
        GregorianCalendar now = new GregorianCalendar();
        // The minimum is one second before now, so today can still be selected while all earlier
        // days are disabled.
        dialog.getDatePicker().setMinDate(now.getTimeInMillis() - 1000L);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public DatePickerFragment() {
        super();
        this.setRetainInstance(true);
    }
}
