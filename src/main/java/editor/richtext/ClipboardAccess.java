package editor.richtext;

import android.content.ClipData;

/**
 * Interface defining the ability to access data from the Android clipboard.
 */
public interface ClipboardAccess {
    /**
     * @return the current contents of the clipboard.
     */
    ClipData getClipData();

    /**
     * Sets the clipboard data.
     */
    void setClipData(ClipData clip);
}
