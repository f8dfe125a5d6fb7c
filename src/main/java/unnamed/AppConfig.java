/*
 * Holds the app's process-wide state in static fields. This covers screen geometry, text sizes,
 * version and OS info, folders, feature flags, runtime flags and the saved local settings, plus
 * the shared DeviceListStore and helper objects for storage, copying and image scaling. Start-up
 * order matters: initApp sets the context, names, data folders and the store; init or
 * updateScreenSize sets the screen size; loadScreenPreferences adjusts it once the landscape root
 * is measured. The remaining methods are small helpers for ids, networks, versions, dates, files
 * and content Uris. Channel ids come from an AtomicInteger, so concurrent callers get distinct
 * values.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import video.dvc.connect.R;

/**
 * The app-wide global unit: screen sizes, text sizes, paths, app and OS info, feature flags, the
 * local settings and the one DeviceListStore. Everything is static.
 */
public class AppConfig {

    // ------------------------------------------------------------------
    // Screen
    // ------------------------------------------------------------------

    /** Portrait order (width is the short side) except while a caller has swapped them. */
    public static int screenWidth = 0;
    /**
     * Can have the status bar taken off: loadScreenPreferences always subtracts it, and
     * updateScreenSize does so in portrait.
     */
    public static int screenHeight = 0;
    /**
     * Starts at 0, so the subtractions from screenHeight have no effect until it is set.
     */
    public static int statusBarHeight = 0;
    /** The root size MainActivity2 measures in landscape. */
    public static int landscapeWidth = 0;
    public static int landscapeHeight = 0;
    public static int portraitWidth = 0;
    public static int playerWidth = 0;
    public static int playerHeight = 0;
    public static int topOffset = 0;
    public static int topBarHeight = 0;
    public static int remoteSearchHeight = 0;
    /** Video larger than this on either side is not decoded in software. */
    public static int maxSoftDecodeSize = 1920;
    public static int textureWidthLimit = 0;
    public static int maxTextureWidthLimit = 0;
    /** Used when the display size cannot be read. */
    public static int defaultWidth = 720;
    public static int defaultHeight = 1280;
    public static DisplayMetrics displayMetrics = null;
    public static boolean isTablet = false;

    // ------------------------------------------------------------------
    // Text sizes (sp) and colours
    // ------------------------------------------------------------------

    public static int textSizeTiny = 10;
    public static int textSizeSmall = 12;
    public static int textSizeNormal = 14;
    public static int textSizeMedium = 15;
    public static int textSizeLarge = 17;
    public static int textSizeTitle = 18;
    public static int textSizeHeader = 16;
    public static int textSizeBody = 14;
    public static int textSizeCaption = 12;
    public static int textSizeButton = 15;
    public static int textSizeDialog = 15;
    public static int textSize = 14;
    public static int smallTextSize = 12;
    public static int normalTextSize = 14;
    public static int largeTextSize = 17;
    public static int titleTextSize = 18;
    public static int smallTitleTextSize = 16;
    public static int headerTextSize = 16;
    public static int defaultTextSize = 14;
    public static int buttonTextSize = 15;
    public static int labelTextSize = 14;
    public static int itemTextSize = 15;
    public static int versionTextSize = 16;
    public static int editTextSize = 15;
    public static int valueTextSize = 14;
    public static int dialogTextSize = 15;
    public static int secondaryTextSize = 12;
    public static int hintTextSize = 13;
    public static int gridTextSize = 12;
    public static int channelTextSize = 12;
    public static int childTextSize = 13;
    public static int bubbleTextSize = 12;
    public static int contentTextSize = 13;
    public static int timeTextSize = 11;
    public static int tipTextSize = 15;
    public static int helpTextSize = 13;
    public static int footerTextSize = 12;
    public static int selectedTextSize = 14;
    public static int fontSizeTitle = 18;
    public static int fontSizeHeader = 16;
    public static int fontSizeLarge = 17;
    public static int fontSizeSmall = 12;
    public static int fontSizeCheck = 13;
    public static int TEXT_SIZE_TITLE_SIZE_SP = 18;
    public static int TEXT_SIZE_MIDDLE_SIZE_SP = 15;

    /** Colour resource of the title bars. */
    public static int titleBarColor = R.color.common_title_bg;

