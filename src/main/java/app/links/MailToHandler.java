/*
 * Handles mailto links. It parses the address with MailTo and hands it to an EmailSender as a
 * params map holding a one-entry "to" list and an empty "body". A true result from sendEmail calls
 * onHandled; false reports SecureAppNotInstalledError.
 */
package app.links;

import android.net.MailTo;
import android.net.Uri;

import com.solmetro.gd.icc.GDICCForegroundOptions;

import app.gcs.transfer.EmailSender;

import java.util.ArrayList;
import java.util.HashMap;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class MailToHandler extends LinkHandler {
    public final EmailSender sendEmailClientHandler;

    public MailToHandler(Function1<? super Uri, Unit> onHandled, Function1<? super LinkError, Unit> onError, EmailSender sendEmailClientHandler) {
        super("mailto", onHandled, onError, null);
        Intrinsics.checkNotNullParameter(onHandled, "onHandled");
        Intrinsics.checkNotNullParameter(onError, "onError");
        Intrinsics.checkNotNullParameter(sendEmailClientHandler, "sendEmailClientHandler");
        this.sendEmailClientHandler = sendEmailClientHandler;
    }

    @Override
    public void handleLink(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "link");
        // MailTo.parse works on the string form and throws ParseException for text that does not
        // start with mailto:. Through LinkRouter, only Uris whose scheme is exactly "mailto"
        // arrive here.
        MailTo mailTo = MailTo.parse(uri.toString());
        String[] strArr = new String[1];
        Intrinsics.checkNotNullExpressionValue(mailTo, "to");
        // Only the to field of the link is used; any subject, cc or body in the link is not copied
        // into the params.
        strArr[0] = mailTo.getTo();
        ArrayList arrayList = CollectionsKt.arrayListOf(strArr);
        HashMap hashMap = new HashMap();
        Intrinsics.checkNotNullExpressionValue(hashMap, "params");
        hashMap.put("to", arrayList);
        hashMap.put("body", "");
        // The second argument is null, and GDICCForegroundOptions.PreferPeerInForeground is passed
        // as the foreground option. The boolean result alone decides which callback runs.
        if (this.sendEmailClientHandler.sendEmail(hashMap, null, GDICCForegroundOptions.PreferPeerInForeground)) {
            this.onHandled.invoke(uri);
        } else {
            this.onError.invoke(new SecureAppNotInstalledError(this.scheme));
        }
    }
}
