/*
 * Shows one diagnostics collector: its name and description, plus the text produced by running
 * that collector through DiagsApi. The fragment is retained across configuration changes, so
 * reportParams and selectedPosition outlive its views. The three TextViews are bound in
 * onCreateView and cleared in onDestroyView. onStart takes the collector from the arguments bundle
 * and hands it to showCollector, which needs those views to exist.
 */
package app.diagnostics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.gcs2.ServiceLocator;

import com.solmetro.diagnostics.DiagsApi;
import com.solmetro.utils.R;

import java.util.Map;

public class CollectorDetailFragment extends Fragment {

    /**
     * Holds ListView.INVALID_POSITION until a position is restored from saved state, and onStart
     * compares against that value.
     */
    public int selectedPosition = ListView.INVALID_POSITION;
    public final DiagsApi diagsApi = ServiceLocator.get(DiagsApi.class);

    public TextView nameView;
    public TextView descriptionView;
    public TextView sectionsView;
    /**
     * Extra arguments passed to the collector run in showCollector. Nothing in this class assigns
     * it, so it stays null unless it is set from outside.
     */
    public Map<String, Object> reportParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null)
            selectedPosition = savedInstanceState.getInt("selected_position");
        View v = inflater.inflate(R.layout.diagnostics_collector_detail, container, false);
        nameView = v.findViewById(R.id.tv_collector_name);
        descriptionView = v.findViewById(R.id.tv_collector_description);
        sectionsView = v.findViewById(R.id.tv_sections);
        return v;
    }

    @Override
    public void onSaveInstanceState(@androidx.annotation.NonNull Bundle outState) {
        outState.putInt("selected_position", selectedPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = this.getArguments();
        DiagsApi.CollectorInfo args = null;
        if (bundle != null) {
            // Bundle.getParcelable returns null when the key is absent, and showCollector needs a
            // non-null collector.
            args = bundle.getParcelable("selected_collector_key");
            showCollector(args);
        } else if (selectedPosition != ListView.INVALID_POSITION)
            showCollector(args);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After these are cleared, showCollector must not run until onCreateView inflates the views again.
        nameView = null;
        descriptionView = null;
        sectionsView = null;
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The cast requires the host to be an AppCompatActivity, and any other activity fails here
        // with a ClassCastException.
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Requires a non-null collector and the views from onCreateView. reportParams is passed on exactly as it
     * is held.
     */
    public final void showCollector(@androidx.annotation.Nullable DiagsApi.CollectorInfo collector) {
        // category and order are resource ids, the same values the list adapter resolves with
        // getString, so setText(int) loads the strings.
        nameView.setText(collector.category);
        descriptionView.setText(collector.order);
        Context context = getActivity();
        String description = diagsApi.getDescription(context);
        String str = diagsApi.runCollectorWithArgs(description, reportParams, collector.tags);
        // Each carriage return becomes a newline, so a CR LF pair shows as two line breaks in the
        // TextView.
        str = str.replace('\r', '\n');
        sectionsView.setText(str);
    }
}
