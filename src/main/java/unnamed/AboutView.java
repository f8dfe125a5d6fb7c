/*
 * Builds the About screen out of nested absolute layouts: a title bar with a back button, a logo
 * and version block, a scrolling list of rows whose presence depends on AppConfig flags, and a
 * disclaimer shown only for one package name. Row taps go through menuClickListener, which starts
 * a version check, opens the rating link, a QR-code share page, a product web page, log and
 * feedback pages, a debug page, or localized HTML agreements. Each sub-page is pushed over
 * contentLayer and held in its own field. closeSubPage slides the topmost one out, and through
 * animationListener messageHandler then tears it down in the same order of precedence, or leaves
 * the About screen when none is open. Background work such as the share URL lookup and the version
 * query reports back through messageHandler, and mainActivity.allowClick blocks back presses while
 * a slide-out is running.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.beldevo.network.MainViewActivity;

import java.util.Hashtable;
import java.util.Locale;

import video.dvc.connect.R;

@SuppressLint({"ResourceAsColor"})
public class AboutView extends BaseView {
    // Message code the share-URL thread in initLayout posts once a URL was found, with the URL
    // attached as the message object.
    private static final int COMPL_QRCODE = 8193;
    // Message code the same thread posts instead when fetchShareUrl returned null.
    private static final int GET_COMPL_QR = 8194;
    // View ids given to menu rows. menuClickListener switches on the matching literal values, and
    // it also handles 4100 (log row) and 4104, which have no named constant here.
    private static final int ID_ABOUT = 4096;
    private static final int ID_COPYRIGHT = 4103;
    private static final int ID_FEEDBACK = 4101;
    private static final int ID_PRODUCT_LIST = 4099;
    private static final int ID_RATE_APP = 4097;
    private static final int ID_SHARE_APP = 4098;
    private static final int ID_STATEMENT = 4102;
    // is_EmptyMsg, is_GetNewVer and is_ErrorMsg carry the three outcomes of checkNewVersion (up to
    // date, newer version, failure) to messageHandler. Each of those cases first hides the loading
    // overlay on contentLayer.
    private static final int is_EmptyMsg = 8192;
    private static final int is_ErrorMsg = 8196;
    private static final int is_GetNewVer = 8195;
    // Posted when a slide-out animation ends. messageHandler then removes whichever sub-page
    // closeSubPage animated, or switches away from the About screen when no sub-page was open.
    private static final int is_ReturnToPreviousPage = 8197;
    // Full-size root layer holding the title bar and the info layer. Sub-pages are pushed over it,
    // and the version-check loading overlay is shown on it.
    private BaseView contentLayer = null;
    private BaseView titleLayer = null;
    private BaseView infoLayer = null;
    private BaseView popupLayer = null;
    // Non-null while the QR-code share page is open. That makes it first in line both in
    // closeSubPage and in the is_ReturnToPreviousPage teardown.
    private BaseView shareLayer = null;
    private BaseView spareLayer = null;
    // viewWidth and viewHeight are copied from this view's layout params in initLayout, so those
    // params must be set before initLayout runs. Every layer and sub-page is sized from them.
    private int viewWidth = 0;
    private int viewHeight = 0;
    // Scaled title-bar height, shared by the main title bar and every sub-page title bar so their
    // back buttons line up.
    private int titleBarHeight = 0;
    private Handler messageHandler = null;
    // Written by the background thread that initLayout starts, and read when the share row is
    // tapped. It stays null until that lookup succeeds, and showQrCode answers a null URL with a
    // failure toast.
    private String shareUrl = null;
    // True when initLayout saw portrait orientation. In that case the landscape-only screen swap
    // and adjustLayout are skipped.
    private boolean portrait = true;
    private ImageView logoView = null;
    private TextView versionText = null;
    private TextView updateTipText = null;
    private ScrollView scrollView = null;
    private AbsoluteLayout listLayout = null;
    private TextView disclaimerText = null;
    // Set in buildMenu (65% of screen width, height a third of that). adjustLayout reuses both to
    // re-place the logo on landscape tablets.
    private int logoWidth = 0;
    private int logoHeight = 0;
    private Context appContext = null;
    private BaseView productLayer = null;
    private ShareFileView shareDialog = null;
    // Kept after showQrCode so the long-press handler can save the very image that is on screen.
    private Bitmap qrBitmap = null;
    // Feedback page created by showFeedbackPage. While non-null it takes back presses ahead of
    // networkPage and helpPage.
    private PrivacyAgreementView updatePage;
    // Logging page created by showLogPage. While open it receives back presses and, unless a QR
    // share is pending, onPause calls.
    private PrivacyAgreementView networkPage;
    // Agreement or statement page created by showWebPage, torn down after productLayer and
    // shareLayer in the close order.
    private BaseView webPage;
    private DebugView helpPage;
    // Shared by the product list and the agreement page. The teardown of either page destroys it
    // and sets the field to null, which also stops onBackPressed from using it.
    private WebView webView = null;
    // Created only for the product list. It is released before that page's WebView is destroyed.
    private WebCacheSession webCacheSession;
    // Shared by every slide-out in closeSubPage. It clears allowClick at the start so a
    // second back press is ignored until the message sent at the end has run.
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            AboutView.this.mainActivity.allowClick = false;
        }

        // Teardown is not done inside this callback. It is queued as a message and runs after the
        // animation has reported its end.
        public void onAnimationEnd(Animation animation) {
            AboutView.this.messageHandler.sendEmptyMessage(AboutView.is_ReturnToPreviousPage);
        }
    };
    // Dispatches taps on menu rows by the id each row was given in buildMenu. Rows without a
    // matching case, such as the device-info row, do nothing.
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case 4096:
                    if (AboutView.this.mainActivity != null) {
                        LogFacade.info("operation--->ID_UPDATE_SOFT");
                        // If an earlier check already recorded a newer AppConfig.latestVersion
                        // than the installed versionName, the update dialog opens at once.
                        // Otherwise checkNewVersion asks the server, and its answer arrives later
                        // through messageHandler.
                        if (!AboutView.this.mainActivity.isNewerVersion(AppConfig.latestVersion, AppConfig.versionName)) {
                            AboutView.this.checkNewVersion();
                            break;
                        } else {
                            AboutView.this.mainActivity.showUpdateDialog();
                            break;
                        }
                    }
                    break;
                case 4097:
                    if (AboutView.this.mainActivity != null) {
                        LogFacade.info("operation--->rate the app");
                        // rateClicked is set before the VIEW intent on AppConfig.rateUrl hands
                        // control to whichever app handles that URI.
                        AppConfig.rateClicked = true;
                        Uri uri = Uri.parse(AppConfig.rateUrl);
                        AboutView.this.mainActivity.startActivity(new Intent("android.intent.action.VIEW", uri));
                        break;
                    }
                    break;
                case 4098:
                    LogFacade.info("operation--->Share the app");
                    // shareUrl is still null if the background lookup has not finished or has
                    // failed. In that case showQrCode only shows a failure toast.
                    AboutView.this.showQrCode(AboutView.this.shareUrl);
                    break;
                case 4099:
                    LogFacade.info("operation--->ID_PRODUCT_LIST");
                    AboutView.this.showProductList();
                    break;
                case 4100:
                    LogFacade.info("operation--->ID_LOGING_SYS");
                    AboutView.this.showLogPage();
                    break;
                case 4101:
                    LogFacade.info("operation--->ID_USER_EXPERIENCE");
                    AboutView.this.showFeedbackPage();
                    break;
                case 4102:
                    LogFacade.info("operation--->ID_STATEMENT");
                    // The page title reuses the row's own label string, and getAgreementUrl picks
                    // the localized asset for type 4102.
                    AboutView.this.showWebPage(AboutView.this.getResources().getString(R.string.About_statement), AboutView.this.getAgreementUrl(4102));
                    break;
                case 4103:
                    LogFacade.info("operation--->ID_PRIVACY_AGREEMENT");
                    AboutView.this.showWebPage(AboutView.this.getResources().getString(R.string.Log_Crash_UserAgrement), AboutView.this.getAgreementUrl(4103));
                    break;
                case 4104:
                    LogFacade.info("operation--->ID_DEBUG");
                    AboutView.this.showDebugPage();
                    break;
            }
        }
    };
    private Handler handler = new Handler();
    // Posting this runnable gives the same result as a check that found no newer version: the
    // loading overlay is hidden and the up-to-date toast is shown.
    private Runnable delayedNewVersion = new Runnable() {
        public void run() {
            AboutView.this.messageHandler.sendEmptyMessage(8192);
        }
    };
    // Set when the QR image is long-pressed for sharing. The next onPause fades the share dialog
    // out and clears the flag again.
    private boolean qrSharing = false;

    // Only stores the context and creates messageHandler. The view tree is built later, by
    // initLayout.
    public AboutView(Context context, MainViewActivity mainViewActivity) {
        super(context, mainViewActivity);
        this.appContext = context;
        this.messageHandler = new MessageHandler(new MessageHandler.MessageCallback() {
            @Override
            public void handleMessage(Message msg) {
                // Every UI update triggered by background work, WebView progress or finished
                // animations passes through this switch.
                switch (msg.what) {
                    case AboutView.is_EmptyMsg /*8192*/:
                        AboutView.this.hideLoading(AboutView.this.contentLayer);
                        AboutView.this.showToast(AboutView.this.getContext(), AboutView.this.getResources().getString(R.string.About_Current_New_Version));
                        return;
                    case AboutView.is_GetNewVer /*8195*/:
                        AboutView.this.hideLoading(AboutView.this.contentLayer);
                        if (AboutView.this.mainActivity != null) {
                            AboutView.this.mainActivity.showUpdateDialog();
                            return;
                        }
                        return;
                    case AboutView.is_ErrorMsg /*8196*/:
                        AboutView.this.hideLoading(AboutView.this.contentLayer);
                        AboutView.this.showToast(AboutView.this.getContext(), AboutView.this.getResources().getString(R.string.About_Network_Abnormal));
                        return;
                    case AboutView.is_ReturnToPreviousPage /*8197*/:
                        // Clicks are re-enabled first, so back presses work again whichever branch
                        // follows, including the one that leaves the About screen.
                        AboutView.this.mainActivity.allowClick = true;
                        if (AboutView.this.shareLayer != null) {
                            // The share dialog's configuration panel is closed and the dialog
                            // detached before the layer's remaining children are cleared.
                            // shareDialog is then set to null so onBackPressed and
                            // onConfigurationChanged stop forwarding to it.
                            if (AboutView.this.shareDialog != null) {
                                AboutView.this.shareDialog.closeConfig();
                                AboutView.this.shareLayer.removeView(AboutView.this.shareDialog);
                                AboutView.this.shareDialog = null;
                            }
                            AboutView.this.shareLayer.removeAllViews();
                            AboutView.this.removeView(AboutView.this.shareLayer);
                            AboutView.this.shareLayer = null;
                            return;
                        } else if (AboutView.this.productLayer != null) {
                            // The cache session serving the product page is released before the
                            // WebView it feeds is destroyed.
                            if (AboutView.this.webCacheSession != null) {
                                AboutView.this.webCacheSession.release();
                                AboutView.this.webCacheSession = null;
                            }
                            if (AboutView.this.webView != null) {
                                // Child views are removed before destroy(). The field is set to
                                // null so later back presses and teardowns do not touch a
                                // destroyed WebView.
                                AboutView.this.webView.removeAllViews();
                                AboutView.this.webView.destroy();
                                AboutView.this.webView = null;
                            }
                            AboutView.this.productLayer.removeAllViews();
                            AboutView.this.removeView(AboutView.this.productLayer);
                            AboutView.this.productLayer = null;
                            return;
                        } else if (AboutView.this.webPage != null) {
                            if (AboutView.this.webView != null) {
                                AboutView.this.webView.removeAllViews();
                                AboutView.this.webView.destroy();
                                AboutView.this.webView = null;
                            }
                            AboutView.this.webPage.removeAllViews();
                            AboutView.this.removeView(AboutView.this.webPage);
                            AboutView.this.webPage = null;
                            return;
                        } else {
                            // With no sub-page left, pending messages are dropped before switching
                            // away, so queued version or loading messages cannot act on this view
                            // afterwards.
                            AboutView.this.messageHandler.removeCallbacksAndMessages(null);
                            if (AboutView.this.mainActivity != null) {
                                AboutView.this.mainActivity.switchView("", 2);
                                return;
                            }
                            return;
                        }
                    // Sent by showWebPage's chrome client when loading reaches 100 percent. It
                    // removes the loading overlay from the agreement page.
                    case 8198:
                        AboutView.this.hideLoading(AboutView.this.webPage);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    // Builds the whole view tree. It reads this view's own layout params, so it must be called
    // after the view has them, and before adjustLayout or any menu interaction.
    public void initLayout() {
        // Orientation value 1 is Configuration.ORIENTATION_PORTRAIT.
        this.portrait = getResources().getConfiguration().orientation == 1;
        if (!this.portrait) {
            // In landscape the screen size is re-read and then swapped if needed. For example,
            // 1920x1080 becomes width 1080 and height 1920, so the scale formulas below keep their
            // portrait meaning.
            AppConfig.updateScreenSize(getContext());
            // lay out with the shorter side as width
            if (AppConfig.screenWidth > AppConfig.screenHeight) {
                int tmp = AppConfig.screenHeight;
                AppConfig.screenHeight = AppConfig.screenWidth;
                AppConfig.screenWidth = tmp;
            }
        }
        this.viewWidth = getLayoutParams().width;
        this.viewHeight = getLayoutParams().height;
        // Dimens.titleHeight is scaled by screenHeight/1136 with integer division. For example, a
        // value of 100 on a 2272 px tall screen gives a 200 px bar.
        this.titleBarHeight = (Dimens.titleHeight * AppConfig.screenHeight) / 1136;
        this.contentLayer = addLayout(getContext(), this, this.viewWidth, this.viewHeight, 0, 0);
        this.contentLayer.setBackgroundColor(getResources().getColor(R.color.common_background));
        // Consuming every touch and long click on the root layer keeps input from reaching views
        // behind the About screen.
        this.contentLayer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.contentLayer.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        buildTitleBar();
        buildMenu();
        // The share URL is looked up off the UI thread, and only when sharing is enabled and the
        // device is not a tablet. On tablets shareUrl stays null, so the share row shows the
        // failure toast.
        if (AppConfig.shareEnabled && !AppConfig.isTablet) {
            new Thread() {
                public void run() {
                    super.run();
                    // The URL is stored in the field before any message is sent, so showQrCode can
                    // read it even though the posted message carries it as well.
                    AboutView.this.shareUrl = AboutView.this.fetchShareUrl();
                    if (AboutView.this.shareUrl == null) {
                        AboutView.this.messageHandler.sendEmptyMessage(AboutView.GET_COMPL_QR);
                        return;
                    }
                    Message doneMsg = AboutView.this.messageHandler.obtainMessage();
                    doneMsg.obj = AboutView.this.shareUrl;
                    doneMsg.what = AboutView.COMPL_QRCODE;
                    AboutView.this.messageHandler.sendMessage(doneMsg);
                }
            }.start();
        }
        // After the tree is built the screen size is refreshed once more, without the swap, and
        // adjustLayout re-places the views. adjustLayout changes nothing unless the device is a
        // tablet.
        if (!this.portrait) {
            AppConfig.updateScreenSize(getContext());
            adjustLayout(true);
        }
    }

    // Re-places the title bar, logo, version text, update-tip background and disclaimer for a
    // landscape tablet, and hides the menu list. Any other combination of flag and device leaves
    // the layout untouched.
    public void adjustLayout(boolean bLandscape) {
        if (bLandscape && AppConfig.isTablet) {
            // Title height and button size scale by screenWidth/1136 here, while the button margin
            // scales by screenHeight/640.
            int titleHeight = (Dimens.landscapeTitleHeight * AppConfig.screenWidth) / 1136;
            int titleBtnSize = (Dimens.backIconSize * AppConfig.screenWidth) / 1136;
            int titleBtnMargin = (Dimens.margin * AppConfig.screenHeight) / 640;
            // Centres the back button vertically. For example, a 96 px bar with a 48 px icon gives
            // a 24 px top offset.
            int titleBtnOffsetTop = (titleHeight - titleBtnSize) / 2;
            setViewLayout(this.contentLayer, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
            setViewLayout(this.infoLayer, AppConfig.screenWidth, AppConfig.screenHeight - titleHeight, 0, titleHeight);
            setViewLayout(this.titleLayer, AppConfig.screenWidth, titleHeight, 0, 0);
            // Child 0 of titleLayer is the back-button area and child 1 the full-width title, in
            // the order buildTitleBar added them. The count checks skip whichever is missing.
            int subCount = this.titleLayer.getChildCount();
            if (subCount >= 1) {
                ViewGroup rightAreaView = (ViewGroup) this.titleLayer.getChildAt(0);
                setViewLayout(rightAreaView, AppConfig.screenWidth, titleBtnSize + (titleBtnMargin * 2), 0, 0);
                if (rightAreaView.getChildCount() >= 1) {
                    setViewLayout(rightAreaView.getChildAt(0), titleBtnSize, titleBtnSize, titleBtnMargin, titleBtnOffsetTop);
                }
            }
            if (subCount >= 2) {
                setViewLayout(this.titleLayer.getChildAt(1), AppConfig.screenWidth, titleHeight, 0, 0);
            }
            int versionTextHeight = (Dimens.versionTextHeight * AppConfig.screenWidth) / 1136;
            int updateTipHeight = (Dimens.itemHeight * AppConfig.screenWidth) / 1136;
            int spacing = (Dimens.margin * AppConfig.screenWidth) / 1136;
            // The logo block is centred in the space left below the title. For example, with
            // screenHeight 640, titleHeight 80 and logoHeight 120 the area is 440. With version
            // 40, tip 80 and spacing 20, logoTopOffset = (440-40-80-40)/2 = 140.
            int logoAreaHeight = (AppConfig.screenHeight - titleHeight) - this.logoHeight;
            int logoTopOffset = (((logoAreaHeight - versionTextHeight) - updateTipHeight) - (spacing * 2)) / 2;
            setViewLayout(this.logoView, this.logoWidth, this.logoHeight, (AppConfig.screenWidth - this.logoWidth) / 2, logoTopOffset);
            setViewLayout(this.versionText, AppConfig.screenWidth, versionTextHeight, 0, this.logoHeight + logoTopOffset + (spacing * 2));
            setViewLayout(this.updateTipText, AppConfig.screenWidth - (titleBtnMargin * 4), logoTopOffset, titleBtnMargin * 2, this.logoHeight + logoTopOffset + spacing);
            // The disclaimer sits one item height plus half a spacing above the bottom of the
            // content area. adjustDisclaimerHeight then grows it upwards if its text needs more
            // room.
            setViewLayout(this.disclaimerText, AppConfig.screenWidth, updateTipHeight, 0, ((AppConfig.screenHeight - titleHeight) - updateTipHeight) - (spacing / 2));
            adjustDisclaimerHeight();
            // Visibility 4 (INVISIBLE) hides the menu list in this layout while it keeps its
            // space.
            this.listLayout.setVisibility(4);
        }
    }

    // Returns the universal download URL the checker already holds, if any. Otherwise it calls
    // fetchQrDownUrl(5) and, when that returns non-null, reads the universal URL again. It returns
    // null with no main activity or when the fetch returns null. It runs on the background thread
    // from initLayout.
    private String fetchShareUrl() {
        if (this.mainActivity == null) {
            return null;
        }
        UpdateChecker checker = UpdateChecker.getInstance();
        // The shared checker is set up on first use with the device id, product name and installed
        // version, so that later calls from checkNewVersion find it ready.
        if (!checker.isReady()) {
            String productName = AppConfig.getProductName(getResources().getString(R.string.app_name), 0);
            checker.init(AppConfig.getDeviceId(getContext()), productName, AppConfig.versionName);
        }
        String qrUrl = checker.getUniversalDownUrl();
        if (qrUrl != null) {
            return qrUrl;
        }
        if (checker.fetchQrDownUrl(5) == null) {
            return null;
        }
        return checker.getUniversalDownUrl();
    }

    // Builds the main title bar. It has a back area that calls closeSubPage and a centred title,
    // and adjustLayout later relies on that child order.
    private void buildTitleBar() {
        int imageSize = (Dimens.backIconSize * AppConfig.screenHeight) / 1136;
        int leftMargin = (Dimens.margin * AppConfig.screenWidth) / 640;
        // Centres the back icon vertically in the title bar.
        int buttonTopMargin = (this.titleBarHeight - imageSize) / 2;
        this.titleLayer = addLayout(getContext(), this.contentLayer, this.viewWidth, this.titleBarHeight, 0, 0);
        this.titleLayer.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
        // The tappable area spans the icon plus a margin on each side, so it is wider than the
        // icon itself.
        BaseView leftArea = addLayout(getContext(), this.titleLayer, leftMargin + imageSize + leftMargin, this.titleBarHeight, 0, 0);
        addTextView(getContext(), leftArea, "", imageSize, imageSize, leftMargin, buttonTopMargin, 1).setBackgroundResource(R.drawable.returnbtn_white);
        leftArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutView.this.closeSubPage();
            }
        });
        Context context = getContext();
        String string = getResources().getString(R.string.LiveView_About);
        int color = getResources().getColor(R.color.common_title_text);
        int i = AppConfig.titleTextSize;
        // Gravity 17 is Gravity.CENTER. The title spans the full bar width, so it stays centred on
        // screen regardless of the back area.
        addTextView(context, this.titleLayer, string, color, i, 17, this.viewWidth, this.titleBarHeight, 0, 0, 1);
    }

    // Builds infoLayer below the title: logo, version line, background block, and a scroll view of
    // rows stacked top to bottom by adding itemHeight per row. Optional rows depend on
    // checkUpdateEnabled, shareEnabled, rateEnabled and the package name. The resulting child
    // order of listLayout is what showLogPage and showFeedbackPage index into.
    private void buildMenu() {
        int listItemOffsetTop;
        int margin = (Dimens.margin * AppConfig.screenWidth) / 640;
        int marginTop = (Dimens.margin * AppConfig.screenHeight) / 1136;
        int rightArrowSize = (Dimens.arrowSize * AppConfig.screenWidth) / 640;
        int infoLayerWidth = this.viewWidth;
        int infoLayerHeight = this.viewHeight - this.titleBarHeight;
        // The logo is 65% of screen width and a third as tall. For example, a 720 px wide screen
        // gives 468 by 156, truncated to int.
        this.logoWidth = (int) (((double) AppConfig.screenWidth) * 0.65d);
        this.logoHeight = this.logoWidth / 3;
        int itemHeight = (Dimens.itemHeight * AppConfig.screenHeight) / 1136;
        int subVersionTop = (Dimens.logoTop * AppConfig.screenHeight) / 1136;
        int versionTextHeight = (Dimens.versionTextHeight * AppConfig.screenHeight) / 1136;
        int updateTipHeight = (Dimens.versionTextHeight * AppConfig.screenHeight) / 1136;
        int updateTipWidth = (Dimens.updateIconWidth * AppConfig.screenWidth) / 640;
        int updateTipOffsetTop = (Dimens.aboutBackgroundHeight * AppConfig.screenHeight) / 1136;
        this.infoLayer = addLayout(getContext(), this.contentLayer, this.viewWidth, infoLayerHeight, 0, this.titleBarHeight);
        // The version line sits one margin below the logo, which itself starts at subVersionTop.
        int versionTextTop = subVersionTop + (this.logoHeight + marginTop);
        this.versionText = addTextView(getContext(), this.infoLayer, "", this.viewWidth, versionTextHeight, 0, versionTextTop, 1);
        this.versionText.setTextColor(getResources().getColor(R.color.about_current_version));
        this.versionText.setText(getResources().getString(R.string.UI_About_Software_Version) + ":" + getContext().getString(R.string.app_name) + " " + AppConfig.versionName);
        this.versionText.setGravity(17);
        this.versionText.setTextSize((float) AppConfig.versionTextSize);
        int updateTipOffsetTop2 = versionTextTop + versionTextHeight;
        // Both branches make the background block end at the same y (updateTipOffsetTop2 +
        // updateTipOffsetTop). The tall variant starts it at the top of infoLayer, so it also lies
        // behind the logo and version text. The other starts it just below the version line.
        if (AppConfig.useTallAboutBackground()) {
            this.updateTipText = addTextView(getContext(), this.infoLayer, "", infoLayerWidth, updateTipOffsetTop2 + updateTipOffsetTop, 0, 0, 1);
            this.updateTipText.setBackgroundResource(R.drawable.about_background);
        } else {
            this.updateTipText = addTextView(getContext(), this.infoLayer, "", infoLayerWidth, updateTipOffsetTop, 0, updateTipOffsetTop2, 1);
            this.updateTipText.setBackgroundResource(R.drawable.about_background);
        }
        int imageOffsetTop = (Dimens.logoTop * AppConfig.screenHeight) / 1136;
        this.logoView = addImageView(getContext(), this.infoLayer, 0, this.logoWidth, this.logoHeight, (this.viewWidth - this.logoWidth) / 2, imageOffsetTop, 1);
        this.logoView.setBackgroundResource(R.drawable.logo2);
        // Rows start right where the background block ends.
        int itemOffsetTop = updateTipOffsetTop2 + updateTipOffsetTop;
        String packageName = getContext().getPackageName();
        // For this one package name the list is shortened to leave room for an item-high
        // disclaimer plus two margins. Otherwise the list takes the remaining height but never
        // more than eight rows. For example, 900 px left with 100 px rows gives 800.
        if (packageName.equals("com.beldevo.supercamplus")) {
            listItemOffsetTop = ((infoLayerHeight - itemOffsetTop) - itemHeight) - (marginTop * 2);
        } else {
            int listItemOffsetTop2 = infoLayerHeight - itemOffsetTop;
            int listItemOffsetTop3 = itemHeight * 8;
            listItemOffsetTop = listItemOffsetTop2 > listItemOffsetTop3 ? listItemOffsetTop3 : listItemOffsetTop2;
        }
        this.scrollView = addScrollView(getContext(), this.infoLayer, infoLayerWidth, listItemOffsetTop, 0, itemOffsetTop, 1);
        this.listLayout = addLayout(getContext(), this.scrollView, infoLayerWidth, -2, 0, itemOffsetTop);
        // First row of the list, showing the OS version and device model. It has no id, so taps on
        // it match no case in menuClickListener.
        BaseView topItemView = addLayout(getContext(), this.listLayout, infoLayerWidth, itemHeight, 0, 0);
        topItemView.setBackgroundResource(R.drawable.cfg_btn_click);
        topItemView.setOnClickListener(this.menuClickListener);
        TextView deviceLogoText = addTextView(getContext(), topItemView, "", infoLayerWidth - (margin * 2), itemHeight, margin, 0, 1);
        // Gravity 19 is CENTER_VERTICAL combined with LEFT.
        deviceLogoText.setGravity(19);
        deviceLogoText.setTextColor(getResources().getColor(R.color.common_text));
        deviceLogoText.setTextSize((float) AppConfig.itemTextSize);
        deviceLogoText.setText("Android " + AppConfig.osVersion + " - " + Build.MODEL);
        int offsetTop;
        if (AppConfig.checkUpdateEnabled) {
            // Separators follow one pattern: a 2 px line along the bottom of the previous row is
            // added just before the next row is created. The row that ends the list only gets one
            // if another row follows it.
            addTextView(getContext(), topItemView, "", infoLayerWidth, 2, 0, itemHeight - 2, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
            offsetTop = itemHeight + 0;
            topItemView = addLayout(getContext(), this.listLayout, infoLayerWidth, itemHeight, 0, offsetTop);
            topItemView.setBackgroundResource(R.drawable.cfg_btn_click);
            topItemView.setOnClickListener(this.menuClickListener);
            topItemView.setId(ID_ABOUT);
            // The update badge is shown only when an earlier check already stored a newer
            // AppConfig.latestVersion. buildMenu does not query the server itself.
            boolean newVerAvailable = false;
            if (this.mainActivity != null) {
                newVerAvailable = this.mainActivity.isNewerVersion(AppConfig.latestVersion, AppConfig.versionName);
            }
            TextView checkNewVerTxtView = addTextView(getContext(), topItemView, getResources().getString(R.string.About_Check_New_Version), infoLayerWidth - (margin * 3), itemHeight, margin, 0, 1);
            checkNewVerTxtView.setGravity(19);
            checkNewVerTxtView.setTextColor(getResources().getColor(R.color.common_text));
            checkNewVerTxtView.setTextSize((float) AppConfig.itemTextSize);
            if (newVerAvailable) {
                addTextView(getContext(), topItemView, "", updateTipWidth, updateTipHeight, infoLayerWidth - margin - updateTipWidth, (itemHeight - updateTipHeight) / 2, 1).setBackgroundResource(R.drawable.update);
            }
        } else {
            offsetTop = 0;
        }
        // This line goes under whichever row topItemView is at this point: the update row if it
        // was built, otherwise the device row.
        addTextView(getContext(), topItemView, "", infoLayerWidth, 2, 0, itemHeight - 2, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
        // With the update row, the feedback row lands at 2×itemHeight. Without it, it lands at
        // 1×itemHeight.
        int offsetTop2 = offsetTop + itemHeight;
        BaseView itemView = addLayout(getContext(), this.listLayout, infoLayerWidth, itemHeight, 0, offsetTop2);
        itemView.setBackgroundResource(R.drawable.cfg_btn_click);
        itemView.setOnClickListener(this.menuClickListener);
        itemView.setId(ID_FEEDBACK);
        TextView userExperienceText = addTextView(getContext(), itemView, getResources().getString(R.string.About_User_Experience), infoLayerWidth - (margin * 3), itemHeight, margin, 0, 1);
        userExperienceText.setGravity(19);
        userExperienceText.setTextColor(getResources().getColor(R.color.common_text));
        userExperienceText.setTextSize((float) AppConfig.itemTextSize);
        addTextView(getContext(), itemView, "", rightArrowSize, rightArrowSize, (infoLayerWidth - margin) - rightArrowSize, (itemHeight - rightArrowSize) / 2, 1).setBackgroundResource(R.drawable.arrow_right);
        // isLogEnabled returns true, so the log row is always built. Its children are, in order,
        // label, arrow, and the "closed" label. showLogPage and showFeedbackPage refresh the row
        // by those indices.
        if (isLogEnabled()) {
            addTextView(getContext(), itemView, "", infoLayerWidth, 2, 0, itemHeight - 2, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
            offsetTop2 += itemHeight;
            itemView = addLayout(getContext(), this.listLayout, infoLayerWidth, itemHeight, 0, offsetTop2);
            itemView.setBackgroundResource(R.drawable.cfg_btn_click);
            itemView.setOnClickListener(this.menuClickListener);
            itemView.setId(4100);
            TextView logViewText = addTextView(getContext(), itemView, "", infoLayerWidth - (margin * 2), itemHeight, margin, 0, 1);
            logViewText.setGravity(19);
            logViewText.setTextColor(getResources().getColor(R.color.common_text));
            logViewText.setTextSize((float) AppConfig.itemTextSize);
            logViewText.setText(getResources().getString(R.string.Log_Title_Log));
            addTextView(getContext(), itemView, "", rightArrowSize, rightArrowSize, (infoLayerWidth - margin) - rightArrowSize, (itemHeight - rightArrowSize) / 2, 1).setBackgroundResource(R.drawable.arrow_right);
            // Right-aligned "closed" label (gravity 21 is CENTER_VERTICAL with RIGHT), half the
            // row wide, ending one arrow width and two margins from the right edge. Visibility 4
            // hides it while logging is on and 0 shows it while logging is off.
            addTextView(this.appContext, itemView, getResources().getString(R.string.PushConfig_Closed), getResources().getColor(R.color.common_text_right), AppConfig.itemTextSize, 21, infoLayerWidth / 2, itemHeight, (infoLayerWidth - rightArrowSize) - (margin * 2) - (infoLayerWidth / 2), 0, 1).setVisibility(AppConfig.logEnabled ? 4 : 0);
            // A disabled row ignores taps, and its label and arrow are greyed, so the log page can
            // only be opened while logging is enabled.
            if (AppConfig.logEnabled) {
                itemView.setEnabled(true);
                ((TextView) itemView.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text));
                ((TextView) itemView.getChildAt(1)).setBackgroundResource(R.drawable.arrow_right);
            } else {
                itemView.setEnabled(false);
                ((TextView) itemView.getChildAt(0)).setTextColor(getResources().getColor(R.color.common_text_right));
                ((TextView) itemView.getChildAt(1)).setBackgroundResource(R.drawable.arrow_right_disable);
            }
        }
        // The share and rate rows each advance offsetTop2 only when their flag is on, so the rows
        // after them close up without gaps.
        if (AppConfig.shareEnabled) {
            addTextView(getContext(), itemView, "", infoLayerWidth, 2, 0, itemHeight - 2, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
            offsetTop2 += itemHeight;
            itemView = addLayout(getContext(), this.listLayout, infoLayerWidth, itemHeight, 0, offsetTop2);
            itemView.setBackgroundResource(R.drawable.cfg_btn_click);
            itemView.setOnClickListener(this.menuClickListener);
            itemView.setId(ID_SHARE_APP);
            TextView shareAppText = addTextView(getContext(), itemView, "", infoLayerWidth - (margin * 2), itemHeight, margin, 0, 1);
            shareAppText.setGravity(19);
            shareAppText.setTextColor(getResources().getColor(R.color.common_text));
            shareAppText.setTextSize((float) AppConfig.itemTextSize);
            shareAppText.setText(getResources().getString(R.string.About_Share_Application));
            addTextView(getContext(), itemView, "", rightArrowSize, rightArrowSize, (infoLayerWidth - margin) - rightArrowSize, (itemHeight - rightArrowSize) / 2, 1).setBackgroundResource(R.drawable.arrow_right);
        }
        if (AppConfig.rateEnabled) {
            addTextView(getContext(), itemView, "", infoLayerWidth, 2, 0, itemHeight - 2, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
            offsetTop2 += itemHeight;
            itemView = addLayout(getContext(), this.listLayout, infoLayerWidth, itemHeight, 0, offsetTop2);
            itemView.setBackgroundResource(R.drawable.cfg_btn_click);
            itemView.setOnClickListener(this.menuClickListener);
            itemView.setId(ID_RATE_APP);
            TextView rateAppText = addTextView(getContext(), itemView, "", infoLayerWidth - (margin * 2), itemHeight, margin, 0, 1);
            rateAppText.setGravity(19);
            rateAppText.setTextColor(getResources().getColor(R.color.common_text));
            rateAppText.setTextSize((float) AppConfig.itemTextSize);
            rateAppText.setText(getResources().getString(R.string.Information_View_Rate));
            addTextView(getContext(), itemView, "", rightArrowSize, rightArrowSize, (infoLayerWidth - margin) - rightArrowSize, (itemHeight - rightArrowSize) / 2, 1).setBackgroundResource(R.drawable.arrow_right);
        }
        // This separator closes off whichever row was built last before the fixed statement row.
        addTextView(getContext(), itemView, "", infoLayerWidth, 2, 0, itemHeight - 2, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
        int statementOffsetTop = offsetTop2 + itemHeight;
        BaseView statementView = addLayout(getContext(), this.listLayout, infoLayerWidth, itemHeight, 0, statementOffsetTop);
        statementView.setBackgroundResource(R.drawable.cfg_btn_click);
        statementView.setOnClickListener(this.menuClickListener);
        statementView.setId(ID_STATEMENT);
        TextView statementText = addTextView(getContext(), statementView, getResources().getString(R.string.About_statement), infoLayerWidth - (margin * 3), itemHeight, margin, 0, 1);
        statementText.setGravity(19);
        statementText.setTextColor(getResources().getColor(R.color.common_text));
        statementText.setTextSize((float) AppConfig.itemTextSize);
        addTextView(getContext(), statementView, "", rightArrowSize, rightArrowSize, (infoLayerWidth - margin) - rightArrowSize, (itemHeight - rightArrowSize) / 2, 1).setBackgroundResource(R.drawable.arrow_right);
        addTextView(getContext(), statementView, "", infoLayerWidth, 2, 0, itemHeight - 2, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
        // The privacy-agreement row always follows the statement row, and both open local HTML
        // assets through getAgreementUrl.
        int privacyOffsetTop = statementOffsetTop + itemHeight;
        BaseView privacyAgreementView = addLayout(getContext(), this.listLayout, infoLayerWidth, itemHeight, 0, privacyOffsetTop);
        privacyAgreementView.setBackgroundResource(R.drawable.cfg_btn_click);
        privacyAgreementView.setOnClickListener(this.menuClickListener);
        privacyAgreementView.setId(ID_COPYRIGHT);
        TextView proAgreText = addTextView(getContext(), privacyAgreementView, getResources().getString(R.string.Log_Crash_UserAgrement), infoLayerWidth - (margin * 3), itemHeight, margin, 0, 1);
        proAgreText.setGravity(19);
        proAgreText.setTextColor(getResources().getColor(R.color.common_text));
        proAgreText.setTextSize((float) AppConfig.itemTextSize);
        addTextView(getContext(), privacyAgreementView, "", rightArrowSize, rightArrowSize, (infoLayerWidth - margin) - rightArrowSize, (itemHeight - rightArrowSize) / 2, 1).setBackgroundResource(R.drawable.arrow_right);
        // Only this package gets a product-list row, one item below the privacy row, with a
        // separator added to the privacy row above it.
        if (packageName.equals("com.beldevo.supercamplus")) {
            addTextView(getContext(), privacyAgreementView, "", infoLayerWidth, 2, 0, itemHeight - 2, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
            BaseView productListView = addLayout(getContext(), this.listLayout, infoLayerWidth, itemHeight, 0, privacyOffsetTop + itemHeight);
            productListView.setBackgroundResource(R.drawable.cfg_btn_click);
            productListView.setOnClickListener(this.menuClickListener);
            productListView.setId(ID_PRODUCT_LIST);
            TextView productListText = addTextView(getContext(), productListView, "", infoLayerWidth - (margin * 2), itemHeight, margin, 0, 1);
            productListText.setGravity(19);
            productListText.setTextColor(getResources().getColor(R.color.common_text));
            productListText.setTextSize((float) AppConfig.itemTextSize);
            productListText.setText(getResources().getString(R.string.AboutView_Product_List));
            addTextView(getContext(), productListView, "", rightArrowSize, rightArrowSize, (infoLayerWidth - margin) - rightArrowSize, (itemHeight - rightArrowSize) / 2, 1).setBackgroundResource(R.drawable.arrow_right);
        }
        // The disclaimer occupies the last item height of infoLayer. It is created for every
        // package but shown only for the one checked below.
        int disclaimerOffsetTop = infoLayerHeight - itemHeight;
        this.disclaimerText = addTextView(getContext(), this.infoLayer, getResources().getString(R.string.About_Disclaimer1) + "\n" + getResources().getString(R.string.About_Disclaimer2), getResources().getColor(R.color.common_text_right), AppConfig.smallTextSize, 17, infoLayerWidth, itemHeight, 0, disclaimerOffsetTop, 1);
        this.disclaimerText.setVisibility(4);
        if (packageName.equals("com.beldevo.supercamplus")) {
            this.disclaimerText.setVisibility(0);
            adjustDisclaimerHeight();
        }
    }

    private void adjustDisclaimerHeight() {
        // Posted so it runs after layout, when the line count and current height of the TextView
        // are known.
        this.disclaimerText.post(new Runnable() {
            public void run() {
                Paint.FontMetrics fm = AboutView.this.disclaimerText.getPaint().getFontMetrics();
                // Each row is the font's top-to-bottom span rounded up plus 2 px. For example, a
                // span of 37.4 gives 40, and 3 lines need 120 px.
                double rowHeight = Math.ceil((double) (fm.bottom - fm.top)) + 2.0d;
                float textHeight = (float) (((double) AboutView.this.disclaimerText.getLineCount()) * rowHeight);
                LogFacade.logObject("==lineCount = " + AboutView.this.disclaimerText.getLineCount() + " rowHeight " + rowHeight);
                LogFacade.logObject("==textHeight = " + textHeight);
                LogFacade.logObject("==m_tvBottomTextHeight = " + AboutView.this.disclaimerText.getHeight());
                // grow the disclaimer upwards and shrink the list when the text does not fit
                if (textHeight > ((float) AboutView.this.disclaimerText.getHeight())) {
                    AbsoluteLayout.LayoutParams slp = (AbsoluteLayout.LayoutParams) AboutView.this.scrollView.getLayoutParams();
                    slp.height = slp.height + AboutView.this.disclaimerText.getHeight() - ((int) textHeight);
                    AboutView.this.scrollView.setLayoutParams(slp);
                    AbsoluteLayout.LayoutParams stlp = (AbsoluteLayout.LayoutParams) AboutView.this.disclaimerText.getLayoutParams();
                    stlp.height = (int) (DisplayUtil.dp2px(2.0F) + textHeight);
                    stlp.y = (int) (((float) stlp.y) - (textHeight - ((float) AboutView.this.disclaimerText.getHeight())));
                    AboutView.this.disclaimerText.setLayoutParams(stlp);
                }
            }
        });
    }

    // Builds the share page over contentLayer: a title bar with a back area, the app name and
    // version, a QR image of qrUrl, and a long-press hint. A null or empty URL, or a failed
    // encode, leaves the screen unchanged except for the toast in the first case.
    private void showQrCode(String qrUrl) {
        if (qrUrl == null || qrUrl.equals("")) {
            showToast(getContext(), getResources().getString(R.string.About_Share_APP_Fail));
            return;
        }
        int imageSize = (Dimens.backIconSize * AppConfig.screenHeight) / 1136;
        int margin = (Dimens.margin * AppConfig.screenWidth) / 640;
        int textHeight = (Dimens.shareTextHeight * AppConfig.screenHeight) / 1136;
        int textTopOffset = (Dimens.shareTextSpacing * AppConfig.screenHeight) / 1136;
        // The QR side is 53% of view width. For example, a 720 px view gives 381 px, centred at
        // (720-381)/2 = 169.
        int qrCodeSize = (int) (((double) this.viewWidth) * 0.53d);
        int buttonTopMargin = (this.titleBarHeight - imageSize) / 2;
        this.qrBitmap = createQrBitmap(qrUrl, qrCodeSize, qrCodeSize);
        if (this.qrBitmap != null) {
            this.shareLayer = addLayout(getContext(), this, this.viewWidth, this.viewHeight, 0, 0);
            this.shareLayer.setBackgroundColor(getResources().getColor(R.color.common_background));
            // Registering a click listener makes the layer clickable, so taps on its blank areas
            // land on it instead of on the rows beneath.
            this.shareLayer.setOnClickListener(this.menuClickListener);
            // pushView animates the layer in over contentLayer. closeSubPage later pops it with
            // the matching popView.
            pushView(this.contentLayer, this.shareLayer);
            BaseView titleLayer = addLayout(getContext(), this.shareLayer, this.viewWidth, this.titleBarHeight, 0, 0);
            titleLayer.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
            BaseView leftArea = addLayout(getContext(), titleLayer, imageSize + (margin * 2), this.titleBarHeight, 0, 0);
            addTextView(getContext(), leftArea, "", imageSize, imageSize, margin, buttonTopMargin, 1).setBackgroundResource(R.drawable.returnbtn_white);
            leftArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AboutView.this.closeSubPage();
                }
            });
            Context context = getContext();
            String string = getResources().getString(R.string.About_Share_Application);
            int color = getResources().getColor(R.color.common_title_text);
            int i = AppConfig.titleTextSize;
            addTextView(context, titleLayer, string, color, i, 17, this.viewWidth, this.titleBarHeight, 0, 0, 1);
            // The QR image's top edge. The app-name line is placed textTopOffset plus one text
            // height above it.
            int textTopOffset2 = this.titleBarHeight + (Dimens.qrCodeTop * AppConfig.screenHeight) / 1136;
            String string2 = getResources().getString(R.string.app_name);
            addTextView(getContext(), this.shareLayer, string2 + " " + AppConfig.versionName, getResources().getColor(R.color.common_text), AppConfig.itemTextSize, 17, this.viewWidth, textHeight, 0, textTopOffset2 - textHeight - textTopOffset, 1);
            ImageView qrImageView = addImageView(getContext(), this.shareLayer, 0, qrCodeSize, qrCodeSize, (this.viewWidth - qrCodeSize) / 2, textTopOffset2, 1);
            qrImageView.setImageBitmap(this.qrBitmap);
            qrImageView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    // A new ShareFileView is made only when sharing is enabled. Otherwise a dialog
                    // from an earlier press may still exist, and only with no dialog at all does
                    // the long press go unhandled.
                    if (AppConfig.shareEnabled) {
                        AboutView.this.shareDialog = new ShareFileView(AboutView.this.getContext(), AboutView.this.shareLayer);
                    }
                    if (AboutView.this.shareDialog == null) {
                        return false;
                    }
                    // Marks a pending share so the next onPause fades the dialog out.
                    AboutView.this.qrSharing = true;
                    AppConfig.deviceManager.saveDownloadQrcode(AboutView.this.qrBitmap);
                    // The share call gets the app name with the download text, the share URL and
                    // this image path built from the storage settings.
                    String imageFile = AppConfig.storageDir + "/" + AppConfig.appFolder + "/.QrcodeImage/" + "download.png";
                    AboutView.this.shareDialog.shareText(AboutView.this.getResources().getString(R.string.app_name) + " " + AboutView.this.getResources().getString(R.string.About_Share_Donwload), "", AboutView.this.shareUrl, imageFile);
                    return true;
                }
            });
            // The long-press hint sits textTopOffset below the bottom edge of the QR image.
            addTextView(getContext(), this.shareLayer, getResources().getString(R.string.About_LongPress_Share_Application), getResources().getColor(R.color.common_text), AppConfig.itemTextSize, 17, this.viewWidth, textHeight, 0, textTopOffset + (textTopOffset2 + qrCodeSize), 1);
        }
    }

    // Closes the topmost layer with a slide-out. A visible popup comes first, then the share page,
    // product list, agreement page and feedback page. With none of these, the whole About view
    // slides out.
    private void closeSubPage() {
        // Ignored while a slide-out is running: animationListener clears allowClick when the
        // animation starts, and the is_ReturnToPreviousPage handler sets it again.
        if (!this.mainActivity.allowClick) {
            return;
        }
        // A visible popup is only hidden; no animation runs and allowClick is left
        // untouched.
        if (this.popupLayer != null && this.popupLayer.getVisibility() == 0) {
            this.popupLayer.setVisibility(4);
        } else if (this.shareLayer != null) {
            popView(this.contentLayer, this.shareLayer);
            // popAnimation is the one just started by popView. The listener queues removal of
            // the layer when it ends.
            popAnimation.setAnimationListener(this.animationListener);
        } else if (this.productLayer != null) {
            popView(this.contentLayer, this.productLayer);
            popAnimation.setAnimationListener(this.animationListener);
        } else if (this.webPage != null) {
            popView(this.contentLayer, this.webPage);
            popAnimation.setAnimationListener(this.animationListener);
        } else if (this.updatePage != null) {
            popView(this.contentLayer, this.updatePage);
            popAnimation.setAnimationListener(this.animationListener);
        } else {
            // With no sub-page open, the whole About view slides out. When that animation ends,
            // the handler's final branch switches to another view.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out_for_view);
            startAnimation(animation);
            animation.setAnimationListener(this.animationListener);
        }
    }

    // Asks the update server for the latest version and reports the result through messageHandler.
    // Without network it only shows a toast, and no loading overlay appears.
    public void checkNewVersion() {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            showToast(getContext(), getResources().getString(R.string.About_Check_Network_Error));
            return;
        }
        // The loading overlay covers contentLayer until one of the three result messages hides it.
        showLoading(getContext(), this.contentLayer, this.viewWidth, this.viewHeight, 0, 0);
        UpdateChecker checker = UpdateChecker.getInstance();
        if (!checker.isReady()) {
            String productName = AppConfig.getProductName(getContext().getString(R.string.app_name), 0);
            // The checker is set up here with the system android_id, while fetchShareUrl uses
            // AppConfig.getDeviceId. Whichever runs first performs the init.
            checker.init(Settings.System.getString(getContext().getContentResolver(), "android_id"), productName, AppConfig.versionName);
        }
        // Results are relayed as messages, so hiding the loading overlay, showing toasts and
        // opening the dialog all happen in messageHandler's callback.
        checker.enqueue("GetVersion", null, new UpdateChecker.Callback2() {
            @Override
            public void onResult(String path, int status, String content) {
                // A callback for any request path other than "GetVersion", or any non-zero status,
                // is treated as a network error.
                if (path.compareTo("GetVersion") == 0) {
                    if (status == 0) {
                        // The fetched version is stored globally, so later taps on the update row
                        // can open the dialog without asking again.
                        AppConfig.latestVersion = content;
                        if (AboutView.this.mainActivity.isNewerVersion(content, AppConfig.versionName)) {
                            AboutView.this.messageHandler.sendEmptyMessage(AboutView.is_GetNewVer);
                            return;
                        } else {
                            AboutView.this.messageHandler.sendEmptyMessage(AboutView.is_EmptyMsg);
                            return;
                        }
                    }
                    AboutView.this.messageHandler.sendEmptyMessage(AboutView.is_ErrorMsg);
                    return;
                }
                AboutView.this.messageHandler.sendEmptyMessage(AboutView.is_ErrorMsg);
            }
        });
    }

    // Encodes url as a QR code with high error correction and UTF-8 text, then copies the module
    // matrix into an ARGB bitmap of exactly qrWidth by qrHeight. Returns null for a null or empty
    // URL or when encoding throws WriterException.
    private Bitmap createQrBitmap(String url, int qrWidth, int qrHeight) {
        if (url == null || "".equals(url) || url.length() < 1) {
            return null;
        }
        try {
            QRCodeWriter writer = new QRCodeWriter();
            Hashtable<EncodeHintType, Object> hits = new Hashtable<>();
            hits.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hits.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hits);
            // Pixels are stored row by row at index y×width+x. For example, with width 300 the
            // pixel at (5, 2) is at index 605.
            int[] oneDArray = new int[(qrWidth * qrHeight)];
            for (int y = 0; y < qrHeight; y++) {
                for (int x = 0; x < qrWidth; x++) {
                    if (matrix.get(x, y)) {
                        // -16777216 is 0xFF000000 (opaque black) for set modules, and -1 is
                        // 0xFFFFFFFF (opaque white) for the rest.
                        oneDArray[(y * qrWidth) + x] = -16777216;
                    } else {
                        oneDArray[(y * qrWidth) + x] = -1;
                    }
                }
            }
            Bitmap bitMap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            // A stride of qrWidth matches the row-major layout of the array filled above.
            bitMap.setPixels(oneDArray, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            return bitMap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    // A pending QR share takes precedence: the dialog fades out and the flag is cleared, and the
    // log page is not notified during that pause.
    @Override
    public void onPause() {
        super.onPause();
        if (this.qrSharing) {
            if (this.shareDialog != null) {
                this.shareDialog.fadeOut();
            }
            this.qrSharing = false;
        } else if (this.networkPage != null) {
            this.networkPage.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // Back-press priority: close the share dialog's configuration panel, then step back in the
    // product page's web history, then hand off to the feedback, log or debug page, and otherwise
    // close the topmost layer through closeSubPage.
    @Override
    public void onBackPressed() {
        if (this.shareDialog == null || !this.shareDialog.isConfigVisible()) {
            // Web history is only used while the product layer is visible and the WebView can go
            // back. The agreement page's WebView is never stepped back here.
            if (this.productLayer != null && this.productLayer.getVisibility() == 0 && this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
                return;
            }
            if (this.updatePage != null) {
                this.updatePage.onBackPressed();
                return;
            } else if (this.networkPage != null) {
                this.networkPage.onBackPressed();
                return;
            } else if (this.helpPage != null) {
                this.helpPage.onBackPressed();
                return;
            } else {
                closeSubPage();
                return;
            }
        }
        this.shareDialog.closeConfig();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation value 2 is landscape. Only then is adjustLayout called, and it in turn acts
        // only on tablets. A return to portrait does not re-layout here.
        if (this.appContext.getResources().getConfiguration().orientation == 2) {
            adjustLayout(true);
        }
        // The share dialog gets the new configuration whether or not the orientation changed.
        if (this.shareDialog != null) {
            this.shareDialog.onConfigChanged(newConfig);
        }
    }

    // Stops the loading indicator's animation and removes the overlay from contentLayer.
    public void releaseViews() {
        if (this.loadingView != null) {
            this.loadingView.clearAnimation();
        }
        hideLoading(this.contentLayer);
    }

    // Builds the product-list page with a progress line under its title and a WebView for a fixed
    // product page. When a cache session can be created, page loads and resource requests go
    // through it.
    private void showProductList() {
        int imageSize = (Dimens.backIconSize * AppConfig.screenHeight) / 1136;
        int margin = (Dimens.margin * AppConfig.screenWidth) / 640;
        int buttonTopMargin = (this.titleBarHeight - imageSize) / 2;
        this.productLayer = addLayout(getContext(), this, this.viewWidth, this.viewHeight, 0, 0);
        this.productLayer.setBackgroundColor(getResources().getColor(R.color.common_background));
        // The listener makes the layer clickable, so taps fall on it rather than on the menu
        // underneath.
        this.productLayer.setOnClickListener(this.menuClickListener);
        pushView(this.contentLayer, this.productLayer);
        BaseView titleLayer = addLayout(getContext(), this.productLayer, this.viewWidth, this.titleBarHeight, 0, 0);
        titleLayer.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
        BaseView baseView = addLayout(getContext(), titleLayer, imageSize + (margin * 2), this.titleBarHeight, 0, 0);
        addTextView(getContext(), baseView, "", imageSize, imageSize, margin, buttonTopMargin, 1).setBackgroundResource(R.drawable.return_selector);
        baseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutView.this.closeSubPage();
            }
        });
        Context context = getContext();
        String string = getResources().getString(R.string.AboutView_Product_List);
        int color = getResources().getColor(R.color.common_title_text);
        int i = AppConfig.titleTextSize;
        addTextView(context, titleLayer, string, color, i, 17, this.viewWidth, this.titleBarHeight, 0, 0, 1);
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_style));
        // The progress line is MATCH_PARENT (-1) wide and 4 px high, sitting on the bottom edge of
        // the title bar.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(-1, 4, 0, this.titleBarHeight - 4));
        titleLayer.addView(progressBar);
        // The WebView is built on the application context. It is destroyed in the
        // is_ReturnToPreviousPage teardown.
        this.webView = new WebView(getContext().getApplicationContext());
        this.webView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.viewWidth, this.viewHeight - this.titleBarHeight, 0, this.titleBarHeight));
        this.productLayer.addView(this.webView);
        WebCacheConfig.Builder optionBuilder = new WebCacheConfig.Builder();
        optionBuilder.setCacheEnabled(true);
        // A null session is allowed. The page then loads through loadUrl without cache hooks.
        this.webCacheSession = WebCacheFactory.getInstance().createSession("http://en.company.example/products/index191.html", optionBuilder.build());
        WebViewBinder binder = null;
        if (this.webCacheSession != null) {
            binder = new WebViewBinder();
            this.webCacheSession.bindClient(binder);
        }
        // Removes any JavaScript interface registered under this name before the page is loaded.
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // File access, both general and from file URLs, is switched off. The file-URL settings
        // only exist from API 16.
        settings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        final ProgressBar progressBar2 = progressBar;
        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String s) {
                super.onPageFinished(view, s);
                if (AboutView.this.webCacheSession != null) {
                    AboutView.this.webCacheSession.getClient().notifyPageFinished(s);
                }
            }

            @TargetApi(21)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The API 21 overload forwards the URL string to the older overload, so both paths
                // reach the cache session.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            public WebResourceResponse shouldInterceptRequest(WebView view, String s) {
                // Returning null lets the WebView fetch the resource itself.
                if (AboutView.this.webCacheSession != null) {
                    return (WebResourceResponse) AboutView.this.webCacheSession.getClient().requestResource(s);
                }
                return null;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            // The progress line follows page progress and is set to GONE (8) at 100.
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar2.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar2.setVisibility(8);
                }
            }
        });
        // With a binder, the cache layer starts the page load once clientReady is called. Only
        // without a session does the WebView load the URL directly.
        if (binder != null) {
            binder.bindWebView(this.webView);
            binder.clientReady();
            return;
        }
        this.webView.loadUrl("http://en.company.example/products/index191.html");
    }

    // Opens the logging page directly on this view. When it reports done, the page is removed and
    // the log row's enabled state is refreshed from AppConfig.logEnabled.
    private void showLogPage() {
        this.networkPage = new PrivacyAgreementView(this.appContext, this.mainActivity);
        this.networkPage.setupLoggingLayout();
        // Added without pushView, so it appears without the slide animation. Back presses reach it
        // through onBackPressed while networkPage is non-null.
        addView(this.networkPage);
        this.networkPage.setCallback(new PrivacyAgreementView.LogCallback() {
            @Override
            public void onDone() {
                AboutView.this.removeView(AboutView.this.networkPage);
                AboutView.this.networkPage = null;
                // the log row follows the optional update row
                BaseView logView = (BaseView) AboutView.this.listLayout.getChildAt(AppConfig.checkUpdateEnabled ? 3 : 2);
                // Only the label colour and arrow are updated here. The "closed" label's
                // visibility is refreshed by showFeedbackPage's callback.
                if (AppConfig.logEnabled) {
                    logView.setEnabled(true);
                    ((TextView) logView.getChildAt(0)).setTextColor(AboutView.this.getResources().getColor(R.color.common_text));
                    ((TextView) logView.getChildAt(1)).setBackgroundResource(R.drawable.arrow_right);
                    return;
                }
                logView.setEnabled(false);
                ((TextView) logView.getChildAt(0)).setTextColor(AboutView.this.getResources().getColor(R.color.common_text_right));
                ((TextView) logView.getChildAt(1)).setBackgroundResource(R.drawable.arrow_right_disable);
            }
        });
    }

    // Opens the user-experience page at full screen size. When it reports done, the page is
    // released and removed, and the log row is refreshed, including its "closed" label.
    private void showFeedbackPage() {
        this.updatePage = new PrivacyAgreementView(this.appContext, this.mainActivity);
        this.updatePage.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
        this.updatePage.showUserExperience();
        addView(this.updatePage);
        this.updatePage.setCallback(new PrivacyAgreementView.LogCallback() {
            @Override
            public void onDone() {
                AboutView.this.updatePage.release();
                AboutView.this.removeView(AboutView.this.updatePage);
                AboutView.this.updatePage = null;
                if (AboutView.this.isLogEnabled()) {
                    // Index 3 or 2 picks the log row (not the feedback row), the same row
                    // showLogPage refreshes, because the log row follows the feedback row.
                    BaseView feedBackView = (BaseView) AboutView.this.listLayout.getChildAt(AppConfig.checkUpdateEnabled ? 3 : 2);
                    if (AppConfig.logEnabled) {
                        feedBackView.setEnabled(true);
                        ((TextView) feedBackView.getChildAt(0)).setTextColor(AboutView.this.getResources().getColor(R.color.common_text));
                        ((TextView) feedBackView.getChildAt(1)).setBackgroundResource(R.drawable.arrow_right);
                        // Child 2 is the right-aligned "closed" label. It is hidden while logging
                        // is on and shown while logging is off.
                        TextView closeInfo = (TextView) feedBackView.getChildAt(2);
                        closeInfo.setVisibility(4);
                        return;
                    }
                    feedBackView.setEnabled(false);
                    ((TextView) feedBackView.getChildAt(0)).setTextColor(AboutView.this.getResources().getColor(R.color.common_text_right));
                    ((TextView) feedBackView.getChildAt(1)).setBackgroundResource(R.drawable.arrow_right_disable);
                    ((TextView) feedBackView.getChildAt(2)).setVisibility(0);
                }
            }
        });
    }

    // Maps a row id to a local asset URL: 4102 gives the UEPlan page, 4103 the PrivateProtovol
    // page, and any other value a test page. Simplified Chinese applies only for a zh language
    // with a CN country and no custom language, and any pt language gets the Portuguese page.
    private String getAgreementUrl(int urlType) {
        Locale locale = getResources().getConfiguration().locale;
        locale.getLanguage();
        // The language table is loaded once and then reused by later calls.
        if (!LanguageManager.getInstance().isLoaded()) {
            LanguageManager.getInstance().load(getContext().getApplicationContext());
        }
        String lang = LanguageManager.getInstance().getLanguageForLocale(getResources().getString(R.string.app_name), locale);
        // Side effect: every call also stores the language id for the resolved language in
        // AppConfig.languageId.
        AppConfig.languageId = LanguageManager.getInstance().getLanguageId(lang);
        if (urlType == 4102) {
            if (lang.startsWith("zh") && locale.getCountry().endsWith("CN") && !AppConfig.isCustomLanguage()) {
                return "file:///android_asset/UEPlan_zh-Hans.html";
            }
            if (lang.startsWith("pt")) {
                return "file:///android_asset/UEPlan_pt.html";
            }
            // Otherwise the suffix comes from the custom language, then the multi-language
            // mapping, and finally "en". For example, lang "de" with neither mode set yields
            // UEPlan_en.html.
            return AppConfig.format("file:///android_asset/UEPlan_%s.html",
                    new Object[]{AppConfig.isCustomLanguage() ? AppConfig.getCustomLanguage(lang) : AppConfig.isMultiLanguage() ? AppConfig.getMultiLanguage(lang) : "en"});
        } else if (urlType != 4103) {
            return "file:///android_asset/test.html";
        } else {
            if (lang.startsWith("zh") && locale.getCountry().endsWith("CN") && !AppConfig.isCustomLanguage()) {
                return "file:///android_asset/PrivateProtovol_zh-Hans.html";
            }
            if (lang.startsWith("pt")) {
                return "file:///android_asset/PrivateProtovol_pt.html";
            }
            return AppConfig.format("file:///android_asset/PrivateProtovol_%s.html",
                    new Object[]{AppConfig.isCustomLanguage() ? AppConfig.getCustomLanguage(lang) : AppConfig.isMultiLanguage() ? AppConfig.getMultiLanguage(lang) : "en"});
        }
    }

    // Builds a titled overlay with a WebView for url, shows a loading overlay until progress
    // reaches 100, and registers the page as webPage so closeSubPage and the handler can remove
    // it.
    private void showWebPage(String title, String url) {
        int imageSize = (Dimens.backIconSize * AppConfig.screenHeight) / 1136;
        int margin = (Dimens.margin * AppConfig.screenWidth) / 640;
        int buttonTopMargin = (this.titleBarHeight - imageSize) / 2;
        this.webPage = addLayout(getContext(), this, this.viewWidth, this.viewHeight, 0, 0);
        this.webPage.setBackgroundColor(getResources().getColor(R.color.common_background));
        this.webPage.setOnClickListener(this.menuClickListener);
        pushView(this.contentLayer, this.webPage);
        BaseView titleLayer = addLayout(getContext(), this.webPage, this.viewWidth, this.titleBarHeight, 0, 0);
        titleLayer.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
        int leftAreaWidth = imageSize + (margin * 2);
        BaseView baseView = addLayout(getContext(), titleLayer, leftAreaWidth, this.titleBarHeight, 0, 0);
        addTextView(getContext(), baseView, "", imageSize, imageSize, margin, buttonTopMargin, 1).setBackgroundResource(R.drawable.return_selector);
        baseView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutView.this.closeSubPage();
            }
        });
        Context context = getContext();
        int color = getResources().getColor(R.color.common_title_text);
        int i = AppConfig.titleTextSize;
        // The title width leaves a back-area-sized gap on both sides, so it stays centred. Long
        // titles are cut to one line ending in an ellipsis.
        TextView titleText = addTextView(context, titleLayer, title, color, i, 17, this.viewWidth - (leftAreaWidth * 2), this.titleBarHeight, leftAreaWidth, 0, 1);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_style));
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(-1, 4, 0, this.titleBarHeight - 4));
        titleLayer.addView(progressBar);
        this.webView = new WebView(getContext().getApplicationContext());
        this.webView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.viewWidth, this.viewHeight - this.titleBarHeight, 0, this.titleBarHeight));
        this.webPage.addView(this.webView);
        // The loading overlay is placed on webPage, so case 8198 of messageHandler removes it from
        // there.
        showLoading(this.appContext, this.webPage, this.viewWidth, this.viewHeight, 0, 0);
        WebSettings settings = this.webView.getSettings();
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);
        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // The display density is adjusted for the current orientation before the page loads, but
        // only when the context is an Activity.
        if (getContext() instanceof Activity) {
            boolean landScape;
            if (getResources().getConfiguration().orientation == 2) {
                landScape = true;
            } else {
                landScape = false;
            }
            DisplayUtil.setCompatDensity((Activity) getContext(), landScape);
        }
        // Loading starts before the chrome client is attached. Once progress reaches 100, the
        // client posts 8198 to hide the loading overlay.
        this.webView.loadUrl(url);
        this.webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    AboutView.this.messageHandler.sendEmptyMessage(8198);
                }
            }
        });
    }

    // Opens the debug page. Unlike the other sub-pages it is added inside contentLayer, and
    // buildViews runs before pushView animates it in.
    private void showDebugPage() {
        this.helpPage = new DebugView(getContext(), this.mainActivity);
        this.helpPage.setLayoutParams(new AbsoluteLayout.LayoutParams(this.viewWidth, this.viewHeight, 0, 0));
        this.helpPage.setBackgroundColor(getResources().getColor(R.color.common_background));
        this.helpPage.setOnClickListener(this.menuClickListener);
        this.contentLayer.addView(this.helpPage);
        this.helpPage.buildViews();
        pushView(this.contentLayer, this.helpPage);
        // When the debug page reports closed, it is cleared and detached from contentLayer.
        // Setting helpPage to null stops onBackPressed from forwarding to it.
        this.helpPage.setCallback(new DebugView.CloseListener() {
            @Override
            public void onClosed() {
                AboutView.this.helpPage.removeAllViews();
                AboutView.this.contentLayer.removeView(AboutView.this.helpPage);
                AboutView.this.helpPage = null;
            }
        });
    }

    // Returns true in every case, so every log-dependent branch in buildMenu and showFeedbackPage
    // runs.
    private boolean isLogEnabled() {
        return true;
    }
}
