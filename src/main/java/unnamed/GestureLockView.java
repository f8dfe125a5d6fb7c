package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.GesturePassWordView;

import video.dvc.connect.R;

/**
 * The gesture lock laid over a screen when the app comes back from the background. The pattern
 * drawn on the pad is checked against the stored gesture password; repeated errors lock the pad
 * for a while (GestureSessionManager). A right pattern tells the ToggleListener. "Forgot" opens
 * the gesture login (AddDeviceLayout, enter type 3): logging in to a stored device clears the
 * gesture password and opens the lock too.
 */
public class GestureLockView extends AbsoluteLayout {

    public static final int STATE_UNLOCK = 2;

    private final Activity activity;
    private final ToggleListener toggleListener;

    private int lockState = STATE_UNLOCK;
    private TextView hintView = null;
    private GesturePassWordView padView = null;
    private AddDeviceLayout loginView = null;

    /**
     * connectListener is the host's; its connection reports come back through updateConnectStatus.
     */
    public GestureLockView(Activity activity, ConnectListener connectListener, ToggleListener toggleListener) {
        super(activity);
        this.activity = activity;
        this.toggleListener = toggleListener;
    }

    public void initLockView() {
        removeAllViews();
        setBackgroundColor(getResources().getColor(R.color.common_background));

        int width = Math.min(AppConfig.screenWidth, AppConfig.screenHeight);
        int height = Math.max(AppConfig.screenWidth, AppConfig.screenHeight);
        int side = width * 4 / 5;
        int padTop = height - side - (height - side) / 4;
        int rowHeight = Dimens.rowHeight * height / 1136;

        hintView = new TextView(activity);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextSize(AppConfig.textSizeLarge);
        addView(hintView, new AbsoluteLayout.LayoutParams(width, rowHeight, 0, padTop - rowHeight * 2));

        padView = new GesturePassWordView(activity, null);
        addView(padView, new AbsoluteLayout.LayoutParams(side, side, (width - side) / 2, padTop));
        padView.initView();
        padView.setOnCompleteListener(new GesturePassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String passwdcode) {
                checkPattern(passwdcode);
            }

            @Override
            public void onGestureStart() {
                updateLockView();
            }

            @Override
            public void onGestureEnd() {
            }
        });

        TextView forgetView = new TextView(activity);
        forgetView.setText(getResources().getString(R.string.GesturePassword_Forget_Login));
        forgetView.setGravity(Gravity.CENTER);
        forgetView.setTextColor(getResources().getColor(R.color.common_text));
        forgetView.setTextSize(AppConfig.textSizeSmall);
        addView(forgetView, new AbsoluteLayout.LayoutParams(width, rowHeight, 0, Math.min(padTop + side, height - rowHeight)));
        forgetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginView();
            }
        });
    }

    private void showLoginView() {
        MainViewActivity host = activity instanceof MainViewActivity ? (MainViewActivity) activity : null;
        loginView = new AddDeviceLayout(activity, host, false, 3);
        loginView.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
        addView(loginView);
        loginView.initLayout(false);
        loginView.setLoginLayoutInterface(new LoginLayoutListener() {
            @Override
            public void execute() {
                closeLoginView();
                GestureSessionManager.getInstance().reset();
                toggleListener.onToggled(true);
            }
        });
        loginView.setOnClickReturnListener(new ViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                closeLoginView();
            }
        });
    }

    private void closeLoginView() {
        if (loginView != null) {
            loginView.release();
            removeView(loginView);
            loginView = null;
        }
    }

    /**
     * Clears a pattern drawn so far.
     */
    public void resetLockView() {
        if (padView != null) {
            padView.reset();
        }
    }

    /**
     * Shows the current hint: the lockout notice while errors block the pad, else the request to
     * draw the pattern.
     */
    public void updateLockView() {
        if (hintView == null) {
            return;
        }
        boolean allowed = GestureSessionManager.getInstance().isRetryAllowed();
        hintView.setText(getResources().getString(allowed ? R.string.Local_GesturePsw_Unlock : R.string.Local_GesturePsw_Lock));
        hintView.setTextColor(getResources().getColor(allowed ? R.color.common_text : R.color.gesture_circle_error));
    }

    public void setGesturePswLockState(int state) {
        lockState = state;
        updateLockView();
    }

    /**
     * The app went to the background with the lock shown: a half-drawn pattern is dropped.
     */
    public void handleAppBackground() {
        closeLoginView();
        resetLockView();
        updateLockView();
    }

    /**
     * Device login reports reach the lock while it is shown, for its gesture login.
     */
    public void updateConnectStatus(ServerClient client, DeviceInfo device, int status) {
        if (loginView != null) {
            loginView.onDeviceEvent(client, device, status);
        }
    }

    /**
     * The lock takes every touch the pad leaves, so nothing under it can be used.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private void checkPattern(String code) {
        if (lockState != STATE_UNLOCK || !GestureSessionManager.getInstance().isRetryAllowed()) {
            padView.reset();
            updateLockView();
            return;
        }
        String stored = AppConfig.deviceManager.loadGesturePassword();
        if (stored != null && stored.equals(new GesturePasswordEncoder().encode(code, ""))) {
            GestureSessionManager.getInstance().reset();
            padView.reset();
            toggleListener.onToggled(true);
            return;
        }
        GestureSessionManager.getInstance().recordError();
        padView.showErrorState();
        boolean allowed = GestureSessionManager.getInstance().isRetryAllowed();
        hintView.setText(getResources().getString(allowed ? R.string.Local_GesturePsw_Failed : R.string.Local_GesturePsw_Lock));
        hintView.setTextColor(getResources().getColor(R.color.gesture_circle_error));
    }
}
