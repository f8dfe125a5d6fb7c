/*
 * Full-screen pager for local images and videos. The static start methods pack a list of
 * ImageEntry, a one-based start index and an image-only flag into the Intent, and readIntent
 * unpacks them into an ImagePagerAdapter. A single tap fades the title and bottom bar in or out,
 * and the bottom buttons share the current page, rotate its ZoomImageView, or delete its file once
 * a PromptDialog confirms. A double tap hands .mp4 files to an outside viewer; any other file
 * sends message 4096 to the handler, which builds a PlaybackView2 over the root layout the first
 * time. While that player is visible, back presses, resume, screen-off and orientation changes go
 * to it first, and popupCallback removes it when playback stops.
 */
package com.beldevo.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.beldevo.skin.SelectImageView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.BaseActivity;
import unnamed.BrightAudioHelper;
import unnamed.ActivityCallbacks;
import unnamed.ClickCallback;
import unnamed.ListUtils;
import unnamed.ConnectionListener;
import unnamed.Dimens;
import unnamed.DialogCallback;
import unnamed.FileUriHelper;
import unnamed.GestureLockView;
import unnamed.ImageEntry;
import unnamed.ImagePagerAdapter;
import unnamed.LogFacade;
import unnamed.PlaybackView2;
import unnamed.PromptDialog;
import unnamed.ReceiverRegistry;
import unnamed.ShareFileView;

import video.dvc.connect.R;

public class BigImageActivity extends BaseActivity implements ActivityCallbacks {
    /**
     * Passed unchanged to the adapter; readIntent fills it from the Intent.
     */
    private boolean imgOnly = false;
    ArrayList<ImageEntry> imageList = new ArrayList<ImageEntry>();
    /**
     * Zero-based page index: readIntent converts the one-based extra, and onPageSelected keeps it
     * in step with the pager.
     */
    private int currentIndex;
    private CommonTitleView titleView;
    private ImagePagerAdapter adapter;
    private ViewPager viewPager;
    private SelectImageView shareButton;
    private SelectImageView leftRotateButton;
    private SelectImageView rightRotateButton;
    private SelectImageView deleteButton;
    private LinearLayout bottomBar;
    /**
     * Created in initListeners. The delete button shows it with id 11, and its listener deletes
     * the current page when that id comes back.
     */
    public PromptDialog dialog = null;
    /**
     * Callbacks handed to the player view; onPlaybackStateChanged and onConnectionChanged also
     * route through it.
     */
    private ConnectionListener popupCallback = null;
    /**
     * Created and attached only when the handler builds the player, and detached when playback
     * stops; null before that.
     */
    private BrightAudioHelper brightAudioHelper;

    /**
     * Player overlay, built on demand. It is null until the first playback and again after
     * teardown, so callers check both non-null and VISIBLE before routing to it.
     */
    PlaybackView2 playerView;
    private BrightAudioHelper.PlaybackListener brightAudioCallback;
    private FrameLayout rootView;
    /**
     * Set when the share helper opens a file. onResume clears it on the next return to this screen
     * when no player is showing.
     */
    private boolean pendingShare;
    private ShareFileView shareHelper;
    private FrameLayout contentView;

    /**
     * Fades shared by the title and the bottom bar, created once in initAnimations.
     */
    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;

    /**
     * @param imgOnly 是否是图片查看
     */
    public static void startImage(Context context, String showPath, String showDesc, boolean imgOnly) {
        // Wraps a single path in a one-item list and opens it at index 1, because the receiving
        // side treats the index as one-based. An empty path opens nothing.
        if (ListUtils.isEmpty(showPath)) return;
        ArrayList<ImageEntry> infoList = new ArrayList<ImageEntry>();
        ImageEntry info = new ImageEntry();
        info.path = showPath;
        info.description = showDesc;
        infoList.add(info);
        startImages(context, infoList, 1, imgOnly);
    }

    public static void startImages(Context context, ArrayList<ImageEntry> localImageInfos,
                                   int initIndex) {
        // Opens the pager with imgOnly false.
        startImages(context, localImageInfos, initIndex, false);
    }

