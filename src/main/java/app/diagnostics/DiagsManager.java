/*
 * Runs a list of diagnostic collectors step by step on a background task and renders the data they
 * gather into a text report. DiagnosticTask takes its collector list when it is built and steps
 * each collector through its step count under a per-collector deadline. It records pass and fail
 * counts per collector in the manager's results map, sends progress to a DiagnosticsFragment
 * through its callback, and passes the finished data on in onPostExecute. runCollectorWithArgs
 * turns a template of sections and $key%TYPE.FLAG tokens into text, formatting each value through
 * ValueType.format. When no list has been set, getCollectors builds one on first need and stores
 * it in the static sharedCollectors, so every manager without its own list uses the same collector
 * objects.
 */
package app.diagnostics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.gcs2.AppLog;
import app.servers.discovery.GemsService;
import app.servers.discovery.GemsServer;
import app.servers.discovery.ServerDiscovery;

import com.solmetro.diagnostics.DiagsApi;
import com.solmetro.gd.GDAppServer;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.log.GDLogManager;
import com.solmetro.gd.pki.Certificate;
import com.solmetro.utils.Application;
import com.solmetro.utils.R;
import com.solmetro.utils.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DiagsManager implements DiagsApi {

    /**
     * The constructor reads Application.instance, so it must be set before this class is first
     * used.
     */
    public static DiagsApi instance = new DiagsManager(null);
    /**
     * Derived once from the application's FLAG_DEBUGGABLE bit; runCollectorWithArgs uses it to
     * decide whether an absent key prints the key name or just <null>.
     */
    public final boolean debuggable;

    /**
     * Pass and fail step counts per collector, keyed by the collector's info name; cleared at the
     * start of every DiagnosticTask run and filled as each collector finishes, so
     * getCollectorRange returns null for collectors not yet reached or skipped by cancellation.
     */
    public final Map<String,DiagsApi.CollectorRange> results = new HashMap<>();
    /**
     * A null list makes getCollectors fall back to the static shared list.
     */
    public List<DiagsApi.Collector> collectors = null;
    /* Our singleton has one set of collectors */
    public static List<DiagsApi.Collector> sharedCollectors = null;
    /**
     * Set only from Application.instance; used for the debuggable flag and for reading the timeout
     * preference.
     */
    public final Context context;

    /**
     * Passing null defers to the shared collector list; a non-null list is used as given, without
     * the PENDING reset that setCollectors performs.
     */
    public DiagsManager(List<DiagsApi.Collector> collectors) {
        this.collectors = collectors;
        this.context = Application.instance;
        ApplicationInfo appInfo = this.context.getApplicationInfo();
        this.debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    // the task for running through the diagnostics, returning the collected data when done
    public class DiagnosticTask extends CollectorTask {

        /**
         * Captured from getCollectors when the task is constructed, so a later setCollectors call
         * does not change a task that already exists.
         */
        public List<Collector> collectors;
        public final CollectorCallback owner;
        public Map<String,Object> results;

        public DiagnosticTask(CollectorCallback callback) {
            this.owner = callback;
            this.results = new HashMap<>();     // will need to be written by onPostExecute and onProgressUpdate so need the locking
            this.collectors = getCollectors();
        }

        /**
         * Checked only between steps: a step already inside execute runs to its end, then the run
         * leaves every collector, the finally block still runs, and onPostExecute only logs the
         * abort.
         */
        public boolean cancelled = false;

        /**
         * Running totals for the whole run, with maxValue used as the passed count and minValue as
         * the failed count; onProgressUpdate copies passedCount and failedCount into it.
         */
        public CollectorRange totals = new CollectorRange();
        /**
         * Per-collector counters with the same field meaning; replaced at the start of each
         * collector and stored in the manager's results map once that collector finishes all its
         * steps.
         */
        public CollectorRange collectorTotals = null;
        /**
         * Counted across all collectors for the whole run and printed in Diagnostics/Result at the
         * end.
         */
        public int passedCount = 0;
        public int failedCount = 0;

        /** executes on the background thread. */
        @Override
        public Object doInBackground(Void... ignored) {

            // Clears the ranges of any previous run before stepping, so ranges from an earlier run
            // do not survive into this one.
            DiagsManager.this.results.clear();
            // One map shared by every collector: postResult, execute and prepare all receive it,
            // and the same object is returned as the task result.
            Map<String,Object> data = new HashMap<>();
            Looper looper = null;

            try {

                // Turns on detailed logging with a ten-minute ceiling; the finally block switches
                // it off with 0 as soon as the run ends.
                GDLogManager.getInstance().detailedLoggingFor(10 * 60 * 1000);

                // The prepare stage for concurrent collectors must complete on a message queue so create one for this
                HandlerThread thread = new HandlerThread("Diagnostic Handler");
                thread.start();
                // HandlerThread.getLooper blocks until the started thread has prepared its looper,
                // so the Handler below gets a usable looper.
                looper = thread.getLooper();
                // Every collector receives this same handler before any step runs; the looper is
                // quit in the finally block, after which its queue is no longer serviced.
                Handler handler = new Handler(looper);

                // Let the collectors which are going to post to the common data map queue a job to get that done
                for(Collector c : collectors)
                    c.postResult(data, handler);

                // Add global data to our map.
                long startTime = System.currentTimeMillis();
                // The start time goes into the data before the first step and is reused for
                // Diagnostics/Duration at the end.
                data.put("Device/Time", new Long(startTime));

                // The label lets the cancel check leave both the step loop and the collector loop
                // at once.
                collectorLoop:
                for (Collector c : collectors) {

                    // The deadline is fixed once per collector from the preference-backed timeout
                    // and is also passed to execute, so each step can bound its own waiting; with
                    // the two-minute default, a collector started at time T runs no step that
                    // begins after T + 120000 ms.
                    final long cTimeout = System.currentTimeMillis() + getCollectorTimeout();
                    // Fresh counters for each collector, so counts do not carry over from one
                    // collector to the next.
                    collectorTotals = new CollectorRange();

                    // Set to RUNNING here and to COMPLETED after the last step; onProgressUpdate
                    // redraws the list row only when it sees COMPLETED.
                    c.status = Collector.State.RUNNING;

                    int i = 0;
                    CollectorInfo info = c.getInfo();
                    // info.timeout is the collector's number of steps, not a time;
                    // getCollectorCount sums the same field.
                    while (i < info.timeout) {
                        if (cancelled) {
                            AppLog.logDebug(this, "diags", "Cancelled diagnostics per user request");
                            break collectorLoop;
                        }

                        Collector.Outcome outcome = Collector.Outcome.Passed;

                        // if collector has gone past timeout mark it so that it will be forcibly
                        // completed at the next step
                        boolean forceTermination = (System.currentTimeMillis() > cTimeout);
                        // Once past the deadline, every remaining step is skipped but still
                        // reported: outcome becomes combine(Passed, Impaired), execute is not
                        // called, and the step counts as failed. For example, a three-step
                        // collector that passes step 0 and then overruns ends with maxValue 1 and
                        // minValue 2.
                        if (forceTermination) {
                            AppLog.logVerboseFormat(this, "diags", "Collector terminated at step %d of %d (timed out) after %d ms", i,
                                    info.timeout, getCollectorTimeout());
                            outcome = c.combine(outcome ,Collector.Outcome.Impaired);
                        }

                        // The running outcome starts at Passed and is merged with the step's own
                        // outcome through the collector's combine rule.
                        if (! forceTermination) outcome = c.combine(outcome, c.execute(i, data, cTimeout));
                        // Only an exactly Passed outcome on a step that actually ran counts as a
                        // pass; any other outcome counts as failed.
                        boolean passed = !forceTermination && (outcome == Collector.Outcome.Passed);

                        if (passed) {
                            collectorTotals.maxValue++;
                            passedCount++;
                        } else {
                            collectorTotals.minValue++;
                            failedCount++;
                        }

                        // collect the results of each step under the StepResults key
                        String title = c.getTitle(i);
                        // Every step of every collector appends one entry to a single list under
                        // StepResults, created on first use, in the form "[Passed] title ".
                        List<String> stepResults = (List<String>) data.get("StepResults");
                        if (null == stepResults) {
                            stepResults = new ArrayList<>();
                            data.put("StepResults", stepResults);
                        }

                        stepResults.add(String.format("[%s] %s ", outcome.name(), title));

                        i++;
                        // Completion is marked on the last step, so the progress message for that
                        // step carries COMPLETED.
                        if (i == info.timeout) c.status = Collector.State.COMPLETED;

                        // publish progress to the UI thread to update the display
                        Collector[] progress = {c};
                        // Sent for each step unless the base task's mCancelled flag is set, which
                        // is separate from the cancelled field checked above.
                        if (!mCancelled.get()) {
                            AsyncTask.sHandler.obtainMessage(2, new AsyncTask.AsyncTaskResult(this, progress)).sendToTarget();
                        }

                    }
                    // insert the collector's range counts into the results
                    DiagsManager.this.results.put(info.name, collectorTotals);

                    // the results map has its own lock
                    synchronized (this.results) {
                        // Copies the whole shared data map, including earlier collectors' keys,
                        // into the task's results after each collector, so readers holding the
                        // lock see data from finished collectors while the run continues.
                        this.results.putAll(data);
                    }
                }

                long endTime = System.currentTimeMillis();

                // These three keys go only into the returned map, after the last putAll, so the
                // task's results map never holds them. With 7 passed and 2 failed steps the result
                // reads "7 Passed, 2 Failed".
                data.put("Diagnostics/Completed", new Long(endTime));
                data.put("Diagnostics/Duration", new Long(endTime - startTime));
                data.put("Diagnostics/Result", String.format("%d Passed, %d Failed", passedCount, failedCount));

            } finally {
                // clean up any thread
                if(null != looper) looper.quit();

                // let the collectors release any resources they have
                for(Collector c : collectors)
                    c.prepare(data);

                // Detailed logging is reset even when a collector throws; the exception then
                // propagates and no data is returned.
                GDLogManager.getInstance().detailedLoggingFor(0);
            }
            return data;
        }

        /**
         * Execute on UI thread.
         */
        @Override
        public void onPostExecute(Object result) {
            // owner must be a DiagnosticsTaskCallback. Any other CollectorCallback fails with
            // ClassCastException here and in onProgressUpdate.
            final List<Collector> collectors = this.collectors;
            // The map returned by doInBackground, the same object the collectors wrote into.
            Map<String,Object> data = (Map<String,Object>)result;
            // A cancelled run only logs: the fragment is not marked completed and no follow-up
            // task starts.
            if (this.cancelled) {
                DiagnosticsTaskCallback callback = (DiagnosticsTaskCallback) this.owner;
                AppLog.logDebug(callback, "diags", "Diagnostics Aborted");
            }
            else {
                DiagnosticsTaskCallback callback = (DiagnosticsTaskCallback) this.owner;
                AppLog.logDebugFormat(callback, "diags", "Diagnostics completed %d collectors contributed %d values", collectors.size(), data.size());
                DiagnosticsFragment fragment = callback.fragment;
                // Set before the lifecycle check, so the fragment records completion even when the
                // dialog cannot be shown.
                fragment.completed = true;
                Activity activity = (AppCompatActivity) fragment.getActivity();
                // UI work happens only while the activity is alive and the fragment is added;
                // otherwise only the follow-up task below runs.
                if (activity != null && !activity.isDestroyed() && callback.fragment.isAdded()) {
                    FragmentManager fragmentManager = callback.fragment.getParentFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    DiagnosticsFragment owningFragment = callback.fragment;
                    // The fragment's failedCount is the value onProgressUpdate last copied from
                    // the task's totals.
                    boolean anyTestsFailed = owningFragment.failedCount > 0;
                    DiagsCompletedDialog completed = new DiagsCompletedDialog();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("anyTestsFailed", anyTestsFailed);
                    completed.setArguments(bundle);
                    // Stored on the fragment before the transaction, which adds the dialog through
                    // that same field.
                    owningFragment.dialogFragment = completed;

                    // dismiss a pending back-pressed dialog before showing the completion screen
                    androidx.fragment.app.DialogFragment backPressedDialog = (androidx.fragment.app.DialogFragment) callback.fragment.getParentFragmentManager().findFragmentByTag("back_pressed");
                    if (backPressedDialog != null && backPressedDialog.getDialog().isShowing()) {
                        backPressedDialog.dismissAllowingStateLoss();
                    }
                    transaction.add(callback.fragment.dialogFragment, "diags completed");
                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state, where a plain commit would throw.
                    transaction.commitAllowingStateLoss();
                    callback.fragment.showCompleted();
                }
                // Runs for every uncancelled run whether or not the UI was updated, handing the
                // collected data and the callback's api to a DiagnosticsTask.
                new DiagnosticsTask(callback, data).execute(new DiagsApi[]{callback.api});
            }
        }

        @Override
        public void onProgressUpdate(Collector... progress) {
            // Each progress message carries exactly one collector, the one whose step just
            // finished.
            Collector collector = progress[0];
            // These counts are read from fields the background thread keeps incrementing, so they
            // may already include steps after the one being reported.
            this.totals.maxValue = this.passedCount;
            this.totals.minValue = this.failedCount;
            DiagnosticsTaskCallback callback = (DiagnosticsTaskCallback) this.owner;
            CollectorInfo info = collector.getInfo();
            AppLog.logDebugFormat(callback, "diags", "Steps completed:%s", info.name);
            DiagnosticsFragment fragment = callback.fragment;
            // completedCount advances by one per delivered step, so after a full run it equals
            // getCollectorCount for the same collector list.
            fragment.completedCount++;
            fragment.passedCount = totals.maxValue;
            fragment.failedCount = totals.minValue;
            fragment.statusView.setText(R.string.diagnostics_running);
            fragment.statusCountView.setVisibility(View.VISIBLE);
            fragment.updateCount();

            // Rows are redrawn only when a collector finishes its last step; intermediate steps
            // update just the counters and status text.
            if(collector.status == Collector.State.COMPLETED) {
                AppLog.logDebugFormat(callback, "diags", "Collector completed:%s", collector.getInfo().title);
                DiagnosticsFragment listFragment = callback.fragment;
                int count = listFragment.adapter.getCount();
                int position = 0;
                // If the collector is not in the adapter, position stays 0; with duplicates the
                // last match wins. getChildAt indexes only rows currently laid out.
                for (int i = 0; i < count; i++) {
                    if (listFragment.adapter.collectors.get(i).equals(collector)) position = i;
                }
                View childAt = listFragment.listView.getChildAt(position);
                // Before the list's first layout there is no row to update; the refresh below
                // draws it.
                if (childAt != null) {
                    listFragment.adapter.updateItemView(collector, childAt);
                }
                // Called even when no row view was found, so the adapter redraws from its data.
                listFragment.adapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Splits milliseconds into days, hours, minutes, seconds and hundredths, then prints only the
     * two largest units that apply, chosen by strict greater-than thresholds. For example, 90500
     * gives "1m 30s", 1500 gives "1.50s", and exactly 1000 falls through to the last branch as
     * "1000ms".
     */
    public static StringBuilder formatDuration(long elapsed) {
        StringBuilder text = new StringBuilder(40);

        long resultsTime = elapsed;

        long days = resultsTime / (1000 * 60 * 60 * 24);
        long hours = (resultsTime - (days * 1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (resultsTime - (days * 1000 * 60 * 60 * 24) - (hours * 1000 * 60 * 60)) / (1000 * 60);
        long seconds = (resultsTime - (days * 1000 * 60 * 60 * 24) - (hours * 1000 * 60 * 60) - (minutes * 1000 * 60)) / (1000);
        // The leftover milliseconds are divided by 10, so this is hundredths of a second, printed
        // with %02d: 1050 ms gives "1.05s".
        long millis = (resultsTime - (days * 1000 * 60 * 60 * 24) - (hours * 1000 * 60 * 60) - (minutes * 1000 * 60) - seconds * 1000) / 10;

        // Constants such as 1000 * 60 * 60 * 24 are int arithmetic; 86,400,000 fits in an int and
        // is widened to long when compared with or multiplied by the long counts.
        if (resultsTime > (1000 * 60 * 60 * 24))
            text.append(String.format("%dd %dh %dm", days, hours, minutes));
        else if (resultsTime > (1000 * 60 * 60))
            text.append(String.format("%dh %dm", hours, minutes));
        else if (resultsTime > (1000 * 60)) {
            text.append(String.format("%dm %ds", minutes, seconds));
        } else if (resultsTime > (1000)) {
            text.append(String.format("%d.%02ds", seconds, millis));
        } else {
            text.append(String.format("%dms", resultsTime));
        }

        return text;
    }





    /* Format is

        ; this is a comment (ignored)
        ; a line ending in "--" starts a section, its name is given in braces
        Device {DEVICE} --
        Number of calls to the server: $numberAuthCalls%NUMBER
        Certificate accepted: $certAccepted%BOOLEAN

        ; if the substitution is optional add a '$', the line is dropped when the value is absent
        $$registration%STRING

        ; format flags follow a '.', enumerated values are listed in brackets
        $certificateValidationStatus%NUMBER.ENUM(0=Permit,1=UnknownAuthority,2=PasswordRequired,3=GenericError)
    */
    @Override
    public String runCollectorWithArgs(String template, Map<String, Object> answers, String[] reportedSections){

        // A null map is "allowed" so don't crash in that case
        if (null == answers) answers = new HashMap<String, Object>(1);

        // record every key so that the ones never referenced can be emitted through the __UNREFERENCED entry
        Map<String,Object> map = answers;
        // Renders the template in two passes: the first keeps the non-comment lines of the
        // requested sections, the second replaces each $ token with its formatted value. The
        // answers map is changed in place: it gains an __UNREFERENCED entry holding this set,
        // which shrinks as keys are looked up.
        Set<String> unreferenced = new HashSet<>();

        // Filled before __UNREFERENCED is added, so that key is never in the set; the
        // __UNREFERENCED output therefore omits only keys read earlier in the template, plus any
        // key starting with "__".
        unreferenced.addAll(answers.keySet());
        map.put("__UNREFERENCED", unreferenced);

        // Starts as every requested section; each one is removed when a line of it is kept, and
        // any left over means the template lacks that section.
        Set<String> refKeys = new HashSet<>();
        if (reportedSections != null) for (String ref : reportedSections) refKeys.add(ref);

        List<String> acceptedLines = new ArrayList<>();

        // Lines are split on \n only; a \r left from CRLF text sits at the end of the line until
        // the trailing trim removes it, because it is below ' '.
        String[] lines = template.split("\n");

        // gather an array of lines to be output, ignoring the comment lines and treating empty
        // lines as blanks.
        String lastSectionRef = null;

        // If reportedSections is null then all sections are reported, this implies the caller is interested in all
        // information rather than particulars.
        for (String line : lines) {

            // start finds the first non-blank character only to detect comments; leading
            // whitespace stays in the kept line, while trailing characters at or below ' ' are
            // cut. A whitespace-only line is kept unchanged because end begins below start.
            int start = 0;
            int endbit = line.length() - 1;         // usable as an index
            while (start <= endbit && line.charAt(start) <= ' ') start++;
            if (start < line.length() && line.charAt(start) == ';')
                line = null;                                        // skipping comment lines
            else {                                                  // truncating whitespace off the end
                int end = endbit;           // usable as an index
                while (end >= start && line.charAt(end) <= ' ') end--;
                if (end != endbit)
                    line = line.substring(0, end + 1);
            }

            if (line != null) {

                // detect sections and bypass them if they are not reported
                if (line.endsWith("--")) {
                    // The section name is the text between the first '{' and the last '}', since
                    // .* is greedy.
                    Pattern p = Pattern.compile("\\{.*\\}");
                    Matcher m = p.matcher(line);
                    if (m.find()) {
                        int start1 = m.start();
                        int end1 = m.end();
                        lastSectionRef = line.substring(start1+1, end1-1);

                        // we will replace the line, ensure we highlight modification by making it a string of - of the same length
                        StringBuilder buffer = new StringBuilder();
                        // The braces and name become dashes of the same width: "Device {DEVICE}
                        // --" has an 8-character {DEVICE}, so it prints as "Device -------- --".
                        for (int i = 0; i < (lastSectionRef.length() + 2); i++) buffer.append('-');
                        line = line.substring(0, start1) + buffer + line.substring(end1, line.length());
                    } else {
                        // A "--" line without braces ends the current section, and the lines after
                        // it have no section name.
                        lastSectionRef = null;
                    }
                }

                boolean process = true;
                // With a section filter, a line is kept only when its current section name is one
                // of the requested ones, so lines before the first named section and lines in
                // unnamed sections are dropped; with no filter every non-comment line is kept.
                if (null != reportedSections) {
                    process = false;
                    for (String test : reportedSections) {
                        if (test.equals(lastSectionRef)) {
                            process = true;
                            break;
                        }
                    }
                }

                if (process) {
                    if (null != lastSectionRef) {
                        refKeys.remove(lastSectionRef);
                    }
                    acceptedLines.add(line);
                }
            }
        }

        // Thrown with the name of one requested section that no kept line belonged to, for example
        // a request for EXCHANGE when the template has no {EXCHANGE} header.
        if(! refKeys.isEmpty())
            throw new IllegalArgumentException(refKeys.iterator().next());

        String[] strings = acceptedLines.toArray(new String[acceptedLines.size()]);

        StringBuilder buffer = new StringBuilder();
        for (String line: strings) {
            // split the line into its constituent parts until there is no more information which needs
            // filling out (or the line is dropped)
            while(line != null && line.indexOf('$') != -1) {

                // Each pass handles the first '$' in the line. Because the loop rescans the
                // rebuilt line, any '$' left in the suffix or brought in by the substituted value
                // is parsed as the next token.
                int start = line.indexOf('$');
                int split = -1;
                int end = -1;
                int percent = -1;

                // parse the line for $'s
                boolean offsetThru = false;
                boolean inBrackets = false;
                int limit = line.length();
                // Scans forward to find where the token ends: letters, digits, '/' and '_'
                // continue it; a '$' right after the opening one marks it optional; the first '.'
                // and the first '%' are recorded; a '(' after the '.' opens a list in which any
                // character is allowed until ')'. A second '.', a second '%', a '(' before any
                // '.', or any other character ends the token.
                for (int pos = start + 1; ! offsetThru && pos < limit; pos++) {
                    char ch = line.charAt(pos);
                    switch(ch) {
                        case '$':
                            if(pos != (start + 1))
                                offsetThru = true;
                            break;
                        case ')':
                            inBrackets = false;
                            break;
                        case '(':
                            if(split == -1)
                                offsetThru = true;
                            else
                                inBrackets = true;
                            break;
                        case '.':
                            if(split > -1) offsetThru = true;
                            else split = pos;
                            break;
                        case '%':
                            if(percent > -1) offsetThru = true;
                            else percent = pos;
                            break;
                        default:
                            boolean allowable =  Character.isLetter(ch) ||
                                    Character.isDigit(ch) ||
                                    (ch == '/') ||
                                    (ch == '_');
                            if(! allowable && ! inBrackets) offsetThru = true;
                            break;
                    }

                    // end points at the token's last character; if the scan reaches the end of the
                    // line with no stop, end stays -1 and is set to the last index below.
                    if(offsetThru) end = pos - 1;
                }

                // Every '$' must be followed by %TYPE before the token ends, so a literal such as
                // "$5" in a template line throws here.
                if(percent == -1)
                    throw new IllegalArgumentException(("Type is not specified:" + line));

                if(end == -1) end = line.length() - 1;

                // For "Certificate accepted: $certAccepted%BOOLEAN" the prefix is "Certificate
                // accepted: ", the token runs to the end of the line, and the suffix is empty.
                String prefix = line.substring(0,start);
                String formatted = line.substring(start, end + 1);
                String suffix = line.substring(end + 1, line.length());

                // keyName is the text between '$' and '%', still carrying the second '$' when the
                // token is optional.
                String keyName = formatted.substring(1, formatted.indexOf('%'));

                // if output is suppressed if not present then don't process the line
                boolean outputOptional = false;
                if (keyName.charAt(0) == '$') {
                    keyName = keyName.substring(1);
                    outputOptional = true;
                }


                // If the substitution is optional (declared using $$) and the value is absent then suppress the output
                // If the data is not present (fault in reporting) then indicate this but don't fail the transfer
                // If the data is present, process it.
                // the unreferenced key/values in the source map will be emitted for the __UNREFERENCED key

                // Now work out the format extension
                int formatOffset = formatted.indexOf(' ');
                // A space can appear in the token only inside a bracket list, so with these
                // MAX_VALUE defaults the type name ends at the first '.', the first space, or the
                // end of the token.
                if(formatOffset == -1) formatOffset = Integer.MAX_VALUE;

                int subIndex = formatted.indexOf('.');
                if(subIndex == -1) subIndex = Integer.MAX_VALUE;

                int last = formatted.indexOf('%');
                int e = Math.min(subIndex, Math.min(formatOffset, formatted.length()));
                // valueOf throws IllegalArgumentException for a type name that is not an exact
                // constant name.
                ValueType valueType = ValueType.valueOf(formatted.substring(last + 1,e));

                FormatFlag formatFlag = FormatFlag.NONE;
                String legalValues = null;

                // subIndex is at least 1 when found, because the token starts with '$', so this
                // branch runs exactly when a format flag is present.
                if((subIndex > 0) && (subIndex != Integer.MAX_VALUE)) {
                    String formatString = formatted.substring(subIndex + 1);
                    int start_extension = formatString.indexOf(' ');
                    int close_extension = formatString.indexOf(')');
                    int max = Math.max(start_extension, close_extension);
                    // The extension is cut just after its ')' when the close bracket is the later
                    // of the two marks, or at the space otherwise; with neither, the whole
                    // remainder is kept. For "ENUM(0=Permit,1=UnknownAuthority)" the cut falls
                    // after ')', keeping all of it.
                    max = (max == -1) ? Integer.MAX_VALUE : formatString.charAt(max) == ')' ? max + 1 : max;
                    start_extension = max;
                    int end_extension = formatString.length();

                    int dot_extension  = formatString.indexOf('.');
                    dot_extension = (dot_extension == -1) ? Integer.MAX_VALUE : dot_extension;

                    end_extension = Math.min(dot_extension, Math.min(start_extension, end_extension));

                    formatString = formatString.substring(0,end_extension);
                    int subFormatOffset = formatString.indexOf('(');

                    // A bracket list is split off the flag name:
                    // "ENUM(0=Permit,1=UnknownAuthority)" gives legalValues
                    // "0=Permit,1=UnknownAuthority" and flag name "ENUM". An opening '(' whose
                    // extension does not end in ')' throws.
                    if(subFormatOffset != -1) {
                        if(formatString.charAt(formatString.length() - 1) != ')')
                            throw new IllegalStateException("Formatting extension is invalid format:"+ formatString);

                        // If this extension has a substitution list then spawn it off from the formatter
                        legalValues = formatString.substring(subFormatOffset+1,formatString.length() - 1);
                        formatString = formatString.substring(0,subFormatOffset);
                    }

                    // Like the type, the flag name must match a constant exactly, so "hex" throws
                    // IllegalArgumentException.
                    formatFlag = FormatFlag.valueOf(formatString);
                }

                // format the matched field and emit it
                Object rawValue = map.get(keyName);
                // Removing the key here, in template order, is what keeps it out of a later
                // __UNREFERENCED listing.
                unreferenced.remove(keyName);

                String substitute = null;
                // A null value resolves in three ways: an optional $$ token drops the whole line;
                // a key present with a null value prints <null>; an absent key prints <null> for
                // Policy/ keys or in non-debuggable builds, and otherwise names the missing key.
                if(rawValue == null) {
                    if(outputOptional) {
                        substitute = null;
                    } else {
                        if(map.containsKey(keyName)) {
                            // null value forced, should not get null but this is preferable to having errors.
                            substitute = "<null>";
                        } else {
                            // diagnostics are only for debugging, and can have missing values, especially policy information.
                            // Missing keys are reported as missing in debuggable builds, except for policy keys.
                            if(keyName.startsWith("Policy/") || (! debuggable)) {
                                substitute = "<null>";
                            } else {
                                substitute = String.format("<missing data for key '%s'>", keyName);
                            }
                        }
                    }
                } else {
                    // __UNREFERENCED is replaced by a new map of the keys still unread at this
                    // point, minus those starting with "__", and the token's type receives that
                    // map.
                    if (keyName.equals("__UNREFERENCED")) {
                        rawValue = new HashMap<String,Object>();
                        for(String k : unreferenced) if(! k.startsWith("__")) ((Map)rawValue).put(k,map.get(k));
                    }

                    try {
                        substitute = valueType.format(rawValue, formatFlag, legalValues, prefix);
                    } catch(ClassCastException e1) {
                        // just to facilitate debugging
                        AppLog.logInfoFormat(this, "diags", "Error formatting key '%s' as '%s', actual value is:%s", keyName, formatFlag.name(), rawValue);
                        // The formatting error is logged with the key and value, then rethrown, so
                        // a type mismatch aborts the whole report.
                        throw e1;
                    }
                }

                // outputting
                line = (substitute == null) ? null : prefix + substitute + suffix;
            }

            // A formatter that returns null, such as DATE for a value that is neither a Date nor a
            // Long, drops the line just like an absent optional key.
            if(null != line) {
                buffer.append(line);
                buffer.append('\n');
            }
        }

        // Every kept line got a trailing newline; only the last one is removed, so an empty result
        // stays an empty string.
        if ((buffer.length() > 0) && (buffer.charAt(buffer.length() - 1) == '\n'))
            buffer.deleteCharAt(buffer.length() - 1);

        return buffer.toString();
    }

    @Override
    public String runCollector(String template, Map<String, Object> answers) {
		// A null filter keeps every non-comment line and never throws for missing sections.
		return runCollectorWithArgs(template, answers, null);
	}

    @Override
    public CollectorTask createTask(CollectorCallback callback) {
        // Each call returns a new task bound to this manager, so tasks share this manager's
        // results map.
        return new DiagnosticTask(callback);
    }

	@Override
    public List<Collector> getCollectors() {
        List<Collector> current = this.collectors;
        if(null == current) {

            // If we haven't assigned collectors from the outside, use the shared list as the
            // list we're interested in as it has all the common static state.
            if(null == sharedCollectors) {
                // Built on first need while the static list is null; the five collectors run in
                // this order, and every manager without its own list reuses these same objects and
                // their state.
                sharedCollectors = new ArrayList<>();
                sharedCollectors.add(new DeviceInfoCollector(this.context));
                sharedCollectors.add(new ExchangeDiagnosticsCollector(this.context));
                sharedCollectors.add(new PolicyDiagsCollector(this.context));
                sharedCollectors.add(new GemsDiagsCollector(this.context));
                sharedCollectors.add(new NetworkDiagsCollector(this.context));
            }

            current = sharedCollectors;
        }

        return current;
    }

	@Override
    public void setCollectors(List<Collector> collectors) {
        // Each collector is reset to PENDING before the list is adopted, so statuses left from an
        // earlier run do not carry into a new task.
        for(int i = 0; i < collectors.size(); ++i)
            collectors.get(i).status = Collector.State.PENDING;
        this.collectors = collectors;
    }

	@Override
    public int getCollectorCount() {
        // Total across all collectors
        int total = 0;
        // Sums each collector's step count, which matches the number of per-step progress updates
        // a full run sends; with step counts of 3, 4 and 5 it returns 12.
        for(Collector c : getCollectors())
            total += c.getInfo().timeout;
        return total;
    }

    // this can return null but should not do so for legit collector names
    @Override
    public CollectorRange getCollectorRange(String name) {
        // Returns null until the named collector has finished all its steps in the current run.
        return results.get(name);
    }

    @Override
    public String getDescription(final Context ctx) {
        final String TEMPLATE_FILE = "template.txt";
        StringBuilder template = new StringBuilder();
        // Reads the template from the app's assets and restores a newline after each line, so the
        // text ends with a newline when the file is not empty.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getResources().getAssets().open(TEMPLATE_FILE)))) {
            String line;
            while((line = in.readLine()) != null)
                template.append(line).append('\n');
        } catch (IOException e) {
            // On a read error the exception is logged and the text read so far, possibly empty, is
            // returned.
            AppLog.logInfoFormatWithThrowable(this, "diags", e, "Error reading template");
        }
        return template.toString();
    }


    public long getCollectorTimeout() {

        // The default deadline per collector is two minutes, 120000 ms.
        if(null == context) return 2 * 60 * 1000;
        else {
            SharedPreferences prefs = context.getSharedPreferences("Diags", Context.MODE_PRIVATE);
            // An override is read, in milliseconds, from the private Diags preferences under the
            // key spelled collectorTImeout.
            return prefs.getLong("collectorTImeout", 2 * 60 * 1000);
        }
    }


    /**
     * Template flags are matched by valueOf, which uses the constant name, not mId.
     */
    public enum FormatFlag {
        NONE("NONE"),
        BYTES("BYTES"),
        ENUM("ENUM"),
        QUIET("QUIET"),
        HEX("HEX"),
        SANITIZE("SANITIZE"),
        SORTED("SORTED"),
        LOWERCASE("LOWERCASE")
        ;

        private final String mId;
        private FormatFlag(String id) {
            this.mId = id;
        }
    }

    public enum Section {
        HEADER,
        DEVICE,
        ACCOUNT,
        GD_SETTINGS,
        APPSTATS,
        APPPOLICY,
        APPCONFIG,
        CONNECTIONS,
        GEMS,
        AUTODISCOVER,
        EXCHANGE,
        DOCS,
        MANAGEMENT,
        NETWORK,
        OTHER;
    }

    /**
     * Constant names are the type names written after '%' in a template; format dispatches on the
     * constant, and UNKNOWN has no case, so it throws.
     */
    public enum ValueType {
        UNKNOWN ("UNKNOWN"),
        STRING  ("STRING"),
        BOOLEAN ("BOOLEAN"),
        CONNECTIVITYLIST ("CONNECTIVITYLIST"),
        DATE ("DATE"),
        DURATION ("DURATION"),
        JSON ("JSON"),
        GEMSLIST ("GEMSLIST"),
        NUMBER ("NUMBER"),
        SERVICE ("SERVICE"),
        SERVICESLIST ("SERVICESLIST"),
        SERVERLIST("SERVERLIST"),
        LIST ("LIST"),
        CERTIFICATELIST ("CERTIFICATELIST"),
        MAP ("MAP")
        ;

        private final String mId;
        private ValueType(String id) {
            this.mId = id;
        }


        // not thread safe and nothing about timezone, use with synchronization
        private static SimpleDateFormat sFormatter;

        // note: "prefix" is so that embedded output can be positioned properly, note that it is
        // a "new line in a cell" sort of thing around the output
        public String format(
                Object in,                  // the data which needs to be rendered
                FormatFlag flag,            // any flags which may impact the formatting
                String legalValues,         // if the format is an ENUM, this is the set of values which are acceptable
                String prefix) {            // the prefix for any data which is to appear after a newline in the object that has been formatted

            // Cases that cast in without an instanceof check throw ClassCastException for other
            // types, which runCollectorWithArgs logs and rethrows; the guarded cases fall back to
            // a default instead.
            switch(this) {
                case SERVERLIST:
                    // if we are passed the discovery object just coerce it to a list of its master servers
                    if(in instanceof ServerDiscovery) {
                        ServerDiscovery d = (ServerDiscovery)in;
                        // A ServerDiscovery is reduced to a new list built from its master list
                        // snapshot, so formatServers gets a plain list.
                        Collection<GemsServer> servers = d.masterList.snapshot();
                        List<GDAppServer> serverList = new ArrayList<GDAppServer>(servers.size());
                        serverList.addAll(servers);
                        in = serverList;
                    }

                    return ServerDiscovery.formatServers((List<GDAppServer>)in, prefix);

                case STRING:
                    in = in.toString();         // just handle any object by using its to-string

                    // String is a simple type but with extra qualities
                    String inS = ((String)in).trim();
                    // Whitespace-only values become <empty>; LOWERCASE and SANITIZE apply only to
                    // non-empty text, and other flags leave the trimmed text as it is.
                    if(inS.isEmpty()) {
                        inS = "<empty>";
                    } else if (flag == FormatFlag.LOWERCASE) {
                        inS = inS.toLowerCase();
                    } else if (flag == FormatFlag.SANITIZE) {
                        inS = AppLog.describe(inS);
                    }

                    return inS;
                case BOOLEAN:
                    // Accepts a Boolean, the string "true" in any case, or a number whose int
                    // value is non-zero; 0.5 gives false because intValue truncates it to 0, and
                    // every other input type gives false.
                    boolean bval = false;
                    if(in instanceof Boolean)
                        bval = (((Boolean) in).booleanValue());
                    else if (in instanceof String)
                        bval = ((String)in).equalsIgnoreCase(Boolean.TRUE.toString());
                    else if (in instanceof Number)
                        bval = ((Number) in).intValue() != 0;

                    return bval ? "true" : "false";

                case JSON:
                    JSONObject json = null;
                    if(in instanceof JSONObject)
                        json = (JSONObject)in;
                    else if(in instanceof String) {
                        try {
                            json = new JSONObject((String)in);
                        } catch (JSONException e) {
                            AppLog.logInfoFormatWithThrowable(this, "diags", e, "Unable to convert to JSON");
                        }
                    }

                    if(null != json) {
                        try {
                            // Pretty-prints with three-space indentation, then removes JSON escape
                            // sequences from the printed text.
                            String s = json.toString(3/*indentation*/);
                            return org.apache.commons.lang3.StringEscapeUtils.unescapeJson(s);
                        } catch (JSONException e) {
                            AppLog.logInfoFormatWithThrowable(this, "diags", e, "Unable to emit JSON");
                        }
                    }

                    // if we can't render the JSON just say what the input is and nothing more
                    AppLog.logInfoFormat(this, "diags", "Object is not JSON (%s)", in == null ? "null" : in.getClass().getName());

                    // Reached when in is neither a JSONObject nor a parsable string, or when
                    // printing failed; the raw value is shown inside the marker.
                    return String.format("<invalid JSON:%s>", String.valueOf(in));

                case GEMSLIST:
                    // Each server check becomes a four-line block followed by a separate "\n"
                    // entry, so the blocks are set apart by blank lines in the joined text.
                    List<GemsDiagsCollector.ServerCheckResult> checks = (List<GemsDiagsCollector.ServerCheckResult>)in;
                    List<String> servers = new ArrayList<>();
                    for(GemsDiagsCollector.ServerCheckResult r : checks) {

                        StringBuilder buffer = new StringBuilder();
                        String response = "<null>";
                        if (r.response != null) {
                            try {
                                response = r.response.toString(3);
                            } catch (JSONException e) {
                                response = String.format("Error in response:%s", r.response.toString());
                            }
                        }

                        buffer.append("Server: ").append(r.key).append('\n');
                        // Status 200 and 404 both count as Success; any other code prints as, for
                        // example, "Failure (503)".
                        buffer.append("Result: ").append(
                                ((r.statusCode == 200) || (r.statusCode == 404)) ? "Success" : ("Failure (" + r.statusCode + ')')).append('\n');
                        buffer.append("Duration: ").append(formatDuration(r.elapsedMs)).append('\n');
                        buffer.append("JSON: ").append(response).append('\n');
                        servers.add(buffer.toString());

                        // entries are separated by an extra blank line
                        servers.add("\n");
                    }
                    return joinLines(servers, indent(prefix));

                case DATE:
                    Date date = null;
                    if(in instanceof Date) date = (Date)in;
                    else if (in instanceof Long) date = new Date(((Long)in).longValue());

                    // SimpleDateFormat keeps mutable state, so the one static instance is used
                    // only under this lock on the DATE constant; it is created on first use with
                    // English names and the default time zone.
                    synchronized (this) {
                        String rendering = null;
                        if (date != null) {
                            // Each formatted date is also written to the log at warning level.
                            AppLog.logWarning(this, date.toString());
                            Locale l = Locale.ENGLISH;
                            if (null == sFormatter)
                                sFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", l);
                            rendering = sFormatter.format(date);
                        }

                        // null for inputs that are not a Date or a Long, which makes the caller
                        // drop the line.
                        return rendering;
                    }

                case DURATION:
                    // Any Number is taken as milliseconds, so 90500 renders as "1m 30s".
                    long t = ((Number)in).longValue();
                    return DiagsManager.formatDuration(t).toString();

                case NUMBER:
                    String inStr = in.toString();
                    if(inStr == null) {
                        inStr = "<null>";
                    } else if(inStr.equals("")) {
                        inStr = "<empty>";
                    } else {
                        long l = 0;
                        try {
                            // Only whole numbers in long range parse; "3.5" or a value beyond long
                            // range comes back as <non-numeric:"...">.
                            l = Long.parseLong(inStr);
                        } catch (NumberFormatException e) {
                            return "<non-numeric:\"" + inStr + "\">";
                        }
                        if (flag == FormatFlag.BYTES) {
                            // Steps through binary units with one decimal: 1536 gives "1.5 kb",
                            // 1048576 gives "1.0 mb", and 500 gives "500 bytes".
                            inStr = (l >= (1024 * 1024 * 1024)) ? String.format("%.1f gb", (float) l / (1024 * 1024 * 1024)) : (l >= (1024 * 1024)) ? String.format("%.1f mb", (float) l / (1024 * 1024)) : (l >= 1024) ? String.format("%.1f kb", (float) l / 1024) : String.format("%d bytes", l);
                        } else if (flag == FormatFlag.ENUM) {
                            inStr = String.format("%d", l);
                            if(legalValues != null) {

                                // legalValues is split on ',' and each part on '=', so names
                                // cannot contain either character, and malformed parts are logged
                                // and skipped. Against "0=Permit,1=UnknownAuthority", 1 prints
                                // "UnknownAuthority", while 7 has no match and falls back to "7".
                                String[] kvps = legalValues.split(",");
                                for(String kvp : kvps) {
                                    if(kvp == null || kvp.isEmpty()) AppLog.logVerboseFormat(this, "diags", "Unrecognized value in ENUM declaration:%s", legalValues);
                                    else {
                                        String[] kv = kvp.split("=");
                                        if(kv.length != 2) AppLog.logVerboseFormat(this, "diags", "Unrecognized keyvalue pair in ENUM declaration:%s", kvp);
                                        else {
                                            try {
                                                int enumKey = Integer.parseInt(kv[0]);
                                                if(enumKey == l) return kv[1];
                                            } catch (NumberFormatException e) {
                                                AppLog.logInfoFormatWithThrowable(this, "diags", e, "Unable to convert non numeric enumValue to number");
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (flag == FormatFlag.HEX) {
                            // Zero-padded to at least eight upper-case hex digits: 255 gives
                            // "0x000000FF".
                            inStr = String.format("0x%08X", l);
                        } else {
                            // The default format groups thousands using the default locale, so
                            // 1234567 prints as "1,234,567" in an English locale.
                            inStr = String.format("%,d", l);
                        }
                    }

                    return inStr;

                case SERVICE:
                    // Casts to GemsService and uses its own toString.
                    return ((GemsService)in).toString();

                case CERTIFICATELIST:
                    // joinLines expands Certificate entries field by field; other entries use
                    // toString.
                    return joinLines((List<?>)in, indent(prefix));

                case CONNECTIVITYLIST:
                    List<NetworkDiagsCollector.ServerReachability> results = (List<NetworkDiagsCollector.ServerReachability>) in;

                    List<String> lines = new ArrayList<>();

                    for(NetworkDiagsCollector.ServerReachability r : results) {
                        // rc ends as Success only when a response object exists and prints; a
                        // missing or unprintable response gives "Bad data" along with the raw
                        // responseText.
                        String response = null;
                        String rc = "Unknown";

                        if(null != r.response) {
                            rc = "Success";
                            try {
                                response = r.response.toString(3);
                            } catch (JSONException e) {
                                // this isn't so much an error as noise and there is acceptable handling of it
                                AppLog.logInfoFormatWithThrowable(r, "diags", e, "");
                            }
                        }

                        if(null == response) {
                            response = String.format("Error in response:%s", r.responseText);
                            rc = "Bad data";
                        }

                        StringBuilder s = new StringBuilder();
                        String serverID = r.server;
                        // Entries without a server name are labelled by request id, for example
                        // "Control server 2"; Locale.US keeps the digits ASCII.
                        if(null == serverID)
                            serverID = String.format(Locale.US, "Control server %d", r.requestId);

                        s.append("Server: ").append(serverID).append('\n');
                        s.append("Result: ").append(rc).append('\n');
                        // Durations go through the DURATION case, so they read the same as
                        // elsewhere in the report.
                        s.append("Duration: ").append(DURATION.format(new Long(r.elapsedMs), FormatFlag.NONE, null, "")).append('\n');
                        s.append("Info: ").append(response).append('\n');
                        lines.add(s.toString());
                    }

                    return joinLines(lines, indent(prefix));

                case SERVICESLIST:
                    // the in has to be a map of services to providers but just ignore it in case it isn't
                    String servicesText = in.toString();

                    // Only a Map gets the structured listing; any other input is emitted through
                    // its toString.
                    if(in instanceof Map) {
                        Map<String,List<GDServiceProvider>> services = (Map<String,List<GDServiceProvider>>)in;

                        List<String> serviceNames = new ArrayList<>();
                        for(Object s : services.keySet())
                            serviceNames.add(s.toString());
                        // Services are sorted by name, and each provider is indented two spaces
                        // beneath its service; a service with no providers shows "  <empty>".
                        Collections.sort(serviceNames);

                        List<String> content = new ArrayList<>();
                        for(String name : serviceNames) {
                            content.add(name);
                            List<GDServiceProvider> providers = services.get(name);
                            if(providers.isEmpty())
                                content.add("  <empty>");
                            else {
                                for (GDServiceProvider provider : providers)
                                    content.add(String.format("  provider name=%s id=%s version=%s address=%s", provider.getName(), provider.getIdentifier(), provider.getVersion(), provider.getAddress()));
                            }
                        }

                        servicesText = joinLines(content, indent(prefix));
                    }

                    return servicesText;

                case MAP:
                    Map<?,?> map = (Map<?,?>)in;

                    // With QUIET, an empty map yields an empty string, which keeps the line with
                    // nothing substituted, unlike a null result, which drops it.
                    if(flag == FormatFlag.QUIET && map.isEmpty())
                        return "";

                    StringBuilder s = indent(prefix);

                    List<String> keyNames = new ArrayList<>();
                    for(Object key : map.keySet())
                        keyNames.add(key.toString());

                    // Keys are sorted by their string form and printed as key=value, with <null>
                    // for null values.
                    Collections.sort(keyNames);

                    List<String> entries = new ArrayList<>();
                    for(String key : keyNames) {
                        Object v = map.get(key);
                        entries.add(String.format("%s=%s", key, v == null ? "<null>" : v.toString()));
                    }

                    return joinLines(entries, s);

                case LIST:
                    /* List of String */
                    // note that the parameters are polymorphic so this has to run time cast it to a list :(
                    List<String> out = (List<String>) in;

                    // SORTED sorts the caller's list in place before printing.
                    if(flag == FormatFlag.SORTED) Collections.sort(out);

                    // QUIET blanks the output only when the list is empty; otherwise the entries
                    // are joined one per line.
                    return ((flag == FormatFlag.QUIET) && out.isEmpty()) ? "" : joinLines(out, indent(prefix));
            }

            // Reached only for UNKNOWN, since every other constant's case returns.
            throw new IllegalStateException("No formatter for " + mId);
        }

        /**
         * Returns one space per prefix character, so continuation lines start under the first
         * character of the value; the prefix "Servers: " gives nine spaces.
         */
        public final StringBuilder indent(String prefix) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < prefix.length(); i++) s.append(' ');
            return s;

        }

        /**
         * Joins entries with a newline followed by the indent, so ["a", "b"] with a two-space
         * indent becomes "a\n  b". Newlines inside an entry get no indent, except in Certificate
         * entries, which add it after each field; an empty list gives <empty>.
         */
        public final String joinLines(List<?> servers, StringBuilder p) {
            // the boundaries between list entries separated by just a line-break
            if(servers.isEmpty()) return "<empty>";
            else {
                StringBuilder buffer = new StringBuilder();
                for(int i = 0; i < servers.size(); ++i) {
                    if(i != 0)
                        buffer.append(p);

                    Object rawEntry = servers.get(i);
                    String entry;
                    if(rawEntry instanceof Certificate) {
                        Certificate c = (Certificate)rawEntry;
                        StringBuilder s = new StringBuilder();
                        s.append("Issuer: ").append(c.getIssuer()).append('\n').append(p);
                        s.append("SubjectName: ").append(c.getSubjectName()).append('\n').append(p);
                        s.append("AlternateSubjectName: ").append(c.getSubjectAlternativeName()).append('\n').append(p);
                        s.append("Key Usage: ").append(c.getKeyUsage()).append('\n').append(p);
                        s.append("NotBefore: ").append(c.getNotBeforeDate()).append('\n').append(p);
                        s.append("NotAfter: ").append(c.getNotAfterDate()).append('\n').append(p);
                        // SerialNumber ends without an indent, and a blank line follows,
                        // separating consecutive certificates.
                        s.append("SerialNumber: ").append(c.getSerialNumber()).append('\n');
                        s.append('\n');
                        entry = s.toString();
                    } else {
                        entry = rawEntry.toString();
                    }

                    buffer.append(entry);

                    if(i != (servers.size() - 1))
                        buffer.append('\n');
                }

                return buffer.toString();
            }
        }
    }
}
