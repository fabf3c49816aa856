/*
 * Static helpers shared by the notes and tasks code: a field-tagged Parcel format with matching
 * writers and readers, an XML value writer and parser that mirror each other, wall-clock time-zone
 * shifts for task dates, table definitions, theme-based tinting, and launcher calls that find
 * service providers and send them requests. The Parcel methods share one header layout:
 * writeHeader or writeSmallHeader put the field id in the low 16 bits, writeSizeAndClose patches
 * the size afterwards, and extractSize decodes it so every reader can jump to its field's end.
 * Every theme colour lookup goes through resolveThemeColor, which demands an Activity context.
 */
package app.notes.list;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import editor.richtext.IgnoreNodeVisitor;

import com.garrobex.account.AccountManager;
import com.garrobex.account.ExchangeAccount;
import com.garrobex.tasksnotes.ui.managecategories.CategoryListActivity;
import com.garrobex.tasksnotes.ui.managecategories.CategoryModel;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDAppServer;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import com.solmetro.utils.Application;
import com.solmetro.utils.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.common.base.Preconditions;

import kotlin.jvm.internal.Intrinsics;

import adal.ui.AdalManager;
import app.database2.SchemaBuilder;
import app.database2.SchemaDef;
import app.exchange.service.EwsConnection;
import app.exchange.service.ServiceException;
import app.exchange.service.ServiceSettings;
import app.flagged.batch.ConnectionError;
import app.gcs.policy.PolicyReader;
import app.gcs2.AppConstants;
import app.gcs2.ServiceLocator;
import app.launcher.AuthorizationManager;
import app.launcher.section.LaunchSectionManager;
import app.launcher.section.LauncherItem;
import app.launcher.section.SectionItem;
import app.provider.ProviderContract;
import app.recurrence.RecurrenceRule;
import app.registry.Registry;
import app.settings.UploadLogsRunnable;
import app.sync2.ConnectionFactory;
import app.sync4.TaskItem;
import app.tasks.provider.TagContract;
import app.tasks.snackbar.SwipeDismissTask;
import app.webapp.UrlWebApp;
import app.data.projection.ProjectionMap;
import b.a.notes.db.TagUris;
import b.b.b.a.StringUtil;
import launcher.util.Extractor;
import launcher.util.LauncherLog;
import launcher.util.Predicate2;
import launcher.util.UiUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import org.checkerframework.checker.nullness.qual.EnsuresNonNull;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Every member is static, so no instance is ever needed; the only shared state is the public
 * static Boolean caches, which are filled on first use and never cleared by this class.
 */
public class AppHelpers {
    
    public static Boolean cachedValue = null;
    
    public static Boolean cachedFlag = null;
    
    public static File attachCacheRoot;
    
    /**
     * Holds isCnDevice's feature answer; it stays null until the first call on a watch device,
     * then keeps that answer for the life of the process.
     */
    public static Boolean cnDeviceCached = null;
    
    /**
     * Holds isWatchDevice's feature answer after its first call; no shown code resets it.
     */
    public static Boolean watchCached = null;
    
    /**
     * Strips every recurrence column from a row about to be written: the rule, its start date and
     * dead_occur become SQL NULL and regenerate becomes 0. Explicit nulls, rather than leaving the
     * keys out, make an update clear values already stored.
     */
    public static void clearRecurrence(ContentValues values) {
        values.putNull("rrule");
        values.putNull("rrule_start_date");
        values.putNull("dead_occur");
        values.put("regenerate", Integer.valueOf(0));
    }
    
    /**
     * Prefers dueDate and falls back to startDate only when dueDate is 0, the value used for "not
     * set"; if both are 0, toDate returns null. The chosen millis are read as a UTC wall-clock
     * value and shifted into the default zone.
     */
    public static Date getTaskStartDate(TaskItem item) {
        Intrinsics.checkNotNullParameter(item, "localTask");
        long sDate = item.dueDate;
        if (sDate == 0L)
            sDate = item.startDate;
        return toDate(sDate, true);
    }
    
    /**
     * Keeps the wall-clock reading and changes its zone: year, month, day, hour, minute, second
     * and millisecond seen in from are set on a calendar in to, and that calendar's instant is
     * returned. For a zone at UTC+2, an instant reading 09:00 there maps to the instant reading
     * 09:00 in UTC, which is 7,200,000 ms later. When both zones share an offset at that moment
     * the input comes back unchanged.
     */
    public static long convertTimeZone(long time, TimeZone from, TimeZone to) {
        Preconditions.checkNotNull(from, "From TimeZone cannot be null");
        Preconditions.checkNotNull(to, "To TimeZone cannot be null");

        Calendar fromCalender = new GregorianCalendar(from);
        fromCalender.setTimeInMillis(time);

        // A new GregorianCalendar starts at the current time, but every field the result depends
        // on is overwritten, and the instant is only recomputed in getTimeInMillis, so the order
        // of the set calls does not matter. A wall time that falls in a daylight-saving gap of to
        // is normalized by the lenient calendar rather than rejected.
        Calendar toCalendar = new GregorianCalendar(to);
        toCalendar.set(Calendar.YEAR, fromCalender.get(Calendar.YEAR));
        toCalendar.set(Calendar.MONTH, fromCalender.get(Calendar.MONTH));
        toCalendar.set(Calendar.DATE, fromCalender.get(Calendar.DATE));
        toCalendar.set(Calendar.HOUR_OF_DAY, fromCalender.get(Calendar.HOUR_OF_DAY));
        toCalendar.set(Calendar.MINUTE, fromCalender.get(Calendar.MINUTE));
        toCalendar.set(Calendar.SECOND, fromCalender.get(Calendar.SECOND));
        toCalendar.set(Calendar.MILLISECOND, fromCalender.get(Calendar.MILLISECOND));
        return toCalendar.getTimeInMillis();
    }
    
