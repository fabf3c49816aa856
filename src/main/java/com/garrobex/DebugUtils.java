/*
 * Dialog listeners that send ICC requests to other services. Two of them parse JSON typed into an
 * EditText into a task or a note; the third takes a date from a picker. Each listener copies its
 * values into a HashMap, asks a response-handler singleton for the service address, and calls
 * IccClient.INSTANCE.sendMessage with a fixed service id, version and method name, passing that
 * handler. Nothing is sent when the JSON cannot be parsed or no address is found. A
 * GDServiceException is logged and goes no further.
 */
package com.garrobex;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.webkit.MimeTypeMap;
import android.widget.DatePicker;
import android.widget.EditText;

import app.gcs.transfer.IccClient;
import app.gcs2.AppLog;
import app.notes2.NoteResponseHandler;
import app.tasks.TaskResponseHandler;
import app.tasks.TaskViewResponseHandler;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugUtils {
    /**
     * Gson target for the create-task JSON; each field reads the JSON key of the same name, and
     * keys that are absent leave it null.
     */
    public class IccCreateTask {

        public String title;
        public String description;
        public String descriptionContentType;
        public String dueDate;
        public String reminderTime;
        public String priority;
        /**
         * A primitive, so it is false when the key is absent, and it is always put in the message.
         */
        public boolean completed;
        public String recurrenceRules;
        public List<String> categories;

        /**
         * Attachment paths. Entry i of attachmentProperties overrides the defaults for path i.
         */
        public List<String> attachments;
        public List<Map<String, String>> attachmentProperties;
    }


    /**
     * Gson target for the create-note JSON; keys that are absent leave their fields null.
     */
    public class IccCreateNote {

        public String title;
        public String description;
        public String descriptionContentType;
        public List<String> categories;

    }

    public static final class CreateTaskClickListener implements DialogInterface.OnClickListener {
       public final EditText input;

       @Override
       public void onClick(DialogInterface dialog, int which) {
          DebugUtils.IccCreateTask task;
          try {
             // fromJson returns null for blank input and throws JsonParseException for malformed
             // JSON; either way onClick returns without sending anything.
             task = new Gson().fromJson(this.input.getText().toString(), DebugUtils.IccCreateTask.class);
          } catch (JsonParseException e) {
             task = null;
          }

          if (task == null) {
             return;
          }
          TaskResponseHandler handler = TaskResponseHandler.INSTANCE;
          String title = task.title;
          String description = task.description;
          String descriptionContentType = task.descriptionContentType;
          String dueDate = task.dueDate;
          String reminderTime = task.reminderTime;
          String priority = task.priority;
          boolean completed = task.completed;
          String recurrenceRules = task.recurrenceRules;
          List<String> categories = task.categories;
          List<String> attachments = task.attachments;
          List<Map<String, String>> attachmentProperties = task.attachmentProperties;
          // Only non-null fields are added, so absent keys are left out of the message rather than
          // sent as null values.
          HashMap<String, Object> message = new HashMap<>();
          if (title != null) {
             message.put("title", title);
          }

          if (description != null) {
             message.put("description", description);
          }

          if (descriptionContentType != null) {
             message.put("descriptionContentType", descriptionContentType);
          }

          if (dueDate != null) {
             message.put("dueDate", dueDate);
          }

          if (reminderTime != null) {
             message.put("reminderTime", reminderTime);
          }

          if (priority != null) {
             message.put("priority", priority);
          }

          message.put("completed", completed);
          if (recurrenceRules != null) {
             message.put("recurrenceRules", recurrenceRules);
          }

          if (categories != null) {
             message.put("categories", categories);
          }

          String[] attachmentsArray;
          // An empty list is treated like null: no attachment array is sent and no
          // attachmentProperties key is added.
          if (attachments != null && attachments.size() > 0) {
             int count = attachments.size();
             attachmentsArray = new String[count];
             attachments.toArray(attachmentsArray);
             ArrayList<Map<String, Object>> propertiesList = new ArrayList<>();

             for (int idx = 0; idx < count; idx++) {
                HashMap<String, Object> properties = new HashMap<>();
                // Default name is the part after the last '/'
                int slash = attachmentsArray[idx].lastIndexOf('/');
                String name;
                if (slash < 0) {
                   name = attachmentsArray[idx];
                } else {
                   name = attachmentsArray[idx].substring(slash + 1);
                }

                // The MIME type comes from the path's extension: "/sdcard/docs/report.pdf" gives
                // the name "report.pdf", the extension "pdf" and "application/pdf". An unknown
                // extension falls back to the octet-stream type.
                String contentType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(attachmentsArray[idx]));
                if (contentType == null) {
                   contentType = "application/octet-stream";
                }

                String contentId = "";
                boolean isInline = false;
                // Explicit properties for this attachment override the defaults
                if (attachmentProperties != null && idx < attachmentProperties.size()) {
                   // A properties list shorter than the attachments list leaves the rest on their
                   // defaults; with three paths and one entry, only the first path is overridden.
                   Map<String, String> overrides = attachmentProperties.get(idx);
                   if (overrides.containsKey("name")) {
                      name = overrides.get("name");
                   }

                   if (overrides.containsKey("contentType")) {
                      contentType = overrides.get("contentType");
                   }

                   if (overrides.containsKey("contentId")) {
                      contentId = overrides.get("contentId");
                   }

                   if (overrides.containsKey("isInline")) {
                      // Only "true", in any letter case, sets inline; any other value, such as
                      // "yes", gives false.
                      isInline = "true".equalsIgnoreCase(overrides.get("isInline"));
                   }
                }

                properties.put("name", name);
                properties.put("contentType", contentType);
                properties.put("contentId", contentId);
                // isInline is stored as a Boolean, while the other properties are strings.
                properties.put("isInline", isInline);
                propertiesList.add(properties);
             }

             // One properties map per path, in the same order as attachmentsArray.
             message.put("attachmentProperties", propertiesList);
          } else {
             attachmentsArray = null;
          }

          IccClient client = IccClient.INSTANCE;

          try {
             // A null address means no service was found; the message is dropped without logging.
             String address = handler.findTaskServiceAddress();
             if (address != null) {
                // attachmentsArray is null when there are no attachments; the handler receives the
                // service's reply.
                client.sendMessage(address, "com.garrobex.gdservice.create-task", "1.1.0.0", "createTask", message, attachmentsArray, GDICCForegroundOptions.PreferPeerInForeground, handler);
             }
          } catch (GDServiceException e) {
             AppLog.logInfoWithThrowable(handler, "gp-icc", "icc client exception", e);
          }

       }

       public CreateTaskClickListener(EditText input) {
          this.input = input;
       }
    }

    public static final class CreateNoteClickListener implements DialogInterface.OnClickListener {
       public final EditText input;

       @Override
       public void onClick(DialogInterface dialog, int which) {
          DebugUtils.IccCreateNote note;
          try {
             // Parsing works as in the task listener: blank or malformed input ends the click with
             // nothing sent.
             note = new Gson().fromJson(this.input.getText().toString(), DebugUtils.IccCreateNote.class);
          } catch (JsonParseException e) {
             note = null;
          }
          if (note == null) {
             return;
          }
          NoteResponseHandler handler = NoteResponseHandler.INSTANCE;
          String title = note.title;
          String description = note.description;
          String descriptionContentType = note.descriptionContentType;
          List<String> categories = note.categories;
          HashMap<String, Object> message = new HashMap<>();
          if (title != null) {
             message.put("title", title);
          }

          if (description != null) {
             message.put("description", description);
          }

          if (descriptionContentType != null) {
             message.put("descriptionContentType", descriptionContentType);
          }

          if (categories != null) {
             message.put("categories", categories);
          }

          IccClient client = IccClient.INSTANCE;

          try {
             String address = handler.findNoteServiceAddress();
             if (address != null) {
                // A note carries no attachments, so null goes in place of the file array.
                client.sendMessage(address, "com.garrobex.gdservice.create-note", "1.0.0.0", "createNote", message, null, GDICCForegroundOptions.PreferPeerInForeground, handler);
             }
          } catch (GDServiceException e) {
             AppLog.logInfoWithThrowable(handler, "gp-icc", "icc client exception", e);
          }

       }

       public CreateNoteClickListener(EditText input) {
          this.input = input;
       }
    }

    public static final class ViewTasksDateSetListener implements DatePickerDialog.OnDateSetListener {
       /**
        * The picker date is written into this Calendar, so the same instance holds the last picked
        * date, and its time-of-day fields are left unchanged.
        */
       public final Calendar calendar;

       @Override
       public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
          // The picker and Calendar both count months from 0, so month goes in unchanged.
          this.calendar.set(Calendar.YEAR, year);
          this.calendar.set(Calendar.MONTH, month);
          this.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
          // MM is 1-based here, so a picker month of 0 is printed as "01", with a four-digit year
          // and a two-digit day.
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
             if (address != null) {
                // Sends the date string as the only message field to the view-tasks service.
                client.sendMessage(address, "com.garrobex.gdservice.view-tasks", "1.0.0.0", "viewTasks", message, null, GDICCForegroundOptions.PreferPeerInForeground, handler);
             }
          } catch (GDServiceException e) {
             AppLog.logInfoWithThrowable(handler, "gp-icc", "icc client exception", e);
          }

       }

       public ViewTasksDateSetListener(Calendar calendar) {
          this.calendar = calendar;
       }
    }
}
