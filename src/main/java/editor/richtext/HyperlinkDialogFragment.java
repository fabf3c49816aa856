package editor.richtext;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.garrobex.librichtexteditor.R;

public class HyperlinkDialogFragment extends e.k.a.b_2 {
    public HyperlinkListener listener;
    public Uri uri;

    public interface HyperlinkListener {
        void onCancel();

        void onLinkSet(String str, Uri uri);
    }

    @Override
    public void V(Bundle bundle) {
        super.V(bundle);
        // With no arguments, uri becomes an empty Uri. Arguments lacking key_uri leave it null,
        // which R0 checks before use.
        if (this.h != null) {
            this.uri = (Uri) this.h.getParcelable("key_uri");
        } else {
            this.uri = Uri.EMPTY.buildUpon().build();
        }
    }

    /**
     * Uses key_uri, the same key V reads back.
     */
    public void setUri(Uri uri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_uri", uri);
        J0(bundle);
    }

    @Override
    public Dialog R0(Bundle bundle) {
        FragmentActivity activity = o();
        e.b.a.g_2.a builder = new e.b.a.g_2.a(activity);
        View inflate = LayoutInflater.from(activity).inflate(R.layout.hyperlink_dialog_view, null);
        final EditText editText = (EditText) inflate.findViewById(R.id.edittext_uri);
        if (this.uri != null) {
            editText.setText(this.uri.toString());
        }
        editText.requestFocus();
        // The caret goes after the existing text, so typing extends the current link.
        editText.setSelection(editText.getText().length());
        builder.g(R.string.hyperlink_title);
        builder.c(17039360, new CancelClickListener(this));
        builder.d(17039370, new HyperlinkDialogOkListener(this, editText));
        builder.a.t = inflate;
        Dialog dialog = builder.a();
        Window window = dialog.getWindow();
        // getWindow can return null, so the input mode is set only when a window exists.
        if (window != null) {
            window.setSoftInputMode(16);
        }
        return dialog;
    }
}
