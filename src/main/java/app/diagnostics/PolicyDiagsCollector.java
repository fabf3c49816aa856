/*
 * Stores the platform settings, the app policy and the app configuration in userData in a single
 * step, GET_POLICY. The policy and configuration maps are copied first. Each copy is then written
 * entry by entry under a "Policy/" or "AppConfig/" prefix, and also whole as one JSONObject.
 */
package app.diagnostics;

import android.content.Context;
import android.os.Handler;

import app.gcs2.AppLog;
import app.gcs.policy.PolicyManager;

import com.solmetro.diagnostics.DiagsApi;
import com.solmetro.gd.diagnostic.GDDiagnostic;
import com.solmetro.utils.Application;
import com.solmetro.utils.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Collects the app policy data.
 * Any single policy element retrieval failure fails the entire step.
 */
public class PolicyDiagsCollector extends DiagsApi.Collector
{
    public static final String TAG = "s";

    /**
     * Equals the number of PolicyStep values, 1.
     */
    public static final int collectorId = PolicyStep.values().length;
    public static final DiagsApi.CollectorInfo info = new DiagsApi.CollectorInfo(PolicyDiagsCollector.class.getSimpleName(), R.string.policy_collector, R.string.policy_collector_description, collectorId,
            new String[]{
                        DiagsManager.Section.GD_SETTINGS.toString(),
                        DiagsManager.Section.APPPOLICY.toString(),
                        DiagsManager.Section.APPCONFIG.toString()});

    public PolicyDiagsCollector(Context context)
    {
        super(context);
    }

    /**
     * execute the step.
     *
     * @param stepId       this step number
     * @param userData     data map shared between the steps
     * @param deadlineTime timestamp when the step is expected to complete
     * @return return Item status, usually passed / failed.
     */
    @Override
    public Outcome execute(int stepId, Map<String, Object> userData, long deadlineTime)
    {
        Outcome outcome = Outcome.Passed;
        PolicyStep step = PolicyStep.values()[stepId];
        switch (step)
        {
        case GET_POLICY:
            // All three reads share one try. An exception from any of them makes the step Failed,
            // but entries already put into userData stay there; on success, the break inside the
            // try leaves the switch.
            try
            {
                userData.put("Policy/platform", GDDiagnostic.getInstance().getCurrentSettings());

                addPolicies(userData);

                addAppConfig(userData);
                break;
            } catch (Exception e)
            {
                AppLog.logInfoWithThrowable(this, TAG, "Cannot get policies", e );
                outcome = Outcome.Failed;
            }
        }
        return outcome;
    }

    @Override
    public DiagsApi.CollectorInfo getInfo()
    {
        return info;
    }

    @Override
    public String getTitle(int stepId)
    {
        return PolicyStep.getDisplayName(PolicyStep.values()[stepId]);
    }

    /**
     * Replaces any earlier "JSON" value in userData with an empty JSONObject.
     */
    @Override
    public void postResult(Map<String, Object> userData, Handler handler)
    {
        userData.put("JSON", new JSONObject());
    }

    public final void addAppConfig(Map<String, Object> userData)
    {
        // Working on a copy means the iteration and the JSON conversion do not see later changes
        // to the configuration map; when applicationConfig is null, nothing is added.
        Map<String, Object> appConfigCopy = null;
        if (Application.applicationConfig != null)
            appConfigCopy = new HashMap<>(Application.applicationConfig);

        if (appConfigCopy != null)
        {
            for (Map.Entry<String, Object> entry : appConfigCopy.entrySet())
            {
                final String key = entry.getKey();
                final Object value = entry.getValue();
                // A configuration entry whose key is appConfig is overwritten right after this
                // loop by the whole-map JSON, because that put comes last.
                userData.put("AppConfig/" + key, value);
            }
// also add the whole map as JSON
            userData.put("AppConfig/appConfig", new JSONObject(appConfigCopy));
        }
    }

    public final void addPolicies(Map<String, Object> userData)
    {
        PolicyManager policyManager = PolicyManager.getInstance();
        // The map is copied under the read lock, and the lock is released in finally, so the loop
        // below runs without holding it. A null currentPolicy makes the HashMap copy throw, which
        // execute reports as Failed.
        policyManager.lock.readLock().lock();
        Map<String, Object> sociaPoliciesCopy;
        try
        {
            sociaPoliciesCopy = new HashMap<>(policyManager.currentPolicy);
        }
        finally
        {
            policyManager.lock.readLock().unlock();
        }

        // A policy whose key is policy is overwritten after this loop by the whole-map JSON entry.
        for (Map.Entry<String, Object> entry : sociaPoliciesCopy.entrySet())
        {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            userData.put("Policy/" + key, value);
        }
// also add the whole map as JSON
        userData.put("Policy/policy", new JSONObject(sociaPoliciesCopy));
    }

    /**
     * Its single constant has ordinal 0, the only step id execute handles.
     */
    public enum PolicyStep
    {
        GET_POLICY("get application policy");

        private final String mDisplayName;

        PolicyStep(String displayName)
        {
            mDisplayName = displayName;
        }

        public static String getDisplayName(PolicyStep step)
        {
            return step.mDisplayName;
        }
    }
}