    // ------------------------------------------------------------------
    // App and OS information
    // ------------------------------------------------------------------

    /** The app_name string; prefix of the preference files and the app's brand name. */
    public static String preferencesPrefix = "";
    /**
     * Appended to preferencesPrefix to name the preference file that holds NetworkAddress and
     * DeviceId.
     */
    public static String prefsSuffix = "_preferences";
    public static String preferencesName = "DebugOptions";
    public static String versionName = "";
    public static int versionCode = 0;
    /**
     * These three are read once when the class loads, from the platform's build constants.
     */
    public static String osVersion = Build.VERSION.RELEASE;
    public static int sdkVersion = Build.VERSION.SDK_INT;
    public static String firmwareVersion = Build.DISPLAY;
    public static String simOperator = "";
    public static String guid = "";
    public static String configVersion = "";
    public static String latestVersion = "";
    public static String languageId = "";
    public static int deviceLevel = 0;
    public static int performanceMode = 0;
    public static int analysisMode = 1;
    public static long launchTime = 0;

    /**
     * Application context stored by initApp. Before it is set, totalMemoryMb falls back to the
     * heap limit and FileManager.reset does nothing.
     */
    private static Context appContext = null;

    // ------------------------------------------------------------------
    // Paths and file names
    // ------------------------------------------------------------------

    /** Private data (device list, settings, push messages), under the files dir. */
    public static String dataDir = "";
    /**
     * Appended to the files dir by initApp; while it is empty, dataDir is the files dir itself.
     */
    public static String dataDirSuffix = "";
    public static String configDir = "";
    public static String logDir = "";
    /** Root of the media and exported files: external storage when usable, else the files dir. */
    public static String storageDir = "";
    public static String mediaDir = "";
    /** Folder of the app below storageDir (and the name of a preferences file). */
    public static String appFolder = "";
    public static String DIR_TMP = ".temp";
    /**
     * These names start with a slash so they can be appended straight to a folder path; ensureFile
     * accepts names with or without it.
     */
    public static String deviceFileName = "/DefaultChannels.txt";
    public static String encDeviceFileName = "/DeviceList.txt";
    public static String traversalFileName = "/TraversalDevices.txt";
    public static String shareConfigName = "/ShareConfig.txt";
    public static String adsFileName = "ads";
    public static String backupSuffix = "_backup.txt";
    /**
     * Filled by collectFiles without duplicates, ordered by sortFileList and emptied by
     * resetConfig.
     */
    public static ArrayList<String> fileList = new ArrayList<String>();
    public static final Object syncLock = new Object();

    public static final StorageHelper storageHelper = new StorageHelper();
    public static final Storage storage = new Storage();
    public static final StorageUtil storageUtil = new StorageUtil();
    public static final FileManager fileManager = new FileManager();
    public static final ImageProcessor imageProcessor = new ImageProcessor();

    // ------------------------------------------------------------------
    // The device list
    // ------------------------------------------------------------------

    public static DeviceListStore deviceManager = null;
    /**
     * Never null, because setPreviewDevices and resetConfig put an empty list in place of null.
     */
    private static ArrayList<DeviceInfo> previewDevices = new ArrayList<DeviceInfo>();
    /**
     * Starts at 0, so the first id nextChannelId hands out is 1.
     */
    private static final AtomicInteger channelIdCounter = new AtomicInteger(0);

    // ------------------------------------------------------------------
    // Feature flags and limits
    // ------------------------------------------------------------------

    public static boolean domesticBuild = false;
    public static boolean hideShareButton = false;
    public static boolean hideChannelList = false;
    public static boolean channelListDisabled = false;
    public static boolean skipGuide = false;
    public static boolean skipPushService = false;
    public static boolean multiBrandBackup = false;
    public static boolean extendBackupEnabled = false;
    public static boolean showDeviceDetails = true;
    public static boolean instantTipDisabled = false;
    public static boolean instantPlaybackDisabled = false;
    public static boolean singleButtonMode = false;
    public static boolean compactToolbar = false;
    public static boolean multiSelect = false;
    public static boolean multiRecord = false;
    public static boolean reportNatErrorCode = false;
    public static boolean hideUpgradeNotice = false;
    public static boolean useRecordOffset = false;
    public static boolean timeSyncEnabled = false;
    public static boolean checkUpdateEnabled = true;
    public static boolean logEnabled = true;
    public static boolean shareEnabled = true;
    public static boolean rateEnabled = true;
    public static boolean onlyCurrentWindow = false;
    public static boolean defaultSwitchState = false;
    public static boolean ptzAnimationRestart = false;
    public static boolean debugEnabled = false;
    public static int maxClientDevices = 16;
    public static int autoConnectMaxDevices = 16;
    public static int maxWindows = 16;

