package app.links;

import android.net.MailTo;
import android.net.Uri;

import com.solmetro.gd.icc.GDICCForegroundOptions;

import app.gcs.transfer.EmailSender;

import java.util.ArrayList;
import java.util.HashMap;

public final class MailToHandler extends LinkHandler {
    public final EmailSender sendEmailClientHandler;

    public MailToHandler(i.k.a.l_2<? super Uri, i.h_2> onHandled, i.k.a.l_2<? super LinkError, i.h_2> onError, EmailSender sendEmailClientHandler) {
        super("mailto", onHandled, onError, null);
        i.k.b.i_2.d(onHandled, "onHandled");
        i.k.b.i_2.d(onError, "onError");
        i.k.b.i_2.d(sendEmailClientHandler, "sendEmailClientHandler");
        this.sendEmailClientHandler = sendEmailClientHandler;
    }

    @Override
    public void handleLink(Uri uri) {
        i.k.b.i_2.d(uri, "link");
        // MailTo.parse only accepts mailto links, which routing by scheme guarantees here.
        MailTo mailTo = MailTo.parse(uri.toString());
        String[] strArr = new String[1];
        i.k.b.i_2.c(mailTo, "to");
        strArr[0] = mailTo.getTo();
        ArrayList arrayList = i.i.d_2.a(strArr);
        // Only the recipient is forwarded; cc, subject and any body in the link are dropped, and
        // body is always empty.
        HashMap hashMap = new HashMap();
        i.k.b.i_2.c(hashMap, "params");
        hashMap.put("to", arrayList);
        hashMap.put("body", "");
        // Failure to send is reported as a missing secure mail app.
        if (this.sendEmailClientHandler.sendEmail(hashMap, null, GDICCForegroundOptions.PreferPeerInForeground)) {
            this.onHandled.c(uri);
        } else {
            this.onError.c(new SecureAppNotInstalledError(this.scheme));
        }
    }
}
