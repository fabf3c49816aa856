/*
 * Dialog fragment for editing a link. setUri stores the URI in the arguments, onCreate reads it
 * back into uri, and onCreateDialog builds an alert with an EditText prefilled from it. The
 * positive button goes to HyperlinkDialogOkListener, which reports the typed text to listener. The
 * negative button goes to CancelClickListener.
 */
package editor.richtext;

import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.garrobex.librichtexteditor.R;

public class HyperlinkDialogFragment extends DialogFragment {
    /**
     * Receives onLinkSet when OK is pressed. If it is null, OK only closes the dialog.
     */
    public HyperlinkListener listener;
    /**
     * Prefill value read in onCreate. It can be null or empty.
     */
    public Uri uri;

    public interface HyperlinkListener {
        void onCancel();

        void onLinkSet(String str, Uri uri);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no arguments, uri becomes an empty Uri. Arguments lacking key_uri leave it null,
        // which onCreateDialog checks before use.
        if (this.getArguments() != null) {
            this.uri = (Uri) this.getArguments().getParcelable("key_uri");
        } else {
            this.uri = Uri.EMPTY.buildUpon().build();
        }
    }

    /**
     * Uses key_uri, the same key onCreate reads back.
     */
    public void setUri(Uri uri) {
        // Replaces any earlier arguments bundle. It must be called before onCreate for the URI to
        // be read.
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_uri", uri);
        setArguments(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.hyperlink_dialog_view, null);
        final EditText editText = (EditText) inflate.findViewById(R.id.edittext_uri);
        // A null uri leaves the field blank. Uri.EMPTY also yields an empty string.
        if (this.uri != null) {
            editText.setText(this.uri.toString());
        }
        editText.requestFocus();
        // Puts the cursor after any prefilled text.
        editText.setSelection(editText.getText().length());
        builder.setTitle(R.string.hyperlink_title);
        builder.setNegativeButton(17039360, new CancelClickListener(this));
        builder.setPositiveButton(17039370, new HyperlinkDialogOkListener(this, editText));
        builder.setView(inflate);
        Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        // The window can be null, so the soft input mode is only set when it exists.
        if (window != null) {
            window.setSoftInputMode(16);
        }
        return dialog;
    }
}