    // ------------------------------------------------------------------
    // Runtime state
    // ------------------------------------------------------------------

    public static boolean privacyAgreed = false;
    public static boolean dataRestored = false;
    public static boolean serviceCreated = false;
    public static boolean appStarted = false;
    public static boolean netReady = false;
    public static boolean splashShown = false;
    public static boolean playbackActive = false;
    public static boolean playbackShown = false;
    public static boolean isDragging = false;
    public static boolean gestureCheckPending = false;
    public static boolean gestureLockSuppressed = false;
    public static boolean gestureLoginPending = false;
    public static boolean activeConnect = true;
    public static boolean connectSuspended = false;
    public static boolean splitWarningConfirmed = false;
    public static boolean pendingShare = false;
    public static boolean forceRefresh = false;
    public static boolean loadingFaceMatch = false;
    public static boolean natServerChanged = false;
    public static boolean rateClicked = false;
    public static int currentPort = 80;
    public static int listMode = 1;
    public static int playbackType = 0;
    public static int splitMode = 0;
    public static int streamMode = 0;
    public static int codeStreamMode = 0;
    public static int hintMode = 0;
    public static int layoutMode = 0;
    public static int loginMode = 0;
    public static int networkFlag = 0;
    public static String currentAddress = "";
    public static String scanResult = "";
    public static String searchKeyword = "";
    public static String configTarget = "";
    /**
     * Ten keys, one for each of the ten entries of groupNames.
     */
    public static String[] groupKeys = {"FavGroup1", "FavGroup2", "FavGroup3", "FavGroup4", "FavGroup5",
            "FavGroup6", "FavGroup7", "FavGroup8", "FavGroup9", "FavGroup10"};
    /**
     * Filled by initApp with the localized Group word followed by 1 to 10, for example Group 1 to
     * Group 10 in English.
     */
    public static String[] groupNames = new String[10];

    // ------------------------------------------------------------------
    // Servers and the hidden service menus
    // ------------------------------------------------------------------

    /** NAT traversal server, "host[:port]". */
    public static String traversalAddress = "nat.example";
    /** Second (data) NAT server, "host[:port]". */
    public static String nat2Address = "nat.example";
    public static String configServerAddress = "";
    public static String networkAddress = "";
    public static String downloadUrl = "";
    public static String rateUrl = "";
    public static String clientId = "";
    public static String appChannel = "android";
    private static String pushExtra = "";
    /** The service-menu logins have no built-in values, so those menus stay closed. */
    public static String natMenuUser = null;
    public static String natMenuPassword = null;
    public static String pushMenuUser = null;
    public static String pushMenuPassword = null;
    public static String networkMenuUser = null;
    public static String networkMenuPassword = null;
    public static String serverMenuUser = null;
    public static String serverMenuPassword = null;

    // ------------------------------------------------------------------
    // Local settings (saved by DeviceListStore.saveLocalConfig)
    // ------------------------------------------------------------------

    public static boolean recordRecycle = true;
    /** Free space (MB) kept on the storage. */
    public static int reservedSize = 50;
    public static boolean audioAlarm = true;
    public static boolean shakeAlarm = false;
    public static int screenShotNumber = 1;
    public static boolean segmentationShot = false;
    public static boolean autoSync = false;
    public static boolean orientation = false;
    public static boolean synPlayback = false;
    /** What opens at start: 0 nothing, 1 a favourite group, 2 a device, 3 the last preview (LocalConfigView's default). */
    public static int launchSetIndex = 3;
    public static int launchFavGroup = -1;
    public static String launchDevice = "";
    public static boolean gesturePsw = false;
    public static int prePlaybackTime = 10;
    public static String defaultNotifySound = "default";
    /**
     * Starts out equal to defaultNotifySound.
     */
    public static String pushSound = defaultNotifySound;
    public static boolean osd = true;
    public static boolean ptzDirection = true;
    public static boolean ptzGesture = false;
    public static boolean autoConnect = true;
    /** Saved in the preferences, see setLandscapeMode. */
    public static boolean landscapeMode = false;
    /** Size (MB) of one recording file. */
    public static long recordFileSize = 100;

