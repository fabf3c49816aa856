// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.ui.event;

/** A screen update the container's UI is told of. */
public class BBDUIUpdateEvent {
    public final UIEventType type;
    public Runnable acknowledgeCb;
    public String text;
    public String title;
    public boolean successful;

    public BBDUIUpdateEvent(UIEventType type) {
        this.type = type;
    }

    public void setAcknowledgeCb(Runnable acknowledgeCb) {
        this.acknowledgeCb = acknowledgeCb;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