    public static void startImages(Context context, ArrayList<ImageEntry> localImageInfos,
                                   int initIndex, boolean imgOnly) {
        // Nothing is started for a null context or an empty list. initIndex is one-based, so
        // passing 3 shows the third entry.
        if (context == null || ListUtils.isEmpty(localImageInfos)) return;
        Intent intent = new Intent(context, BigImageActivity.class);
        intent.putExtra("CurSelectIndex", initIndex);
        // The list travels as a Serializable extra and readIntent reads it back with
        // getSerializableExtra.
        intent.putExtra("dataList", localImageInfos);
        intent.putExtra("imgOnly", imgOnly);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        refreshScreenState();
        if (AppConfig.landscapeMode) setScreenOrientation(6);
        LayoutInflater inflater = getLayoutInflater();
        contentView = (FrameLayout) inflater.inflate(R.layout.big_image_layout, null);
        setContentView(contentView);

        // Views must be looked up before listeners are set on them, and readIntent comes last
        // because it writes the title, the rotate buttons and the pager's adapter.
        initViews();
        initListeners();
        initAnimations();
        readIntent();
    }

    @Override
    public void addLockView(GestureLockView view) {
        // Lock views are stacked on the inflated content frame so they cover the pager and the
        // bars; removeLockView takes them off the same frame.
        contentView.addView(view);
    }

