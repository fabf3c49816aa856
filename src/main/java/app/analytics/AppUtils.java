/*
 * Gathers static helpers for three jobs: turning Exchange attachments into UiAttachment and
 * AttachmentEntity objects, shifting a UTC reading of a timestamp into local wall-clock time, and
 * small UI tasks such as toggling the soft keyboard, showing toasts and joining, splitting or
 * trimming tab-separated strings. The methods share no state and need no call order.
 * buildAttachment yields UiAttachment values of the kind toAttachmentEntities consumes. The class
 * also exposes public static store references that it never assigns itself.
 */
package app.analytics;

import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceVersionException;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.garrobex.analytics.analyticsengine.SIS.BISPreUnlockStorage.BISPreUnlockStorageManager;
import com.garrobex.attachment.AttachmentEntity;
import com.solmetro.gd.dzzal.cxs;
import com.solmetro.gd.dzzal.hsspw;
import com.solmetro.gd.dzzal.qsjpg;
import com.solmetro.gd.dzzal.ssosk;
import com.solmetro.gd.dzzal.vqgdt;
import com.solmetro.gd.euylz.zgfkv;
import com.solmetro.gd.harfp.djylo;
import com.solmetro.gd.harfp.icjwe;
import com.solmetro.gd.harfp.tfpzj;
import com.solmetro.gd.iyjvo.psj;
import com.solmetro.gd.uujqz.agxih;
import com.solmetro.gd.uujqz.efljv;
import com.solmetro.gd.uujqz.xccmq;

import app.attachment.sync.UiAttachment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;


public class AppUtils {

    /**
     * Builds one entity per UI attachment, keeping input order, and ties each one to the given
     * local parent id. The row id is passed as -1, and the last two constructor arguments are null
     * and false. An empty list gives an empty list.
     */
    public static List<AttachmentEntity> toAttachmentEntities(List<UiAttachment> uiStartTasks, long parentId) {
        List<AttachmentEntity> attachmentEntities = new ArrayList<>();
        for (UiAttachment uiStartTask : uiStartTasks) {
            AttachmentEntity attachmentEntity =
                    new AttachmentEntity(-1L, uiStartTask.serverId, parentId, uiStartTask.parentServerId,
                            uiStartTask.name, uiStartTask.size, uiStartTask.contentId,
                            uiStartTask.contentType, uiStartTask.contentLocation,
                            uiStartTask.inline, uiStartTask.lastModifiedDate, null, false);
            attachmentEntities.add(attachmentEntity);
        }
        return attachmentEntities;
    }

