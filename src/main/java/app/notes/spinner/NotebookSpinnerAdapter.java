package app.notes.spinner;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import app.notes.list.AppHelpers;

import com.garrobex.gd.notes.R;

import java.util.List;

/**
 * Adapter class for spinners. Displays different layouts based on if the view
 * is expanded or not.
 */
public abstract class NotebookSpinnerAdapter extends ArrayAdapter<String> {
  // The items for the spinner drop down.
  public List notebooks;

  // Inflater to reuse views for formatting.
  public LayoutInflater inflater;

  // The context of the view for getting resources.
  public Context context;

  // Title to display in header.
  public String headerText;

  /**
   * Constructor for the adapter with the number of arguments required.
   * @param context The context to retrieve resources.
   * @param resource Resource ID.
   * @param objects List of notebooks.
   */
  public NotebookSpinnerAdapter(Context context, int resource,
                                List<String> objects) {
    super(context, resource, objects);

    this.context = context;
    // Both views index this list directly, so position must be below its size.
    notebooks = objects;

    // Get the default header text.
    headerText = context.getResources().getString(R.string.all_notes);

    // Get the inflater to reuse views.
    inflater = (LayoutInflater) this.context
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Sets the header text to use at the top of the spinner.
   */
  public void setHeaderText(String setHeaderText) {
    // Null or empty resets to the default all-notes title instead of a blank header.
    if (!TextUtils.isEmpty(setHeaderText)) {
      headerText = setHeaderText;
    }
    else {
      // Just use the default text.
      headerText = getContext().getResources().getString(R.string.all_notes);
    }
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // Only a null view is inflated. Recycled views are reused as they are.
    if (convertView == null) {
      // Inflate the simple list item layout.
      convertView = inflater.inflate(
        android.R.layout.simple_spinner_dropdown_item, parent, false);
      // Keep the layout's own text colors so unchecked rows can be restored.
      convertView.setTag(((TextView)convertView.findViewById(android.R.id.text1))
        .getTextColors());
    }

    String notebook = notebooks.get(position).toString();
    CheckedTextView textView =
      (CheckedTextView)convertView.findViewById(android.R.id.text1);
    textView.setText(notebook);
    // A row is checked when its position equals the notes sort order, so dropdown positions must
    // line up with sort-order values.
    textView.setChecked(AppHelpers.getNotesSortOrder() == position);

    if (textView.isChecked()) {
      // The checked row takes the theme's branding color.
      textView.setTextColor(AppHelpers.resolveThemeColor(context,
        com.garrobex.tasksnotes.ui.R.attr.colorCommonBranding));
    }
    else {
      textView.setTextColor((ColorStateList) convertView.getTag());
    }

    return convertView;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      // Inflate the spinner layout.
      convertView = inflater.inflate(
        com.garrobex.tasksnotes.ui.R.layout.tasksnotesui_title_spinner, parent, false);
    }

    // Display the title header text.
    TextView tvTitle = (TextView)convertView.findViewById(android.R.id.text1);
    // The header is kept to one line and cut with an ellipsis at the end, whatever its length.
    tvTitle.setMaxLines(1);
    tvTitle.setEllipsize(TextUtils.TruncateAt.END);
    tvTitle.setText(headerText);

    // Display the item at this position.
    TextView tvSubtitle = (TextView)convertView.findViewById(android.R.id.text2);
    // The closed spinner shows the header above the notebook at the selected position.
    tvSubtitle.setText(notebooks.get(position).toString());

    return convertView;
  }
}
