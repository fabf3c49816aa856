package com.garrobex;

import java.util.List;
import java.util.Map;

/**
 * Field names match the JSON keys Gson reads in the dialog listeners. Absent keys leave fields
 * null, or false for completed.
 */
public class DebugUtils {
    public class IccCreateTask {

        public String title;
        public String description;
        public String descriptionContentType;
        public String dueDate;
        public String reminderTime;
        public String priority;
        public boolean completed;
        public String recurrenceRules;
        public List<String> categories;

        public List<String> attachments;
        public List<Map<String, String>> attachmentProperties;
    }


    public class IccCreateNote {

        public String title;
        public String description;
        public String descriptionContentType;
        public List<String> categories;

    }
}
