package video.dvc.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldevo.network.MainActivity;

import unnamed.AppConfig;
import unnamed.BaseLayout;
import unnamed.DeviceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

/**
 * The host's part of running the app under Robolectric, which starts no activity by itself: it
 * launches the launcher activity, builds every activity the app starts (delivering results back),
 * turns the screen when the top activity asks for another orientation, lets the main looper run,
 * and reads the screen (texts, screenshot).
 */
public class AppHost {

    /** A phone held upright: 720 x 1280 pixels. */
    public static final String QUALIFIERS = "w360dp-h640dp-port-xhdpi";

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent requestIntent;
        final int requestCode;
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller, Intent requestIntent, int requestCode) {
            this.controller = controller;
            this.requestIntent = requestIntent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final ArrayList<Entry> stack = new ArrayList<Entry>();
    private final ArrayList<String> started = new ArrayList<String>();
    private final LinkedHashMap<String, ServiceController<? extends Service>> services =
            new LinkedHashMap<String, ServiceController<? extends Service>>();
    private int startId = 0;

    public Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's string resource. */
    public String text(int id) {
        return application().getString(id);
    }

    /** The view that shows the text on the top screen; fails the test when none does. */
    public TextView shown(String text) {
        TextView view = findText(text);
        if (view == null) {
            throw new AssertionError("not on screen: " + text + " in " + texts());
        }
        return view;
    }

    public TextView shown(int id) {
        return shown(text(id));
    }

    /**
     * Starts the launcher activity, as the home screen does, and follows the app until it rests.
     */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(application(), MainActivity.class.getName());
        build(intent, -1);
        return settle();
    }

    /** Names of the activities built so far, in order. */
    public List<String> startedActivities() {
        return started;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /**
     * Runs the looper (with time passing, so animations and delayed messages finish) and follows
     * started and finished activities until nothing changes.
     */
    public Activity settle() {
        for (int round = 0; round < 100; round++) {
            idle();
            if (!step()) {
                idle();
                if (!step()) {
                    break;
                }
            }
        }
        return top();
    }

    /** Lets the main looper run for a second of app time. */
    public void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Presses the back key on the top activity and follows the result. */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    /** Taps a view and follows the result. */
    public Activity click(View view) {
        view.performClick();
        return settle();
    }

    /**
     * A finger touches the view at (x, y) of the view and lifts at once, through the view's window
     * (for views that act on touches rather than clicks), and follows the result.
     */
    public Activity tap(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0);
        root.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        return settle();
    }

    /** Closes every activity, as when the user leaves the app. */
    public void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.activity().isFinishing()) {
                entry.activity().finish();
            }
            destroy(entry);
        }
        stack.clear();
        idle();
    }

    /** The app's process ends: its activities and device links close and its memory goes (statics outlive a test). */
    public void endProcess() {
        closeAll();
        if (AppConfig.deviceManager != null) {
            for (DeviceInfo device : new ArrayList<DeviceInfo>(AppConfig.deviceManager.getDeviceList())) {
                AppConfig.deviceManager.removeLoginTask(device.address);
            }
            AppConfig.deviceManager = null;
        }
    }

    /**
     * Runs the services the app asked to start, as the system does: each is created once and gets
     * every start command, and its binder answers the app's bindService calls for it. The app
     * starts its services from the Application, before the launcher activity.
     */
    public void startServices() {
        Intent intent;
        while ((intent = shadowOf(application()).getNextStartedService()) != null) {
            ComponentName name = intent.getComponent();
            ServiceController<? extends Service> controller = services.get(name.getClassName());
            if (controller == null) {
                Class<? extends Service> type;
                try {
                    type = Class.forName(name.getClassName()).asSubclass(Service.class);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("no service " + name, e);
                }
                controller = Robolectric.buildService(type, intent).create();
                services.put(name.getClassName(), controller);
                Intent bind = new Intent().setComponent(name);
                shadowOf(application()).setComponentNameAndServiceForBindServiceForIntent(bind, name, controller.get().onBind(bind));
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Ends the running services, as when the app's process ends. */
    public void stopServices() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /**
     * Tells the app's ActivityManager.getRunningTasks what the system would: the front task with
     * the app's top activity while it is resumed, else the home screen's.
     */
    public void updateRunningTasks() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && top.resumed) {
            task.topActivity = top.activity().getComponentName();
        } else {
            task.topActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        }
        task.baseActivity = task.topActivity;
        ActivityManager manager = (ActivityManager) application().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** The user presses Home: the top activity stops and the home screen comes to the front. */
    public void home() {
        Intent home = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        home.putExtra("reason", "homekey");
        application().sendBroadcast(home);
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && top.resumed) {
            top.controller.pause().stop();
            top.resumed = false;
        }
        updateRunningTasks();
    }

    private boolean step() {
        if (stack.isEmpty()) {
            return false;
        }
        ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
        if (next != null) {
            build(next.intent, next.requestCode);
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.activity().isFinishing()) {
                finish(i);
                return true;
            }
        }
        Entry top = stack.get(stack.size() - 1);
        if (!top.resumed) {
            top.controller.restart().resume().topActivityResumed(true);
            top.resumed = true;
            return true;
        }
        return turnScreen(top);
    }

    private void build(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
        if (!stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            if (below.resumed && !below.activity().isFinishing()) {
                below.controller.pause().stop();
                below.resumed = false;
            }
        }
        turnScreenFor(type);
        started.add(type.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(new Entry(controller, intent, requestCode));
    }

    private void finish(int index) {
        Entry entry = stack.remove(index);
        if (entry.requestCode >= 0 && index > 0) {
            Activity caller = stack.get(index - 1).activity();
            ShadowActivity finished = shadowOf(entry.activity());
            shadowOf(caller).receiveResult(entry.requestIntent, finished.getResultCode(), finished.getResultIntent());
        }
        destroy(entry);
    }

    private void destroy(Entry entry) {
        if (entry.resumed) {
            entry.controller.pause().stop();
            entry.resumed = false;
        }
        entry.controller.destroy();
    }

    /** Before an activity is built: a screen turned for the one before goes back upright. */
    private void turnScreenFor(Class<? extends Activity> type) {
        boolean landscape = false;
        try {
            ActivityInfo info = application().getPackageManager().getActivityInfo(
                    new android.content.ComponentName(application(), type), 0);
            landscape = isLandscape(info.screenOrientation);
        } catch (Exception e) {
            // not in the manifest: upright
        }
        setLandscape(landscape, null);
    }

    /** The top activity asked for another orientation: the screen turns and it is told. */
    private boolean turnScreen(Entry top) {
        boolean landscape = isLandscape(top.activity().getRequestedOrientation());
        return setLandscape(landscape, top);
    }

    private boolean setLandscape(boolean landscape, Entry top) {
        boolean current = application().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (current == landscape) {
            return false;
        }
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        if (top != null) {
            top.controller.configurationChange(new Configuration(application().getResources().getConfiguration()));
        }
        return true;
    }

    private static boolean isLandscape(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    /**
     * The texts the top activity shows, in view-tree order. A view lying under a later sibling
     * that contains it and draws over it (a background, or one of the app's pages) is left out.
     */
    public List<String> texts() {
        ArrayList<String> texts = new ArrayList<String>();
        collectTexts(top().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.length() > 0) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!coveredBySibling(group, i)) {
                    collectTexts(group.getChildAt(i), texts);
                }
            }
        }
    }

    private static boolean coveredBySibling(ViewGroup group, int index) {
        View view = group.getChildAt(index);
        for (int i = index + 1; i < group.getChildCount(); i++) {
            View over = group.getChildAt(i);
            if (over.isShown() && (over.getBackground() != null || over instanceof BaseLayout)
                    && over.getLeft() <= view.getLeft() && over.getTop() <= view.getTop()
                    && over.getRight() >= view.getRight() && over.getBottom() >= view.getBottom()) {
                return true;
            }
        }
        return false;
    }

    /** The shown TextView with exactly this text, or null. */
    public TextView findText(String text) {
        return findText(top().getWindow().getDecorView(), text);
    }

    private static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown TextView with exactly this text in the dialog shown last, or null. */
    public TextView findDialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : findText(dialog.getWindow().getDecorView(), text);
    }

    /** The first shown view of this type, or null. */
    public <T extends View> T findView(Class<T> type) {
        return findView(top().getWindow().getDecorView(), type);
    }

    private static <T extends View> T findView(View view, Class<T> type) {
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view under root, depth first, that passes the test, or null. */
    public static View first(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the top activity's window into a PNG file. */
    public void screenshot(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
