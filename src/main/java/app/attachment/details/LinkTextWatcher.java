package app.attachment.details;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;

/**
 * Links the web addresses, mail addresses and phone numbers of a text again after each edit.
 */
public class LinkTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Linkify.addLinks(s, Linkify.ALL);
    }
}
