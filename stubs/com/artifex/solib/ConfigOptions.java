// Stand-in for the Artifex document SDK, a renderer that can't be had here: only the members the app calls.
package com.artifex.solib;

/** The stand-in renders nothing, so only the URL launch switch is kept. */
public class ConfigOptions {
    public boolean launchUrlEnabled;

    public boolean isLaunchUrlEnabled() { return launchUrlEnabled; }

    public void setLaunchUrlEnabled(boolean enabled) { launchUrlEnabled = enabled; }

    public void setEditingEnabled(boolean enabled) { }

    public void setPrintingEnabled(boolean enabled) { }

    public void setOpenInEnabled(boolean enabled) { }

    public void setOpenPdfInEnabled(boolean enabled) { }

    public void setExtClipboardInEnabled(boolean enabled) { }

    public void setImageInsertEnabled(boolean enabled) { }

    public void setPhotoInsertEnabled(boolean enabled) { }

    public void setDocAuthEntryEnabled(boolean enabled) { }

    public void setShareEnabled(boolean enabled) { }

    public void setSaveAsEnabled(boolean enabled) { }

    public void setSaveAsPdfEnabled(boolean enabled) { }

    public void setSaveEnabled(boolean enabled) { }

    public void setUsePersistentFileState(boolean enabled) { }
}
