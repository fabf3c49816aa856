package com.garrobex;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import app.gcs2.AppLog;
import app.gcs.transfer.IccClient;
import app.tasks.TaskViewResponseHandler;

import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public final class DebugUtils$3 implements DatePickerDialog.OnDateSetListener {
   public final Calendar calendar;

   @Override
   public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
      // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. The picker and Calendar both
      // count months from 0, so month goes in unchanged.
      this.calendar.set(1, year);
      this.calendar.set(2, month);
      this.calendar.set(5, dayOfMonth);
      // The chosen day is sent as yyyy-MM-dd, with the month one-based and zero-padded.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      TaskViewResponseHandler handler = TaskViewResponseHandler.INSTANCE;
      String date = format.format(this.calendar.getTime());
      HashMap<String, Object> message = new HashMap<>();
      if (date != null) {
         message.put("date", date);
      }

      IccClient client = IccClient.INSTANCE;

      try {
         String address = handler.findTaskViewServiceAddress();
         // Nothing is sent if no view-tasks service address is found.
         if (address != null) {
            client.sendMessage(address, "com.garrobex.gdservice.view-tasks", "1.0.0.0", "viewTasks", message, null, GDICCForegroundOptions.PreferPeerInForeground, handler);
         }
      } catch (GDServiceException e) {
         AppLog.logInfoWithThrowable(handler, "gp-icc", "icc client exception", e);
      }

   }

   public DebugUtils$3(Calendar calendar) {
      this.calendar = calendar;
   }
}
