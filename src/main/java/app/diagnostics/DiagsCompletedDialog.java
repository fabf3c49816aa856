/*
 * Shows the end-of-run diagnostics summary as an AlertDialog built from a custom layout. The
 * caller must supply an arguments bundle, whose "anyTestsFailed" flag selects between a red error
 * icon with the failure message and a green check icon with the success message. Both branches
 * pack icon, tint and text into a DialogContent, which is then applied to the inflated views in
 * one place.
 */
package app.diagnostics;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.notes.list.AppHelpers;

import com.solmetro.utils.R;

public final class DiagsCompletedDialog extends androidx.fragment.app.DialogFragment {

  @Override
  @SuppressLint("InflateParams")
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = this.getArguments();
    // Arguments are mandatory; a fragment created without them throws here instead of showing an
    // empty dialog.
    if (args == null) {
      throw new IllegalArgumentException("Missing arguments for diagnostics completed dialog!");
    } else {
      FragmentActivity activity = this.requireActivity();
      LayoutInflater inflater = LayoutInflater.from(activity);
      // Inflated with a null parent because the AlertDialog supplies the container, which is why
      // the InflateParams lint warning is suppressed.
      View convertView = inflater.inflate(R.layout.diagnostics_dialog, null);
      TextView title = (TextView) convertView.findViewById(R.id.tv_dialog_diags_title);
      title.setText(this.getString(R.string.diagnostics_completed_label));

      final int dialogBgColor;
      final DialogContent dialogContent;
      // Bundle.getBoolean returns false for a missing key, so a bundle without "anyTestsFailed"
      // shows the success variant.
      if (args.getBoolean("anyTestsFailed")) {
        dialogBgColor = R.drawable.ic_error_outline_red_500_48dp;
        int failedColor = AppHelpers.resolveThemeColor(this.getActivity(), R.attr.colorCommonTextRed);
        String failedMessage = this.getString(R.string.diagnostics_failed_completed_message);
        dialogContent = new DialogContent(dialogBgColor, failedColor, failedMessage);
      } else {
        dialogBgColor = R.drawable.ic_check_circle_green_500_48dp;
        int successColor = AppHelpers.resolveThemeColor(this.getActivity(), R.attr.colorCommonTextGreen);
        String successMessage = this.getString(R.string.diagnostics_success_completed_message);
        dialogContent = new DialogContent(dialogBgColor, successColor, successMessage);
      }

      ImageView icon = (ImageView) convertView.findViewById(R.id.icon_dialog);
      icon.setImageResource(dialogContent.iconRes);
      // Tints the loaded drawable with the theme color resolved above, red for failures and green
      // for success.
      icon.getDrawable().setTint(dialogContent.tintColor);


      TextView txtMessage = (TextView) convertView.findViewById(R.id.tv_dialog_diags_message);
      txtMessage.setText(dialogContent.message);

      androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
      alertDialogBuilder.setView(convertView);
      // The OK button has no listener; pressing it just closes the dialog.
      alertDialogBuilder.setPositiveButton(R.string.diagnostics_dialog_OK_label, null);
      Dialog dialog = alertDialogBuilder.create();
      // Both a tap outside and the back key dismiss the dialog.
      dialog.setCanceledOnTouchOutside(true);
      dialog.setCancelable(true);
      return dialog;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

  }

  /**
   * Immutable holder for the icon resource id, resolved tint color and message that differ between
   * the two outcomes.
   */
  public static final class DialogContent {

    public final int iconRes;
    public final int tintColor;
    public final String message;

    public DialogContent(int iconRes, int tintColor, String message) {
      this.iconRes = iconRes;
      this.tintColor = tintColor;
      this.message = message;
    }
  }

}
