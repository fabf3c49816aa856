/*
 * Serves read-only files from the application's assets through the ContentProvider interface,
 * while query, insert, delete and update do nothing. A subclass supplies two hooks: getBasePath
 * maps a URI to a folder inside assets, and getFallbackMimeType answers getType when the file
 * extension has no known MIME type. openAssetFile joins that folder with the URI's last path
 * segment, opens it through the AssetManager, and turns every failure into FileNotFoundException.
 */
package com.garrobex.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.util.List;

/**
 * {AssetContentProvider} provide a convenient way of accessing application assets files
 * through content provider.
 */
public abstract class AssetContentProvider extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder)
    {
        // Every query returns null, so callers never get a cursor; this provider exposes files
        // only.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Writes are not supported: insert yields no URI, and delete and update below report zero
        // affected rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        // Example: a URI ending in /docs/help.html gives the last segment help.html and the
        // extension html, which the platform map resolves to a type such as text/html.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getLastPathSegment());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            // Reached for unknown or missing extensions; the subclass result is returned as is,
            // even if it is null.
            type = getFallbackMimeType(uri);
        }

        return type;
    }

    /**
     * Provide a MIME type when it cannot be derived from uri
     */
    public abstract String getFallbackMimeType(Uri uri);

    /**
     * Provide a base path of the uri relative to assets directory
     */
    public abstract String getBasePath(Uri uri) throws URISyntaxException;

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
    {
        try {
            // Any mode other than exactly "r", such as "w" or "rw", is rejected because asset
            // files cannot be written; the catch below wraps the Throwable.
            if (!"r".equals(mode)) {
                throw new Throwable("Unsupported mode=" + mode);
            }

            final List<String> segments = uri.getPathSegments();
            final int segmentsCnt = segments.size();
            // Only the last path segment names the file. Example: base path web and URI path
            // /x/y/index.html open web/index.html, while an empty base path opens index.html at
            // the assets root.
            final String basePath = getBasePath(uri);
            return getContext().getAssets().openFd(
                    (basePath.isEmpty() ? "" : basePath + "/") + segments.get(segmentsCnt-1) );
        }
        catch (Throwable ex) {
            // FileNotFoundException is the only checked exception this override may throw, so it
            // passes through unchanged; anything else is wrapped with the original as its cause,
            // such as a URISyntaxException from getBasePath or an index error when the URI has no
            // path segments.
            if (ex instanceof FileNotFoundException) {
                throw (FileNotFoundException)ex;
            }
            FileNotFoundException fe = new FileNotFoundException();
            fe.initCause(ex);
            throw fe;
        }
    }
}
