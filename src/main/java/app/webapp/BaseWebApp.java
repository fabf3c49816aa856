/*
 * Base launcher item for web apps that keeps a launch URL and an id. Equality rests on the runtime
 * class, the parent's equality and the id.
 */
package app.webapp;

import android.graphics.drawable.Drawable;

import app.launcher.section.LauncherItem;

public abstract class BaseWebApp extends LauncherItem {

    public String launchUrl;
    public String id;

    public BaseWebApp(Drawable source, String label, String url, String id) {
        // The parent receives a key built from the id, so id 42 gives webapp:42, and an empty
        // final argument.
        super(source, label, String.format("%s:%s", "webapp", id), "");
        this.launchUrl = url;
        this.id = id;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BaseWebApp that = (BaseWebApp) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }
}
