/*
 * Turns each WebApp record into a launcher item, either a UrlWebApp or a PackageWebApp, and serves
 * as the Extractor that the cache and the icons handler pass to AppHelpers.mapList. The icon comes
 * from the constructor's icon list when an entry there has the app's id, and otherwise from the
 * bitmap stored in the manager's imageCache under that id. The manager's imageCache must be
 * assigned before extract runs, because it is opened without a null check.
 */
package launcher.webapps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import app.storage.FileStore;
import app.storage.ImageStore;
import launcher.util.Extractor;
import launcher.util.LauncherLog;
import app.webapp.PackageWebApp;
import app.webapp.UrlWebApp;
import app.webapp.WebApp;
import app.webapp.WebAppIcon;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AppItemBuilder implements Extractor<WebApp, Object>
{
    public final WebAppsCache manager;
    /**
     * Icons fetched from the server. The list may be empty, and then every icon comes from the
     * image store. Only the first entry whose id matches is used.
     */
    public final List<WebAppIcon> apps;

    public AppItemBuilder(WebAppsCache manager, List<WebAppIcon> apps)
    {
        this.manager = manager;
        this.apps = apps;
    }

    @Override
    public Object extract(final WebApp from)
    {
        // A version code of 1 selects the URL based item for http(s) links.
        boolean useLegacy = from.webAppExtras.versionCode == 1;

        final FileStore imageStore = manager.imageCache;
        final String id = from.id;
        String encodedIcon = null;
        if (!apps.isEmpty())
        {
            for (final WebAppIcon app : apps)
            {
                if (id.equals(app.id))
                {
                    encodedIcon = app.encodedImage;
                    break;
                }
            }
        }

        // Read the stored bitmap of this app, if there is one.
        final String imageName = from.id;
        LauncherLog.logInfoTagged(ImageStore.class, "LAUNCHER_LIB", "readBitmap name:" + imageName);
        Bitmap bitmap;
        InputStream stream = null;
        try
        {
            // The file named by the app id is opened even when an encoded icon was found, but its
            // bitmap is only a fallback. A file that does not decode gives a null bitmap, the same
            // as a missing file.
            stream = imageStore.open(imageName);
            bitmap = BitmapFactory.decodeStream(stream);
        }
        catch (FileNotFoundException e)
        {
            LauncherLog.logInfoTagged(ImageStore.class, "LAUNCHER_LIB", "FileNotFoundException for " + imageName);
            bitmap = null;
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException ignored) { }
            }
        }

        final BitmapDrawable icon;
        // An encoded icon takes precedence over a stored one. Base64 flag 0 is the default
        // alphabet, and bytes that do not decode as an image leave the drawable with no bitmap.
        if (!TextUtils.isEmpty(encodedIcon))
        {
            final byte[] bitmapBytes = Base64.decode(encodedIcon, 0);
            icon = new BitmapDrawable(BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length));
        }
        else if (bitmap != null)
            icon = new BitmapDrawable(bitmap);
        else
            icon = null;

        final String name = from.name;
        final String id_ = from.id;
        final String id_copy = from.id;
        final String data = from.webAppExtras.appToLaunch;


        final String scheme;
        final String url = from.webAppExtras.url;
        // A null or empty url leaves the scheme null, so such an app always becomes a
        // PackageWebApp.
        if (!TextUtils.isEmpty(url)) {
            final Uri uri = Uri.parse(url);
            scheme = uri.getScheme();
        } else
            scheme = null;
        boolean isWebApp = false;
        if (!TextUtils.isEmpty(scheme))
            isWebApp = ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));

        Object item;

        if (isWebApp && useLegacy) {
            item = new UrlWebApp(icon, name, url, id_);
        }  else
            item = new PackageWebApp(icon, name, url, id_copy, data);

        return item;
    }
}