    /** Encrypted file body, as DeviceListStore writes and reads it with Gson. */
    public static class ConfigEnvelope {
        public String version;
        public String value;
        public int encryState;
    }

    // ------------------------------------------------------------------
    // Start
    // ------------------------------------------------------------------

    /**
     * Called by LaunchApplication (through PushMessageStore) before any activity: names, paths
     * and the device list store.
     */
    public static void initApp(Context context) {
        // The application context is stored rather than the caller's, so the static field does not
        // hold an activity alive.
        appContext = context.getApplicationContext();
        preferencesPrefix = context.getResources().getString(R.string.app_name);
        // Type 0 strips spaces but keeps case, so an app_name of My App gives MyApp as both the
        // folder and the preference file name.
        appFolder = getProductName(preferencesPrefix, 0);
        // If the package info cannot be read, versionName stays empty and versionCode stays 0.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The rating page address is built from the package name.
        rateUrl = "market://details?id=" + context.getPackageName();
        dataDir = context.getFilesDir().getAbsolutePath() + dataDirSuffix;
        new File(dataDir).mkdirs();
        // Every folder starts as the private data folder; loadDataPath moves only dataDir and
        // configDir.
        configDir = dataDir;
        logDir = dataDir;
        storageDir = dataDir;
        mediaDir = dataDir;
        String group = context.getResources().getString(R.string.Group);
        for (int i = 0; i < groupNames.length; i++) {
            groupNames[i] = group + " " + (i + 1);
        }
        // The privacy flag lives in the preference file named by appFolder. NetworkAddress lives
        // in preferencesPrefix + prefsSuffix, the same file saveNetworkAddress writes.
        privacyAgreed = context.getSharedPreferences(appFolder, Context.MODE_PRIVATE)
                .getBoolean("privacyAgreement", false);
        networkAddress = context.getSharedPreferences(preferencesPrefix + prefsSuffix, Context.MODE_PRIVATE)
                .getString("NetworkAddress", "");
        // The store is created only once, so calling initApp again keeps the existing
        // DeviceListStore.
        if (deviceManager == null) {
            deviceManager = new DeviceListStore();
        }
    }

    /** Called by the launch activities: the portrait screen size from the display metrics. */
    public static void init(Context context) {
        preferencesPrefix = context.getResources().getString(R.string.app_name);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Taking min and max makes the size portrait whatever the rotation; a 1920x1080 landscape
        // display gives width 1080 and height 1920.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
    }

