/*
 * Keeps process-wide analytics state on the single INSTANCE, behind a static initialized flag. The
 * static entry points for recording events, showing settings, registering receivers and reading
 * threat data are synchronized on the class. Each one starts by checking initialized and, when it
 * is not set, returns a failure response, false or null. Recording maps an EventType to a short
 * code and hands it to the instance's event sender. Instance methods register the timezone
 * receiver, lifecycle callbacks and a crash handler against the stored application, using boolean
 * flags so that no registration is repeated.
 */
package com.garrobex.analytics.analyticsengine;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.analytics.AppUtils;
import app.analytics.CrashHandler;
import app.analytics.EventType;
import app.analytics.LifecycleTracker;
import platform.runtime.MenuHelper;

import com.solmetro.gd.GDLocalBroadcastManager;
import com.solmetro.gd.aqdzk.psj;
import com.solmetro.gd.qddsx.zgfkv;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class BlackberryAnalyticsCommon {

    /**
     * Checked first by every static method except toEventCode and validateReceiver; while it is
     * false, they log and refuse.
     */
    public static boolean initialized = false;
    public boolean foregroundEvents;
    public int appActiveState = 3;
    public int featureState = 3;
    /**
     * The one instance whose application, eventSender and featureEnabled the static methods read.
     */
    public static final BlackberryAnalyticsCommon INSTANCE = new BlackberryAnalyticsCommon();
    public Application application;
    public boolean featureEnabled;
    public LifecycleTracker lifecycleCallbacks;
    /**
     * Set on registration so that repeated register calls do not register the same receiver,
     * callbacks or handler twice.
     */
    public boolean crashRegistered = false;
    public boolean screenReceiverRegistered = false;
    public boolean lifecycleRegistered;
    public zgfkv eventSender;
    /**
     * A Class object, passed as the tag to every log call here.
     */
    public static final Class LOG_TAG = BlackberryAnalyticsCommon.class;
    /**
     * Captured when INSTANCE is created, so it holds whatever default handler existed before
     * registerLifecycleCallbacks installs a CrashHandler.
     */
    public Thread.UncaughtExceptionHandler defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();

    public static void displayAnalyticsSettings(){
        // Uses the class monitor, the same lock the static synchronized methods hold, so this runs
        // serialized with them.
        synchronized (BlackberryAnalyticsCommon.class) {
            if(true == initialized && null != BlackberryAnalyticsCommon.INSTANCE.eventSender) {
                // Even when initialized, nothing is shown unless persona metadata is enabled.
                if(true != MenuHelper.isPersonaMetadataEnabled()) {
                    psj.eahy(LOG_TAG, "Display Analytics Settings : " + AnalyticsResponse.BIS_BB_PERSONA_METADATA_DISABLED.getDescription());
                    return;
                }

                zgfkv eventSender =BlackberryAnalyticsCommon.INSTANCE.eventSender;
                Objects.requireNonNull(eventSender);
                com.solmetro.gd.himog.zgfkv.cgoof().abiaa();
            } else{
                psj.eahy(LOG_TAG, "Display Analytics Settings : BIS SDK is not initialized.");
            }
        }
    }

    synchronized public static AnalyticsResponse recordSecurityEvent(EventType type, String value) {
        // Checks run in this order: not initialized or no sender gives ANALYTICS_NOT_INITIALIZED,
        // even for a null type; then a null type gives INVALID_EVENT; then featureEnabled false
        // gives INACTIVE_APP_STATE. Only FEATURE_ACTIVE or FEATURE_INACTIVE reach the sender.
        if (initialized && BlackberryAnalyticsCommon.INSTANCE.eventSender != null) {
            if(type == null){
                psj.eahy(LOG_TAG, "Please provide a valid event type.");
                return AnalyticsResponse.INVALID_EVENT;
            }
            if (BlackberryAnalyticsCommon.INSTANCE.featureEnabled) {
                if (type.equals(EventType.FEATURE_ACTIVE) || type.equals(EventType.FEATURE_INACTIVE)) {
                    String event = toEventCode(type);
                    // The sender's response is returned unchanged; the third argument, which
                    // carries the control name for adoption events, is null here.
                    return BlackberryAnalyticsCommon.INSTANCE.eventSender.eahy(event, value, null);
                }else {
                    psj.eahy(LOG_TAG, "Analytics Response: INVALID_EVENT ("+AnalyticsResponse.INVALID_EVENT.getCode()+"), Description: " + AnalyticsResponse.INVALID_EVENT.getDescription());
                    return AnalyticsResponse.INVALID_EVENT;
                }
            }else{
                return AnalyticsResponse.INACTIVE_APP_STATE;
            }
        }
        psj.eahy(LOG_TAG, "Analytics Response: ANALYTICS_NOT_INITIALIZED ("+AnalyticsResponse.ANALYTICS_NOT_INITIALIZED.getCode()+"), Description: " + AnalyticsResponse.ANALYTICS_NOT_INITIALIZED.getDescription());
        return AnalyticsResponse.ANALYTICS_NOT_INITIALIZED;
    }

    synchronized public static AnalyticsResponse recordAdoptionEvent(EventType type, String featureName, String controlName) {
        // Same gate and null check as recordSecurityEvent, but featureEnabled is not consulted and
        // only ADOPTION_EVENT is accepted; featureName and controlName go to the sender without
        // any checks here.
        if (initialized && BlackberryAnalyticsCommon.INSTANCE.eventSender != null) {
            if(type == null){
                psj.eahy(LOG_TAG, "Please provide a valid event type.");
                return AnalyticsResponse.INVALID_EVENT;
            }
            if (type.equals(EventType.ADOPTION_EVENT)) {
                String event = toEventCode(type);
                return BlackberryAnalyticsCommon.INSTANCE.eventSender.eahy(event, featureName, controlName);
            }else {
                psj.eahy(LOG_TAG, "Analytics Response: INVALID_EVENT ("+AnalyticsResponse.INVALID_EVENT.getCode()+"), Description: " + AnalyticsResponse.INVALID_EVENT.getDescription());
                return AnalyticsResponse.INVALID_EVENT;
            }
        }
        psj.eahy(LOG_TAG, "Analytics Response: ANALYTICS_NOT_INITIALIZED ("+AnalyticsResponse.ANALYTICS_NOT_INITIALIZED.getCode()+"), Description: " + AnalyticsResponse.ANALYTICS_NOT_INITIALIZED.getDescription());
        return AnalyticsResponse.ANALYTICS_NOT_INITIALIZED;
    }

    // Maps the event type, by its position, to its short event code
    public static String toEventCode(EventType type) {
        // Ordinals 0, 1 and 2 give FA, FI and AE, and any other ordinal gives null, so reordering
        // EventType changes the codes. A null type throws NullPointerException, which is why both
        // record methods reject null first.
        switch (type.ordinal()) {
            case 0:
                return "FA";
            case 1:
                return "FI";
            case 2:
                return "AE";
            default:
                return null;
        }
    }

    /**
     * Both native methods are bound through JNI; calling one before its library is loaded throws
     * UnsatisfiedLinkError.
     */
    public native void setBBRYAnalyticsStatusInNDK(boolean currentStatus);

    public native boolean registerBBRYAnalyticsCrashHandlers(boolean overwriteFlag);

    public void registerScreenReceiver() {
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        if (true != screenReceiverRegistered) {
            if (application != null && lifecycleCallbacks != null) {
                psj.tdoao(LOG_TAG, "Registering screen on/ off action broadcast receiver.");
                Objects.requireNonNull(lifecycleCallbacks);
                screenReceiverRegistered = true;
            }
        }else {
            psj.tdoao(LOG_TAG, "Screen on/ off broadcast receiver is already registered.");
        }
    }

    public void setForegroundEvents(boolean newValue) {
        psj.tdoao(LOG_TAG, "Registering for Foreground Event: " + newValue);
        foregroundEvents = newValue;
    }

    /**
     * A registration filter must list at least one of these actions, and validateReceiver rejects
     * any filter that does not.
     */
    public static final String[] THREAT_ACTIONS = new String[]{"com.garrobex.analytics.THREAT_STATE_CHANGE"};

    public void registerTimezoneReceiver() {
        //Registering timezone change receiver.
        IntentFilter timezoneReceiverFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        // Registers at most once. If application or timezoneReceiver is still null, nothing
        // happens and the flag stays false, so a later call can register.
        if (true != timezoneRegistered) {
            if (application != null && timezoneReceiver != null) {
                psj.tdoao(LOG_TAG, "Registering timezone change broadcast receiver.");
                // Registered on the application context, so the receiver outlives any single
                // activity.
                application.registerReceiver(timezoneReceiver, timezoneReceiverFilter);
                timezoneRegistered = true;
            }
        }else{
            psj.tdoao(LOG_TAG, "Timezone broadcast receiver is already registered.");
        }
    }

    public boolean timezoneRegistered;


    /**
     * Returns the stored application, so it is null until that is set.
     */
    public Context getContext(){
        if(application != null){
            return application;
        }else{
            return null;
        }
    }

    /**
     * Timezone change listener
     */
    public TimezoneChangeReceiver timezoneReceiver;

    public void registerLifecycleCallbacks()
    {
        // Lifecycle registration needs application and lifecycleCallbacks set, no earlier
        // registration, and the uujqz check to pass; otherwise the flag stays false and a later
        // call retries.
        if(true != lifecycleRegistered && application != null && lifecycleCallbacks != null){
            if(com.solmetro.gd.uujqz.zgfkv.eahy()){
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                // The same tracker receives both activity lifecycle events and component callbacks
                // such as configuration changes and low-memory notices.
                application.registerComponentCallbacks(lifecycleCallbacks);
                psj.tdoao(LOG_TAG, "Register for Life Cycle Events.");
                lifecycleRegistered= true;
            }
        }

        // Independent of the block above: the crash handler is installed whenever the stored
        // AnalyticsEntitlementStatus flag is set, even if application is null.
        if(AppUtils.preferenceStore.jcf("AnalyticsEntitlementStatus")){
            if(true != crashRegistered) {
                CrashHandler customCrashHandler = new CrashHandler(this);
                // Replaces the process-wide default handler; the handler in place when INSTANCE
                // was created stays in defaultCrashHandler.
                Thread.setDefaultUncaughtExceptionHandler(customCrashHandler);
                crashRegistered = true;
                psj.tdoao(LOG_TAG, "Register for Crash Events.");
            }
        }
    }

    public void unregisterScreenReceiver() {
        if (application != null && lifecycleCallbacks != null) {
            try{
                if(crashRegistered){
                    psj.tdoao(LOG_TAG, "Un-registering screen on/ off action broadcast receiver.");
                }
                Objects.requireNonNull(lifecycleCallbacks);
                screenReceiverRegistered = false;
            } catch (IllegalArgumentException iae) {
                if(crashRegistered){
                    psj.tdoao(LOG_TAG, "Screen on/ off broadcast receiver is not registered or already un-registered!!. Can't be unregistered.");
                }
            }
        }
    }

    public void unregisterTimezoneReceiver(){
        if(application != null && timezoneReceiver != null){
            try{
                if(crashRegistered){
                    psj.tdoao(LOG_TAG, "Un-registering timezone change broadcast receiver.");
                }
                // Context.unregisterReceiver throws IllegalArgumentException for a receiver that
                // is not registered; the exception is caught below and timezoneRegistered is left
                // unchanged.
                application.unregisterReceiver(timezoneReceiver);
                timezoneRegistered = false;
            } catch(IllegalArgumentException iae){
                if(crashRegistered){
                    psj.tdoao(LOG_TAG, "Timezone change broadcast receiver is not registered or already un-registered!!. Can't be unregistered.");
                }
            }
        }
    }


    public static synchronized void registerBisReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        // Requires initialized and an application, but not an event sender, unlike the record
        // methods.
        if(true == initialized && null != BlackberryAnalyticsCommon.INSTANCE.application){

            if(true == validateReceiver(true, receiver, filter)){
                // The receiver goes to the shared GDLocalBroadcastManager rather than to the
                // application; a null manager skips registration without logging.
                GDLocalBroadcastManager lbm = GDLocalBroadcastManager.getInstance();
                if (null != lbm) {
                    lbm.registerReceiver(receiver, filter);
                    psj.pmopa(LOG_TAG, "[Register BIS Receiver] Registered BIS receiver.");
                }
            }
        }else{
            psj.eahy(LOG_TAG, "[Register BIS Receiver] Unable to register the receiver, as BIS SDK is not initialized.");
        }
    }

    /**
     * Validates the broadcast receiver object for respective operation(registration or unregistration).
     * @param forReg Passed the operation for which validation is being processed.
     * @param receiver Passed BroadcastReceiver object.
     * @param filter Passed IntentFilter object.
     * @return true if broadcast receiver object is valid(not null), false otherwise.
     */
    public static boolean validateReceiver(final boolean forReg, BroadcastReceiver receiver, IntentFilter filter){
        boolean isValid = true;

        // For unregistration only the receiver is checked and the filter is ignored; for
        // registration the filter must also hold an action from THREAT_ACTIONS.
        if(null != receiver){
            if(forReg){
                if(null != filter){
                    Iterator<String> itr = filter.actionsIterator();
                    if (null != itr) {
                        while (itr.hasNext()) {
                            String action = itr.next();
                            List<String> list = Arrays.asList(THREAT_ACTIONS);
                            if (list.contains(action)) {
                                // The first matching action returns true at once. For example, a
                                // filter with some other action plus the threat-state action
                                // passes, while a filter with only other actions, or with none,
                                // falls through to false.
                                return isValid;
                            }
                        }
                    }

                    psj.eahy(LOG_TAG, "[Register BIS Receiver] Intent filter with proper action is required to register at BIS.");
                    isValid = false;
                }else{
                    psj.eahy(LOG_TAG, "[Register BIS Receiver] Intent filter is required to register a broadcast receiver at BIS.");
                    isValid = false;
                }
            }
        }else{
            psj.eahy(LOG_TAG, "[Register BIS Receiver] Proper broadcast receiver is required to "+(forReg?"register":"unregister")+" at BIS.");
            isValid = false;
        }
        return isValid;
    }

    public static synchronized boolean isSisEnabled()
    {
        // Returns the stored BISEntitlementStatus flag only after the initialized, event-sender
        // and persona metadata checks pass; any failed check gives false.
        if(true == initialized && null != BlackberryAnalyticsCommon.INSTANCE.eventSender){
            if(true != MenuHelper.isPersonaMetadataEnabled()) {
                psj.eahy(LOG_TAG, "isSISenabled : Blackberry Persona metadata not available in com.garrobex.dynamics.settings.json file or disabled..");
                return false;
            }
            return AppUtils.preferenceStore.jcf("BISEntitlementStatus");
        }else{
            psj.eahy(LOG_TAG, "isSISenabled : BIS SDK is not initialized.");
            return false;
        }
    }

    /**
     * <p>
     * Gives ThreatDetail of a device information when received
     * </p>
     *
     * @return Returns ThreatDetail of device information
     */
    public static synchronized JSONObject getThreatDetails() {
        // Three gates run in order, each logging and returning null: initialized, persona
        // metadata, then geo entitlement from AnalyticsManager. The event sender is not checked
        // here.
        if(true != initialized){
            psj.eahy(LOG_TAG, "[Threat Details] BIS SDK is not initialized.");
            return null;
        }

        if(true != MenuHelper.isPersonaMetadataEnabled()) {
            psj.eahy(LOG_TAG, "[Threat Details] Blackberry Persona metadata not available in com.garrobex.dynamics.settings.json file or disabled.");
            return null;
        }

        AnalyticsManager manager = AnalyticsManager.instance;
        if(true != manager.isGeoEntitlementReady()){
            psj.eahy(LOG_TAG, "[Threat Details] BIS Entitlement is not received.");
            return null;
        }

        com.solmetro.gd.ehpqm.psj threatState = com.solmetro.gd.ehpqm.psj.tdoao();
        return threatState.eahy();
    }

    /**
     * <p>Returns the current threat level.</p>
     *
     * @return String Returns the threat level, null if the SDK is not initialized, the persona metadata
     * is disabled or the BIS entitlement is not received
     */
    public static synchronized String getThreatLevel() {
        // Uses the same three gates, in the same order, as getThreatDetails, and reads the level
        // from the same threat-state object.
        if(true != initialized){
            psj.eahy(LOG_TAG, "[Threat Level] BIS SDK is not initialized.");
            return null;
        }

        if(true != MenuHelper.isPersonaMetadataEnabled()) {
            psj.eahy(LOG_TAG, "[Threat Level] Blackberry Persona metadata not available in com.garrobex.dynamics.settings.json file or disabled.");
            return null;
        }

        AnalyticsManager manager = AnalyticsManager.instance;
        if(true != manager.isGeoEntitlementReady()){
            psj.eahy(LOG_TAG, "[Threat Level] BIS Entitlement is not received.");
            return null;
        }

        com.solmetro.gd.ehpqm.psj threatState = com.solmetro.gd.ehpqm.psj.tdoao();
        return threatState.jcf();
    }

}
