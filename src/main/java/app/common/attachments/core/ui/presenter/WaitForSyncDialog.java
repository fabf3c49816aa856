package app.common.attachments.core.ui.presenter;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog shown while an attachment waits for sync; found again by its tag after a recreation.
 */
public class WaitForSyncDialog extends DialogFragment {
}
