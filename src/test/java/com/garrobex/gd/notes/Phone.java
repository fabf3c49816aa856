package com.garrobex.gd.notes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrobex.account.AccountManager;
import com.solmetro.gd.GDAndroid;

import exchange.server.EwsStandInServer;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the phone: Robolectric has created the Application named in the manifest; this opens the
 * manifest's MAIN/LAUNCHER activity, then each activity that one starts, running the main looper
 * until idle after each step. In a phone's order: opening a screen pauses the one on screen, starts
 * and resumes the new one, then stops the covered one; an activity that finishes in onCreate goes
 * no further than its end (destroyed); a screen that finishes later is paused, the one beneath
 * restarted and resumed (with its result, if one is owed), and the finished one stopped and destroyed.
 */
public final class Phone {

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();
    /** The screens open, bottom to top: the top one resumed, the others stopped. */
    private static final List<ActivityController<? extends Activity>> SHOWN = new ArrayList<>();
    /** The shown screens that were started for a result. */
    private static final Set<Activity> OWED = new HashSet<>();

    private Phone() {
    }

    /** Opens the launcher activity and follows the activities it starts; returns the one left on screen. */
    public static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Starts the app as a new user who accepts the EULA and sets up the account for a mailbox of the
     * stand-in Exchange server on the setup screen, as a phone's user would: the container names the
     * user (address) and its policy the server and domain, autodiscovery fills in the rest (the user
     * name is the address's local part), the password is typed and Save tapped; returns the
     * screen the launcher then shows.
     */
    public static Activity startSignedIn(EwsStandInServer server, String address, String password) {
        try {
            JSONObject settings = GDAndroid.getInstance().settings();
            settings.getJSONObject("config").put("userId", address).put("upn", address);
            settings.getJSONObject("policy").put("connectivityEASServer", server.serverAddress())
                    .put("connectivityEASDomain", "CORP").put("enableO365ModernAuth", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Activity screen = start();
        if (screen != null && screen.findViewById(R.id.eula_accept) != null) {
            screen = tap(screen, R.id.eula_accept);
        }
        ((TextView) screen.findViewById(R.id.password_edittext)).setText(password);
        tap(screen, R.id.bb_account_settings_save);
        for (int i = 0; i < 4 && !screen.isFinishing(); i++) {
            settle();
        }
        return start();
    }

    /** Starts the intent's activity and each one started after it; returns the last one that stayed open. */
    public static Activity follow(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Activity shown = null;
        ActivityController<? extends Activity> paused = null;
        while (intent != null) {
            ComponentName component = intent.getComponent() != null ? intent.getComponent()
                    : intent.resolveActivity(app.getPackageManager());
            Class<? extends Activity> type;
            try {
                type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("No activity class " + component.getClassName(), e);
            }
            System.out.println("[start " + component.getClassName() + "]");
            ActivityController<? extends Activity> covered = top();
            if (covered != null && covered != paused) {
                covered.pause();
            }
            paused = null;
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            OPENED.add(controller);
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
                SHOWN.add(controller);
                if (forResult(intent)) {
                    OWED.add(controller.get());
                }
                shown = controller.get();
                if (covered != null) {
                    covered.stop();
                    if (covered.get().isFinishing()) {
                        SHOWN.remove(covered);
                        covered.destroy();
                    }
                }
            } else {
                controller.destroy();
                paused = covered;
            }
            settle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (paused != null && !paused.get().isDestroyed()) {
            paused.resume();
        }
        return shown;
    }

    /** Whether an activity started the intent for a result: the request code Robolectric's instrumentation keeps for it. */
    private static boolean forResult(Intent intent) {
        try {
            Object instrumentation = ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getActivityThread(), "getInstrumentation");
            Object started = ReflectionHelpers.callInstanceMethod(Shadow.extract(instrumentation), "getTargetAndRequestCodeForIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            return ReflectionHelpers.<Integer>getField(started, "requestCode") >= 0;
        } catch (RuntimeException e) {
            // no activity started it (the launcher's intent, or one a test made)
            return false;
        }
    }

    /** The screen on top: the last one opened in this test's app and not yet finished. */
    private static ActivityController<? extends Activity> top() {
        Application app = RuntimeEnvironment.getApplication();
        SHOWN.removeIf(controller -> controller.get().isDestroyed() || controller.get().getApplication() != app);
        OWED.removeIf(activity -> activity.getApplication() != app);
        return SHOWN.isEmpty() ? null : SHOWN.get(SHOWN.size() - 1);
    }

    /**
     * What a phone does when the screen on top has finished without starting another: pauses it,
     * restarts and resumes the one beneath (with the result, if one is owed), then stops and
     * destroys the finished one.
     */
    private static void finishes() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> finished;
        while ((finished = top()) != null && finished.get().isFinishing() && shadowOf(app).peekNextStartedActivity() == null) {
            Activity activity = finished.get();
            finished.pause();
            SHOWN.remove(finished);
            ActivityController<? extends Activity> beneath = top();
            if (beneath != null) {
                beneath.restart();
                if (OWED.remove(activity)) {
                    shadowOf(beneath.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                beneath.resume();
            }
            finished.stop();
            finished.destroy();
            idle();
        }
    }

    /**
     * Switches the phone off: destroys the activities still open, which would otherwise stay known to
     * AppCompat (a night mode change recreates each one it knows) and keep their windows, which a
     * later test's night mode change lays out again. The Mailbox rule calls it as each test ends. A
     * destroy that fails on what the test environment reset still takes the activity out of AppCompat.
     */
    public static void shutDown() {
        for (ActivityController<? extends Activity> controller : OPENED) {
            Activity activity = controller.get();
            if (!activity.isDestroyed()) {
                try {
                    controller.destroy();
                } catch (RuntimeException e) {
                    if (activity instanceof AppCompatActivity) {
                        ((AppCompatActivity) activity).getDelegate().onDestroy();
                    }
                }
            }
        }
        OPENED.clear();
        SHOWN.clear();
        OWED.clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper while background work (loaders, queued tasks) posts back to it; then
     * closes the screens that finished, as a phone does.
     */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        idle();
        finishes();
    }

    /** The titles of the visible items of the activity's options menu. */
    public static List<String> menuItems(Activity activity) {
        Menu menu = optionsMenu(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    /** The visible item of the menu with this title. */
    public static MenuItem entry(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && title.equals(menu.getItem(i).getTitle().toString())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("No menu entry " + title);
    }

    /** Chooses the entry with this title from the activity's options menu. */
    public static void choose(Activity activity, String title) {
        shadowOf(activity).clickMenuItem(entry(optionsMenu(activity), title).getItemId());
    }

    private static Menu optionsMenu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Taps the view with this id on the activity's screen, then follows what it starts. */
    public static Activity tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        System.out.println("[tap " + (view instanceof TextView ? ((TextView) view).getText() : activity.getResources().getResourceEntryName(id)) + "]");
        view.performClick();
        settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null ? follow(next) : activity;
    }

    /**
     * A finger's tap on the middle of the view where it lies in its window, once the screen has
     * settled and the view is seen to draw something there (needs GraphicsMode NATIVE); then
     * follows what it starts.
     */
    public static Activity touch(Activity activity, View view) {
        settle();
        Bitmap drawn = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        assertTrue(view + " draws nothing", Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)) > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null ? follow(next) : activity;
    }

    /** A finger's tap at this point of the window whose root view this is. */
    public static void touch(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /** The "+" of the notes screen; returns the new note's screen. */
    public static Activity newNote(Activity notesScreen) {
        shadowOf(notesScreen).clickMenuItem(R.id.commonui_add_menu_button);
        settle();
        return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Taps the card that shows this text (the clickable view around the text); returns the screen it opens. */
    public static Activity tapCard(Activity screen, String text) {
        View card = find(screen.getWindow().getDecorView(), text);
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        settle();
        return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Runs one sync as Android's sync manager does: binds the manifest's sync adapter service and has it sync the notes to the end. */
    public static void sync(Bundle extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        Class<? extends Service> type = Class.forName(app.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.name)
                .asSubclass(Service.class);
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        CountDownLatch done = new CountDownLatch(1);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                done.countDown();
            }
        }, "com.garrobex.gd.note.provider", AccountManager.getAndroidAccount(), extras);
        assertTrue("sync finished", done.await(60, TimeUnit.SECONDS));
        settle();
    }

    /** The first view, this one or one inside it, that shows exactly this text; null if none does. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of this type, this one or one inside it; null if none is. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the visible text views on the screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG (needs GraphicsMode NATIVE); returns the picture. */
    public static Bitmap screenshot(Activity activity, String path) throws IOException {
        return screenshot(activity.getWindow().getDecorView(), path);
    }

    /** Draws a window (the root view of a screen, a dialog or a popup) into a PNG (needs GraphicsMode NATIVE); returns the picture. */
    public static Bitmap screenshot(View root, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
