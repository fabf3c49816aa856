package app.analytics;

import android.app.Application;

import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;
import com.garrobex.analytics.analyticsengine.SIS.BISPreUnlockStorage.BISPreUnlockStorageManager;
import com.garrobex.analytics.analyticsengine.AnalyticsManager;
import com.solmetro.gd.GDAndroidAPI;
import com.solmetro.gd.dzzal.agxih;
import com.solmetro.gd.dzzal.cxs;
import com.solmetro.gd.dzzal.djylo;
import com.solmetro.gd.dzzal.hsspw;
import com.solmetro.gd.dzzal.tfpzj;
import com.solmetro.gd.dzzal.vqgdt;
import com.solmetro.gd.harfp.dwz;
import com.solmetro.gd.harfp.mqw;
import com.solmetro.gd.qddsx.bct;
import com.solmetro.gd.qddsx.efljv;
import com.solmetro.gd.qvfxc.zgfkv;
import com.solmetro.gd.uujqz.axllu;
import com.solmetro.gd.uujqz.icjwe;
import com.solmetro.gd.uujqz.psj;
import com.solmetro.gd.uujqz.xccmq;
import com.solmetro.gd.vnz.lfpkg;

import java.util.Objects;

import platform.runtime.MenuHelper;

/**
 * Entry point that initializes the analytics library.
 */
public class AnalyticsInitializer {

    /**
     * Null until MenuHelper.api is set.
     */
    public static String clientVersion() {
        GDAndroidAPI api = MenuHelper.api;
        return (api == null) ? null : api.getClientVersion();
    }

    /**
     * Initializes the analytics library once for the given application.
     * @param app Instance of the application to use for the analytics library
     */
    public static synchronized void initialize(Application app) {
        // The flag is set only at the end, so a call that throws midway leaves it clear and a
        // later call runs the whole setup again.
        if (true != BlackberryAnalyticsCommon.initialized) {
            if (app != null) {
                final BlackberryAnalyticsCommon analytics = BlackberryAnalyticsCommon.INSTANCE;
                // An application stored earlier is kept. That stored one, not app, is what bct
                // receives below.
                if (analytics.application == null) {
                    analytics.application = app;
                }

                psj.pmopa().eahy(app);

                // Setup any required stores.
                setupConstants();

                // setupConstants assigns MenuHelper.engine, so this check must follow it. A null
                // engine throws before the flag is set.
                Objects.requireNonNull((AnalyticsManager) MenuHelper.engine);
                com.solmetro.gd.aqdzk.psj.eahy(app);

                // Log the library version when it starts.
                com.solmetro.gd.aqdzk.psj.pmopa(AnalyticsInitializer.class,
                        "SetStage - Initialize Analytics with Version: " + AnalyticsInitializer.clientVersion());

                com.solmetro.gd.aqdzk.psj.tdoao(AnalyticsInitializer.class, "Initialize Event Collection.");
                Application application = analytics.application;

                // lifecycleCallbacks and timezoneReceiver are created only when absent, so existing instances are kept.
                if (analytics.lifecycleCallbacks == null) {
                    analytics.lifecycleCallbacks = new LifecycleTracker();
                }
                if (analytics.timezoneReceiver == null) {
                    analytics.timezoneReceiver = new com.garrobex.analytics.analyticsengine.TimezoneChangeReceiver();
                }
                // tokenStore is assigned in setupConstants, and bct is built only after this check
                // passes.
                Objects.requireNonNull(AppUtils.tokenStore);
                analytics.eventSender = new bct(application);

                // registerLifecycleCallbacks() and registerTimezoneReceiver() run after the sender is in place. The flag is set only if both
                // return normally.
                analytics.registerLifecycleCallbacks();
                analytics.registerTimezoneReceiver();

                BlackberryAnalyticsCommon.initialized = true;
            } else {
                com.solmetro.gd.aqdzk.psj.eahy(AnalyticsInitializer.class, "SetStage - Analytics cannot be initialized with null application context.");
            }
        } else {
            com.solmetro.gd.aqdzk.psj.eahy(AnalyticsInitializer.class, "SetStage - Analytics already initialized.");
        }
    }

    /*
    Registers the analytics manager and creates the stores the library needs.
     */
    private static void setupConstants() {
        AppUtils.messageStore = new com.solmetro.gd.euylz.zgfkv();
        zgfkv.eahy(new com.solmetro.gd.qvfxc.psj());
        // The analytics manager is registered before the stores that use it.
        AnalyticsManager manager = AnalyticsManager.instance;
        MenuHelper.engine = manager;
        AppUtils.policyStore = new com.solmetro.gd.qcvas.icjwe();
        AppUtils.storageManager = new BISPreUnlockStorageManager();
        // load() runs on the storage manager right after it is created, before any later store is
        // built.
        AppUtils.storageManager.load();

        AppUtils.folderStore = new com.solmetro.gd.harfp.hsspw();
        AppUtils.contactStore = new com.solmetro.gd.uujqz.cxs();
        AppUtils.calendarStore = new com.solmetro.gd.uujqz.agxih();
        // noteStore and routeStore share the manager's listener.
        tfpzj listener = manager.pushTokenListener;
        AppUtils.taskStore = new com.solmetro.gd.harfp.hsspw();
        AppUtils.noteStore = new cxs(listener);
        AppUtils.draftStore = new com.solmetro.gd.dzzal.ssosk();
        AppUtils.syncStore = new com.solmetro.gd.dzzal.qsjpg();
        AppUtils.mailboxStore = new xccmq();
        new com.solmetro.gd.uujqz.cxs();
        AppUtils.dateStore = new com.solmetro.gd.iyjvo.psj();
        AppUtils.cacheStore = new com.solmetro.gd.aqdzk.zgfkv();
        AppUtils.routeStore = new com.solmetro.gd.dzzal.hsspw(listener);
        AppUtils.queueStore = new com.solmetro.gd.dzzal.agxih();
        AppUtils.logStore = new com.solmetro.gd.harfp.tfpzj();
        AppUtils.fileStore = new com.solmetro.gd.qddsx.efljv();
        AppUtils.keyStore = new com.solmetro.gd.harfp.vqgdt();
        AppUtils.accountStore = new com.solmetro.gd.qddsx.vqgdt();
        // initialize checks that this is non-null before building bct.
        AppUtils.tokenStore = new com.solmetro.gd.dzzal.vqgdt();
        AppUtils.networkStore = new com.solmetro.gd.harfp.djylo();
        // Created only for its constructor's effects.
        new com.solmetro.gd.ekxyn.zgfkv();
        new lfpkg();
        AppUtils.preferenceStore = new com.solmetro.gd.uujqz.efljv();
        new com.solmetro.gd.gntht.zgfkv();
        AppUtils.clientStore = new com.solmetro.gd.harfp.icjwe();
        AppUtils.attachmentStore = new com.solmetro.gd.epjhi.zgfkv();
    }
}