    /**
     * Takes the instant's wall-clock reading in the device's default zone and returns the instant
     * with the same reading in UTC; toDate with isUtc set performs the reverse shift.
     */
    public static long toUtcTime(long time) {
        return convertTimeZone(time, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }
    
    /**
     * Mirror of getTaskStartDate with the fields swapped: startDate wins and dueDate is used only
     * when startDate is 0.
     */
    public static Date getTaskDueDate(TaskItem item) {
        Intrinsics.checkNotNullParameter(item, "localTask");
        long dDate = item.startDate;
        if (dDate == 0L)
            dDate = item.dueDate;
        return toDate(dDate, true);
    }
    
    /**
     * Translates column names through the projection map and keeps names the map lacks; the output
     * has the same length and order as inCons. With an entry mapping "title" to "notes.title", the
     * input {"title", "_id"} becomes {"notes.title", "_id"}.
     */
    public static String[] remapNames(String[] inCons, ProjectionMap names) {
        String[] outCons = new String[inCons.length];
        int outIndex = 0;
        for(String s: inCons) {
            if (names.containsKey(s)) {
                outCons[outIndex++] = (String)names.get(s);
            } else {
                outCons[outIndex++] = s;
            }
        }
        return outCons;
    }
    
    /**
     * Normalizes a category name's letter case in two passes. The first takes the first
     * case-insensitive match in categories; the second searches every stored category from
     * CategoryListActivity.getAllCategories, and a match there wins. For name "work", a list
     * holding "Work" and a stored "WORK", the result is "WORK"; without the stored match it would
     * be "Work"; with no match anywhere the input returns unchanged.
     */
    public static String resolveCategoryName(Context context, String name, List<String> categories) {
        String value = null;
        for (String category : categories) {
            boolean isCatMap = category.equalsIgnoreCase(name);
            if (isCatMap) {
                value = category;
                break;
            }
        }
        if (value != null)
            name = value;
        List<CategoryModel> cats = CategoryListActivity.getAllCategories(context);
        for (CategoryModel catMap : cats) {
            boolean isCatMap = catMap.getName().equalsIgnoreCase(name);
            if (isCatMap) {
                value = catMap.getName();
                break ;
            }
        }
        return (value != null) ? value : name;
    }
    
    /**
     * Turns a UI mode number into a readable label: -1 through 3 have fixed labels and any other
     * value is echoed, so 7 gives "unspecified (7)".
     */
    public static String describeUiMode(int mode) {
        if (mode == -1) {
            return "follow system";
        }
        if (mode == 0) {
            return "auto";
        }
        if (mode == 1) {
            return "light";
        }
        if (mode == 2) {
            return "dark";
        }
        if (mode == 3) {
            return "battery saver";
        }
        return "unspecified (" + mode + ")";
    }
    
    /**
     * Reads a field holding the unscaled value's two's-complement bytes followed by an int scale.
     * A size of 0, which writeSmallHeader writes for an absent value, yields null. Afterwards the
     * position jumps to start plus size, so bytes a writer placed past the scale are skipped and
     * the next field begins where the header said.
     */
    @NonNull
    public static BigDecimal readBigDecimal(@NonNull Parcel parcel, int header) {
        int size = extractSize(parcel, header);
        // start is taken after extractSize, so for a long-form header the extra size int is
        // already consumed and size counts only the payload.
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        byte[] unscaled = parcel.createByteArray();
        int scale = parcel.readInt();
        parcel.setDataPosition(start + size);
        return new BigDecimal(new BigInteger(unscaled), scale);
    }
    
    /**
     * Booleans travel as a 4-byte int where any nonzero value means true; enforceSize throws
     * unless the header declares exactly 4 bytes.
     */
    public static boolean readBoolean(@NonNull Parcel parcel, int header) {
        enforceSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }
    
    /**
     * Same layout as readBigDecimal without the scale: a big-endian two's-complement byte array,
     * null for a zero size, then a jump to the field's declared end.
     */
    @NonNull
    public static BigInteger readBigInteger(@NonNull Parcel parcel, int header) {
        int size = extractSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        byte[] bytes = parcel.createByteArray();
        parcel.setDataPosition(start + size);
        return new BigInteger(bytes);
    }
    
    /**
     * A double must declare exactly 8 bytes; any other size throws before anything is read.
     */
    public static double readDouble(@NonNull Parcel parcel, int header) {
        enforceSize(parcel, header, 8);
        return parcel.readDouble();
    }
    
    /**
     * Reads a nested Bundle and then repositions to the declared end, so the next field is found
     * even if Bundle parsing consumed a different byte count. A zero size gives null.
     */
    @NonNull
    public static Bundle readBundle(@NonNull Parcel parcel, int header) {
        int size = extractSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        Bundle bundle = parcel.readBundle();
        parcel.setDataPosition(start + size);
        return bundle;
    }
    
    /**
     * Floats occupy 4 bytes, checked exactly like readInt.
     */
    public static float readFloat(@NonNull Parcel parcel, int header) {
        enforceSize(parcel, header, 4);
        return parcel.readFloat();
    }
    
    /**
     * createByteArray reads its own length prefix; the header size serves only to jump to the
     * field's end afterwards.
     */
    @NonNull
    public static byte[] readByteArray(@NonNull Parcel parcel, int header) {
        int size = extractSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        byte[] bytes = parcel.createByteArray();
        parcel.setDataPosition(start + size);
        return bytes;
    }
    
    /**
     * Reads a strong binder reference written by writeBinder; a zero size gives null.
     */
    @NonNull
    public static IBinder readBinder(@NonNull Parcel parcel, int header) {
        int size = extractSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        IBinder binder = parcel.readStrongBinder();
        parcel.setDataPosition(start + size);
        return binder;
    }
    
    /**
     * Builds and initializes a connection from the stored Exchange account, or returns null when
     * there is none. The cloud flag is set when Application.isEasAuthCertUsed,
     * Application.isKcdEnabled or isModernAuthEnabled is true; the trace flag mirrors
     * isSslCheckingDisabled. A token is fetched silently only under modern auth and is null
     * otherwise; the fetch happens before the account check, so it runs even when null is then
     * returned. The call blocks in awaitVersionNegotiation before handing the connection back.
     */
    public static EwsConnection createConnection() {
        // Pushes the current Application.isKcdEnabled value into KcdPreferences on every call,
        // before the settings below are computed.
        e.u.KcdPreferences.setKcdEnabled(Application.isKcdEnabled());
        boolean useCloud = Application.isEasAuthCertUsed() || Application.isKcdEnabled() || isModernAuthEnabled();
        boolean traceEnabled = Application.isSslCheckingDisabled();
        ExchangeAccount exchangeAccount = AccountManager.getAccountManager().getExchangeAccount();
        boolean modernAuth = isModernAuthEnabled();
        String token = modernAuth ? AdalManager.getInstance().acquireTokenSilently() : null;
        if (exchangeAccount != null) {
            // Each call gets a fresh connection from the ConnectionFactory registered in
            // ServiceLocator; initialize has to run before the wait below, because the wait only
            // covers tasks queued ahead of it.
            EwsConnection connection = ServiceLocator.get(ConnectionFactory.class).createConnection();
            connection.initialize(new ServiceSettings(exchangeAccount.getUsername(), exchangeAccount.getPassword(),
                    exchangeAccount.getDomain(), exchangeAccount.getServer(), useCloud, traceEnabled, modernAuth, token));
            awaitVersionNegotiation();
            return connection;
        }
        return null;
    }

    /**
     * The version negotiation that EwsConnection.initialize queues on the serial AsyncTask executor
     * replaces (closes) the service when the version changes: the callers, off the main thread,
     * wait for it to end before they use the connection.
     */
    public static void awaitVersionNegotiation() {
        // The serial executor runs one task at a time in submission order, so countDown runs only
        // after every task queued before it has finished, and awaiting the latch waits for all of
        // them. Calling this from a task on that same executor would block forever, since
        // countDown could never start.
        CountDownLatch negotiated = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(negotiated::countDown);
        try {
            negotiated.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * An int must declare exactly 4 bytes.
     */
    public static int readInt(@NonNull Parcel parcel, int header) {
        enforceSize(parcel, header, 4);
        return parcel.readInt();
    }
    
    /**
     * Reads an int array with its own length prefix, null for a zero size, then jumps to the
     * field's declared end.
     */
    @NonNull
    public static int[] readIntArray(@NonNull Parcel parcel, int header) {
        int size = extractSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        int[] values = parcel.createIntArray();
        parcel.setDataPosition(start + size);
        return values;
    }
    
    /**
     * A long must declare exactly 8 bytes.
     */
    public static long readLong(@NonNull Parcel parcel, int header) {
        enforceSize(parcel, header, 8);
        return parcel.readLong();
    }
    
    /**
     * Copies the field's raw bytes into a new Parcel from Parcel.obtain without parsing them; the
     * caller owns that copy and should recycle it. A zero size gives null, and the source position
     * ends just past the field.
     */
    @NonNull
    public static Parcel readParcel(@NonNull Parcel parcel, int header) {
        int size = extractSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        Parcel copy = Parcel.obtain();
        copy.appendFrom(parcel, start, size);
        parcel.setDataPosition(start + size);
        return copy;
    }
    
    // The size sits in the upper 16 bits of the header unless they are all set; then it follows as a separate int.
    public static int extractSize(@NonNull Parcel parcel, int header) {
        // Header 0x00080002 gives size 8 with no extra read, leaving the position unchanged;
        // header 0xFFFF0002 reads the size from the next int. -65536 is 0xFFFF0000, so only an
        // all-ones upper half selects the long form.
        return ((header & 0xFFFF0000) != -65536) ? ((header >> 16) & 0xFFFF) : parcel.readInt();
    }
    
    /**
     * The creator parses the nested object, then the position jumps to the declared end, so a
     * creator that reads fewer bytes than were written does not shift later fields. A zero size
     * gives null.
     */
    @NonNull
    public static <T extends Parcelable> T readParcelable(@NonNull Parcel parcel, int header, @NonNull Parcelable.Creator<T> creator) {
        int size = extractSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        T value = (T)creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }
    
    /**
     * Parses one value element at the parser's current start tag and returns it, leaving the
     * parser on that element's end tag. The tag name picks the type: string, int, long, float,
     * double, boolean and null are leaves, while int-array, map, list and set recurse here for
     * children. name is a one-slot out parameter: on return name[0] holds the element's name
     * attribute, or null. Event codes compared below are XmlPullParser's: 1 END_DOCUMENT, 2
     * START_TAG, 3 END_TAG, 4 TEXT.
     */
    public static Object readXmlValue(XmlPullParser parser, String[] name) throws XmlPullParserException, IOException {
        Object res = null;
        // The name attribute is read now, while the parser still sits on the start tag; children
        // parsed later overwrite name[0], so each container writes att back just before returning.
        String att = parser.getAttributeValue(null, "name");
        String nn = parser.getName();
        if (!nn.equals("null")) {
            if (nn.equals("string")) {
                // Text may arrive as several TEXT events, so pieces are concatenated until the
                // matching end tag; an empty <string></string> yields "". A nested start tag
                // breaks out to the exception after the loop.
                String text = "";
                while (true) {
                    int n = parser.next();
                    if (n == 1) {
                        throw new XmlPullParserException("Unexpected end of document in <string>");
                    }
                    if (n == 3) {
                        if (!parser.getName().equals("string")) {
                            throw new XmlPullParserException(StringUtil.appendParserInfo(parser,
                                    StringUtil.builder("Unexpected end tag in <string>: ")));
                        }
                        name[0] = att;
                        return text;
                    }
                    if (n == 4) {
                        text = StringUtil.builder(text).append(parser.getText()).toString();
                        continue;
                    }
                    if (n == 2) {
                        break;
                    }
                }
                throw new XmlPullParserException(StringUtil.appendParserInfo(parser,
                        StringUtil.builder("Unexpected start tag in <string>: ")));
            }
            // Scalar tags take their value from the value attribute. A missing attribute on int or
            // long reaches the NumberFormatException branch, because Integer.parseInt and
            // Long.valueOf reject null that way; float and double reach the NullPointerException
            // branch; Boolean.valueOf returns false for a missing or non-"true" value, so booleans
            // never throw here.
            try {
                if (nn.equals("int")) {
                    res = Integer.parseInt(parser.getAttributeValue(null, "value"));
                } else if (nn.equals("long")) {
                    res = Long.valueOf(parser.getAttributeValue(null, "value"));
                } else if (nn.equals("float")) {
                    res = new Float(parser.getAttributeValue(null, "value"));
                } else if (nn.equals("double")) {
                    res = new Double(parser.getAttributeValue(null, "value"));
                } else if (nn.equals("boolean")) {
                    res = Boolean.valueOf(parser.getAttributeValue(null, "value"));
                } else {
                    res = null;
                }
            } catch (NullPointerException e) {
                throw new XmlPullParserException(StringUtil.concat("Need value attribute in <", nn, ">"));
            } catch (NumberFormatException e) {
                throw new XmlPullParserException(StringUtil.concat("Not a number in value attribute in <", nn, ">"));
            }
            // res is still null for containers and for unrecognized tags; the chain below handles
            // int-array, map, list and set and throws "Unknown tag" for anything else.
            if (res == null) {
                // num sizes the array up front; each item's value fills val[i], and i advances on
                // each item end tag. For num="2" with items 5 and 7 the result is {5, 7}; fewer
                // items leave trailing zeros, and more items than num overflow the array with
                // ArrayIndexOutOfBoundsException.
                if (nn.equals("int-array")) {
                    int num;
                    try {
                        num = Integer.parseInt(parser.getAttributeValue(null, "num"));
                    } catch (NullPointerException e) {
                        throw new XmlPullParserException("Need num attribute in byte-array");
                    } catch (NumberFormatException e) {
                        throw new XmlPullParserException("Not a number in num attribute in byte-array");
                    }
                    // Steps off the container's start tag so the loop first sees a child or the
                    // container's own end tag.
                    parser.next();
                    int[] val = new int[num];
                    int eventType = parser.getEventType();
                    int i = 0;
                    do {
                        if (eventType == 2) {
                            if (!parser.getName().equals("item")) {
                                throw new XmlPullParserException(StringUtil.appendParserInfo(parser,
                                        StringUtil.builder("Expected item tag at: ")));
                            }
                            try {
                                val[i] = Integer.parseInt(parser.getAttributeValue(null, "value"));
                            } catch (NullPointerException e) {
                                throw new XmlPullParserException("Need value attribute in item");
                            } catch (NumberFormatException e) {
                                throw new XmlPullParserException("Not a number in value attribute in item");
                            }
                        } else if (eventType == 3) {
                            if (parser.getName().equals("int-array")) {
                                name[0] = att;
                                return val;
                            }
                            if (!parser.getName().equals("item")) {
                                throw new XmlPullParserException(StringUtil.appendParserInfo(parser,
                                        StringUtil.concatBuilder("Expected ", "int-array", " end tag at: ")));
                            }
                            i++;
                        }
                        eventType = parser.next();
                    } while (eventType != 1);
                    throw new XmlPullParserException("Document ended before int-array end tag");
                }
                // Each map child must carry a name attribute, which becomes its key; the recursive
                // call reports it through name[0]. A repeated name keeps the later value, since
                // HashMap.put replaces it.
                if (nn.equals("map")) {
                    parser.next();
                    HashMap<String, Object> hashMap = new HashMap<>();
                    int eventType = parser.getEventType();
                    do {
                        if (eventType == 2) {
                            Object val = readXmlValue(parser, name);
                            if (name[0] == null) {
                                throw new XmlPullParserException(StringUtil.appendParserInfo(parser,
                                        StringUtil.builder("Map value without name attribute: ")));
                            }
                            hashMap.put(name[0], val);
                        } else if (eventType == 3) {
                            if (!parser.getName().equals("map")) {
                                throw new XmlPullParserException(StringUtil.appendParserInfo(parser,
                                        StringUtil.concatBuilder("Expected ", "map", " end tag at: ")));
                            }
                            name[0] = att;
                            return hashMap;
                        }
                        eventType = parser.next();
                    } while (eventType != 1);
                    throw new XmlPullParserException("Document ended before map end tag");
                }
                // List children keep document order; their name attributes are read but dropped.
                if (nn.equals("list")) {
                    parser.next();
                    ArrayList<Object> list = new ArrayList<>();
                    int eventType = parser.getEventType();
                    do {
                        if (eventType == 2) {
                            list.add(readXmlValue(parser, name));
                        } else if (eventType == 3) {
                            if (!parser.getName().equals("list")) {
                                throw new XmlPullParserException(StringUtil.appendParserInfo(parser,
                                        StringUtil.concatBuilder("Expected ", "list", " end tag at: ")));
                            }
                            name[0] = att;
                            return list;
                        }
                        eventType = parser.next();
                    } while (eventType != 1);
                    throw new XmlPullParserException("Document ended before list end tag");
                }
                // Set children go into a HashSet, so equal values collapse into one and order is
                // lost.
                if (!nn.equals("set")) {
                    throw new XmlPullParserException(StringUtil.join("Unknown tag: ", nn));
                }
                parser.next();
                HashSet<Object> hashSet = new HashSet<>();
                int eventType = parser.getEventType();
                do {
                    if (eventType == 2) {
                        hashSet.add(readXmlValue(parser, name));
                    } else if (eventType == 3) {
                        if (!parser.getName().equals("set")) {
                            throw new XmlPullParserException(StringUtil.appendParserInfo(parser,
                                    StringUtil.concatBuilder("Expected ", "set", " end tag at: ")));
                        }
                        name[0] = att;
                        return hashSet;
                    }
                    eventType = parser.next();
                } while (eventType != 1);
                throw new XmlPullParserException("Document ended before set end tag");
            }
        }
        // Trailer for leaf values and <null>: consumes events up to the element's own end tag,
        // which must match nn. Text inside a scalar or null tag, or any nested start tag, is
        // rejected, so <int value="1">x</int> throws. For a null element res is still null, so
        // null is returned.
        int events;
        do {
            events = parser.next();
            if (events == 1) {
                throw new XmlPullParserException(StringUtil.concat("Unexpected end of document in <", nn, ">"));
            }
            if (events == 3) {
                if (!parser.getName().equals(nn)) {
                    throw new XmlPullParserException(StringUtil.appendParserInfo(parser,
                            StringUtil.concatBuilder("Unexpected end tag in <", nn, ">: ")));
                }
                name[0] = att;
                return res;
            }
            if (events == 4) {
                throw new XmlPullParserException(StringUtil.appendParserInfo(parser,
                        StringUtil.concatBuilder("Unexpected text in <", nn, ">: ")));
            }
        } while (events != 2);
        throw new XmlPullParserException(StringUtil.appendParserInfo(parser,
                StringUtil.concatBuilder("Unexpected start tag in <", nn, ">: ")));
    }
    
    /**
     * The first parameter is the end angle and the second the start angle, the reverse of
     * RotateAnimation's constructor order. Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5, 0.5
     * puts the pivot at the view's centre. setFillAfter keeps the final angle once the 500 ms turn
     * ends.
     */
    public static RotateAnimation createRotateAnimation(int toDegrees, int fromDegrees) {
        RotateAnimation rotateNow = new RotateAnimation(fromDegrees, toDegrees, 1, 0.5F, 1, 0.5F);
        rotateNow.setDuration(500L);
        rotateNow.setFillAfter(true);
        return rotateNow;
    }
    
    /**
     * XOR with 0xFFFFFFFF is bitwise NOT, so every bit of each listed mask is cleared.
     * clearBits(0b1111, 0b0101) gives 0b1010; clearBits(0b1111, 0b0001, 0b1000) gives 0b0110. With
     * no masks the loop does nothing and intFlag comes back unchanged.
     */
    public static int clearBits(int intFlag, int... bits) {
        if (bits.length == 1) {
            return intFlag & (bits[0] ^ 0xFFFFFFFF);
        }
        int newFlag = intFlag;
        for (int bit : bits)
            newFlag &= bit ^ 0xFFFFFFFF;
        return newFlag;
    }
    
    /**
     * Reads a String and jumps to the field's declared end; a zero size gives null.
     */
    @NonNull
    public static String readString(@NonNull Parcel parcel, int header) {
        int size = extractSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }
    
    /**
     * Runs setupToolbar first, because the support action bar exists only after
     * setSupportActionBar; then, if an action bar is present, replaces its up indicator with the
     * back-arrow drawable. resolveThemeColor's Activity check always passes here, since an
     * AppCompatActivity is an Activity.
     */
    public static final void setupThemedToolbarWithBackButton(AppCompatActivity activity, Toolbar toolbar) {
        Intrinsics.checkNotNullParameter(activity, "$this$setupThemedToolbarWithBackButton");
        Intrinsics.checkNotNullParameter(toolbar, "toolbar");
        setupToolbar(activity, toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        Intrinsics.checkNotNullParameter(activity, "$this$setArrowBackButton");
        if (null != actionBar) {
            int backIcon = R.drawable.tasksnotesui_back_material;
            actionBar.setHomeAsUpIndicator(activity.getDrawable(backIcon));
        }
    }
    
    /**
     * Reads a String array with its own length prefix, null for a zero size.
     */
    @NonNull
    public static String[] readStringArray(@NonNull Parcel parcel, int header) {
        int size = extractSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        String[] values = parcel.createStringArray();
        parcel.setDataPosition(start + size);
        return values;
    }
    
    /**
     * Colours the title from the theme's colorCommonText, installs the toolbar as the activity's
     * action bar and enables home-as-up, which shows the navigation icon and routes its taps to
     * onOptionsItemSelected with android.R.id.home.
     */
    public static final void setupToolbar(AppCompatActivity activity, Toolbar toolbar) {
        toolbar.setTitleTextColor(resolveThemeColor(activity, R.attr.colorCommonText));
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }
    
    /**
     * Reads a String list with its own length prefix, null for a zero size.
     */
    @NonNull
    public static ArrayList<String> readStringList(@NonNull Parcel parcel, int header) {
        int size = extractSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        ArrayList<String> values = parcel.createStringArrayList();
        parcel.setDataPosition(start + size);
        return values;
    }
    
    /**
     * Builds, styles and shows a Snackbar, returning it so the caller can dismiss it or add
     * callbacks. context must be an Activity because both colours come from resolveThemeColor. The
     * action button appears only when actionTextId is nonzero and actionListener is non-null, and
     * then takes the activated-control colour. duration accepts Snackbar's LENGTH constants or a
     * millisecond count.
     */
    public static Snackbar makeSnackbar(Context context, View view, String text, int duration, boolean isSwipedClosable, int actionTextId, View.OnClickListener actionListener) {
        // Snackbar.make finds the nearest CoordinatorLayout, or the content view, as the parent.
        Snackbar snackbar = Snackbar.make(view, text, duration);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(com.garrobex.tasksnotes.ui.R.id.snackbar_text);
        // Raises the line limit to 10 so long messages wrap instead of being cut at Snackbar's
        // default limit.
        textView.setMaxLines(10);
        snackbarView.setBackgroundColor(resolveThemeColor(context, com.garrobex.tasksnotes.ui.R.attr.colorCommonBackgroundSnackBar));
        textView.setTextColor(resolveThemeColor(context, com.garrobex.tasksnotes.ui.R.attr.colorCommonTextSnackBar));
        if (actionTextId != 0 && actionListener != null) {
            snackbar.setAction(context.getText(actionTextId), actionListener);
            int activatedColorId = com.garrobex.tasksnotes.ui.R.color.tasksnotesui_control_activated;
            snackbar.setActionTextColor(context.getColor(activatedColorId));
        }
        // Runs on the Snackbar's view half a second later, after show has begun; isSwipedClosable
        // is handed to SwipeDismissTask unchanged.
        snackbarView.postDelayed(new SwipeDismissTask(snackbar, isSwipedClosable), 500L);
        snackbar.show();
        return snackbar;
    }
    
    /**
     * Declares the Attachments table, its columns and three indexes through the SchemaBuilder;
     * every column and index carries the same version and -1, so all of them take effect together.
     * syncServerId is UNIQUE, so two rows cannot share a server id, and deleted defaults to 0.
     */
    public static void createAttachmentsTable(SchemaBuilder schemaBuilder, int version) {
        SchemaBuilder.ColumnBuilder table = schemaBuilder.table(version, -1, "Attachments");
        table.column(version, -1, "_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        table.column(version, -1, "parent_local_id", "LONG DEFAULT -1");
        table.column(version, -1, "syncServerId", "TEXT UNIQUE");
        table.column(version, -1, "parent_server_id", "TEXT");
        table.column(version, -1, "name", "TEXT");
        table.column(version, -1, "size", "INTEGER DEFAULT 0");
        table.column(version, -1, "content_id", "TEXT");
        table.column(version, -1, "content_type", "TEXT");
        table.column(version, -1, "content_location", "TEXT");
        table.column(version, -1, "is_inline", "INTEGER DEFAULT 0");
        // SQLite's strftime('%s','now') gives whole seconds since the epoch; multiplying by 1000
        // stores milliseconds, so defaulted values always end in 000.
        table.column(version, -1, "last_modified_date", "INTEGER DEFAULT (strftime('%s','now')*1000)");
        table.column(version, -1, "download_location", "STRING");
        table.column(version, -1, "deleted", "INTEGER DEFAULT 0");
        table.index(version, "server_id_index", "ON Attachments(syncServerId)");
        table.index(version, "parent_local_id_index", "ON Attachments(parent_local_id)");
        table.index(version, "parent_server_id_index", "ON Attachments(parent_server_id)");
    }
    
    /**
     * Moves past a field by the size in its header, so a reader can ignore field ids it does not
     * handle and still land on the next header.
     */
    public static void skipUnknownField(@NonNull Parcel parcel, int header) {
        int size = extractSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }
    
    /**
     * Declares FlaggedEmailDetails, tied to its parent row through parent_local_id (default -1)
     * and indexed on it; the three address columns carry a DEFAULT clause, so inserts that omit
     * them do not store NULL.
     */
    public static void createFlaggedTable(SchemaBuilder schemaBuilder, int version) {
        SchemaBuilder.ColumnBuilder table = schemaBuilder.table(version, -1, "FlaggedEmailDetails");
        table.column(version, -1, "_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        table.column(version, -1, "parent_local_id", "LONG DEFAULT -1");
        table.column(version, -1, "from_", "TEXT DEFAULT \"\"");
        table.column(version, -1, "to_recipients", "TEXT DEFAULT \"\"");
        table.column(version, -1, "cc_recipients", "TEXT DEFAULT \"\"");
        table.index(version, "parent_local_id_index", "ON FlaggedEmailDetails(parent_local_id)");
    }
    
    /**
     * Parses html with jsoup, removes every node IgnoreNodeVisitor collects, and returns the whole
     * document's HTML. prettyPrint is off so the output keeps the input's whitespace instead of
     * being reindented. jsoup wraps fragments in html, head and body, so a fragment input comes
     * back as a full document.
     */
    public static String sanitizeHtml(String html) {
        org.jsoup.nodes.Document document = org.jsoup.Jsoup.parse(html);
        org.jsoup.nodes.Document.OutputSettings outputSettings = new org.jsoup.nodes.Document.OutputSettings();
        outputSettings.prettyPrint(false);
        Objects.requireNonNull(document);
        document.outputSettings(outputSettings);
        ArrayList<org.jsoup.nodes.Node> ignoredNodes = new ArrayList<>();
        org.jsoup.select.NodeTraversor.traverse(new IgnoreNodeVisitor(ignoredNodes), document);
        // Removal waits until the traversal has finished, because removing nodes while
        // NodeTraversor walks the tree would change the sibling links it is following.
        for (org.jsoup.nodes.Node node : ignoredNodes) {
            node.remove();
        }
        return document.outerHtml();
    }
    
    /**
     * name is UNIQUE NOT NULL, so every row needs a distinct name; color defaults to -1. _id is
     * INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a deleted last row.
     */
    public static void createMclTable(SchemaBuilder schemaBuilder, int version) {
        SchemaBuilder.ColumnBuilder table = schemaBuilder.table(version, -1, "Mcl");
        table.column(version, -1, "_id", "INTEGER PRIMARY KEY");
        table.column(version, -1, "syncServerId", "TEXT UNIQUE");
        table.column(version, -1, "dirty", "INTEGER DEFAULT 0");
        table.column(version, -1, "deleted", "INTEGER DEFAULT 0");
        table.column(version, -1, "mailboxKey", "INTEGER");
        table.column(version, -1, "name", "STRING UNIQUE NOT NULL");
        table.column(version, -1, "server_name", "STRING");
        table.column(version, -1, "color", "INTEGER DEFAULT -1");
        table.column(version, -1, "server_color", "INTEGER");
        table.column(version, -1, "lastTimeUsed", "STRING");
        table.column(version, -1, "keyboardShortcut", "INTEGER");
    }
    
    /**
     * Walks the tree under loop depth-first: ImageViews get their drawable tinted with
     * colorCommonIcon, TextViews (subclasses such as Button included) get colorCommonText. Nested
     * ViewGroups are descended into but not tinted themselves, and an ImageView without a drawable
     * is left alone. Colours are resolved per view, so a non-Activity context throws at the first
     * view that needs one.
     */
    public static void tintViewTree(Context context, ViewGroup loop) {
        for (int i = 0; i < loop.getChildCount(); i++) {
            View view = loop.getChildAt(i);
            if (view instanceof ViewGroup) {
                tintViewTree(context, (ViewGroup)view);
                continue;
            }
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView)view;
                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    // tintDrawable mutates first, so the tint lands on this view's own drawable
                    // state and not on others loaded from the same resource.
                    drawable = tintDrawable(drawable, resolveThemeColor(context, R.attr.colorCommonIcon));
                    imageView.setImageDrawable(drawable);
                }
                continue;
            }
            if (view instanceof TextView) {
                TextView textView = (TextView)view;
                int color = resolveThemeColor(context, R.attr.colorCommonText);
                textView.setTextColor(color);
            }
        } 
    }
    
    /**
     * The creator parses each element; Parcel.createTypedArray builds the array with
     * creator.newArray, so the unchecked cast to T[] matches the runtime type. A zero size gives
     * null.
     */
    @NonNull
    public static <T> T[] readTypedArray(@NonNull Parcel parcel, int header, @NonNull Parcelable.Creator<T> creator) {
        int size = extractSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        Object[] array = parcel.createTypedArray(creator);
        parcel.setDataPosition(start + size);
        return (T[])array;
    }
    
    /**
     * Sends an "open" request carrying url to the provider findPreferredProvider picks, then
     * finishes the activity. With no such provider it shows a toast, logs and finishes. A
     * GDServiceException from sending is only logged; the activity finishes either way.
     */
    public static void launchWebApp(String url, Activity act, LauncherItem item) {
        if (isOpenUrlProvider(act.getPackageName())) {
            Objects.requireNonNull(AuthorizationManager.getInstance());
            return;
        }
        List<GDServiceProvider> providers = GDAndroid.getInstance().getServiceProvidersFor("com.solmetro.gdservice.open-url.http", "1.0.0.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION);
        GDServiceProvider provider = findPreferredProvider(providers);
        if (provider == null) {
            String label = item.label;
            Toast.makeText((Context)act, com.solmetro.launcher.R.string.web_app_bba_not_installed, Toast.LENGTH_SHORT).show();
            LauncherLog.logError(UrlWebApp.class, "Failed to launch web app " + label + ": there are no open-url service providers.");
            act.finish();
            return;
        }
        try {
            GDServiceClient.setServiceClientListener(AuthorizationManager.getInstance().getListener());
            GDServiceClient.sendTo(provider.getAddress(), "com.solmetro.gdservice.open-url.http", "1.0.0.0", "open", url, null, GDICCForegroundOptions.PreferPeerInForeground);
        } catch (GDServiceException e) {
            StringBuilder stringBuilder = StringUtil.builder("Failed to launch ").append(act.getPackageName()).append(" with command ");
            String msg = item.activityName;
            LauncherLog.logErrorTagged(UrlWebApp.class, "LAUNCHER_LIB", stringBuilder.append(msg).toString());
        } 
        act.finish();
    }
    
    /**
     * Tints each menu item's icon with the theme's colorCommonIcon and sets it back; items without
     * an icon are skipped. requireActivity runs before the loop, so a non-Activity context throws
     * even for an empty menu.
     */
    public static void tintMenuIcons(Context context, Menu menu) {
        int mPopupMenuColor0 = R.attr.colorCommonIcon;
        requireActivity(context);
        for (int idx = 0; idx < menu.size(); idx++) {
            MenuItem item = menu.getItem(idx);
            Drawable drawable = item.getIcon();
            if (null != drawable) {
                int color = resolveThemeColor(context, mPopupMenuColor0);
                drawable.setTint(color);
                item.setIcon(drawable);
            }
        }
    }
    
    /**
     * Reads a typed list through the creator, null for a zero size, then jumps to the field's
     * declared end.
     */
    @NonNull
    public static <T> ArrayList<T> readTypedList(@NonNull Parcel parcel, int header, @NonNull Parcelable.Creator<T> creator) {
        int size = extractSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0)
            return null;
        ArrayList<T> values = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(start + size);
        return values;
    }
    
    /**
     * Maps a ServiceException's error type to a ConnectionError singleton by the enum's ordinal,
     * so the mapping follows ErrorType's declaration order: inserting or reordering constants
     * there changes which error each case returns. A null type, or an ordinal above 10, falls
     * through to UnknownError.
     */
    public static final ConnectionError toConnectionError(ServiceException exception) {
        ConnectionError unknownError = ConnectionError.UnknownError.INSTANCE;
        Intrinsics.checkNotNullParameter(exception, "$this$toConnectionError");
        ServiceException.ErrorType errorType = exception.errorType;
        if (errorType != null) {
            switch (errorType.ordinal()) {
                case 0:
                    return ConnectionError.NoError.INSTANCE;
                case 1:
                    return ConnectionError.InvalidCredentials.INSTANCE;
                case 2:
                    return ConnectionError.ConnectionTimeout.INSTANCE;
                case 3:
                    return ConnectionError.NoInternet.INSTANCE;
                case 4:
                    return ConnectionError.NoRoute.INSTANCE;
                case 5:
                    return ConnectionError.ItemNotFound.INSTANCE;
                case 6:
                    return ConnectionError.InvalidServer.INSTANCE;
                case 7:
                    return ConnectionError.UntrustedSsl.INSTANCE;
                case 8:
                    return ConnectionError.WrongVersion.INSTANCE;
                case 9:
                    return ConnectionError.MailboxFull.INSTANCE;
                case 10:
                    return ConnectionError.PropertiesNotLoaded.INSTANCE;
                default:
                    break;
            }
        }
        return unknownError;
    }
    
    /**
     * Posts the shared UploadLogsRunnable to the main thread's queue and returns at once, so any
     * thread may call it; each call adds another run to the queue.
     */
    public static void runOnMainHandler() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(UploadLogsRunnable.INSTANCE);
    }
    
    public static int logError(Object source, String tag, String message, Throwable error) {
        logInternal(6, tag, source, message, error);
        return 0;
    }
    
    // An object header carries the marker 20293 in its lower 16 bits.
    public static int readObjectHeader(@NonNull Parcel parcel) {
        // Returns the position where the nested object's fields end, to be handed to
        // checkDataPosition once they are read. If the size read is 24 and the fields start at
        // position 8, the result is 32.
        int header = parcel.readInt();
        int size = extractSize(parcel, header);
        int start = parcel.dataPosition();
        if ((0xFFFF & header) != 20293) {
            String hexHeader = String.valueOf(Integer.toHexString(header));
            throw new SafeParcelReader.ParseException(hexHeader.length() != 0
                    ? "Expected object header. Got 0x".concat(hexHeader) : new String("Expected object header. Got 0x"), parcel);
        }
        int end = size + start;
        // end < start catches a negative size or one large enough to wrap the int sum; together
        // with the dataSize bound, a corrupt size cannot send later reads outside the parcel.
        if (end < start || end > parcel.dataSize()) {
            throw new SafeParcelReader.ParseException(new StringBuilder(54).append("Size read is invalid start=").append(start)
                    .append(" end=").append(end).toString(), parcel);
        }
        return end;
    }
    
    /**
     * Joins elements with bare commas, no brackets or spaces, using each element's toString; nulls
     * print as "null". {1, 2, 3} appends "1,2,3"; an empty array appends nothing.
     */
    public static <T> void appendArray(@NonNull StringBuilder builder, @NonNull T[] values) {
        int length = values.length;
        for (int i = 0; i < length; i++) {
            if (i != 0)
                builder.append(",");
            builder.append(values[i]);
        }
    }
    
    /**
     * Flag 0 is Base64.DEFAULT: standard alphabet, padded, with a line break after every 76 output
     * characters, so long inputs produce newlines. A null array gives null.
     */
    @NonNull
    public static String encodeBase64(@NonNull byte[] bytes) {
        return (bytes == null) ? null : Base64.encodeToString(bytes, 0);
    }
    
    /**
     * Writes the bundle as a long-form field: header with a placeholder size, the Bundle, then the
     * patched size. A null bundle writes a zero-size header when writeNull is set, which
     * readBundle turns back into null, and otherwise writes nothing, leaving the field absent.
     */
    public static void writeBundle(@NonNull Parcel parcel, int fieldId, @NonNull Bundle bundle, boolean writeNull) {
        if (bundle == null) {
            if (writeNull)
                writeSmallHeader(parcel, fieldId, 0);
            return;
        }
        int start = writeHeader(parcel, fieldId);
        parcel.writeBundle(bundle);
        writeSizeAndClose(parcel, start);
    }
    
    /**
     * Flags 10 combine Base64.URL_SAFE (8) and NO_WRAP (2): '-' and '_' replace '+' and '/',
     * padding stays, and the output is one line. A null array gives null.
     */
    @NonNull
    public static String encodeBase64Wrapped(@NonNull byte[] bytes) {
        return (bytes == null) ? null : Base64.encodeToString(bytes, 10);
    }
    
    /**
     * Same pattern as writeBundle for a strong binder; readBinder reads it back.
     */
    public static void writeBinder(@NonNull Parcel parcel, int fieldId, @NonNull IBinder binder, boolean writeNull) {
        if (binder == null) {
            if (writeNull)
                writeSmallHeader(parcel, fieldId, 0);
            return;
        }
        int start = writeHeader(parcel, fieldId);
        parcel.writeStrongBinder(binder);
        writeSizeAndClose(parcel, start);
    }
    
    /**
     * After an object's fields are read, the position must sit exactly on the end readObjectHeader
     * returned; a reader that consumed too much or too little throws here.
     */
    public static void checkDataPosition(@NonNull Parcel parcel, int end) {
        if (parcel.dataPosition() != end)
            throw new SafeParcelReader.ParseException(StringUtil.withNumber(37, "Overread allowed size end=", end), parcel);
    }
    
    /**
     * Writes a list element, named by tag when given, whose children are the entries in order,
     * each unnamed through writeValueXml; readXmlValue's list branch reads it back. val must be
     * non-null, since size is called on it directly.
     */
    public static void writeListXml(List val, String tag, XmlSerializer serializer) throws XmlPullParserException, IOException {
        serializer.startTag(null, "list");
        if (tag != null)
            serializer.attribute(null, "name", tag);
        int N = val.size();
        for (int i = 0; i < N; i++) {
            Object entry = val.get(i);
            writeValueXml(entry, null, serializer);
        }
        serializer.endTag(null, "list");
    }
    
    /**
     * Divides the available width by one item's width plus its horizontal spacing and truncates,
     * but rounds up when the fraction is at least 0.9, keeping a nearly fitting column. With 200
     * px per item, 990 px gives 4.95 and 5 columns, while 950 px gives 4.75 and 4; anything below
     * 1 becomes 1.
     */
    public static int calculateGridColumns(Context context) {
        float launcherWidth = calculateLayoutWidth(context);
        Resources resources = context.getResources();
        int appItemWidth = resources.getDimensionPixelSize(com.solmetro.launcher.R.dimen.launchpad_apps_grid_item_width);
        int appItemHorisontalSpacing = resources.getDimensionPixelSize(com.solmetro.launcher.R.dimen.launchpad_apps_grid_item_horizontal_spacing);
        float appSize = (appItemWidth + appItemHorisontalSpacing);
        float columns = launcherWidth / appSize;
        int resultColumn = (int)columns;
        float remainder = columns % 1.0F;
        if (remainder >= 0.9F)
            resultColumn++;
        return Math.max(resultColumn, 1);
    }
    
    /**
     * True for two nulls or the same reference; otherwise first's equals decides, so a null first
     * with a non-null second is false.
     */
    public static boolean equalsNullSafe(Object first, Object second) {
        return (first == second || (first != null && first.equals(second)));
    }
    
    /**
     * A null map becomes an empty null element that carries no name attribute even when tag is
     * given. Each entry goes through writeValueXml with its key as the name; keys are cast to
     * String, so another key type throws ClassCastException. Entries follow the map's iteration
     * order.
     */
    public static void writeMapXml(Map val, String tag, XmlSerializer serializer) throws XmlPullParserException, IOException {
        Iterator iterator;
        Map.Entry entry;
        if (val == null) {
            serializer.startTag(null, "null");
            serializer.endTag(null, "null");
            return;
        } 
        iterator = val.entrySet().iterator();
        serializer.startTag(null, "map");
        if (tag != null)
            serializer.attribute(null, "name", tag);
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            writeValueXml(entry.getValue(), (String)entry.getKey(), serializer);
        }
        serializer.endTag(null, "map");
    }
    
    /**
     * Same test as equalsNullSafe: identical references or nulls match, otherwise
     * first.equals(second) decides.
     */
    public static boolean isEqualOrBothNull(Object first, Object second) {
        return (first == second || (first != null && first.equals(second)));
    }
    
    /**
     * Wraps the parcelable's own writeToParcel output in a long-form field so readParcelable can
     * jump past it even if its creator reads less; flags pass through unchanged, and null follows
     * the same writeNull rule as writeBundle.
     */
    public static void writeParcelable(@NonNull Parcel parcel, int fieldId, @NonNull Parcelable parcelable, int flags, boolean writeNull) {
        if (parcelable == null) {
            if (writeNull)
                writeSmallHeader(parcel, fieldId, 0);
            return;
        }
        int start = writeHeader(parcel, fieldId);
        parcelable.writeToParcel(parcel, flags);
        writeSizeAndClose(parcel, start);
    }
    
    /**
     * uriType 1 takes the second path segment, so a path /notes/42/items gives 42; uriType 3 takes
     * the last, so /notes/42 gives 42; any other type returns 0. A non-numeric segment throws
     * NumberFormatException, and type 1 with fewer than two segments throws
     * IndexOutOfBoundsException.
     */
    public static long parseIdFromUri(Uri uri, int uriType) {
        long id = 0L;
        if (uriType == 1) {
            id = Long.valueOf((String)uri.getPathSegments().get(1)).longValue();
        } else if (uriType == 3) {
            id = Long.valueOf(uri.getLastPathSegment()).longValue();
        } 
        return id;
    }
    
    /**
     * Writes the string as a long-form field; a null value follows the writeNull rule shared with
     * writeBundle.
     */
    public static void writeString(@NonNull Parcel parcel, int fieldId, @NonNull String value, boolean writeNull) {
        if (value == null) {
            if (writeNull)
                writeSmallHeader(parcel, fieldId, 0);
            return;
        }
        int start = writeHeader(parcel, fieldId);
        parcel.writeString(value);
        writeSizeAndClose(parcel, start);
    }
    
    /**
     * Searches application providers of the launch service for one whose address, after
     * getProviderAddress strips a receiving-activity suffix, equals address exactly. Returns the
     * first match, or null when none matches or the lookup throws GDNotAuthorizedError, which is
     * logged.
     */
    public static GDServiceProvider findProviderByAddress(String address) {
        try {
            List<GDServiceProvider> providerList = GDAndroid.getInstance().getServiceProvidersFor("com.solmetro.gdservice.launch", "1.0.0.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION);
            Iterator<GDServiceProvider> iterator = providerList.iterator();
            GDServiceProvider provider;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                provider = iterator.next();
            } while (!getProviderAddress(provider).equals(address));
            return provider;
        } catch (GDNotAuthorizedError e) {
            Log.e("GDUtil", "WHY DID THIS HAPPEN?!!!", e);
        } 
        return null;
    }
    
    /**
     * UriMatcher.match returns NO_MATCH (-1) when nothing is registered for the URI; that becomes
     * an IllegalArgumentException naming the URI, so callers can switch on the result without a
     * no-match case.
     */
    public static int matchUriOrThrow(UriMatcher matcher, Uri uri) {
        int match = matcher.match(uri);
        if (match >= 0)
            return match;
        throw new IllegalArgumentException("Unknown uri in matcher: " + uri);
    }
    
    /**
     * Writes the list with Parcel's own length-prefixed string list format inside a long-form
     * field; null follows the writeNull rule.
     */
    public static void writeStringList(@NonNull Parcel parcel, int fieldId, @NonNull List<String> values, boolean writeNull) {
        if (values == null) {
            if (writeNull)
                writeSmallHeader(parcel, fieldId, 0);
            return;
        }
        int start = writeHeader(parcel, fieldId);
        parcel.writeStringList(values);
        writeSizeAndClose(parcel, start);
    }
    
    /**
     * Returns a ResolvableApiException when the status carries a resolution, so a caller can test
     * its type and start the resolution; otherwise a plain ApiException. The exception is built,
     * not thrown.
     */
    public static com.google.android.gms.common.api.ApiException createResult(@NonNull Status status) {
        if (status.hasResolution()) {
            return new com.google.android.gms.common.api.ResolvableApiException(status);
        }
        return new com.google.android.gms.common.api.ApiException(status);
    }
    
    /**
     * Appends the map as a JSON-style object with quoted keys and values and null values as the
     * bare literal null. {a=1} gives {"a":"1"}, and an empty map gives {}. Pair order follows
     * HashMap iteration and can differ between maps with the same content.
     */
    public static void appendJsonMap(@NonNull StringBuilder builder, @NonNull HashMap<String, String> map) {
        builder.append("{");
        boolean first = true;
        for (String key : map.keySet()) {
            if (!first) {
                builder.append(",");
            } else {
                first = false;
            }
            String value = map.get(key);
            StringUtil.appendAll(builder, "\"", key, "\":");
            if (value == null) {
                builder.append("null");
                continue;
            }
            StringUtil.appendAll(builder, "\"", value, "\"");
        }
        builder.append("}");
    }
    
    /**
     * Appends entityId as the last path segment unless it is -1, which means no item; 0 is still
     * appended. For sync adapter calls it then adds caller_is_syncadapter=true, the parameter
     * isSyncAdapterUri looks for.
     */
    public static Uri buildSyncUri(Uri uri, long entityId, boolean forSyncAdaptor) {
        if (entityId != -1L)
            uri = ContentUris.withAppendedId(uri, entityId);
        if (forSyncAdaptor) {
            uri = uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
        } 
        return uri;
    }
    
    /**
     * Inside a long-form field: the element count, then for each element either 0 for null or a
     * size int followed by that element's bytes, as writeParcelableWithSize produces. flags go to
     * each element's writeToParcel.
     */
    public static <T extends Parcelable> void writeParcelableArray(@NonNull Parcel parcel, int fieldId, @NonNull T[] values, int flags, boolean writeNull) {
        if (values == null) {
            if (writeNull)
                writeSmallHeader(parcel, fieldId, 0);
            return;
        }
        int start = writeHeader(parcel, fieldId);
        int length = values.length;
        parcel.writeInt(length);
        for (int i = 0; i < length; i++) {
            Parcelable value = values[i];
            if (value == null) {
                parcel.writeInt(0);
            } else {
                writeParcelableWithSize(parcel, value, flags);
            }
        } 
        writeSizeAndClose(parcel, start);
    }
    
    /**
     * Resolves a theme attribute with references followed, so an attribute pointing at a colour
     * resource yields the final colour, and returns TypedValue.data as the colour int.
     * requireActivity throws IllegalArgumentException for any other kind of context.
     */
    public static int resolveThemeColor(Context context, int attributeId) {
        requireActivity(context);
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attributeId, outValue, true);
        return outValue.data;
    }
    
