/*
 * Handles uemappstore links by wrapping the Uri in a VIEW intent and passing it to the
 * GDServiceHelper. It first asks canGDConsume whether the intent is accepted, then calls
 * GDConsume. A true result calls onHandled. A refusal, a false result or a GDServiceException each
 * become a MessageLinkError whose text embeds AppLog.describe of the Uri.
 */
package app.links;

import android.content.Intent;
import android.net.Uri;

import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.icc.GDServiceHelper;

import app.gcs2.AppLog;

import java.net.URISyntaxException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class UemAppStoreHandler extends LinkHandler {
    public final GDServiceHelper gdServiceHelper;

    public UemAppStoreHandler(Function1<? super Uri, Unit> onHandled, Function1<? super LinkError, Unit> onError, GDServiceHelper gdServiceHelper) {
        super("uemappstore", onHandled, onError, null);
        Intrinsics.checkNotNullParameter(onHandled, "onHandled");
        Intrinsics.checkNotNullParameter(onError, "onError");
        Intrinsics.checkNotNullParameter(gdServiceHelper, "gdServiceHelper");
        this.gdServiceHelper = gdServiceHelper;
    }

    @Override
    public void handleLink(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "link");
        try {
            // keeps the URISyntaxException handler below legal for the Java compiler
            if (false) {
                throw (URISyntaxException) null;
            }
            Intent uemStoreIntent = new Intent("android.intent.action.VIEW");
            uemStoreIntent.setData(uri);
            // Checked before consuming, so an unsupported link is reported without attempting the
            // hand-off.
            if (this.gdServiceHelper.canGDConsume(uemStoreIntent)) {
                consumeIntent(uemStoreIntent, uri);
            } else {
                this.onError.invoke(new MessageLinkError("GD can't consume provided link (" + AppLog.describe(uri) + ")"));
            }
        } catch (URISyntaxException e) {
            // Builds the same style of message as the other failures, with the Uri passed through
            // AppLog.describe.
            this.onError.invoke(new MessageLinkError(new StringBuilder().append("Incorrect link syntax (").append(AppLog.describe(uri)).append(')').toString()));
        }
    }

    /**
     * Kept apart from handleLink so that GDServiceException is caught around the consume call
     * alone.
     */
    public final void consumeIntent(Intent intent, Uri uri) {
        try {
            if (this.gdServiceHelper.GDConsume(intent)) {
                this.onHandled.invoke(uri);
            } else {
                this.onError.invoke(new MessageLinkError("Failed to consume link (" + AppLog.describe(uri) + ")"));
            }
        } catch (GDServiceException ex) {
            // Appends ex.errorCode() after the described Uri, giving text of the form "Failed to
            // consume link (<described uri>), code <n>".
            this.onError.invoke(new MessageLinkError(new StringBuilder().append("Failed to consume link (").append(AppLog.describe(uri)).append("), code ").append(ex.errorCode()).toString()));
        }
    }
}