    /** Display metrics and whether this is a tablet (large screen or more). */
    public static void loadDeviceInfo(Activity activity) {
        displayMetrics = activity.getResources().getDisplayMetrics();
        // The size bits of screenLayout are masked out and compared; large and xlarge count as
        // tablet, while small and normal do not.
        isTablet = (activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Reads what setLandscapeMode saved in the same file. */
    public static void loadAppPreferences(SharedPreferences sp) {
        // Matches only when the caller passes the file named preferencesPrefix + versionName, the
        // one setLandscapeMode writes.
        landscapeMode = sp.getBoolean("LandscapeMode", false);
    }

    /**
     * Called by MainActivity2 once it has measured the landscape root. Saves the portrait root
     * size that MainActivity compares on the next start, and sets the screen size the way
     * MainActivity does when the sizes match (status bar taken off the height).
     */
    public static void loadScreenPreferences(SharedPreferences sp) {
        int w = screenWidth;
        int h = screenHeight;
        // The measured landscape root is used when both sides are known, turned to portrait;
        // 2340x1080 becomes w 1080, h 2340. Otherwise the current screen size is saved.
        if (landscapeWidth > 0 && landscapeHeight > 0) {
            w = Math.min(landscapeWidth, landscapeHeight);
            h = Math.max(landscapeWidth, landscapeHeight);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("FirstLoginApp1", "false");
        editor.putInt("screenwidth", w);
        editor.putInt("screenheight", h);
        // commit writes synchronously, so the sizes are on disk before the in-memory screen fields
        // change.
        editor.commit();
        portraitWidth = w;
        screenWidth = w;
        // The saved height keeps the status bar, but the field drops it; with h 2340 and
        // statusBarHeight 80, screenHeight becomes 2260.
        screenHeight = h - statusBarHeight;
    }

    public static void loadDataPath(String path) {
        // Only dataDir and configDir move; logDir, storageDir and mediaDir keep their earlier
        // values.
        dataDir = path;
        configDir = path;
        new File(path).mkdirs();
    }

    /** Clears the runtime state when the app resets. */
    public static void resetConfig() {
        isDragging = false;
        dataRestored = false;
        splitWarningConfirmed = false;
        pendingShare = false;
        scanResult = "";
        searchKeyword = "";
        // A new list is assigned rather than clearing the old one, so a list the caller passed to
        // setPreviewDevices is left untouched.
        previewDevices = new ArrayList<DeviceInfo>();
        fileList.clear();
    }

    /** 1 to 4 by processor cores and memory; 3 and up runs in performance mode. */
    public static int getDeviceLevel(Activity activity) {
        // Each tier needs both more cores and more memory. The checks run from the lowest tier up,
        // so the highest tier met wins: 8 cores with 3072 MB gives 2, and 6 cores with 2048 MB
        // gives 3.
        int level = 1;
        int cores = cpuCoreCount();
        int memory = totalMemoryMb();
        if (cores >= 4 && memory >= 1024) {
            level = 2;
        }
        if (cores >= 6 && memory >= 2048) {
            level = 3;
        }
        if (cores >= 8 && memory >= 4096) {
            level = 4;
        }
        return level;
    }

    // ------------------------------------------------------------------
    // Screen helpers
    // ------------------------------------------------------------------

    /** Sets the screen size to the display in its current orientation. */
    public static void updateScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Only a portrait size loses the status bar; in landscape both sides stay as the display
        // reports them.
        if (screenHeight > screenWidth) {
            screenHeight -= statusBarHeight;
        }
    }

    /** Swaps the screen size so that it matches the given orientation. */
    public static void applyOrientation(int orientation, Activity activity) {
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Swaps only when the stored shape disagrees with the requested orientation, so repeating
        // a call changes nothing. Portrait and undefined both count as not landscape, and a square
        // size counts as portrait.
        if (landscape != (screenWidth > screenHeight)) {
            int tmp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmp;
        }
    }

    /** Landscape mode takes effect at once and is saved for the next start. */
    public static void setLandscapeMode(Context context, boolean enabled) {
        landscapeMode = enabled;
        // The file is named preferencesPrefix + versionName, so each app version keeps its own
        // copy of the flag; commit writes it before returning.
        SharedPreferences sp = context.getSharedPreferences(preferencesPrefix + versionName, Context.MODE_PRIVATE);
        sp.edit().putBoolean("LandscapeMode", enabled).commit();
    }

    public static void hideSystemBars(Context context) {
        // Only an Activity has a window, so any other context is ignored; FLAG_FULLSCREEN hides
        // the status bar.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Gives null rather than a zero size, so callers must check before indexing the array.
        if (dm.widthPixels <= 0 || dm.heightPixels <= 0) {
            return null;
        }
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    // ------------------------------------------------------------------
    // Ids, system and locale queries
    // ------------------------------------------------------------------

    /** ANDROID_ID, or a random id stored on the first call where there is none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID is used whenever the system provides one. The stored random UUID covers only
        // a missing or empty value, and the preferences keep it the same across starts.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(preferencesPrefix + prefsSuffix, Context.MODE_PRIVATE);
        id = sp.getString("DeviceId", "");
        if (id.equals("")) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("DeviceId", id).commit();
        }
        return id;
    }

    /** The id servers know the app by: the app name without spaces (type 0), lower case otherwise. */
    public static String getProductName(String appName, int type) {
        String name = appName.replaceAll("\\s", "");
        // Locale.ENGLISH keeps lower-casing stable under locales with special case rules, such as
        // the Turkish dotted i.
        return type == 0 ? name : name.toLowerCase(Locale.ENGLISH);
    }

    public static int cpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static int totalMemoryMb() {
        if (appContext != null) {
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                // When the context is missing or totalMem is 0, the process heap limit is returned
                // instead of the device's RAM.
                if (info.totalMem > 0) {
                    // Bytes to whole megabytes; 4294967296 bytes gives 4096.
                    return (int) (info.totalMem / (1024 * 1024));
                }
            }
        }
        return (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
    }

    /** 0 none, 1 Wi-Fi, 2 Ethernet or other, 3 mobile. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            default:
                // Any type other than Wi-Fi and mobile, such as Ethernet, gives 2.
                return 2;
        }
    }

    /** 0: push events are handled per configuration, not per single device. */
    public static int getDeviceMode(Context context) {
        return 0;
    }

    public static boolean isAppPackage(Context context, String packageName) {
        return context.getPackageName().equals(packageName);
    }

    /** Asset language codes of the China build; off in this build. */
    public static boolean isCustomLanguage() {
        return domesticBuild;
    }

    public static String getCustomLanguage(String language) {
        // Every Chinese code maps to Simplified Chinese, and every other language maps to English.
        return language.startsWith("zh") ? "zh-Hans" : "en";
    }

    /** Whether the bundled pages exist per language; only the English ones are used. */
    public static boolean isMultiLanguage() {
        return false;
    }

    public static String getMultiLanguage(String language) {
        // Chinese codes map to Traditional Chinese. Others lose their region, so pt-BR gives pt.
        // Only a dash splits the code, so pt_BR is kept whole.
        if (language.startsWith("zh")) {
            return "zh-Hant";
        }
        int dash = language.indexOf('-');
        return dash == -1 ? language : language.substring(0, dash);
    }

    /** Compares two versions split by the regex sep, part by part as numbers: <0, 0 or >0. */
    public static int compareVersion(String a, String b, String sep) {
        // sep is a regular expression, so a dot must be passed as an escaped dot; a bare dot
        // matches every character and leaves no parts.
        String[] pa = a.split(sep);
        String[] pb = b.split(sep);
        // Missing parts count as 0, so 1.2 equals 1.2.0. Parts compare as numbers, so 1.10 is
        // above 1.9.
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            int va = i < pa.length ? parseVersionPart(pa[i]) : 0;
            int vb = i < pb.length ? parseVersionPart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseVersionPart(String part) {
        // Non-digits are dropped before parsing, so 3b2 reads as 32 and rc as 0; a digit run too
        // long for an int also gives 0.
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.equals("")) {
            return 0;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------
    // Flags read through methods
    // ------------------------------------------------------------------

    public static boolean isLiteMode() {
        return false;
    }

    public static boolean isSimpleMode() {
        return false;
    }

    public static boolean needPrivacyAgreement() {
        return true;
    }

    public static boolean isNatTipEnabled() {
        return true;
    }

    public static boolean isTipBlocked() {
        return false;
    }

    public static boolean isUrlResolveLogin() {
        return false;
    }

    public static boolean isAltLogin() {
        return false;
    }

    public static boolean useTallAboutBackground() {
        return false;
    }

    /** "tvt": the app's own push server; "fcm": Firebase. */
    public static String getPushType() {
        return "tvt";
    }

    /** Stream requested for remote playback: 0 main stream. */
    public static int getStreamType() {
        return 0;
    }

    public static String getPushExtra() {
        return pushExtra;
    }

    public static void setPushExtra(String extra) {
        pushExtra = extra;
    }

    public static void saveNetworkAddress(Context context, String address) {
        context.getSharedPreferences(preferencesPrefix + prefsSuffix, Context.MODE_PRIVATE).edit()
                .putString("NetworkAddress", address).commit();
    }

    // ------------------------------------------------------------------
    // Devices
    // ------------------------------------------------------------------

    /** The devices and channels the live page previews next. */
    public static void setPreviewDevices(ArrayList<DeviceInfo> devices) {
        previewDevices = devices == null ? new ArrayList<DeviceInfo>() : devices;
    }

    public static ArrayList<DeviceInfo> getCachedDevices() {
        return previewDevices;
    }

    /** A new id for a player channel, unique while the app runs. */
    public static int nextChannelId() {
        // incrementAndGet is atomic, so threads asking at the same moment still get distinct ids.
        return channelIdCounter.incrementAndGet();
    }

    // ------------------------------------------------------------------
    // Formatting
    // ------------------------------------------------------------------

    public static String format(String format, Object... args) {
        // Locale.ENGLISH keeps digits ASCII and decimal points as dots whatever the phone's
        // language, which the XML commands built with this method rely on.
        return String.format(Locale.ENGLISH, format, args);
    }

    public static SimpleDateFormat getDateFormat(String pattern) {
        // A new formatter on every call, since SimpleDateFormat cannot be shared safely between
        // threads.
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    /** Today as yyyy{sep}MM{sep}dd. */
    public static String getDateString(String sep) {
        return getDateFormat("yyyy" + sep + "MM" + sep + "dd").format(new Date());
    }

    /** Now as HH{sep}mm{sep}ss. */
    public static String getTimeString(String sep) {
        return getDateFormat("HH" + sep + "mm" + sep + "ss").format(new Date());
    }

    /** An IPv4 address kept as a little-endian int. */
    public static String ipToString(int ip) {
        // The lowest byte comes first, and masking with 0xff keeps the sign bit out of the top
        // part; 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /** A zero-terminated UTF-8 byte field. */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int len = 0;
        // Stops at the first zero byte or at the array end, so a field filled to its full length
        // without a terminator is read whole.
        while (len < bytes.length && bytes[len] != 0) {
            len++;
        }
        return new String(bytes, 0, len, StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------
    // Files
    // ------------------------------------------------------------------

    /** Makes sure dataDir + name exists as a file. */
    public static boolean ensureLocalPath(String name) {
        return ensureFile(dataDir, name);
    }

    /** Makes sure storageDir/appFolder + name exists as a file. */
    public static boolean ensureExternalPath(String name) {
        return ensureFile(storageDir + "/" + appFolder, name);
    }

    private static boolean ensureFile(String dir, String name) {
        File folder = new File(dir);
        // Fails only when the folder is missing and cannot be made, or the file cannot be created;
        // an existing file counts as success.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        // A slash is added only when the name lacks one, so folder /data with a.txt or /a.txt both
        // give /data/a.txt.
        File file = new File(dir + (name.startsWith("/") ? "" : "/") + name);
        if (file.exists()) {
            return true;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Creates the folders above the given file path. */
    public static void ensureDirectory(String path) {
        File parent = new File(path).getParentFile();
        // A bare file name has no parent, and then nothing is created.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /** The whole file as UTF-8 text, "" when it cannot be read. */
    public static String readTextFile(String path) {
        File file = new File(path);
        // A folder or a missing path gives an empty string without opening anything.
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readStream(in);
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads to end of stream and decodes the whole buffer at once, so multi-byte UTF-8
        // characters split across reads stay intact; the caller closes the stream.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void deleteDirectory(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        // Children go first because File.delete fails on a non-empty folder; a plain file has no
        // children and is deleted directly. Failures are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Saves as JPEG for .jpg/.jpeg names, else as PNG. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        String lower = path.toLowerCase(Locale.ENGLISH);
        // Chosen by the lower-cased extension, so A.JPG saves as JPEG; quality 100 matters only
        // for JPEG, since PNG is lossless.
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            LogFacade.info("saveBitmap " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Adds every file below dir to fileList. */
    public static void collectFiles(String dir) {
        File[] children = new File(dir).listFiles();
        // A missing or unreadable folder adds nothing.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child.getAbsolutePath());
            } else if (!fileList.contains(child.getAbsolutePath())) {
                fileList.add(child.getAbsolutePath());
            }
        }
    }

    /** Oldest first. */
    public static void sortFileList() {
        Collections.sort(fileList, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // lastModified is 0 for files that no longer exist, so those sort first.
                return Long.compare(new File(a).lastModified(), new File(b).lastModified());
            }
        });
    }

    /** The file path behind a picked content or file Uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume maps to a path, so a document id of primary:DCIM/a.jpg
                // gives the external storage root plus /DCIM/a.jpg; any other volume gives null.
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                // Anything other than video or audio is looked up among the images.
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                // The part after the colon is matched against the MediaStore _id column.
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Only the DATA column is requested, and the first row's value is returned. Any
            // exception, such as a missing permission or column, is logged and gives null, and the
            // cursor is closed in every case.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            LogFacade.info("getPathFromUri " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToShareDir(Context context, Bitmap bitmap, String name) {
        File dir = new File(context.getCacheDir(), "share");
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        String path = new File(dir, name).getAbsolutePath();
        saveBitmap(bitmap, path);
        // Success is judged by whether the file exists afterwards; failure gives an empty string
        // rather than null.
        return new File(path).exists() ? path : "";
    }

    /** Whether external storage is there and writable; the files dir is used otherwise. */
    public static class StorageHelper {
        private Context context;

        public void init(Context context) {
            this.context = context.getApplicationContext();
        }

        public boolean isExternalAvailable() {
            // Needs both mounted and writable, so a read-only mount counts as unavailable.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && Environment.getExternalStorageDirectory().canWrite();
        }

        /** The app's folder on external storage. */
        public String getExternalPath() {
            File dir = new File(Environment.getExternalStorageDirectory(), appFolder);
            // The path is returned even when the folder could not be made.
            dir.mkdirs();
            return dir.getAbsolutePath();
        }
    }

    /** The shared picture and movie folders, when external storage is usable; else null. */
    public static class Storage {
        public String primaryPath() {
            if (!storageHelper.isExternalAvailable()) {
                return null;
            }
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        }

        public String secondaryPath() {
            if (!storageHelper.isExternalAvailable()) {
                return null;
            }
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
        }
    }

    public static class StorageUtil {
        /** Whether storageDir has at least the given megabytes free. */
        public boolean hasFreeSpace(long megabytes) {
            File dir = new File(storageDir);
            // A missing storageDir counts as having no space.
            if (!dir.exists()) {
                return false;
            }
            StatFs stat = new StatFs(dir.getAbsolutePath());
            // Free bytes are rounded down to whole megabytes before comparing, so 52428799 free
            // bytes count as 49 MB.
            return toMegabytes(stat.getAvailableBytes()) >= megabytes;
        }

        public long toMegabytes(long bytes) {
            return bytes / (1024 * 1024);
        }
    }

    /** Copies images to share into the cache, where they stay until reset. */
    public static class FileManager {
        public String resolvePath(Context context, String path, boolean copy) {
            // Without copy, the path comes back unchanged.
            if (!copy) {
                return path;
            }
            File source = new File(path);
            File dir = new File(context.getCacheDir(), "share");
            if (!source.isFile() || (!dir.exists() && !dir.mkdirs())) {
                return path;
            }
            // The copy keeps the source file name, so an earlier copy with the same name is
            // overwritten.
            File target = new File(dir, source.getName());
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(source);
                out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return target.getAbsolutePath();
            } catch (IOException e) {
                // On a failed copy the original path is returned instead of the copy's.
                return path;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        public void reset() {
            if (appContext != null) {
                // Removes the share folder itself along with every copy and scaled image in it.
                deleteDirectory(new File(appContext.getCacheDir(), "share").getAbsolutePath());
            }
        }
    }

    /** Makes the image shown for sharing: the picture fitted to the screen, as a new file. */
    public static class ImageProcessor {
        public String applyMask(Activity activity, String path, boolean keepAspect) {
            if (path == null) {
                return "";
            }
            Bitmap source = BitmapFactory.decodeFile(path);
            if (source == null) {
                return "";
            }
            // Targets the screen size, or the source size when the screen size is still 0.
            int width = screenWidth > 0 ? screenWidth : source.getWidth();
            int height = screenHeight > 0 ? screenHeight : source.getHeight();
            if (keepAspect) {
                // Keeping the aspect scales by the smaller ratio, so a 1920x1080 source on a
                // 1080x2340 screen gives 0.5625 and 1080x608; without it the image is stretched to
                // fill the target.
                float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
                width = Math.max(1, Math.round(source.getWidth() * scale));
                height = Math.max(1, Math.round(source.getHeight() * scale));
            }
            Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
            // The current time in the name keeps each share image distinct.
            String result = copyToShareDir(activity, scaled, "share_" + System.currentTimeMillis() + ".png");
            // createScaledBitmap can return the source itself when the size is unchanged, so the
            // scaled bitmap is recycled only when it is a different object.
            if (scaled != source) {
                scaled.recycle();
            }
            source.recycle();
            return result;
        }
    }
}
