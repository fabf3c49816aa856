/*
 * Holds one shortcut's display and launch data; identity is the pair of package name and action,
 * so title, icon, type and priority do not affect equality or hashing.
 */
package app.launcher.section;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class ShortcutItem {

    public String title;
    public Drawable icon;
    public String packageName;
    public String action;
    public int type;
    public boolean highPriority;

    public ShortcutItem(String title, Drawable icon, String packageName, String action, int type, boolean highPriority) {
        this.title = title;
        this.icon = icon;
        this.packageName = packageName;
        this.action = action;
        this.type = type;
        this.highPriority = highPriority;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ShortcutItem) {
            ShortcutItem innerObject = (ShortcutItem) object;
            // Both fields of this object are dereferenced, so action and packageName must be
            // non-null here.
            return this.action.equals(innerObject.action) && this.packageName.equals(innerObject.packageName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int code = this.packageName.hashCode() * 31;
        return code + this.action.hashCode();
    }

    @Override
    public String toString() {
        // For package "p", action "a" and type 2 the result is p|action:"a"|type="2"; an empty or
        // null action drops the action part, giving p|type="2".
        String line = this.packageName;
        if (!TextUtils.isEmpty(this.action)) {
            line = line + "|action:\"" + this.action + "\"";
        }
        StringBuilder builder = new StringBuilder().append(line).append("|type=\"");
        builder.append(this.type);
        builder.append("\"");
        return builder.toString();
    }
}
