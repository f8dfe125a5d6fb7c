/*
 * A title-bar view for a device screen that also drives a LiveVideoView player through a
 * DeviceSession. layoutForDevice must run before any show or hide method, because it stores the
 * device and creates the title text, the return button on the left and two icon buttons on the
 * right. Save and test results passed to onSaveResult and onTestResult are posted to
 * messageHandler, so their toasts appear on the thread that created the view. Playback asks the
 * session's server client for streams, and firstPlay tracks whether the next request is the first
 * since construction or a forced switch. Button clicks and results are routed into hook methods
 * that are empty in this class.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import video.dvc.connect.R;

public class DeviceSettingsView extends BaseLayout
{
    public ViewClickListener returnListener;
    private Context context;
    private ImageView configureButton;
    private ImageView returnButton;
    private ImageView saveButton;
    public Handler placeholderHandler = null;
    private DeviceInfo currentDevice;
    private int rowHeight;
    public int titleBarHeight;
    public int margin;
    /**
     * Set to 1 in layoutForDevice and passed as the last argument of every addTextView and
     * addImageButton call there.
     */
    int fixedFlag;
    private TextView titleView = null;
    public DeviceSession session = null;
    private String title = "";
    public LiveVideoView player = null;
    /**
     * True until playDevice sends its first stream request; a forced switchPlayIndex sets it back
     * to true.
     */
    boolean firstPlay = true;
    public ProgressDialog progressDialog = null;
    /**
     * Bound to the thread that constructs the view. The what code 1000 carries a save result and
     * 1001 a test result, each as a Boolean in obj.
     */
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            boolean succeeded = (Boolean)msg.obj;
            String s = "";
            switch (msg.what)
            {
                case 1000:
                    // A save result runs the onPause hook, then onRecordState, and only then shows
                    // the toast.
                    DeviceSettingsView.this.onPause();
                    onRecordState(succeeded);
                    s = succeeded ? getContext().getString(R.string.Configure_Save_Succeed) :
                            getContext().getString(R.string.Configure_Save_Failed);
                    break;
                case 1001:
                    // The dialog is dismissed only if a caller has assigned progressDialog.
                    if(progressDialog != null)
                        progressDialog.dismiss();
                    s = succeeded ? getContext().getString(R.string.IPC_Test_Success) :
                            getContext().getString(R.string.IPC_Test_Fail);
                    break;
            }
            DeviceSettingsView.this.showToast(s);
        }
    };
    public DeviceSettingsView(Context ctx, String title)
    {
        super(ctx);
        context = ctx;
        this.title = title;
        placeholderHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
            }
        };
    }
    public DeviceInfo getCurrentDevice()
    {
        return currentDevice;
    }
    public LiveVideoView getPlayer()
    {
        return player;
    }
    public void layoutForDevice(DeviceInfo dev)
    {
        currentDevice = dev;
        setBackgroundColor(getContext().getResources().getColor(R.color.common_background));
        // The view must already have layout params, or getLayoutParams() returns null and this
        // line throws.
        int w = getLayoutParams().width, h = getLayoutParams().height;
        // Sizes are scaled from a reference screen 640 wide and 1136 high. For example, with
        // marginBase 20 on a screen 1080 wide, margin is 21600 / 640 = 33 after integer division.
        margin = Dimens.marginBase * AppConfig.screenWidth / 640;
        fixedFlag = 1;
        int imgSize = Dimens.iconSize * AppConfig.screenHeight / 1136;
        rowHeight = Dimens.titleHeight * AppConfig.screenHeight / 1136;
        titleBarHeight = rowHeight;
        titleView = addTextView(getContext(), this, title, w, rowHeight, 0, 0, fixedFlag);
        titleView.setBackgroundColor(getContext().getResources().getColor(R.color.common_title_bg));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(AppConfig.titleTextSize);
        titleView.setTextColor(getResources().getColor(R.color.common_title_text));
        int iLeft = margin;
        // Centres an icon vertically in the row; for example, rowHeight 100 and imgSize 60 give a
        // top offset of 20.
        int iTop = (rowHeight - imgSize) / 2;
        // The return button fills the full row height and imgSize + 2 * margin of width from
        // (0,0). The padding set below keeps the icon centred, so the touch area is larger than
        // the icon.
        returnButton = addImageButton(getContext(), this, video.dvc.connect.R.drawable.returnbtn_white, video.dvc.connect.R.drawable.returnbtn_clicked, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DeviceSettingsView.this.handleReturn();
            }
        }, imgSize + margin * 2, rowHeight, 0, 0, fixedFlag);
        returnButton.setPadding(margin, (rowHeight - imgSize) / 2, margin, (rowHeight - imgSize) / 2);
        // Puts the configure button margin away from the right edge; for example, 1080 - 33 - 60 =
        // 987.
        iLeft = AppConfig.screenWidth - iLeft - imgSize;
        configureButton = addImageButton(getContext(), this, video.dvc.connect.R.drawable.configure_default, video.dvc.connect.R.drawable.configure_default_on, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A configure click calls the onStop hook.
                onStop();
            }
        }, imgSize, imgSize, iLeft, iTop, fixedFlag);
        // The save button sits one icon plus two margins further left; for example, 987 - (66 +
        // 60) = 861.
        iLeft -= (margin * 2 + imgSize);
        saveButton = addImageButton(getContext(), this, R.drawable.configure_save, R.drawable.configure_save_click, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A save click calls the onCloseCallback hook.
                onCloseCallback();
            }
        }, imgSize, imgSize, iLeft, iTop, fixedFlag);
        // Runs once every title-bar view exists.
        onLayoutDone();
    }
    public void hideActions()
    {
        // INVISIBLE keeps the buttons' space in the layout, whereas hideAll uses GONE.
        saveButton.setVisibility(View.INVISIBLE);
        configureButton.setVisibility(View.INVISIBLE);
    }
    public void hideAll()
    {
        saveButton.setVisibility(View.GONE);
        configureButton.setVisibility(View.GONE);
        returnButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }
    public void showWithTitle(String nameStr)
    {
        saveButton.setVisibility(View.VISIBLE);
        configureButton.setVisibility(View.VISIBLE);
        returnButton.setVisibility(View.VISIBLE);
        titleView.setText(nameStr);
    }
    public void showSaveButton()
    {
        configureButton.setVisibility(View.INVISIBLE);
        // Moves the save button into the configure button's slot at the right edge, in place of
        // its own slot further left.
        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) configureButton.getLayoutParams();
        saveButton.setLayoutParams(lParams);
        saveButton.setVisibility(View.VISIBLE);
        returnButton.setVisibility(View.VISIBLE);
    }
    public void showSaveWithTitle(String nameStr)
    {
        configureButton.setVisibility(View.INVISIBLE);
        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) configureButton.getLayoutParams();
        saveButton.setLayoutParams(lParams);
        saveButton.setVisibility(View.VISIBLE);
        returnButton.setVisibility(View.VISIBLE);
        titleView.setText(nameStr);
    }
    public void showTitleOnly(String title)
    {
        titleView.setText(title);
        saveButton.setVisibility(View.INVISIBLE);
        configureButton.setVisibility(View.INVISIBLE);
        returnButton.setVisibility(View.VISIBLE);
    }
    public void showDefaultTitle()
    {
        // Restores the title given to the constructor, unlike showTitleOnly, which sets a
        // caller-supplied text.
        titleView.setText(title);
        saveButton.setVisibility(View.INVISIBLE);
        configureButton.setVisibility(View.INVISIBLE);
        returnButton.setVisibility(View.VISIBLE);
    }
    public void showActions()
    {
        saveButton.setVisibility(View.VISIBLE);
        configureButton.setVisibility(View.VISIBLE);
        returnButton.setVisibility(View.VISIBLE);
    }
    public void showToast(String str)
    {
        showToast(context, str);
    }
    public void onSaveResult(boolean succeeded)
    {
        // Posts the result instead of handling it here, so this method may be called off the
        // view's thread.
        Message msg = messageHandler.obtainMessage();
        msg.obj = succeeded;
        msg.what = 1000;
        messageHandler.sendMessage(msg);
    }
    public void restartPlayer()
    {
        // Re-requests the current index with force, which also resets firstPlay.
        if(player != null)
            switchPlayIndex(player.getPlayerIndex(),  true);
    }
    public void onTestResult(boolean succeeded)
    {
        Message msg = messageHandler.obtainMessage();
        msg.obj = succeeded;
        msg.what = 1001;
        messageHandler.sendMessage(msg);
    }
    public void hideConfigure()
    {
        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) configureButton.getLayoutParams();
        configureButton.setVisibility(View.INVISIBLE);
        saveButton.setLayoutParams(lParams);
    }
    public void handleReturn()
    {
        // Return clicks are ignored while overlay is set. Otherwise returnListener must have been
        // set through setOnClickReturnListener.
        if(overlay != null)
            return;
        returnListener.onViewClicked(this);
    }
    public void playDevice(int playerIndex)
    {
        // A negative index leaves the player untouched.
        if(playerIndex < 0)
            return;
        player.setPlayerIndex(playerIndex);
        player.setServerClient(session.getServerClient());
        player.setServerName(currentDevice.name);
        player.setServerAddress(currentDevice.address);
        player.refreshOverlay();
        // Channel n maps to bit n - 1 of channelAuthMask; for example, playerIndex 3 tests the bit
        // 1 << 2 = 4. If auth is disabled or the bit is clear, the player shows no-authority and
        // no stream is requested.
        if(!session.authEnabled || (session.channelAuthMask & (1 << (playerIndex - 1))) == 0)
        {
            player.showNoAuthority(true);
            return;
        }
        player.setPlayVideoState(true);
        player.resetState();
        if(session != null)
        {
            // Sends firstPlay and then clears it, so only the first request since construction or
            // a forced switch passes true.
            session.getServerClient().requestStream(playerIndex, firstPlay, false, false);
            firstPlay = false;
        }
    }
    public void switchPlayIndex(int playerIndex, boolean force)
    {
        if(player != null)
        {
            // Playback is stopped, the decoder released and the index set to -1 before the new
            // stream is requested. The target index is kept as the pre-play index.
            player.setPlayVideoState(false);
            player.releaseDecoder();
            player.setPlayerIndex(-1);
            player.setPrePlayIndex(playerIndex);
            player.requestRender();
            if(session != null)
                session.getServerClient().requestStream(playerIndex, firstPlay, true, false);
            if(force)
                firstPlay = true;
        }
    }
    public void setSaveEnabled(boolean enabled)
    {
        configureButton.setEnabled(enabled);
    }

    public void onPause() {};
    public void onReset() {};
    public void onInfo(String deviceId, String IPChannel, String numPlayback) {};
    public void onPlayStateChanged(boolean running) {};
    public void onPacketReceived(int channel, String numPlayback, byte[] buf, int size) {};
    public void onDataReceived(int channel, byte[] buf, int size) {};
    public void onSendData(int channel, byte[] buf, int size) {};
    @Override
    public void onChannelChanged(int channel) { super.onChannelChanged(channel); };
    @Override
    public void onChannelStopped(int channel) {};
    public void setOnClickReturnListener(ViewClickListener listener)
    {
        returnListener = listener;
    }
    public void onLayoutDone() {};
    public void onRecordState(boolean succeeded) {};
    public void onCloseCallback() {};
    public void onStop() { };
    public void onDestroy() {}
}