    /**
     * Reads the date and time fields of the timestamp in UTC and returns the same
     * wall-clock time in the default time zone.
     */
    public static long toLocalMillis(long utcTimestamp) {
        TimeZone localTimeZone = TimeZone.getDefault();
        TimeZone zeroTimeZone = TimeZone.getTimeZone("UTC");
        Calendar utcCalendar = new GregorianCalendar(zeroTimeZone);
        utcCalendar.setTimeInMillis(utcTimestamp);
        // The local calendar starts at the current time, so every field from YEAR down to
        // MILLISECOND must be overwritten, or part of the current time would leak into the result.
        // Example: 12:00 read in UTC becomes 12:00 in a UTC+2 default zone, which is 10:00 UTC, so
        // the result is two hours less than the input.
        Calendar calendar = new GregorianCalendar(localTimeZone);
        calendar.set(Calendar.YEAR, utcCalendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, utcCalendar.get(Calendar.MONTH));
        calendar.set(Calendar.DATE, utcCalendar.get(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, utcCalendar.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, utcCalendar.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, utcCalendar.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, utcCalendar.get(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    /**
     * Returns the last modified time in milliseconds, or -1 if it is not set.
     */
    public static long getLastModifiedTime(Attachment mailItem) throws ServiceVersionException {
        // The getter checks that the service is at least Exchange2010.
        return (mailItem.getLastModifiedTime() == null) ? -1 : mailItem.getLastModifiedTime().getTime();
    }

    /**
     * Copies the fields into a UiAttachment in constructor order. lastModifiedTimestamp is -1 when
     * the value is unset, as getLastModifiedTime returns.
     */
    public static UiAttachment buildAttachment(Item attachment, Attachment attachmentCollection)
            throws ServiceLocalException {

        String fileName = attachmentCollection.getId();
        // The owning item's unique id comes from the Item argument, not from the attachment
        // itself.
        String mailItemId = attachment.getId().getUniqueId();

        String contentId = attachmentCollection.getName();

        // The getter checks that the service is at least Exchange2010.
        long size = attachmentCollection.getSize();

        String contentType = attachmentCollection.getContentId();

        String fileReference = attachmentCollection.getContentType();

        String contentLocation = attachmentCollection.getContentLocation();

        boolean isInline = attachmentCollection.getIsInline();

        long lastModifiedTimestamp = getLastModifiedTime(attachmentCollection);

        return new
                UiAttachment(fileName, mailItemId, contentId, size, contentType, fileReference,
                contentLocation, isInline, lastModifiedTimestamp);
    }

    /**
     * Does nothing unless the context is an AppCompatActivity with a focused view. A null context
     * fails the instanceof test, so it needs no separate check. The focused view's window token is
     * what the input method service uses to close the keyboard.
     */
    public static void hideKeyboard(@Nullable Context context) {
        if (context instanceof AppCompatActivity) {
            @Nullable View view = ((AppCompatActivity) context).getCurrentFocus();
            if (view != null) {
                InputMethodManager imm =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Sends the request with flags 0. Nothing happens if the input method service is unavailable.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Returns null only for null input; an empty iterable gives the empty string. Example: a and b
     * become a, tab, b.
     */
    @Nullable
    public static String joinTabs(@Nullable Iterable<String> strings) {
        if (strings == null) {
            return null;
        }
        return TextUtils.join("\t", strings);
    }

    /**
     * Unlike joinTabs, an empty collection also yields null, so callers cannot tell null input
     * from empty input.
     */
    @Nullable
    public static String joinTabsOrNull(@Nullable Collection<String> strings) {
        if (strings == null || strings.isEmpty()) {
            return null;
        }
        return TextUtils.join("\t", strings);
    }

    /**
     * Centres the toast on devices that report the named system feature and keeps the default
     * position everywhere else; showToastText applies the same check to plain text.
     */
    public static void showToast(Context context, @StringRes int textId, int duration) {
        Toast toast = Toast.makeText(context, textId, duration);
        if (context.getPackageManager().hasSystemFeature(
                "org.chromium.arc.device_management")) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static void showToastText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        if (context.getPackageManager().hasSystemFeature(
                "org.chromium.arc.device_management")) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * Returns null for null or empty input. String.split drops trailing empty strings, so a string
     * ending in a tab loses that last empty field, while inner empty fields stay: a, two tabs, b,
     * tab splits into a, empty, b.
     */
    @Nullable
    public static String[] splitTabs(@Nullable String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        return s.split("\t");
    }

    /**
     * Strips runs of tabs at both ends only; inner tabs and any spaces stay. Example: tab, a, tab,
     * b, two tabs becomes a, tab, b. Unlike splitTabs, the empty string comes back unchanged.
     */
    @Nullable
    public static String trimTabs(String s) {
        if (s == null) {
            return null;
        }
        return s.replaceAll("^\t+", "").replaceAll("\t+$", "");
    }

    /**
     * Public static references shared by the whole process. Nothing in this class assigns them, so
     * each one stays null until code outside the class sets it, and readers must not assume any of
     * them is present.
     */
    public static agxih calendarStore;
    public static zgfkv messageStore;
    public static efljv preferenceStore;
    public static com.solmetro.gd.epjhi.zgfkv attachmentStore;
    public static vqgdt tokenStore;
    public static hsspw routeStore;
    public static cxs noteStore;
    public static ssosk draftStore;
    public static qsjpg syncStore;
    public static xccmq mailboxStore;
    public static com.solmetro.gd.uujqz.cxs contactStore;
    public static psj dateStore;
    public static com.solmetro.gd.harfp.hsspw taskStore;
    public static com.solmetro.gd.harfp.vqgdt keyStore;
    public static tfpzj logStore;
    public static com.solmetro.gd.qddsx.efljv fileStore;
    public static icjwe clientStore;
    public static com.solmetro.gd.aqdzk.zgfkv cacheStore;
    public static com.solmetro.gd.qddsx.vqgdt accountStore;
    public static com.solmetro.gd.dzzal.agxih queueStore;
    public static djylo networkStore;
    public static com.solmetro.gd.vnz.psj timeUtils;
    public static com.solmetro.gd.lbrp.zgfkv service;
    public static com.solmetro.gd.gntht.psj eventStore;
    public static com.solmetro.gd.qcvas.icjwe policyStore;
    public static com.solmetro.gd.harfp.hsspw folderStore;
    public static BISPreUnlockStorageManager storageManager;
}
