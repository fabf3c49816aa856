/*
 * Handles the server reply to an icon request. It decodes the returned WebAppIcon array and
 * rebuilds launcher items for all apps using those icons. It then writes each non-empty icon into
 * the image store and hands the items to the launch section's personalization updater for a
 * refresh. A failed result, or a body that does not parse, ends the handling with nothing changed.
 */
package launcher.webapps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import http.codec.HttpResult;
import http.codec.ResponseCallback;
import http.message.HttpRequest2;
import app.personalization.PersonalizationUpdater;
import app.launcher.section.LaunchSectionManager;
import app.storage.ImageStore;
import app.webapp.WebApp;
import app.webapp.WebAppIcon;
import app.notes.list.AppHelpers;

import java.util.Arrays;
import java.util.List;

public class IconsResponseHandler implements ResponseCallback
{
    public final WebAppsCache manager;
    public final List<WebApp> apps;
    public final WebAppsTarget target;

    public IconsResponseHandler(WebAppsCache manager, List<WebApp> apps, WebAppsTarget target)
    {
        this.manager = manager;
        this.apps = apps;
        this.target = target;
    }

    @Override
    public void onResponse(final HttpResult result, final HttpRequest2 request)
    {
        if (!result.isSuccessful())
            return;

        final WebAppIcon[] icons = result.parseBody(WebAppIcon[].class);
        if (icons == null)
            return;
        final List<WebAppIcon> iconsList = Arrays.asList(icons);
        // The items are built directly from the encoded images in this reply, so they do not
        // depend on the saves below. The saves let later cache loads find these icons.
        final List items = AppHelpers.mapList(apps, new AppItemBuilder(manager, iconsList));

        // Cache the icons.
        final ImageStore store = manager.imageCache;
        for (final WebAppIcon icon : iconsList)
        {
            final String encodedImage = icon.encodedImage;
            if (!TextUtils.isEmpty(encodedImage))
            {
                final byte[] bitmapBytes = Base64.decode(encodedImage, 0);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                store.saveImage(icon.id, bitmap);
            }
        }

        // The target must be a LaunchSectionManager, or this cast throws.
        PersonalizationUpdater personalization = ((LaunchSectionManager) target).launchActions;
        personalization.baseItems = items;
        personalization.refresh();
    }
}
