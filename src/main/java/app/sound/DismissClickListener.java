/*
 * A stateless listener that dismisses the dialog whichever button was pressed, so one shared
 * instance serves every dialog.
 */
package app.sound;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
