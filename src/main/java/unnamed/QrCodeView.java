/*
 * Builds a full-screen QR scanning screen in code and reports its outcome to a parent BaseLayout
 * through onResult: 0 for no or empty result, 1 for a result stored in AppConfig.scanResult, and 2
 * for the back button. Camera scanning starts in resumeScanning, which opens the camera at once or
 * waits for surfaceCreated; a CaptureHandler then decodes frames and calls onDecoded. The album
 * button instead closes the camera and launches an image picker (request 256), and
 * onActivityResult decodes the chosen file on a worker thread and posts the text to the
 * main-thread handler. setupViews must run before the other methods, which use the timer and views
 * it creates.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.camera.ViewfinderView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Hashtable;
import java.util.Vector;

import video.dvc.connect.R;

public class QrCodeView extends BaseLayout implements SurfaceHolder.Callback {
    private SurfaceView surfaceView = null;

    private AbsoluteLayout rootLayout = null;

    private TextView backButton = null;

    private TextView albumButton = null;

    private ViewfinderView viewfinderView;

    /**
     * Receives onResult codes 0, 1 and 2 described above.
     */
    private BaseLayout callback = null;

    private ImageView scanLine = null;

    private Vector<BarcodeFormat> decodeFormats;

    /**
     * Null whenever the camera is closed; initCamera creates it again after the driver opens.
     */
    private CaptureHandler scanHandler;

    private String characterSet;

    private InactivityTimer inactivityTimer;

    private MediaPlayer mediaPlayer;

    private boolean playBeep;

    private boolean vibrate;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; resumeScanning uses it to choose
     * between opening the camera now and waiting for the surface.
     */
    private boolean hasSurface;
    /**
     * Used only for the decode-time log line in onDecoded.
     */
    private long startTime;

    public QrCodeView(Context context, BaseLayout baseLayout, MainViewActivity activity) {
        super(context, activity);
        this.callback = baseLayout;
    }

    @SuppressLint("NewApi")
    public void setupViews() {
        // An empty click listener makes this view clickable, so taps are consumed here and do not
        // reach views underneath.
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {}
        });

        startTime = System.currentTimeMillis();
        // 初始化 CameraManager对象
        CameraManager.init(getContext());
        hasSurface = false;
        inactivityTimer = new InactivityTimer((Activity) getContext());

        // 顶部提示栏高度
        int tipHeight = AppConfig.screenHeight * Dimens.dimenLowA / 1136;
        int deleteWidth = AppConfig.screenHeight * Dimens.dimenLowX / 1136;
        int padding = AppConfig.screenWidth * Dimens.dimenLowAa / 640;

        rootLayout = new AbsoluteLayout(getContext());
        rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
        this.addView(rootLayout);

        // 背景显示的相机内容显示区域
        surfaceView = new SurfaceView(getContext());
        surfaceView.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT,
                AppConfig.screenHeight, 0, 0));
        surfaceView.setBackgroundColor(Color.TRANSPARENT);
        // These calls place the camera surface in front of the window's content.
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
        rootLayout.addView(surfaceView);

        // 扫描效果背景
        viewfinderView = new ViewfinderView(getContext(), null);
        rootLayout.addView(viewfinderView);

        // The scan window is 70% of the screen width, kept between 240 and 800, then reduced by
        // 12. For example, a width of 1080 gives 756, then 744, with left = (1080 − 744) / 2 =
        // 168, centred the same way vertically.
        int scanLineWindowSize = (int) (AppConfig.screenWidth * 0.7);
        if (scanLineWindowSize < 240) {
            scanLineWindowSize = 240;
        } else if (scanLineWindowSize > 800) {
            scanLineWindowSize = 800;
        }
        scanLineWindowSize -= 12;
        int scanLineWindowLeft = (AppConfig.screenWidth - scanLineWindowSize) / 2;
        int scanLineWindowTop = (AppConfig.screenHeight - scanLineWindowSize) / 2;

        // scan animation.
        TranslateAnimation mAnimation = new TranslateAnimation(0, 0, 0, scanLineWindowSize - 6);
        mAnimation.initialize(scanLineWindowSize, 12, scanLineWindowSize, scanLineWindowSize);
        mAnimation.setDuration(3000);
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.REVERSE);
        // The interpolator below ignores the animation's own progress, so the 3000 ms duration
        // does not set the line's speed.
        mAnimation.setInterpolator(new ScanLineInterpolator());
        // The 12-pixel line starts 3 pixels left of and above the scan window.
        scanLine = addImageView(getContext(), rootLayout, R.drawable.scan_speator, scanLineWindowSize, 12,
                scanLineWindowLeft - 3, scanLineWindowTop - 3, 1);
        scanLine.startAnimation(mAnimation);

        // 添加顶部提示栏的背景
        AbsoluteLayout topTipBackground = new AbsoluteLayout(getContext());
        topTipBackground.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, tipHeight, 0, 0));
        topTipBackground.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));
        rootLayout.addView(topTipBackground);

        // 添加顶部提示栏-返回按钮(另外加上前后padding的宽度)
        AbsoluteLayout backLayout = addLayout(getContext(), topTipBackground, deleteWidth + 2 * padding, tipHeight,
                0, 0);
        backButton = addTextView(getContext(), backLayout, "", deleteWidth, deleteWidth, padding,
                (tipHeight - deleteWidth) / 2, 1);
        backButton.setGravity(Gravity.CENTER);
        backButton.setBackgroundResource(R.drawable.returnbtn_white);

        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Releases the camera before reporting code 2.
                stopScanning();
                if (null != callback) {
                    callback.onResult(2);
                }
            }
        });

        // 添加顶部提示栏-标题文字
        TextView text2 = addTextView(getContext(), topTipBackground,
                getResources().getString(R.string.Help_Man_QRCode), AppConfig.screenWidth, tipHeight, 0, 0,
                1);
        text2.setGravity(Gravity.CENTER);
        text2.setTextColor(Color.WHITE);
        text2.setTextSize(AppConfig.helpTextSize);

        // 添加顶部提示栏-相册按钮
        AbsoluteLayout albumLayout = addLayout(getContext(), topTipBackground, deleteWidth + padding, tipHeight,
                AppConfig.screenWidth - deleteWidth - 2 * padding, 0);
        albumButton = addTextView(getContext(), albumLayout, "", deleteWidth, deleteWidth, padding,
                (tipHeight - deleteWidth) / 2, 1);
        albumButton.setGravity(Gravity.CENTER);
        albumButton.setBackgroundResource(R.drawable.album_selector);
        albumButton.setTextSize(AppConfig.buttonTextSize);
        albumButton.setTextColor(Color.WHITE);

        albumLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        TextView scanTipText = addTextView(getContext(), rootLayout,
                getResources().getString(R.string.Device_Manager_Scan), AppConfig.screenWidth, tipHeight, 0,
                AppConfig.screenHeight - (AppConfig.screenHeight - scanLineWindowSize) / 4 - tipHeight / 2,
                1);
        scanTipText.setGravity(Gravity.CENTER);
        scanTipText.setTextSize(AppConfig.buttonTextSize);
        scanTipText.setTextColor(getResources().getColor(R.color.blue_6));
    }

    // 打开相册
    @SuppressLint("NewApi")
    private void openGallery() {
        Intent innerIntent = new Intent();
        // Below API 19 the picker uses ACTION_GET_CONTENT, and from API 19 on it uses
        // ACTION_OPEN_DOCUMENT; both are limited to openable images.
        if (Build.VERSION.SDK_INT < 19) {
            innerIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            innerIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }

        innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent,
                getResources().getString(R.string.DeviceManager_Choose_Qrcode_Image));

        if (mainActivity != null) {
            mainActivity.setLaunchingExternal(true);
            // Request code 256 is the code onActivityResult matches.
            mainActivity.startActivityForResult(wrapperIntent, 256);
        }

        // The camera is released while the picker is in front. It reopens on RESULT_CANCELED or
        // onVisibilityChanged.
        if (scanHandler != null) {
            scanHandler.quitSynchronously();
            scanHandler = null;
        }

        CameraManager.get().closeDriver();
    }

    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 256: {
                    // On RESULT_OK the returned intent must carry a data Uri.
                    Uri innerUri = data.getData();

                    String path;
                    // From API 19 on, the path comes from AppConfig.getPathFromUri; earlier
                    // versions read the MediaStore DATA column from a managed cursor.
                    if (Build.VERSION.SDK_INT >= 19) {
                        path = AppConfig.getPathFromUri(getContext(), innerUri);
                    } else {
                        String[] proj = { MediaStore.Images.Media.DATA };
                        Cursor cursor = mainActivity.managedQuery(innerUri, proj, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        path = cursor.getString(column_index);
                    }

                    // Decoding runs off the main thread. Every outcome, including a missing file,
                    // is posted as message 4096, and a null obj is reported as no result.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            String filepath = path;
                            if (!new File(filepath).exists()) {
                                Message message = handler.obtainMessage();
                                message.what = 4096;
                                handler.sendMessage(message);
                                return;
                            }

                            Result resultImg = decodeImage(filepath);
                            String scanResult = null;
                            if (resultImg != null) {
                                scanResult = convertToGb2312(resultImg.toString());
                            }

                            Message m = handler.obtainMessage();
                            m.obj = scanResult;
                            m.what = 4096;
                            handler.sendMessage(m);
                        }
                    }).start();
                }
                break;
                default:
                // On RESULT_OK, any request code other than 256 does nothing.
                break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Cancelling the picker reopens the camera that openGallery closed.
            CameraManager.init(getContext());
            surfaceView.setVisibility(View.VISIBLE);
            resumeScanning();
        }
    }

    protected Result decodeImage(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }

        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        // Tells ZXing to decode the payload text as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options); // 此时返回bm为空

        options.inJustDecodeBounds = false;
        int bitmapHeight = options.outHeight;
        // The sample size is the height divided by 200, truncated. For example, 1000 gives 5, and
        // a height under 200 gives 0, which becomes 1.
        int scaleHeight = (int) (bitmapHeight / 200f);
        options.inSampleSize = scaleHeight > 0 ? scaleHeight : 1;

        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);

        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // If ZXing does not find a code, or finds one with a checksum or format error, the
            // exception is printed and null is returned.
            return reader.decode(bitmap1, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * If every character of the text fits in ISO-8859-1, its bytes are read again as GB2312;
     * otherwise the text is returned unchanged. An UnsupportedEncodingException makes it return an
     * empty string.
     */
    private String convertToGb2312(String str) {
        String s = "";
        CharsetEncoder encoder = Charset.forName("ISO-8859-1").newEncoder();
        try {
            if (encoder.canEncode(str)) {
                s = new String(str.getBytes("ISO-8859-1"), "GB2312");
            } else {
                s = str;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs this view. Only
     * message 4096 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = msg.what;

            switch (index) {
                case 4096:
                    String qr = (String) msg.obj;
                    // stopScanning also shuts down the timer. A null result stores an empty string
                    // and reports 0.
                    inactivityTimer.onActivity();
                    stopScanning();

                    if (qr == null) {
                        AppConfig.scanResult = "";
                        if (null != callback) {
                            callback.onResult(0);
                        }
                    } else {
                        AppConfig.scanResult = qr;
                        if (null != callback) {
                            callback.onResult(1);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * If the surface already exists the camera opens at once; otherwise surfaceCreated opens it
     * later through the registered callback. The beep is set up only when the ringer mode is
     * normal, and vibration is always on.
     */
    public void resumeScanning() {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        if (playBeep) {
            initBeep();
        }

        vibrate = true;
    }

    /**
     * Releases the capture handler, camera driver, timer and beep player, and stops the scan-line
     * animation. The handler and player fields are set to null, so a second call skips them.
     */
    public void stopScanning() {
        if (scanHandler != null) {
            scanHandler.quitSynchronously();
            scanHandler = null;
        }
        CameraManager.get().closeDriver();
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (null != scanLine) {
            scanLine.clearAnimation();
        }
    }

    /**
     * Called on the camera path after a successful decode. It plays the beep and vibration, stores
     * the text, stops scanning, and then reports 0 for an empty string or 1 otherwise.
     */
    public void onDecoded(String result, Bitmap barcode) {
        LogFacade.info("performance ---> Qrcode time:" + (System.currentTimeMillis() - startTime));
        inactivityTimer.onActivity();
        playBeepAndVibrate();

        AppConfig.scanResult = result;
        stopScanning();
        if (result.equals("")) {
            if (null != callback) {
                callback.onResult(0);
            }
        } else {
            if (null != callback) {
                callback.onResult(1);
            }
        }
    }

    /**
     * If opening the camera throws an IOException or RuntimeException, the method returns quietly
     * and scanHandler stays null, so no frames are decoded.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (scanHandler == null) {
            scanHandler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation after the surface was destroyed opens the camera.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Overrides View.getHandler to return the capture handler, which is null while the camera is
     * closed.
     */
    @Override
    public Handler getHandler() {
        return scanHandler;
    }

    public void drawViewfinder() {
        viewfinderView.refreshViewfinder();
    }

    private void initBeep() {
        // The player is created only once. If the resource cannot be loaded it stays null, and
        // playBeepAndVibrate then skips the sound.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.beep);
            if (mediaPlayer == null)
                return;
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Rewinds the sound after each play so the next start plays it from the beginning.
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setVolume(0.10f, 0.10f);
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && (mediaPlayer != null)) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 ms.
            vibrator.vibrate(200L);
        }
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Pausing releases the camera, and onVisibilityChanged opens it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (scanHandler != null) {
            scanHandler.quitSynchronously();
            scanHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onVisibilityChanged(int hint, boolean checked) {
        super.onVisibilityChanged(hint, checked);

        // Any visibility change, whatever the hint and checked values, reinitializes the camera
        // manager and resumes scanning.
        CameraManager.init(getContext());
        surfaceView.setVisibility(View.VISIBLE);
        resumeScanning();
    }

    // 忽略 input，每次调用按固定步长在 0 和 1 之间往返
    class ScanLineInterpolator extends LinearInterpolator {
        // 当前位置 (0~1)
        private float mValue = 0;
        // 速度因子
        private final float factor = 0.005f;
        // 是否正在向前
        private boolean ifForward = true;

        /**
         * Each call moves the position by 0.005 and ignores input, so one full sweep takes 200
         * calls and its speed follows the frame rate. When the position reaches 1 or 0 it is
         * clamped and the direction flips; for example, 0.995 + 0.005 reaches 1.0 and the line
         * turns back.
         */
        @Override
        public float getInterpolation(float input) {
            if (ifForward) {
                mValue += factor;
            } else {
                mValue -= factor;
            }
            float value = mValue;
            if (value >= 1.0f) {
                mValue = 1.0f;
                ifForward = false;
            } else if (value <= 0.0f) {
                mValue = 0.0f;
                ifForward = true;
            }
            return mValue;
        }
    }
}
