package com.garrobex;

import android.content.DialogInterface;
import android.widget.EditText;

import app.gcs2.AppLog;
import app.gcs.transfer.IccClient;
import app.notes2.NoteResponseHandler;

import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.List;

/**
 * Parses the dialog's JSON as an IccCreateNote and sends it as a createNote request to the note
 * service.
 */
public final class DebugUtils$2 implements DialogInterface.OnClickListener {
   public final EditText input;

   @Override
   public void onClick(DialogInterface dialog, int which) {
      DebugUtils.IccCreateNote note;
      try {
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
      // Null fields are left out of the message rather than sent as null.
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
         // With no service address, nothing is sent. The file array is always null, because notes
         // carry no attachments here.
         if (address != null) {
            client.sendMessage(address, "com.garrobex.gdservice.create-note", "1.0.0.0", "createNote", message, null, GDICCForegroundOptions.PreferPeerInForeground, handler);
         }
      } catch (GDServiceException e) {
         // Send failures are logged and not rethrown.
         AppLog.logInfoWithThrowable(handler, "gp-icc", "icc client exception", e);
      }

   }

   public DebugUtils$2(EditText input) {
      this.input = input;
   }
}