    @Override
    public void removeLockView(GestureLockView view) {
        contentView.removeView(view);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // The extra is one-based, so the default 1 becomes page 0 and zero or negative values are
        // clamped to 0. For example, CurSelectIndex 3 gives currentIndex 2.
        currentIndex = intent.getIntExtra("CurSelectIndex", 1) - 1;
        if (currentIndex <= -1) {
            currentIndex = 0;
        }
        imgOnly = intent.getBooleanExtra("imgOnly", false);
        ArrayList<ImageEntry> infoList =
                (ArrayList<ImageEntry>) intent.getSerializableExtra("dataList");
        if (infoList != null) {
            // The starting entry decides the rotate buttons: images reset them, videos disable
            // them, and other file types leave them as they are.
            ImageEntry entry = infoList.get(currentIndex);
            if (entry != null) {
                if (ListUtils.isImage(entry.path)) {
                    updateRotateButtons(false);
                } else if (ListUtils.isVideo(entry.path)) {
                    updateRotateButtons(true);
                }
            }
            titleView.setText(entry.description);
        }
        // The adapter gets the whole list and the shared tap listener, and the pager then jumps to
        // the starting page.
        adapter = new ImagePagerAdapter(this, imgOnly, adapterListener, infoList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
    }

    ImagePagerAdapter.ImageActionListener adapterListener = new ImagePagerAdapter.ImageActionListener() {
        @Override
        public void onImageClick(ImageEntry info) {
            // Toggles the title and bottom bar together, taking the bar's visibility as the
            // current state; the fade's end listener sets the final visibility.
            if (bottomBar.getVisibility() == View.VISIBLE) {
                titleView.startAnimation(hideAnimation);
                bottomBar.startAnimation(hideAnimation);
            } else {
                titleView.startAnimation(showAnimation);
                bottomBar.startAnimation(showAnimation);
            }
        }

        @Override
        public void onImageDoubleClick(ImageEntry info) {
            // Any path containing .mp4 opens in an outside viewer. On API 24 and above the URI
            // comes from FileUriHelper with a read grant; older versions use a plain file URI.
            if (info.path.contains(".mp4")) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileUriHelper.getUriForFile(BigImageActivity.this, "video/*", new File(info.path));
                } else {
                    uri = Uri.fromFile(new File(info.path));
                }

                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                // The viewer starts in a new, cleared task, and the read grant lets it open the
                // content URI.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent1.setDataAndType(uri, "video/*");
                startActivity(intent1);
            } else {
                // Other files play inside the app. The description is cut at its first hyphen, so
                // "Front-01" becomes "Front", and joined to the path with ### so the handler can
                // split them apart again.
                String showDesc =info.description.split("-")[0];

                Message msg = handler.obtainMessage();
                msg.what = 4096;
                msg.obj =info.path + "###" + showDesc;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onImageLongClick(ImageEntry info) {
            // A long press hides visible bars at once, with no fade; it never shows them.
            if (bottomBar.getVisibility() == View.VISIBLE) {
                titleView.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void initAnimations() {
        // Runs only once; later calls keep the existing animations.
        if (showAnimation != null) return;

        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(300);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // The end state is applied as visibility, posted to the handler, so the bars keep the
            // state the fade reached instead of reverting when the animation ends.
            public void onAnimationEnd(Animation animation) {
                handler.post(new Runnable() {
                    public void run() {
                        titleView.setVisibility(View.VISIBLE);
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(300);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                handler.post(new Runnable() {
                    public void run() {
                        titleView.setVisibility(View.INVISIBLE);
                        bottomBar.setVisibility(View.INVISIBLE);
                    }
                });

            }
        });
    }

    private void initViews() {
        titleView = findViewById(R.id.ctv_big_img_titleView);
        shareButton = findViewById(R.id.iv_big_img_share);
        rootView = (FrameLayout) findViewById(R.id.fl_rootview);
        shareHelper = new ShareFileView(this, rootView);
        leftRotateButton = findViewById(R.id.iv_big_img_left_rotation);
        rightRotateButton = findViewById(R.id.iv_big_img_right_rotation);
        deleteButton = findViewById(R.id.iv_big_img_delete);
        bottomBar = (LinearLayout) findViewById(R.id.ll_big_img_bottom_parent);
        viewPager = (ViewPager) findViewById(R.id.vp_big_img);
        viewPager.setEnabled(false);
        viewPager.setOffscreenPageLimit(0);
        // The page gap scales with screen width from a 640-pixel base using integer math: a
        // dimenLowF of 10 on a 1080-wide screen gives 10800 / 640 = 16 pixels.
        viewPager.setPageMargin(Dimens.dimenLowF * AppConfig.screenWidth / 640);
        // When the config hides sharing, the button keeps its slot but turns invisible;
        // updateRotateButtons also disables it.
        if (AppConfig.hideShareButton) shareButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A visible player receives the resume. Otherwise, returning to this screen marks any
        // pending share as finished.
        if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
            playerView.onResume();
        } else if (pendingShare) {
            pendingShare = false;
        }
    }

    private void initListeners() {
        // One click callback serves all four bottom buttons, dispatching on view id, and does
        // nothing when the adapter has no pages.
        final ClickCallback clickListener = new ClickCallback() {
            @Override
            public void onItemClick(int id) {
                if (id == R.id.iv_big_img_share) { // 分享
                    if (!adapter.isEmpty()) {
                        ImageEntry entry = adapter.getImage(viewPager.getCurrentItem());
                        if (entry == null) return;
                        String filePath = entry.path;
                        LogFacade.info("operation--->Share Image:" + viewPager.getCurrentItem());
                        // Empty paths are not shared; pendingShare is set before the helper opens
                        // the file.
                        if (!filePath.equals("")) {
                            pendingShare = true;
                            shareHelper.openFile(filePath);
                        }
                    }
                } else if (id == R.id.iv_big_img_left_rotation) { // 逆时针旋转
                    ZoomImageView imageView;
                    if (!adapter.isEmpty()) {
                        LogFacade.info("operation--->LeftRotation");
                        // Rotation acts on the adapter's primary view, the page now shown, turning
                        // it 90 degrees per tap; negative values turn it counterclockwise.
                        imageView = adapter.getPrimaryView();
                        imageView.rotate(-90);
                    }
                } else if (id == R.id.iv_big_img_right_rotation) { // 顺时针旋转
                    ZoomImageView imageView;
                    if (!adapter.isEmpty()) {
                        LogFacade.info("operation--->RightRotation");
                        imageView = adapter.getPrimaryView();
                        imageView.rotate(90);
                    }
                } else if (id == R.id.iv_big_img_delete) { // 删除
                    if (!adapter.isEmpty()) {
                        LogFacade.info("operation--->Delete Image:" + viewPager.getCurrentItem());
                        // Deletion waits for confirmation: the id 11 passed here is the one the
                        // dialog listener below checks for.
                        dialog.showPromptIcon(getResources().getString(R.string.ServerList_Confirm_Delete), 11, -1);
                    }
                }
            }
        };
        shareButton.setCallback(clickListener);
        leftRotateButton.setCallback(clickListener);
        rightRotateButton.setCallback(clickListener);
        deleteButton.setCallback(clickListener);

        // The title's back arrow runs the same back logic as the system back button, and tapping
        // the title text starts its marquee.
        titleView.setOnCustomListener(new CommonTitleView.TitleClickListener() {
            @Override
            public void onLeftClick(View v) {
                handleBack();
            }

            @Override
            public void onTitleClick(View v) {
                titleView.startMarquee();
            }
        });

        // Keeps currentIndex, the title and the bars in step with the visible page.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private ZoomImageView previousView;

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                ImageEntry entry = adapter.getImage(position);
                if (entry != null) {
                    titleView.setText(entry.description);

                    // Clears zoom on the view remembered when the last scroll began settling, so
                    // the page left behind returns unzoomed.
                    if (previousView != null) previousView.clearZoom();

                    if (ListUtils.isImage(entry.path)) {
                        // Image pages force the bars visible again, since a long press or a fade
                        // may have hidden them; video pages keep the bars as they are.
                        if (titleView.getVisibility() == View.INVISIBLE)
                            titleView.setVisibility(View.VISIBLE);
                        if (bottomBar.getVisibility() == View.INVISIBLE)
                            bottomBar.setVisibility(View.VISIBLE);
                        updateRotateButtons(false);
                    } else if (ListUtils.isVideo(entry.path)) {
                        updateRotateButtons(true);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager state 2 is settling and state 1 is dragging. Settling remembers the
                // page being left, and dragging resets the zoom of the page under the finger.
                if (state == 2) {
                    previousView = adapter.getPrimaryView();
                } else if (state == 1) {
                    ZoomImageView imageView = adapter.getPrimaryView();
                    imageView.resetZoom();
                }
            }
        });
        // On confirmation the current page's view is removed from the pager, its file is deleted,
        // and its entry is dropped from the adapter. Registered receivers are then told the path
        // was deleted, and an empty adapter closes the screen through handleBack.
        dialog = new PromptDialog(BigImageActivity.this, new DialogCallback.DialogResultListener() {
            @Override
            public void onDialogResult(int id) {
                if (id == 11) {
                    int currentIndex = viewPager.getCurrentItem();
                    LogFacade.info("operation--->Make sure to delete the image:" + currentIndex);
                    viewPager.removeView(viewPager.getChildAt(currentIndex));
                    ImageEntry entry = adapter.getImage(currentIndex);
                    if (entry != null) {
                        String filePath = entry.path;
                        ListUtils.deleteFile(filePath);

                        adapter.removeImage(currentIndex);
                        ReceiverRegistry.notifyFileDeleted(filePath);
                        if (adapter.isEmpty()) {
                            handleBack();
                        }
                    }
                }
            }
        });
        popupCallback = new ConnectionListener() {
            @Override
            public void onDeviceChanged(boolean success) {
            }

            @Override
            public void onCloseShare() {
                closeShareHelper();
            }

            @Override
            public void onPlaybackStopped(boolean isSettings) {
                // Ignored unless a visible player exists. The main view is told first, and the
                // teardown is posted so it runs after this callback returns. The null check inside
                // covers a second post that finds the player already removed.
                if (playerView == null || playerView.getVisibility() != View.VISIBLE) return;

                MainViewActivity.mainView.onPlaybackClosed();
                handler.post(new Runnable() {
                    public void run() {
                        if (playerView != null) {
                            brightAudioHelper.detach();
                            rootView.removeView(playerView);
                            playerView = null;
                        }
                    }
                });
            }

            @Override
            public void onAddImage(String filePath, String fileName) {
                ImageEntry entry = new ImageEntry();
                entry.path = filePath;
                entry.description = fileName;
                // New images go to the front of the adapter, and the pager is then set back to the
                // stored index.
                adapter.addImage(0, entry);
                viewPager.setCurrentItem(currentIndex);
            }
        };
        brightAudioCallback = new BrightAudioHelper.PlaybackListener() {
            @Override
            public void onSeekChanged(boolean create, boolean pressed, int level, boolean playing) {
                // Forwards the player's seek events to the helper that was created with the
                // player.
                brightAudioHelper.onSeekChanged(create, pressed, level, playing);
            }
        };
    }

    private void updateRotateButtons(boolean isVideo) {
        // Videos disable both rotate buttons and images reset them. In both cases the share button
        // is disabled when the config hides sharing.
        if (isVideo) {
            rightRotateButton.setAllowed(false);
            leftRotateButton.setAllowed(false);
        } else {
            rightRotateButton.reset();
            leftRotateButton.reset();
        }
        if (AppConfig.hideShareButton) shareButton.setEnabled(false);
    }

    @Override
    public boolean handleBack() {
        // Back goes to the first thing that can use it: a visible player, then an open share
        // config. Only when neither exists is the activity finished, and only that path returns
        // false.
        if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
            playerView.onBackPressed();
            return true;
        } else if (shareHelper != null && shareHelper.isConfigVisible()) {
            shareHelper.onBack();
            return true;
        } else {
            finish();
        }
        return false;
    }

    public boolean onAudioToggle(boolean muted) {
        // muted true enables the helper and false disables it. Without a helper nothing happens,
        // and the method returns true either way.
        if (brightAudioHelper != null) {
            if (muted) brightAudioHelper.enable();
            else brightAudioHelper.disable();
        }
        return true;
    }

    @Override
    public void onOrientationChanged(boolean portrait, Configuration newConfig) {
        super.onOrientationChanged(portrait, newConfig);
        // After a rotation the player is resized to the new screen size from AppConfig. The
        // adapter then redraws its pages, the share helper lays itself out again, and the helper
        // is told whether the new orientation is portrait.
        if (playerView != null) {
            ViewGroup.LayoutParams lp = playerView.getLayoutParams();
            lp.width = AppConfig.screenWidth;
            lp.height = AppConfig.screenHeight;
            playerView.setLayoutParams(lp);
            playerView.onConfigurationChanged(newConfig);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        if (shareHelper != null) shareHelper.onConfigChanged(newConfig);
        if (brightAudioHelper != null) {
            brightAudioHelper.setPortrait(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    public void closeShareHelper() {
        // Closes the share helper's config panel if there is a helper; popupCallback.onCloseShare
        // calls it.
        if (shareHelper != null) shareHelper.closeConfig();
    }

    @Override
    public void onPlaybackStateChanged(boolean isSettings) {
        // Forwarded to popupCallback, so the player teardown logic lives in one place.
        popupCallback.onPlaybackStopped(isSettings);
    }

    @Override
    public void onConnectionChanged(boolean paused) {
        popupCallback.onDeviceChanged(paused);
    }

    public void onExit() {
        exitActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and unregisters the screen-off receiver, which was registered in its
        // field initializer.
        if (playerView != null) playerView.release();
        ReceiverRegistry.unregister(screenOffReceiver);
        releaseActivity();
    }

    /**
     * Handler for posted UI work and player messages; the animation, teardown and play paths all
     * post to it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                case 4096:
                    // The first 4096 message splits "path###description" into the two player
                    // arguments, then creates the helper and the player at full screen size. It
                    // also wires both callbacks and lays the player out.
                    if (playerView == null) {
                        String[] paths = ((String) msg.obj).split("###");
                        brightAudioHelper = new BrightAudioHelper(BigImageActivity.this);
                        brightAudioHelper.attach();
                        playerView = new PlaybackView2(BigImageActivity.this, MainViewActivity.mainView, false,
                                paths[0], paths[1], null, BigImageActivity.this, 0, null);
                        rootView.addView(playerView, new android.view.ViewGroup.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight));
                        playerView.setBrightAudioCallBack(brightAudioCallback);
                        playerView.setBigImgCallBack(popupCallback);
                        playerView.initLayout();
                    }
                    // Every 4096 message, whether or not it built a new player, makes the player
                    // visible and brings it above the pager and bars.
                    playerView.setVisibility(View.VISIBLE);
                    playerView.bringToFront();
                default:
                    break;
            }
        }
    };

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Registered while the activity is constructed, through a registry that returns the receiver.
     * When the screen turns off, an existing player is told to hide.
     */
    BroadcastReceiver screenOffReceiver = ReceiverRegistry.register(Intent.ACTION_SCREEN_OFF, new ReceiverRegistry.Listener() {
        @Override
        public void onReceive(Intent intent) {
            if (playerView != null) playerView.onHide();
        }
    });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A result with request code 2 reaches the player only while it is visible.
        if (requestCode == 2 &&
                playerView != null && playerView.getVisibility() == View.VISIBLE) {
            playerView.onListEmpty();
        }
    }
}