    /**
     * Same layout as writeParcelableArray, except that every element is written with flags 0,
     * since this method takes no flags.
     */
    public static <T extends Parcelable> void writeParcelableList(@NonNull Parcel parcel, int fieldId, @NonNull List<T> values, boolean writeNull) {
        if (values == null) {
            if (writeNull)
                writeSmallHeader(parcel, fieldId, 0);
            return;
        }
        int start = writeHeader(parcel, fieldId);
        int size = values.size();
        parcel.writeInt(size);
        for (int i = 0; i < size; i++) {
            Parcelable value = values.get(i);
            if (value == null) {
                parcel.writeInt(0);
            } else {
                writeParcelableWithSize(parcel, value, 0);
            }
        }
        writeSizeAndClose(parcel, start);
    }
    
    /**
     * Delivers a section request inside the current app or to another one. For the caller's own
     * package, the section goes into the activity's intent as the "action" extra and is returned
     * with result code 200. Otherwise the provider found for packageName gets a "launch" request
     * carrying the display name and section. The activity finishes after either path; a missing
     * provider returns without finishing, and a send failure logs and toasts without finishing.
     */
    public static void launchAppSection(Activity activity, String packageName, String section, String appName) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("callerDisplayName", appName);
            // String.valueOf turns a null section into the text "null" rather than a null entry.
            params.put("location", String.valueOf(section));
            LauncherLog.logInfoTagged(LaunchSectionManager.class, "LAUNCHER_LIB",
                    "launchGoodAppSection for " + packageName + " called -> section =" + section);
            if (activity.getPackageName().equals(packageName)) {
                LauncherLog.logInfo(LaunchSectionManager.class, "Perform action within calling applicaiton");
                Objects.requireNonNull(AuthorizationManager.getInstance());
                LauncherLog.logInfo(LaunchSectionManager.class, "Service listener not set. Using Intent to deliver action");
                Intent intent = activity.getIntent();
                intent.putExtra("action", section);
                // setResult only records the result; it reaches the caller when finish runs below,
                // and only if this activity was started for a result.
                activity.setResult(200, intent);
            } else {
                GDServiceProvider provider = findProviderByAddress(packageName);
                if (provider == null) {
                    LauncherLog.logError(LaunchSectionManager.class, "Failed to get service provider for " + packageName);
                    return;
                }
                LauncherLog.logInfo(LaunchSectionManager.class, "Using ICC mechanism to deliver action");
                GDServiceClientListener listener = AuthorizationManager.getInstance().getListener();
                String address = provider.getAddress();
                GDServiceClient.setServiceClientListener(listener);
                GDServiceClient.sendTo(address, "com.solmetro.gdservice.launch", "1.0.0.0", "launch", params, null,
                        GDICCForegroundOptions.PreferPeerInForeground);
            }
            activity.finish();
        } catch (GDServiceException e) {
            LauncherLog.logErrorTagged(LaunchSectionManager.class, "LAUNCHER_LIB", "Failed to launch " + packageName + " with command " + section);
            Toast.makeText(activity,
                    activity.getString(com.solmetro.launcher.R.string.launchpad_failed_to_launch) + appName + ".", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Reads the sort order from the private NOTES_PREF preferences (mode 0 is MODE_PRIVATE),
     * returning 2 when nothing is stored; Application.secureContext must already be set.
     */
    public static int getNotesSortOrder() {
        return Application.secureContext.getSharedPreferences("NOTES_PREF", 0).getInt("PREFS_NOTES_SORT_ORDER", 2);
    }
    
    /**
     * Serializes value as one element whose tag names its type and whose optional name attribute
     * holds name; containers recurse. The order of checks matters: String before other
     * CharSequences, boxed numbers and Boolean as a value attribute, then byte arrays, int arrays,
     * Map, List and Set. Any other type throws RuntimeException, also when nested inside a
     * container.
     */
    public static void writeValueXml(Object value, String name, XmlSerializer serializer) throws XmlPullParserException, IOException {
        if (value == null) {
            serializer.startTag(null, "null");
            if (name != null)
                serializer.attribute(null, "name", name);
            serializer.endTag(null, "null");
            return;
        }
        if (value instanceof String) {
            serializer.startTag(null, "string");
            if (name != null)
                serializer.attribute(null, "name", name);
            serializer.text(value.toString());
            serializer.endTag(null, "string");
            return;
        }
        String typeTag = null;
        if (value instanceof Integer) {
            typeTag = "int";
        } else if (value instanceof Long) {
            typeTag = "long";
        } else if (value instanceof Float) {
            typeTag = "float";
        } else if (value instanceof Double) {
            typeTag = "double";
        } else if (value instanceof Boolean) {
            typeTag = "boolean";
        } 
        if (typeTag != null) {
            serializer.startTag(null, typeTag);
            if (name != null)
                serializer.attribute(null, "name", name);
            // Numbers use toString, so a float 1.5 writes "1.5", which readXmlValue parses back
            // with new Float; NaN and Infinity round-trip the same way.
            serializer.attribute(null, "value", value.toString());
            serializer.endTag(null, typeTag);
            return;
        }
        if (value instanceof byte[]) {
            byte[] bytes = (byte[])value;
            serializer.startTag(null, "byte-array");
            if (name != null)
                serializer.attribute(null, "name", name);
            int length = bytes.length;
            serializer.attribute(null, "num", Integer.toString(length));
            // Each byte becomes two lowercase hex digits, high nibble first. Digits 0 to 9 add 48
            // to give '0' to '9'; 10 to 15 add 97 and subtract 10 to give 'a' to 'f'. For byte -1,
            // current >> 4 sign-extends to -1 and the 0x0F mask keeps 15, so the pair is "ff";
            // byte 0x1A gives "1a".
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (int i = 0; i < length; i++) {
                byte current = bytes[i];
                int high = (current >> 4) & 0x0F;
                if (high >= 10) {
                    high += 97;
                    high -= 10;
                } else {
                    high += 48;
                }
                hex.append((char) high);
                int low = current & 0x0F;
                if (low >= 10) {
                    low += 97;
                    low -= 10;
                } else {
                    low += 48;
                }
                hex.append((char) low);
            }
            serializer.text(hex.toString());
            serializer.endTag(null, "byte-array");
            return;
        } 
        if (value instanceof int[]) {
            int[] ints = (int[])value;
            serializer.startTag(null, "int-array");
            if (name != null)
                serializer.attribute(null, "name", name);
            int length = ints.length;
            serializer.attribute(null, "num", Integer.toString(length));
            for (int i = 0; i < length; i++) {
                // Each int goes in its own item element with a value attribute, the form
                // readXmlValue's int-array branch expects; num lets the reader size the array
                // first.
                serializer.startTag(null, "item");
                serializer.attribute(null, "value", Integer.toString(ints[i]));
                serializer.endTag(null, "item");
            } 
            serializer.endTag(null, "int-array");
            return;
        } 
        if (value instanceof Map) {
            writeMapXml((Map)value, name, serializer);
            return;
        }
        if (value instanceof List) {
            writeListXml((List)value, name, serializer);
            return;
        }
        // Set elements go out unnamed in the set's iteration order.
        if (value instanceof Set) {
            Set set = (Set)value;
            serializer.startTag(null, "set");
            if (name != null)
                serializer.attribute(null, "name", name);
            for (Object element : set) {
                writeValueXml(element, null, serializer);
            }
            serializer.endTag(null, "set");
            return;
        } 
        if (value instanceof CharSequence) {
            serializer.startTag(null, "string");
            if (name != null)
                serializer.attribute(null, "name", name);
            serializer.text(value.toString());
            serializer.endTag(null, "string");
            return;
        } 
        throw new RuntimeException("writeValueXml: unable to write value " + value);
    }
    
    /**
     * 0 means no time and yields null. With isUtc the value is read as a UTC wall-clock reading
     * and shifted to the same reading in the default zone; without it the millis are wrapped as
     * they are.
     */
    public static Date toDate(long time, boolean isUtc) {
        if (0L == time)
            return null;
        if (isUtc) {
            TimeZone localTimeZone = TimeZone.getDefault();
            TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
            time = convertTimeZone(time, utcTimeZone, localTimeZone);
        }
        return new Date(time);
    }
    
    /**
     * Always writes the long form: the field id with all upper 16 bits set, then 0 as a size
     * placeholder. The returned position, just after the placeholder, is what writeSizeAndClose
     * needs to patch it. Only fieldId's low 16 bits survive, since the OR sets all upper bits.
     */
    public static int writeHeader(Parcel parcel, int fieldId) {
        parcel.writeInt(fieldId | 0xFFFF0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }
    
    /**
     * Both known item types read from the name column; any other type, null included, throws
     * IllegalStateException.
     */
    public static String getColumnName(String type) {
        if ("ITEM_MCL".equals(type))
            return "name";
        if ("ITEM_LOCAL".equals(type))
            return "name";
        throw new IllegalStateException("Incorrect column type");
    }
    
    /**
     * A fixed-width field must declare exactly min bytes; anything else, including the zero-size
     * marker for an absent value, throws a ParseException reporting both sizes, so a header
     * declaring 8 bytes for readInt fails here.
     */
    public static void enforceSize(Parcel in, int tag, int min) {
        int size = extractSize(in, tag);
        if (size == min)
            return;
        String hexSize = Integer.toHexString(size);
        int capacity = String.valueOf(hexSize).length() + 46;
        String message = StringUtil.appendAndBuild(new StringBuilder(capacity).append("Expected size ").append(min)
                .append(" got ").append(size), " (0x", hexSize, ")");
        throw new SafeParcelReader.ParseException(message, in);
    }
    
    /**
     * Adds value to a comma-separated list unless it already is one of the entries; an empty or
     * null list returns value alone. "a,b" with "b" stays "a,b", and with "c" becomes "a,b,c".
     * Matching is exact, case-sensitive and untrimmed, so in "a, b" the entry is " b", not "b".
     */
    public static String appendToCsv(String value, String currentValue) {
        String resultValue;
        if (TextUtils.isEmpty(currentValue))
            return value;
        boolean isStringPresent = false;
        if (!TextUtils.isEmpty(currentValue)) {
            String[] arrayOfString = currentValue.split(",");
            for (String element : arrayOfString) {
                if (value.equals(element)) {
                    isStringPresent = true;
                    break;
                } 
            } 
        } 
        if (isStringPresent) {
            resultValue = currentValue;
        } else {
            resultValue = StringUtil.concat(currentValue, ",", value);
        } 
        return resultValue;
    }

    /**
     * Turns a status code into its constant name, with -1 as SUCCESS_CACHE. Codes without a case,
     * such as 1, 9, 11 and 12, and anything above 22, take the default branch and produce the
     * "unknown status code" text with the number.
     */
    public static String statusCodeToString(int code) {
        String name;
        if (code != -1) {
            switch (code) {
                default:
                    name = StringUtil.withNumber(32, "unknown status code: ", code);
                    break;
                case 22:
                    name = "RECONNECTION_TIMED_OUT";
                    break;
                case 21:
                    name = "RECONNECTION_TIMED_OUT_DURING_UPDATE";
                    break;
                case 20:
                    name = "CONNECTION_SUSPENDED_DURING_CALL";
                    break;
                case 19:
                    name = "REMOTE_EXCEPTION";
                    break;
                case 18:
                    name = "DEAD_CLIENT";
                    break;
                case 17:
                    name = "API_NOT_CONNECTED";
                    break;
                case 16:
                    name = "CANCELED";
                    break;
                case 15:
                    name = "TIMEOUT";
                    break;
                case 14:
                    name = "INTERRUPTED";
                    break;
                case 13:
                    name = "ERROR";
                    break;
                case 10:
                    name = "DEVELOPER_ERROR";
                    break;
                case 8:
                    name = "INTERNAL_ERROR";
                    break;
                case 7:
                    name = "NETWORK_ERROR";
                    break;
                case 6:
                    name = "RESOLUTION_REQUIRED";
                    break;
                case 5:
                    name = "INVALID_ACCOUNT";
                    break;
                case 4:
                    name = "SIGN_IN_REQUIRED";
                    break;
                case 3:
                    name = "SERVICE_DISABLED";
                    break;
                case 2:
                    name = "SERVICE_VERSION_UPDATE_REQUIRED";
                    break;
                case 0:
                    name = "SUCCESS" ;
                    break;
            }
        } else {
            name = "SUCCESS_CACHE";
        }
        return name;
    }
    
    // Writes a presence marker, then the parcelable, then patches the marker's slot with the written size.
    public static <T extends Parcelable> void writeParcelableWithSize(Parcel parcel, T parcelable, int flags) {
        // A parcelable writing 12 bytes with its marker at position 40 starts at 44, ends at 56,
        // leaves 12 in the slot at 40 and the position at 56. The temporary 1 is always
        // overwritten, so readers see only the size.
        int markerPosition = parcel.dataPosition();
        parcel.writeInt(1);
        int start = parcel.dataPosition();
        parcelable.writeToParcel(parcel, flags);
        int end = parcel.dataPosition();
        parcel.setDataPosition(markerPosition);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
    
    /**
     * Throws IllegalArgumentException for any context that is not an Activity, including an
     * application context and a ContextWrapper around an Activity.
     */
    public static void requireActivity(Context context) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Activity class is required to get attributes from Theme");
        }
    }
    
    /**
     * ITEM_MCL uses ProviderContract's content URI; ITEM_LOCAL picks the tag URI by
     * AppConstants.appType, TagContract for TASKS and TagUris otherwise; any other value throws.
     * getColumnName gives the column for the same type strings.
     */
    public static Uri getCategoryItemUri(String type) {
        if ("ITEM_MCL".equals(type))
            return ProviderContract.getContentUri();
        if ("ITEM_LOCAL".equals(type))
            if (AppConstants.appType == AppConstants.AppType.TASKS) {
                return TagContract.TAG_URI;
            } else {
                return TagUris.TAG_URI;
            }  
        throw new IllegalStateException("Incorrect category item type");
    }
    
    /**
     * Uses the short form, size in the upper 16 bits, when it fits; 65535 and above take the long
     * form, because 0xFFFF in the upper bits is what extractSize reads as "size follows". fieldId
     * 2 with size 8 writes 0x00080002; with size 0 it writes just 2, which every reader treats as
     * null.
     */
    public static void writeSmallHeader(Parcel parcel, int fieldId, int size) {
        if (size >= 65535) {
            parcel.writeInt(fieldId | 0xFFFF0000);
            parcel.writeInt(size);
        } else {
            parcel.writeInt(fieldId | size << 16);
        } 
    }
    
    /**
     * Adjusts an accumulated rotation on an orientation change. A 90-degree decrease, or a change
     * from 0 to 270, turns back 90; any other change turns forward by the absolute difference,
     * except that 270 counts as 90. So 0 to 90 adds 90, 90 to 0 subtracts 90, 270 to 0 adds 90 and
     * 0 to 180 adds 180. The result is not reduced modulo 360.
     */
    public static int computeRotation(int oldOrientation, int newOrientation, int rotation) {
        int quarterTurn = 90;
        int result;
        if ((oldOrientation > newOrientation && oldOrientation - newOrientation == 90)
                || (oldOrientation == 0 && newOrientation == 270)) {
            result = rotation - 90;
        } else {
            int difference = Math.abs(oldOrientation - newOrientation);
            result = rotation + (difference != 270 ? difference : quarterTurn);
        }
        return result;
    }
    
    /**
     * Patches the placeholder writeHeader left just before start with the byte count written
     * since, then restores the position to the end. start must come from writeHeader or
     * beginObjectHeader; 20 bytes after start 16 put 20 at position 12 and leave the position at
     * 36.
     */
    public static void writeSizeAndClose(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
    
    /**
     * mutate gives this drawable its own state, so the tint does not reach other drawables loaded
     * from the same resource; null in gives null out.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setTint(color);
        } else {
            drawable = null;
        } 
        return drawable;
    }
    
    /**
     * Adds each element of other that the receiver does not already contain and reports whether
     * the receiver changed. Membership is checked against the receiver as it was, so repeated
     * missing elements all get added: [a] with [b, b] becomes [a, b, b]. When nothing is missing,
     * addAll of an empty list returns false.
     */
    public static <T> boolean addMissing(Collection<T> $this$addMissing, Collection<T> other) {
        ArrayList<T> missing = new ArrayList<>();
        for (T item: other) {
            boolean contained = $this$addMissing.contains(item);
            if (!contained)
                missing.add(item);
        }
        return $this$addMissing.addAll(missing);
    }
    
    /**
     * Loads the drawable through AppCompatResources, which also inflates vector drawables on older
     * platforms, then tints a mutated copy with the colour that tintColorId, a theme attribute
     * rather than a colour resource, resolves to. The context must be an Activity.
     */
    public static Drawable getTintedDrawable(Context context, int drawableId, int tintColorId) {
        requireActivity(context);
        int tintColor = resolveThemeColor(context, tintColorId);
        Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableId);
        Drawable tintedDrawable = tintDrawable(drawable, tintColor);
        return tintedDrawable;
    }
    
    /**
     * Opens a nested object with the object marker as its field id; the returned start goes to
     * writeSizeAndClose after the fields, and readObjectHeader checks the marker when reading.
     */
    public static int beginObjectHeader(@NonNull Parcel parcel) {
        return writeHeader(parcel, 20293);
    }
    
    /**
     * Screen width minus the start margin, the end margin, the divider and the right pane. A 1600
     * px screen with 32 px start margin, 16 px end margin, a 2 px divider and a 400 px pane leaves
     * 1150 px; nothing stops the result going negative on a narrow screen.
     */
    public static int calculateContentWidth(Context context) {
        Resources resources = context.getResources();
        int startMargin = resources.getDimensionPixelSize(com.solmetro.launcher.R.dimen.launchpad_content_margin_start);
        int contentMarginEnd = resources.getDimensionPixelSize(com.solmetro.launcher.R.dimen.launchpad_content_margin_end);
        int dividerSize = resources.getDimensionPixelSize(com.solmetro.launcher.R.dimen.launchpad_divider_size);
        int dividerPartWidth = contentMarginEnd + dividerSize;
        int rightPaneWidth = resources.getDimensionPixelSize(com.solmetro.launcher.R.dimen.launchpad_right_pane_width);
        int rightPartWidth = dividerPartWidth + rightPaneWidth;
        int screenWidth = getScreenWidth(context);
        return screenWidth - startMargin - rightPartWidth;
    }
    
    /**
     * Tablets use calculateContentWidth in both orientations. Phones use the full screen width in
     * portrait, and in landscape subtract the profile layout width and the action bar layout
     * height from it.
     */
    public static int calculateLayoutWidth(Context context) {
        int width;
        if (UiUtils.isPortrait(context)) {
            Pattern pattern = UiUtils.dpiFilePattern;
            width = context.getResources().getBoolean(com.solmetro.launcher.R.bool.isTablet)
                    ? calculateContentWidth(context) : getScreenWidth(context);
        } else {
            Pattern pattern = UiUtils.dpiFilePattern;
            if (context.getResources().getBoolean(com.solmetro.launcher.R.bool.isTablet)) {
                width = calculateContentWidth(context);
            } else {
                Resources resources = context.getResources();
                int profileWidth = resources.getDimensionPixelSize(com.solmetro.launcher.R.dimen.launchpad_profile_layout_width);
                int actionBarHeight = resources.getDimensionPixelSize(com.solmetro.launcher.R.dimen.launchpad_action_bar_layout_height);
                width = getScreenWidth(context) - profileWidth - actionBarHeight;
            } 
        } 
        return width;
    }
    
    /**
     * A row without an rrule counts as valid. A row with one is invalid unless it also has a
     * positive rrule_start_date and RecurrenceRule accepts the rule, so a parsable rule with a
     * null or 0 start date is still invalid.
     */
    public static boolean isInvalidRecurrence(ContentValues item) {
        Objects.requireNonNull(item);
        String rrule = item.getAsString("rrule");
        boolean isInvalid = false;
        if (rrule != null) {
            Long startDate = item.getAsLong("rrule_start_date");
            if (startDate != null && startDate > 0L) {
                boolean parsed = false;
                try {
                    new RecurrenceRule(rrule);
                    parsed = true;
                } catch (ParseException | IllegalArgumentException e) {
                    // an unparsable rule counts as invalid
                }
                if (parsed) {
                    return isInvalid;
                }
            }
            isInvalid = true;
        }
        return isInvalid;
    }
    
    /**
     * Accepts exactly 0, 1, 2, 3, 4 and 9; null and every other code are rejected.
     */
    public static boolean isAcceptableCode(Integer code) {
        if (code == null) {
            return false;
        } 
        int value = code;
        return value == 0 || value == 1 || value == 2 || value == 3 || value == 4 || value == 9;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    /**
     * Reads a boolean policy that is false when unset; createConnection consults it for the cloud
     * flag and the token.
     */
    public static boolean isModernAuthEnabled() {
        return PolicyReader.getBooleanPolicy("enableO365ModernAuth", false);
    }

    public static void checkArgumentWithMessage(boolean expression, @NonNull Object errorMessage) {
        if (!expression)
            throw new IllegalArgumentException(String.valueOf(errorMessage));
    }

    public static boolean isProxyEnabled() {
        return PolicyReader.getBooleanPolicy("enableO365Proxy", false);
    }

    /**
     * Compares the calling thread's Looper with the handler's; a thread without a Looper never
     * matches and is reported as "null current looper", and the message names both threads.
     */
    public static void checkHandlerThread(@NonNull Handler handler) {
        Looper looper = Looper.myLooper();
        if (looper != handler.getLooper())
            throw new IllegalStateException("Must be called on " + handler.getLooper().getThread().getName() + " thread, but got " + ((looper != null) ? looper.getThread().getName() : "null current looper") + ".");
    }

    /**
     * Only the exact lowercase value "true" counts; "TRUE", "1" or an empty value do not.
     */
    public static boolean isSyncAdapterUri(Uri uri) {
        String callerIsSyncAdapter = uri.getQueryParameter("caller_is_syncadapter");
        return (callerIsSyncAdapter != null && callerIsSyncAdapter.equals("true"));
    }

    /**
     * null and "" both throw; whitespace-only strings pass, since TextUtils.isEmpty checks only
     * length.
     */
    @EnsuresNonNull("#1")
    @NonNull
    public static String requireNonEmpty(String s) {
        if (!TextUtils.isEmpty(s))
            return s;
        throw new IllegalArgumentException("Given String is empty or null");
    }

    /**
     * Asks the PackageManager for the watch feature once and keeps the answer in watchCached;
     * later calls return it whatever context is passed.
     */
    @TargetApi(20)
    public static boolean isWatchDevice(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        if (watchCached == null)
            watchCached = pm.hasSystemFeature("android.hardware.type.watch");
        return watchCached;
    }

    /**
     * message is turned into text with String.valueOf only when obj is null, so building it costs
     * nothing on the normal path.
     */
    @EnsuresNonNull("#1")
    public static <T> T requireNonNullWithMessage(@NonNull T obj, @NonNull Object message) {
        if (obj == null)
            throw new NullPointerException(String.valueOf(message));
        return obj;
    }

    /**
     * Only watch devices are checked for the cn.google feature; every other device returns false
     * without touching cnDeviceCached, and the first watch lookup is reused afterwards.
     */
    @TargetApi(26)
    public static boolean isCnDevice(@NonNull Context paramContext) {
        if (isWatchDevice(paramContext)) {
            if (cnDeviceCached == null)
                cnDeviceCached = paramContext.getPackageManager().hasSystemFeature("cn.google");
            return cnDeviceCached.booleanValue();
        }
        return false;
    }

    public static void checkState(boolean expression, @NonNull Object errorMessage) {
        if (!expression)
            throw new IllegalStateException(String.valueOf(errorMessage));
    }
    
    /**
     * "window" is Context.WINDOW_SERVICE; the width is the default display's width in pixels, so
     * it follows the current orientation.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
    
    /**
     * clamp(5, 0, 3) gives 3 and clamp(-1, 0, 3) gives 0; when min exceeds max, min wins.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    public static int logInternal(final int level, final String tag, final Object messageObject, final String message, final Throwable tr) {
        Objects.requireNonNull(Registry.INSTANCE);
        return 0;
    }
    
    /**
     * True only for two fixed package names; comparison is exact and null gives false.
     */
    public static boolean isOpenUrlProvider(String pName) {
        return ("com.solmetro.goodaccess.enterprise".equals(pName) || "com.solmetro.gdgma".equals(pName));
    }
    
    /**
     * Lists application providers of the threat-detection service and reports whether any provider
     * identifier equals pkgID exactly.
     */
    public static boolean hasThreatDetection(String pkgID) {
        GDAndroid GDKitSvcApi = GDAndroid.getInstance();
        List threatDetectionGDServices = GDKitSvcApi.getServiceProvidersFor("com.garrobex.dynamics.service.threatdetection", "1.0.0.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION);
        Iterator iterator = threatDetectionGDServices.iterator();
        while (iterator.hasNext()) {
            GDServiceProvider service = (GDServiceProvider)iterator.next();
            String serviceID = service.getIdentifier();
            if (serviceID.equals(pkgID))
                return true; 
        } 
        return false;
    }
    
    /**
     * Density is densityDpi over the 160 dpi baseline: at 480 dpi the factor is 3.0, so 16 dp
     * gives 48 px. The result is not rounded.
     */
    public static float dpToPx(float dpValue, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.densityDpi / 160.0F;
        return dpValue * density;
    }
    
    /**
     * Animates the view model's badgeScaleX and badgeScaleY together to scale over 600 ms,
     * accelerating. ObjectAnimator finds the properties by name, so the model needs setBadgeScaleX
     * and setBadgeScaleY, and since only an end value is given it reads start values through the
     * matching getters. The listener is attached here; the caller must start the animator.
     */
    public static Animator createBadgeScaleAnimator(BisSecurityBadgeViewModel vm, float scale, Animator.AnimatorListener animatorListener) {
        LauncherLog.logInfoTagged("ChangeButtonAlphaAction", "LAUNCHER_LIB LBIS", "createBadgeScaleAnimator");
        PropertyValuesHolder scaleXProp = PropertyValuesHolder.ofFloat("badgeScaleX", scale);
        PropertyValuesHolder scaleYProp = PropertyValuesHolder.ofFloat("badgeScaleY", scale);
        ObjectAnimator badgeScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(vm, scaleXProp, scaleYProp);
        badgeScaleAnimator.setDuration(600L);
        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        badgeScaleAnimator.setInterpolator(interpolator);
        badgeScaleAnimator.addListener(animatorListener);
        return badgeScaleAnimator;
    }
    
    /**
     * Fills a new Rect with the part of the view visible on screen, in the coordinates
     * getGlobalVisibleRect uses.
     */
    public static Rect getVisibleRect(View view) {
        Rect outRect = new Rect();
        view.getGlobalVisibleRect(outRect);
        return outRect;
    }
    
    /**
     * Returns the first provider whose normalized address passes isOpenUrlProvider, or null for a
     * null list or no match; list order decides between several matches.
     */
    public static GDServiceProvider findPreferredProvider(List<GDServiceProvider> providerList) {
        if (providerList == null)
            return null;
        for (GDServiceProvider provider : providerList) {
            if (isOpenUrlProvider(getProviderAddress(provider)))
                return provider;
        }
        return null;
    }
    
    /**
     * Applies extractor to each element in order and collects the results in a new list of the
     * same size; the input list is left unchanged.
     */
    public static <T, K> List<K> mapList(List<T> list, Extractor<T, K> extractor) {
        ArrayList<K> result = new ArrayList<>();
        for (T item : list)
            result.add(extractor.extract(item));
        return result;
    }
    
    /**
     * Keeps the elements for which the predicate returns false and drops those it accepts,
     * preserving order. A null Boolean from the predicate throws when unboxed.
     */
    public static <T> List<T> filterList(List<T> list, Predicate2<T> p) {
        ArrayList<T> results = new ArrayList<>();
        for (T element : list) {
            if (!p.extract(element).booleanValue())
                results.add(element);
        }
        return results;
    }
    
    /**
     * Children are deleted before their directory, because File.delete cannot remove a directory
     * that still has entries.
     */
    public static void deleteRecursively(File f1) {
        if (f1.isDirectory()) {
            File[] files = f1.listFiles();
            for (File child : files)
                deleteRecursively(child);
        }
        f1.delete();
    }
    
    /**
     * Strips a trailing ".ICCRECEIVINGACTIVITY" segment, compared without case, so
     * "a.b.IccReceivingActivity" becomes "a.b" and "a.b" stays as it is. A dot at index 0 is not
     * treated as a separator, and a null address gives null.
     */
    public static String getProviderAddress(GDServiceProvider provider) {
        String address = provider.getAddress();
        if (address == null)
            return null;
        int i = address.lastIndexOf(".");
        if (i > 0) {
            String sub = address.substring(i + 1);
            boolean value = "ICCRECEIVINGACTIVITY".equalsIgnoreCase(sub);
            if (value) {
                return address.substring(0, i);
            } 
        } 
        return address;
    }
    
    /**
     * Gathers the server entries of every server-type provider for serviceType, with no version
     * filter, into one list ordered by provider and then by cluster position; providers without a
     * cluster add nothing.
     */
    public static List<GDAppServer> getServerClusters(String serviceType) {
        GDAndroid companion = GDAndroid.getInstance();
        List<GDServiceProvider> providers = companion.getServiceProvidersFor(serviceType, null, GDServiceType.GD_SERVICE_TYPE_SERVER);
        ArrayList<GDAppServer> clusters = new ArrayList<>();
        for (GDServiceProvider provider : providers) {
            Vector<GDAppServer> serverCluster = provider.getServerCluster();
            if (serverCluster != null) {
                clusters.addAll(serverCluster);
            } 
        } 
        return clusters;
    }
    
    /**
     * True only when every bit of flag is set in flags: hasFlag(0b110, 0b010) is true and
     * hasFlag(0b110, 0b011) is false. A flag of 0 always gives true.
     */
    public static boolean hasFlag(final int flags, final int flag) {
        return (flags & flag) == flag;
    }
}
