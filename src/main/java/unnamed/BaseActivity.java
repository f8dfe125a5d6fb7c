/*
 * Gives every full screen a gesture lock that covers it after the app returns from the background.
 * onCreate adds the activity to ExitAppliation, starts AppStatusService and registers a receiver
 * whose background callback sets resumeGesture. The next onResume reads and clears that flag, and
 * shows the lock if the gesture password is on and not suppressed. The lock is laid over the
 * content view, and onToggled takes it away. Subclasses must call releaseActivity from onDestroy
 * to unregister the receiver and leave the ExitAppliation list.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.beldevo.network.AppStatusRecevier;
import com.beldevo.network.AppStatusService;
import com.beldevo.other.ExitAppliation;

import java.util.List;

/**
 * Base of the app's full screens: window setup, the screen size on rotation, the back key, and
 * the gesture lock laid over the screen when the app comes back from the background.
 */
public class BaseActivity extends FragmentActivity implements ConnectListener, ToggleListener {

    /**
     * Registered in onCreate and unregistered in releaseActivity; null once released, so a second
     * release skips it.
     */
    private AppStatusRecevier statusReceiver = null;
    /**
     * Built lazily by showGestureView; null again after onToggled or releaseActivity.
     */
    private GestureLockView gestureView = null;
    /**
     * Set on each background event and consumed by the next onResume, so only the first resume
     * after a background trip can show the lock.
     */
    private boolean resumeGesture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitAppliation.getInstance().addActivity(this);
        startService(new Intent(this, AppStatusService.class));
        statusReceiver = new AppStatusRecevier(this, new AppStatusListener() {
            @Override
            public void onBackground() {
                onAppBackground();
            }
        });
        statusReceiver.register();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run before the flag below is cleared, because showGestureView reads
        // gestureLockSuppressed.
        showGestureView();
        // A screen the app opened on purpose (a picker) suppresses the lock for one return only.
        AppConfig.gestureLockSuppressed = false;
    }

    /**
     * Before setContentView: a window without a title bar.
     */
    public void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Applies the brightness chosen in the app, and hides the status bar in landscape.
     */
    public void refreshScreenState() {
        // -1 means no brightness was chosen in the app, so the window keeps the system value.
        if (BrightnessTools.activityBrightness != -1) {
            BrightnessTools.setBrightness(this, BrightnessTools.activityBrightness);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setScreenOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    public void exitActivity() {
        finish();
    }

    /**
     * Called from the subclass's onDestroy.
     */
    public void releaseActivity() {
        if (statusReceiver != null) {
            statusReceiver.unregister();
            statusReceiver = null;
        }
        if (gestureView != null) {
            removeLockView(gestureView);
            gestureView = null;
        }
        ExitAppliation.getInstance().removeActivity(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE, newConfig);
    }

    /**
     * The screen size follows the new orientation before subclasses lay out again.
     */
    public void onOrientationChanged(boolean isLandscape, Configuration newConfig) {
        // An override should call this first, or AppConfig keeps the size of the old orientation
        // while the subclass lays out.
        AppConfig.applyOrientation(newConfig.orientation, this);
    }

    @Override
    public void onBackPressed() {
        // A true result skips the default handling, which would finish the activity.
        if (!handleBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when the screen handled the back key itself.
     */
    public boolean handleBack() {
        return false;
    }

    public void addLockView(GestureLockView view) {
        ((ViewGroup) findViewById(android.R.id.content)).addView(view);
    }

    public void removeLockView(GestureLockView view) {
        // A view that is already detached has no parent, so removing it again does nothing.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    private void onAppBackground() {
        resumeGesture = true;
        // If the lock is already up when the app leaves, the lock itself is told about the
        // background.
        if (gestureView != null && gestureView.getVisibility() == View.VISIBLE) {
            gestureView.handleAppBackground();
        }
    }

    private void showGestureView() {
        if (!resumeGesture) {
            return;
        }
        // Cleared before the checks below, so a lock skipped now (disabled or suppressed) is not
        // shown on a later resume either.
        resumeGesture = false;
        if (!AppConfig.gesturePsw || AppConfig.gestureLockSuppressed) {
            return;
        }
        if (gestureView == null) {
            // First showing: a full-size lock is created, added over the content and initialised
            // once.
            gestureView = new GestureLockView(this, this, this);
            gestureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addLockView(gestureView);
            gestureView.initLockView();
        } else {
            // Removing and adding it again makes it the last child of the content view, so it
            // draws above views added since it was first shown.
            removeLockView(gestureView);
            addLockView(gestureView);
            gestureView.resetLockView();
            gestureView.setVisibility(View.VISIBLE);
        }
        gestureView.updateLockView();
        gestureView.setGesturePswLockState(GestureLockView.STATE_UNLOCK);
    }

    /**
     * The right gesture was drawn: the lock goes away.
     */
    @Override
    public void onToggled(boolean checked) {
        if (gestureView != null) {
            gestureView.setVisibility(View.GONE);
            removeLockView(gestureView);
            // Dropping the reference makes the next showing build and initialise a new lock view.
            gestureView = null;
        }
    }

    @Override
    public void onConnectStatus(ServerClient client, DeviceInfo device, int status) {
        // Connection changes reach the lock only while it is on screen.
        if (gestureView != null && gestureView.getVisibility() == View.VISIBLE) {
            gestureView.updateConnectStatus(client, device, status);
        }
    }

    @Override
    public void onNatError(String address, int errorCode) {}

    @Override
    public void onDeviceStatusChanged(DeviceInfo device, int status) {}

    @Override
    public void onLogListLoaded(List<LogItem> logItems, String title) {}
}
