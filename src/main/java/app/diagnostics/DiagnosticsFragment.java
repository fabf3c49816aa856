/*
 * Runs the diagnostics suite and shows its progress: the collector list with statuses, a running
 * count, and passed and failed totals. The fragment is retained, so the task, counts, result text
 * and list state survive configuration changes. onActivityCreated uses that retained state to
 * start a new run, show the completed screen, or resume the running display. Once the run
 * completes, the share button writes resultText to a cached file and emails it through a suite
 * app. Clicking a completed collector forwards its info and the task's results to the host
 * activity.
 */
package app.diagnostics;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.analytics.AppUtils;
import app.gcs2.AppConstants;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import email.attachment.AttachmentCache;
import app.gcs.transfer.EmailSender;
import app.notes.list.AppHelpers;

import com.solmetro.diagnostics.DiagsApi;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.utils.R;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DiagnosticsFragment extends ListFragment implements View.OnClickListener {

    public static final String TAG = DiagnosticsFragment.class.getSimpleName();

    public DiagsApi diagsApi;
    /**
     * Taken from DiagsApi once at construction and shared with the adapter and the click handler,
     * so list positions index this same list.
     */
    public final List<DiagsApi.Collector> collectors;

    /**
     * Dismissed in onPause when it is showing. Nothing in this class assigns it.
     */
    public DialogFragment dialogFragment;
    /**
     * Kept in a field rather than in the Bundle, which works because the instance is retained.
     */
    public Parcelable listState;
    public OnCollectorSelectedListener listener;
    public ListView listView;
    public CollectorListAdapter adapter;
    public TextView statusView;
    public TextView statusCountView;
    public TextView passedLabel;
    public TextView passedCountView;
    public TextView failedLabel;
    public TextView failedCountView;
    public LinearLayout detailContainer;
    public FrameLayout buttonContainer;
    public Button shareButton;
    /**
     * completedCount is the numerator in updateCount and is saved under steps_completed.
     * passedCount and failedCount feed updateCounts.
     */
    public int completedCount;
    public int passedCount;
    public int failedCount;
    /**
     * Checked in onActivityCreated to choose the completed screen over a new run.
     */
    public boolean completed;
    public CollectorViewHolder viewHolder;
    /**
     * Created in onActivityCreated. The list click handler in onResume casts it to
     * DiagsManager.DiagnosticTask to read its results.
     */
    public DiagsApi.CollectorTask diagsTask;
    /**
     * Full report text. The share button sends nothing while it is null.
     */
    public String resultText;

    public interface OnCollectorSelectedListener {
        /**
         * params carries the task's results map, as read in the list click handler.
         */
        public void onCollectorSelected(DiagsApi.CollectorInfo collector, Map<String, Object> params);
    }

    {
        // initializer
        final DiagsApi api = ServiceLocator.get(DiagsApi.class);
        // Runs while the instance is constructed, before onCreate, so collectors is ready when
        // onCreateView builds the adapter.
        this.diagsApi = api;
        this.collectors = api.getCollectors();
    }

    public void showCancelDialog() {
        final String canTitle = getString(R.string.diagnostics_cancel_dialog_title);
        final String canMessage = getString(R.string.diagnostics_cancel_dialog_message);

        DiagsDialogFragment cancelDialogFragment = DiagsDialogFragment.newInstance(canTitle, canMessage, 0);
        FragmentManager fm = this.getParentFragmentManager();

        FragmentActivity activity = this.getActivity();
        // The listener is set only when the host implements DialogListener. Otherwise it is left
        // unset here.
        if(activity instanceof DiagsDialogFragment.DialogListener) {
            cancelDialogFragment.listener = (DiagsDialogFragment.DialogListener) activity;
        }
        cancelDialogFragment.setCancelable(false);
        // setCancelable(false) keeps back presses and outside taps from closing the dialog.
        cancelDialogFragment.show(fm, "back_pressed");
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both casts require an AppCompatActivity host.
        ActionBar ab = ((AppCompatActivity)this.getActivity()).getSupportActionBar();
        AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        try {
            // The host must implement OnCollectorSelectedListener, and the rethrown exception's
            // message names the activity.
            listener = (OnCollectorSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCollectorSelectedListener");
        }

        // A fresh start creates and runs a collector task. A restore starts one only when no task
        // was retained and the run had not completed.
        if(savedInstanceState == null || (this.diagsTask == null && !this.completed)) {
            this.diagsApi.setCollectors(this.collectors);
            statusView.setText(R.string.diagnostics_running);
            // 4 is View.INVISIBLE and 0 is View.VISIBLE, so the count text stays hidden while a
            // new run starts and the detail container is shown.
            statusCountView.setVisibility(4);
            detailContainer.setVisibility(0);
            // Shows totals of 0 and 0. Because updateCounts only colors counts above 0, both
            // labels keep their current color.
            this.updateCounts(0,0);
            AppLog.logInfoMessage(this, "useract", "Commence diagnostics");
            final FragmentActivity context = getActivity();
            final DiagsApi api = ServiceLocator.get(DiagsApi.class);

            DiagnosticsTaskCallback callback = new DiagnosticsTaskCallback(this, context, api);
            // The callback hands this fragment, the activity and the API to whatever task
            // createTask builds.
            this.diagsTask = api.createTask(callback);
            // Runs only on the new-run path. A restore with a retained task skips this block, so
            // the task is not started twice.
            this.diagsTask.execute(new Void[0]);
        } else if(this.completed) {
            this.showCompleted();
        } else {
            statusView.setText(R.string.diagnostics_running);
            statusCountView.setVisibility(0);
            // A restore in the middle of a run shows the count again from the retained fields.
            this.updateCount();
        }
    }

    public final void showCompleted() {
        statusView.setText(R.string.diagnostics_completed_label);
        // The share button gets its listener and becomes visible only here, so sharing is offered
        // once the run has completed.
        shareButton.setText(R.string.diagnostics_share_results);
        buttonContainer.setVisibility(0);
        shareButton.setOnClickListener(this);
        this.updateCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

    }

    public final void updateCount() {
        // updateCounts calls requireActivity, which throws when the fragment is not attached, so
        // the whole update is skipped in that case.
        if(isAdded()) {
            final int count = diagsApi.getCollectorCount();
            // Example: 3 collectors done out of 10 reads "3 / 10".
            final String arg = String.format("%d / %d", Integer.valueOf(completedCount), Integer.valueOf(count));
            statusCountView.setText(arg);
            updateCounts(passedCount, failedCount);
        }
    }

    public final void updateCounts(final int passed, final int failed) {
        // Green and red apply only to counts of 1 or more, so 0 keeps the default color. Once
        // a color is set, nothing here reverts it.
        if(passed > 0) {
            passedLabel.setTextColor(AppHelpers.resolveThemeColor(this.requireActivity(), R.attr.colorCommonTextGreen));
            passedCountView.setTextColor(AppHelpers.resolveThemeColor(this.requireActivity(), R.attr.colorCommonTextGreen));
        }

        if(failed > 0) {
            failedLabel.setTextColor(AppHelpers.resolveThemeColor(this.requireActivity(), R.attr.colorCommonTextRed));
            failedCountView.setTextColor(AppHelpers.resolveThemeColor(this.requireActivity(), R.attr.colorCommonTextRed));
        }

        passedCountView.setText(String.valueOf(passed));
        failedCountView.setText(String.valueOf(failed));
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.diagnostics_detail_layout, container, false);
        this.listView = (ListView) view.findViewById(android.R.id.list);
        this.shareButton = (Button) view.findViewById(R.id.btn_diagnostics);
        this.statusView = (TextView) view.findViewById(R.id.tv_diags_status);
        this.statusCountView = (TextView) view.findViewById(R.id.tv_diags_status_count);
        this.detailContainer = (LinearLayout) view.findViewById(R.id.diags_detail_container);
        this.buttonContainer = (FrameLayout)view.findViewById(R.id.diags_detail_btn_container);
        this.passedLabel = (TextView) view.findViewById(R.id.tv_passed);
        this.passedCountView = (TextView) view.findViewById(R.id.tv_passed_count);
        this.failedLabel = (TextView) view.findViewById(R.id.tv_failed);
        this.failedCountView = (TextView) view.findViewById(R.id.tv_failed_count);


        // A separate holder bound to a row that is inflated here but never added to the list. It
        // is independent of the adapter's holders.
        this.viewHolder = new CollectorViewHolder();
        final View row = inflater.inflate(R.layout.diagnostics_collector_list_item, container, false);
        this.viewHolder.bind(row);
        CollectorListAdapter tmpAdapter;
        // listState is set only by onSaveInstanceState, after an earlier onCreateView created the adapter. On that path the
        // existing adapter is reused and only the list state is restored.
        if(this.listState != null) {
            this.listView.onRestoreInstanceState(this.listState);
        } else {
            tmpAdapter = new CollectorListAdapter(this.getActivity(), R.layout.diagnostics_collector_list_item, this.collectors);
            this.adapter = tmpAdapter;
        }

        // Runs after the branch on both paths, so the newly inflated ListView gets the adapter.
        // notifyDataSetChanged redraws the rows from the current collector states.
        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a dialog in the resumed state is dismissed. One that is not yet shown or already
        // stopped is left alone.
        if(this.dialogFragment != null && this.dialogFragment.isResumed()) {
            this.dialogFragment.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the share button is handled, and other views routed here do nothing.
        if(view.getId() == this.shareButton.getId()) {
            // Stays false on every path that fails to hand off the email: a null resultText, no
            // suite provider, no attachment file, an IOException, or sendEmail returning false.
            // Each of these ends in the toast below.
            boolean started = false;

            try {
                if(this.resultText != null) {

                    // results are only shared when a suite app can send the email
                    boolean providerFound = false;

                    // A provider qualifies when its identifier starts with "com.solmetro.gcs". Empty
                    // identifiers are skipped.
                    for (GDServiceProvider provider: GDAndroid.getInstance().getServiceProviders()) {
                        String identifier = provider.getIdentifier();
                        if (!TextUtils.isEmpty(identifier)) {
                            if (identifier.startsWith("com.solmetro.gcs")) {
                                providerFound = true;
                                break;
                            }
                        }
                    }

                    if (providerFound) {
                        EmailSender emailSender = new EmailSender();

                        Map<String, Object> applicationConfig = GDAndroid.getInstance().getApplicationConfig();
                        Map<String, Object> data = new HashMap<>();

                        // String.valueOf turns a missing userId into the text "null", which then
                        // appears in the file name and the subject.
                        final String userId = String.valueOf(applicationConfig.get("userId"));

                        // Locale.ENGLISH keeps the timestamp digits ASCII whatever the device
                        // locale is.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.ENGLISH);
                        final String timestamp = sdf.format(new Date(System.currentTimeMillis()));

                        String fileNamePrefix;

                        // Example: for NOTES the attachment is named
                        // NotesDiags-<userId>-<timestamp>.txt. App types other than NOTES and
                        // TASKS use the plain Diags prefix.
                        switch (AppConstants.appType) {

                            case NOTES:
                                fileNamePrefix = "NotesDiags";
                                break;
                            case TASKS:
                                fileNamePrefix = "TasksDiags";
                                break;
                            default:
                                fileNamePrefix = "Diags";
                                break;
                        }

                        final File diagFile;
                        // The report is encoded as UTF-8 and streamed into the attachment cache.
                        // try-with-resources closes the stream even if caching throws.
                        try (InputStream inputStream = new ByteArrayInputStream(this.resultText.getBytes(Charset.forName("UTF-8")))) {
                            diagFile = AttachmentCache.cacheAttachment(String.format(fileNamePrefix + "-%s-%s.txt", userId,
                                    timestamp), inputStream);
                        }


                        data.put("body", getString(R.string.diags_email_body_note));
                        data.put("subject", getResources().getString(R.string.diags_email_subject, userId, timestamp));

                        if (diagFile != null) {
                            // The returned flag records whether the email was handed off, and
                            // PreferPeerInForeground is passed as the foreground option.
                            started = emailSender.sendEmail(data, new String[]{diagFile.getAbsolutePath()}, GDICCForegroundOptions.PreferPeerInForeground);
                        } else {
                            AppLog.logError(this, "Attachment file couldn't be created.");
                        }
                    }
                }
            } catch (IOException e) {
                AppLog.logInfoWithThrowable(this, TAG, "Can't open stream for diagnostics result", e);
            }

            if(!started) {
                // The same message resource is shown for every failure above, not only for a
                // missing provider.
                AppUtils.showToast(this.getActivity(), R.string.tasksnotesui_feedback_gw_not_installed, 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each onResume call attaches a new listener, replacing the previous one.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DiagsApi.Collector clicked = DiagnosticsFragment.this.collectors.get(position);
                // Clicks on collectors that have not completed are ignored, and such rows are not
                // checked.
                if(clicked.status == DiagsApi.Collector.State.COMPLETED) {
                    AppLog.logWarningFormat(DiagnosticsFragment.class, "diags", "Collector clicked:%s", new Object[]{clicked.getInfo().category});
                    if (DiagnosticsFragment.this.diagsTask != null) {
                        DiagsManager.DiagnosticTask diagnosticTask = (DiagsManager.DiagnosticTask)DiagnosticsFragment.this.diagsTask;

                        Map<String, Object> taskResults;
                        // The lock is taken on the results map itself and only the reference is
                        // read, so the listener gets the same map object the task holds.
                        synchronized(diagnosticTask.results) {
                            taskResults = diagnosticTask.results;
                        }

                        if(taskResults != null) {
                            DiagnosticsFragment.this.listener.onCollectorSelected(clicked.getInfo(), taskResults);
                        }
                    }

                    // The row is marked checked even when there is no task or no results.
                    DiagnosticsFragment.this.listView.setItemChecked(position, true);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.logInfoMessage(this, "diags", "onSaveInstanceState");
        outState.putInt("steps_completed", this.completedCount);
        // Captures the list's scroll and check state into the field that onCreateView restores
        // from.
        this.listState = this.listView.onSaveInstanceState();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
