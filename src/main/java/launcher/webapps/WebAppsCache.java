/*
 * Holds the shared state for loading web apps: a single INSTANCE with the retry schedule used for
 * icon requests and the image store that icons are read from and written to. loadFromCache first
 * passes the stored app store type to the launch section. It then loads the web app list, turns it
 * into items with AppItemBuilder and no icons, and pushes them through the section's updater and
 * listeners. UrlNormalizer gives scheme-less app urls an http scheme.
 */
package launcher.webapps;

import android.net.Uri;
import android.text.TextUtils;

import app.launcher.LauncherConfig;
import http.codec.HttpResult;
import app.retry.Filter2;
import app.retry.RetryBuilder;
import app.retry.RetrySchedule;
import app.retry.SecurityRetrySchedule;
import app.personalization.ListRepository;
import app.personalization.PersonalizationRepository;
import app.personalization.PersonalizationUpdater;
import app.launcher.section.LaunchSectionManager;
import app.storage.ImageStore;
import launcher.util.Extractor;
import launcher.util.LauncherLog;
import launcher.util.WebAppsLoader;
import app.webapp.WebApp;
import app.webapp.WebAppExtras;
import app.webapp.WebAppIcon;
import app.webapp.WebAppsResponse.AppStoreType;
import app.notes.list.AppHelpers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class WebAppsCache
{
    /**
     * Four hours in milliseconds, which is 14,400,000.
     */
    public static final long cacheDuration = TimeUnit.HOURS.toMillis(4);
    public static final WebAppsCache INSTANCE = new WebAppsCache();

    public final RetrySchedule<HttpResult> cache;
    /**
     * The constructor does not set this field, so it stays null until assigned elsewhere.
     * AppItemBuilder and IconsResponseHandler use it without a null check.
     */
    public ImageStore imageCache;

    public WebAppsCache()
    {
        // Security retry schedule: retry up to 3 times; the filter accepts every result.
        RetryBuilder<HttpResult> builder = SecurityRetrySchedule.newBuilder();
        builder.attempts = 3;
        builder.filter = new Filter2<HttpResult>()
                {
                    @Override
                    public boolean accept(HttpResult filtered)
                    {
                        return true;
                    }
                };
        cache = builder.build();
    }

    public final void loadFromCache(final WebAppsTarget callback)
    {
        LauncherLog.logInfoTagged(this, "webApps", "loadFromCache type:" + LauncherConfig.getAppStoreType());

        // The store type is applied to the section before the list is loaded, so this happens even
        // when the list turns out to be empty.
        final AppStoreType launchAppType = AppStoreType.fromIndex(LauncherConfig.getAppStoreType());
        LaunchSectionManager section = (LaunchSectionManager) callback;
        // A null callback fails here with a NullPointerException, before handleInternalAction is
        // reached.
        Objects.requireNonNull(section);
        LauncherLog.logInfoTagged(LaunchSectionManager.class, "LAUNCHER_LIB", "LauncherController onAppStoreTypeReceived");
        section.handleInternalAction(launchAppType);

        List<WebApp> webApps = WebAppsLoader.loadWebApps();

        if (!(webApps == null || webApps.isEmpty()))
        {
            final List<WebAppIcon> emptyIconList = Collections.emptyList();
            // With no icons passed in, each item's icon comes only from the image store, or is
            // null if nothing is stored under its id.
            List items = AppHelpers.mapList(webApps, new AppItemBuilder(this, emptyIconList));

            PersonalizationUpdater personalization = section.launchActions;
            personalization.baseItems = items;
            personalization.refresh();

            LauncherConfig.config.getInt("webAppsUnseenCountKey", 0);

            final PersonalizationRepository baseRepo = section.launchActions.repository;
            // After the base items are refreshed, this re-submits the repository's current items
            // and notifies the personalizer's listeners with its current items.
            baseRepo.setItems(baseRepo.items);
            final ListRepository repo = section.personalizer;
            repo.notifyListeners(repo.items);
        } else
            LauncherLog.logInfoTagged(this, "webApps", "loadFromCache Empty web app list");
    }

    public static class UrlNormalizer implements Extractor<WebApp, WebApp>
    {
        @Override
        public WebApp extract(final WebApp from)
        {
            final WebAppExtras extras = from.webAppExtras;
            final String url = extras.url;
            try
            {
                final String scheme = Uri.parse(url).getScheme();
                if (TextUtils.isEmpty(scheme))
                    extras.url = new URL("http", url, "").toString();
            } catch (MalformedURLException ignored) { }catch (NullPointerException ignored) { }
            return from;
        }
    }
}
