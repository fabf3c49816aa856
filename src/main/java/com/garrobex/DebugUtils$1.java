package com.garrobex;

import android.content.DialogInterface;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import app.gcs2.AppLog;
import app.gcs.transfer.IccClient;
import app.tasks.TaskResponseHandler;

import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the dialog's JSON as an IccCreateTask and sends it as a createTask request to the task
 * service.
 */
public final class DebugUtils$1 implements DialogInterface.OnClickListener {
   public final EditText input;

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Each null field is left out of the message. completed is a primitive, so it is always
      // sent, and is false when absent.
      DebugUtils.IccCreateTask task;
      try {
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
      // A missing or empty attachments list sends a null file array and no attachmentProperties
      // key.
      if (attachments != null && attachments.size() > 0) {
         int count = attachments.size();
         attachmentsArray = new String[count];
         attachments.toArray(attachmentsArray);
         ArrayList<Map<String, Object>> propertiesList = new ArrayList<>();

         for (int idx = 0; idx < count; idx++) {
            HashMap<String, Object> properties = new HashMap<>();
            // Default name is the part after the last '/'
            int slash = attachmentsArray[idx].lastIndexOf('/');
            // For example, "/a/b/report.pdf" gives "report.pdf", while a value with no '/' is used
            // whole.
            String name;
            if (slash < 0) {
               name = attachmentsArray[idx];
            } else {
               name = attachmentsArray[idx].substring(slash + 1);
            }

            // The type comes from the file extension. An unknown or absent extension falls back to
            // application/octet-stream.
            String contentType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(attachmentsArray[idx]));
            if (contentType == null) {
               contentType = "application/octet-stream";
            }

            String contentId = "";
            boolean isInline = false;
            // Explicit properties for this attachment override the defaults
            if (attachmentProperties != null && idx < attachmentProperties.size()) {
               // Properties pair with attachments by index. A shorter list leaves later
               // attachments on defaults, and extra entries are ignored.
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
                  // Only "true", in any letter case, makes the attachment inline; any other value
                  // gives false.
                  isInline = "true".equalsIgnoreCase(overrides.get("isInline"));
               }
            }

            properties.put("name", name);
            properties.put("contentType", contentType);
            properties.put("contentId", contentId);
            properties.put("isInline", isInline);
            propertiesList.add(properties);
         }

         message.put("attachmentProperties", propertiesList);
      } else {
         attachmentsArray = null;
      }

      IccClient client = IccClient.INSTANCE;

      try {
         String address = handler.findTaskServiceAddress();
         // With no service address, nothing is sent and nothing is logged.
         if (address != null) {
            client.sendMessage(address, "com.garrobex.gdservice.create-task", "1.1.0.0", "createTask", message, attachmentsArray, GDICCForegroundOptions.PreferPeerInForeground, handler);
         }
      } catch (GDServiceException e) {
         // Send failures are logged and not rethrown.
         AppLog.logInfoWithThrowable(handler, "gp-icc", "icc client exception", e);
      }

   }

   public DebugUtils$1(EditText input) {
      this.input = input;
   }
}
