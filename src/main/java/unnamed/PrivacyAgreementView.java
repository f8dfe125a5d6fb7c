/*
 * Runs the log and privacy screens inside a single view: a privacy-agreement page drawn by a
 * WebView from a bundled HTML asset, a user-experience switch, an analysis-mode switch, a list of
 * uploaded logs, and a QR detail page that can be saved or shared. Each screen is an absolute
 * layout stacked under a shared title bar, and handleBack peels them off in a fixed order. Modal
 * prompts from buildPrompt send their buttons to onDialogConfirm, onDialogCancel or onNo, using
 * the style kept in promptStyle. uploadLogs sets up the native logging interface, and its result
 * callback posts numbered messages to handler, which updates the UI. Several pieces of state are
 * shared: AppConfig.privacyAgreed, which is stored under "privacyAgreement"; the one
 * privacyListener slot, which each caller sets right after showPrivacyAgreement; and loggingId and
 * loggingTime, which the upload callback fills and the detail page reads.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.feedback.interfaceJNI;
import com.beldevo.network.MainViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import video.dvc.connect.R;

/**
 * Title bar, agreement page, log list, analysis page, detail page and prompt overlay are all added
 * as children of this view. Each one is removed again by handleBack or by the listener that
 * created it.
 */
public class PrivacyAgreementView extends BaseView {

	/**
	 * Set by buildPrompt and passed unchanged to whichever dialog handler a prompt button calls,
	 * so the handler knows which prompt it came from.
	 */
	private int promptStyle;
	/**
	 * The dimmed full-screen layer behind a prompt. Every button listener removes it and then
	 * nulls it, so a second removal is skipped.
	 */
	private RelativeLayout promptOverlay;
	/**
	 * Hooks into the host. Each use is null-checked, so without a callback, finishing, retry and
	 * progress are simply ignored.
	 */
	private LogCallback callback;
	
	private TextView titleView;
	/**
	 * Created by initTitleBar and null before it runs. Methods that touch them either call
	 * initTitleBar first or run only after a method that did.
	 */
	private ActionButton backButton, moreButton, cancelButton;
	private BaseView logLayout, userExperienceLayout;
	/**
	 * Pixel sizes scaled in setupLayout from a 640-wide by 1136-high reference layout. Every row,
	 * icon and margin below is measured from them.
	 */
	private int margin;
	private int rowHeight;
	private int iconSize;
	/**
	 * Only created by showLogList. Handler message 6 reloads it.
	 */
	private LogListAdapter logAdapter;
	/**
	 * Set by showPrivacyAgreement and destroyed and nulled by releaseWebView, so that a later
	 * release is a no-op.
	 */
	private WebView webView;
	/**
	 * agreed is refreshed from AppConfig.privacyAgreed in onDialogConfirm. The upload callback
	 * reads it to decide whether a crash upload goes on to the QR detail page, so it must be set
	 * before uploadLogs(1) runs.
	 */
	private boolean agreed=true, backVisible=true;
	/**
	 * When non-null and visible, handleBack closes this page before anything else below it.
	 */
	private AbsoluteLayout detailLayout;
	private ImageView qrImage;
	/**
	 * Holds only the most recent timer from startUploadTimeout. The upload callback cancels that
	 * one when a result arrives.
	 */
	private Timer timeoutTimer;
	private TimerTask timeoutTask;
	private boolean loggingSucceeded = false;
	/**
	 * A single listener slot. Each screen that opens the agreement page replaces whatever listener
	 * was there before.
	 */
	public PrivacyAgreementListener privacyListener;
	private int screenWidth, screenHeight, smallIconSize;
	private AbsoluteLayout analysisLayout;
	/**
	 * Created on each share click. onBackPressed hands the back key to it while its configuration
	 * screen is visible.
	 */
	private ShareFileView shareHelper;
	/**
	 * Non-null while an agreement page is attached. handleBack's final branch uses this to allow
	 * leaving only once the page is gone or was opened with back enabled.
	 */
	private AbsoluteLayout privacyLayout;
	private TcpSender logManager;
	/**
	 * Filled by the upload callback on every result. Before the first result arrives, loggingId is
	 * null and loggingTime is 0.
	 */
	private String loggingId;
	private long loggingTime;
	private Context context;
	public PrivacyAgreementView(Context context, MainViewActivity activity) {
		super(context, activity);
		this.context = context;
		// Layout values must be computed before any show method runs, because they read margin,
		// rowHeight and iconSize.
		setupLayout();
	}
	
	private void setupLayout(){
		 // The reference sizes are scaled with integer division. For example, a dimension of 20 on
		 // a 1080-pixel-wide screen gives 20*1080/640 = 33 pixels, with the fraction dropped.
		 margin = AppConfig.screenWidth * Dimens.dimenLowAa/640;
		 rowHeight = AppConfig.screenHeight * Dimens.dimenLowA/1136;
		 iconSize = AppConfig.screenHeight * Dimens.dimenQ/1136;
		 screenWidth = AppConfig.screenWidth;
		 screenHeight = AppConfig.screenHeight;
		 smallIconSize = AppConfig.screenWidth * Dimens.dimenLowK/640;
		 // Consumes every touch so that taps do not reach views stacked beneath this full-screen
		 // view.
		 setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// Long clicks are consumed as well, for the same reason.
			setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
			setBackgroundColor(getResources().getColor(R.color.common_background));
	}

	/**
	 * Builds one row below the title with a label and an on/off switch bound to
	 * AppConfig.privacyAgreed. Turning the switch on goes through the agreement page; turning it
	 * off saves false at once.
	 */
	public void showUserExperience(){
		int toggleWidth = Dimens.dimenLowQ * AppConfig.screenHeight / 1136;
		int toggleHeight = Dimens.dimenLowP * AppConfig.screenHeight / 1136;
		if (titleView == null) {
			initTitleBar();
		}
		titleView.setText(getResources().getString(R.string.About_User_Experience));
		setBackgroundColor(getResources().getColor(R.color.common_background_single));
		// Placed half a margin below the title row, which is rowHeight tall.
		userExperienceLayout = addLayout(getContext(), this, screenWidth, rowHeight, 0,  rowHeight + margin / 2);
		userExperienceLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		// The label width leaves room for a left margin, the switch, and two more margins on the
		// right.
		TextView titleView = addTextView(getContext(), userExperienceLayout,
				getResources().getString(R.string.About_User_Experience), screenWidth - margin * 3 - toggleWidth, rowHeight, margin, 0, 1);
		titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleView.setTextColor(getResources().getColor(R.color.common_text));
		titleView.setTextSize(AppConfig.textSizeMedium);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		// The switch sits one margin from the right edge and is centred vertically: (rowHeight -
		// toggleHeight) / 2.
		final TextView toggle = addTextView(getContext(), userExperienceLayout, "", toggleWidth, toggleHeight, screenWidth - margin - toggleWidth, (rowHeight -toggleHeight) / 2, 1);
		toggle.setBackgroundResource(AppConfig.privacyAgreed ? R.drawable.switch_open : R.drawable.switch_close);
		// The tag holds the switch's current state as a Boolean, and the click handler reads it to
		// decide which way to flip.
		toggle.setTag(Boolean.valueOf(AppConfig.privacyAgreed));
		toggle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching off needs no agreement, so the false value is saved to preferences
				// straight away with commit().
				if ((Boolean) toggle.getTag()) { 
					toggle.setTag(Boolean.valueOf(false));
					toggle.setBackgroundResource(R.drawable.switch_close);
					AppConfig.privacyAgreed = false;
					SharedPreferences settings = context.getSharedPreferences(AppConfig.appFolder, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("privacyAgreement", AppConfig.privacyAgreed);
					editor.commit();
				}else {
					// Switching on shows the switch as open straight away, but the saved value
					// only changes if the user presses agree on the page that opens.
					toggle.setTag(Boolean.valueOf(true));
					toggle.setBackgroundResource(R.drawable.switch_open);
					// back is false here, so the agreement page has no back arrow, and handleBack
					// will not leave while the page is up.
					showPrivacyAgreement(false, false, false);
					// Registered after the page is built. The agree and decline buttons only read
					// privacyListener when clicked, so the order still works.
					setOnPrivacyAgreementListener(new PrivacyAgreementListener() {
						
						@Override
						public void onAgreed(boolean agreed) {
							// Decline sets the tag back to false, which shows the switch as closed
							// again.
							toggle.setTag(Boolean.valueOf(agreed));
							toggle.setBackgroundResource(agreed ? R.drawable.switch_open : R.drawable.switch_close);
							// The back arrow was hidden by showPrivacyAgreement(false, ...), so it
							// is restored once the page closes.
							backButton.setVisibility(VISIBLE);
							privacyLayout.removeAllViews();
							removeView(privacyLayout);
							// Nulling the field lets handleBack's last branch treat the page as
							// gone.
							privacyLayout = null;
							PrivacyAgreementView.this.titleView.setText(getResources().getString(R.string.About_User_Experience));
						}
					});
				}
				
			}
		});
	}
	
	/**
	 * back controls the back arrow and whether handleBack may leave. isGuide swaps the decline
	 * label to a skip label. inLog keeps the WebView alive on decline, so the caller can clean it
	 * up itself.
	 */
	public void showPrivacyAgreement(boolean back, boolean isGuide, final boolean inLog) {
		backVisible = back;
		if (titleView == null) {
			initTitleBar();
		}
		titleView.setText(getResources().getString(R.string.Log_Crash_UserAgrement));
		backButton.setVisibility(back ? VISIBLE : INVISIBLE);
		int width = AppConfig.screenWidth/3;
		int buttonHeight = Dimens.dimenLowW * AppConfig.screenHeight/1136;
		int space = (AppConfig.screenWidth - 2 * width)/4;
		// Fills everything below the title row.
		privacyLayout = addLayout(context, this, screenWidth, screenHeight-rowHeight, 0,  rowHeight);
		privacyLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		privacyLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		privacyLayout.setBackgroundColor(Color.WHITE);
		ScrollView scroll = new ScrollView(context);
		// The scroll area is the screen height minus two rows: one for the title above, and one
		// for the button row at the bottom of this layout.
		privacyLayout.addView(scroll, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight - 2 * rowHeight, 0, 0));
		AbsoluteLayout scrollLayout = addLayout(context, scroll, AppConfig.screenWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		webView = new WebView(context);
		scrollLayout.addView(webView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The full-screen overlay stays until the page reports 100% progress (message 7 calls
		// hideLoading).
		showLoading(context, this, screenWidth, screenHeight, 0, 0);
		// Links clicked inside the page load in this same WebView instead of opening another app.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowContentAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		// File access is turned off, but the page still loads, because the android_asset URLs
		// below are not governed by this setting.
		webSettings.setAllowFileAccess(false);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		// Only runs when the context is an Activity. It passes whether the device is currently in
		// landscape.
		if (getContext() instanceof Activity) {
			DisplayUtil.setCompatDensity((Activity) getContext(), getResources()
					.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
		webSettings.setRenderPriority(RenderPriority.HIGH);
		
		String languageCode; 
		String language;
		Locale locale; 	

        locale = getResources().getConfiguration().locale;  
        languageCode = locale.getLanguage(); 
        // LanguageManager is loaded on first use, before the language lookup below needs it.
        if(!LanguageManager.getInstance().isLoaded()){
        	LanguageManager.getInstance().load(getContext().getApplicationContext());
        }
        language = LanguageManager.getInstance().getLanguageForLocale(getResources().getString(R.string.app_name), locale);

        // Records the chosen language id globally, as a side effect of opening this page.
        AppConfig.languageId=LanguageManager.getInstance().getLanguageId(language);
        String loadFile;
        
        // Asset choice works like this. Chinese on a CN-country locale without a custom language
        // gets the simplified Chinese page, Portuguese gets its own page, and anything else uses a
        // code from the custom or multi-language table, or "en". For example, en_US with neither
        // option set loads UEPlan_en.html.
        if (language.startsWith("zh")&&locale.getCountry().endsWith("CN")&&!AppConfig.isCustomLanguage())
	        loadFile = "file:///android_asset/UEPlan_zh-Hans.html";
        else if(language.startsWith("pt"))
			loadFile = "file:///android_asset/UEPlan_pt.html"; 
        else {
				String langCode;
				langCode = AppConfig.isCustomLanguage() ? AppConfig.getCustomLanguage(language)
						: AppConfig.isMultiLanguage() ? AppConfig.getMultiLanguage(language) : "en";
				loadFile = AppConfig.format("file:///android_asset/UEPlan_%s.html",
						new Object[] { langCode });
        }
        webView.loadUrl(loadFile);

        // The chrome client is attached after loadUrl. Only the 100% report matters; it posts
        // message 7, which removes the loading overlay.
        webView.setWebChromeClient(new WebChromeClient() {  
            @Override  
            public void onProgressChanged(WebView view, int newProgress) {  
                super.onProgressChanged(view, newProgress); 
                LogFacade.info("onProgressChanged:" + newProgress);
                if(newProgress==100) {
                	handler.sendEmptyMessage(7);
        		}
            }  
        });
        
        // The button row is positioned inside privacyLayout, which itself starts one row down, so
        // this y value puts it on the last screen row.
        final BaseView buttonLayout = addLayout(context, privacyLayout, AppConfig.screenWidth, rowHeight, 0, AppConfig.screenHeight - 2 * rowHeight);
		// The left half holds decline, or skip when the page is shown as part of the guide.
		Button btnNo = addButton(getContext(), buttonLayout, isGuide?getResources().getString(R.string.Guide_Skip):getResources().getString(R.string.Log_Crash_UserAgrement_NotAgrement), AppConfig.screenWidth / 2, rowHeight, 0, 0, 1);
		btnNo.setTextSize(AppConfig.textSizeMedium);
		btnNo.setTextColor(getResources().getColor(R.color.common_text));
		btnNo.setGravity(Gravity.CENTER);
		btnNo.setBackgroundResource(R.drawable.cfg_btn_click);
		btnNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Decline tells the listener false. The saved agreement flag is not touched.
				if (privacyListener != null)
					privacyListener.onAgreed(false);
				// When inLog is true the WebView is kept, and onDialogConfirm's decline branch
				// releases it itself.
				if (!inLog)
					releaseWebView();
			}
		});
		// The right half holds agree.
		Button btnYes = addButton(getContext(), buttonLayout, getResources().getString(R.string.Log_Crash_UserAgrement_Agrement), AppConfig.screenWidth / 2, rowHeight, AppConfig.screenWidth / 2, 0, 1);
		btnYes.setTextSize(AppConfig.textSizeMedium);
		btnYes.setTextColor(getResources().getColor(R.color.common_text));
		btnYes.setGravity(Gravity.CENTER);
		btnYes.setBackgroundResource(R.drawable.cfg_btn_click);
		btnYes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (privacyListener != null){
					// The listener runs before AppConfig.privacyAgreed is set to true, so code
					// inside it that reads the flag still sees the earlier value.
					privacyListener.onAgreed(true);
				}
				AppConfig.privacyAgreed = true;
				SharedPreferences settings = context.getSharedPreferences(AppConfig.appFolder, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("privacyAgreement", AppConfig.privacyAgreed);
				// commit() writes the preference synchronously, before the WebView is released.
				editor.commit();
				releaseWebView();
			}
		});
		// A 1-pixel line across the top of the button row.
		TextView textHorizontalLine = addTextView(context, buttonLayout, "",  AppConfig.screenWidth, 1, 0, 0, 1);
		textHorizontalLine.setBackgroundColor(getResources().getColor(R.color.common_line));
		// A 2-pixel divider at the centre, starting 1/10 of the row down and 4/5 of the row tall.
		TextView textLine = addTextView(context, buttonLayout, "", 2, rowHeight * 4 / 5, AppConfig.screenWidth / 2, rowHeight / 10, 1);
		textLine.setBackgroundColor(getResources().getColor(R.color.common_line));
	}
	
	/**
	 * Opens a page under the title with a switch for AppConfig.analysisMode. Here 5 means on and 1
	 * means off. The value is only changed in memory.
	 */
	public void showAnalysisMode() {
		int spin = Dimens.dimenLowP * AppConfig.screenHeight / 1136;
		int swidth = Dimens.dimenLowQ * AppConfig.screenHeight / 1136;
		// The more button is hidden while this page is open. handleBack shows it again when it
		// removes the page.
		moreButton.setVisibility(INVISIBLE);
		analysisLayout = addLayout(context, this, screenWidth, screenHeight - rowHeight, 0,  rowHeight);
		analysisLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		analysisLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		analysisLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
		BaseView modeLayout = addLayout(context, analysisLayout, screenWidth, rowHeight, 0, margin);
		modeLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		addTextView(context, modeLayout, getResources().getString(R.string.Log_Analysis_Mode), 
				getResources().getColor(R.color.common_text), AppConfig.textSizeMedium, 
				Gravity.LEFT | Gravity.CENTER_VERTICAL, 
				screenWidth - margin*2 - spin, rowHeight, 
				margin, 0, 1);
		final TextView modeSwitch = addTextView(getContext(), modeLayout, "", swidth, spin, screenWidth - margin - swidth, (rowHeight - spin) / 2, 1);
		modeSwitch.setBackgroundResource(AppConfig.privacyAgreed ? R.drawable.switch_open : R.drawable.switch_close);
		modeSwitch.setTag(Boolean.valueOf(AppConfig.analysisMode == 5));
		// The background set just before this is replaced here, so the switch picture ends up
		// following analysisMode == 5, just like the tag.
		modeSwitch.setBackgroundResource(AppConfig.analysisMode != 5 ? R.drawable.switch_close : R.drawable.switch_open);
		modeSwitch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flipping the switch writes 1 or 5 to AppConfig.analysisMode and updates the tag
				// and picture to match.
				if ((Boolean) modeSwitch.getTag()) { 
					modeSwitch.setTag(Boolean.valueOf(false));
					modeSwitch.setBackgroundResource(R.drawable.switch_close);
					AppConfig.analysisMode = 1;
				}else {
					modeSwitch.setTag(Boolean.valueOf(true));
					modeSwitch.setBackgroundResource(R.drawable.switch_open);
					AppConfig.analysisMode = 5;
				}
				
			}
		});
		// An explanation block sits two margins below the switch row, padded by one margin on
		// every side, and wraps to its text height.
		TextView textView = addTextView(context, analysisLayout, "", 
				getResources().getColor(R.color.common_text), AppConfig.textSizeMedium, 
				Gravity.LEFT | Gravity.CENTER_VERTICAL, 
				screenWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
				0, rowHeight + margin * 2, 1);
		textView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		textView.setPadding(margin, margin, margin, margin);
		textView.setText(getResources().getString(R.string.Log_Analysis_Mode_Step));
		
	}
	
	/**
	 * Shows a prompt with two buttons, cancel on the left and confirm on the right. It then starts
	 * a crash-folder upload at once, so the upload runs while the prompt is on screen.
	 */
	public void showPromptWithThree(String title, String message, String okLabel, String cancelLabel, int style) {
		buildPrompt(title, message, okLabel, cancelLabel, style, 2, R.drawable.promp_box_promp);
		uploadLogs(1);
	}
	
	/**
	 * Shows a prompt with a single full-width button that leads to onDialogConfirm.
	 */
	public void showPromptWithTwo(String title, String message, String okLabel, int style) {
		buildPrompt(title, message, okLabel, "", style, 1, R.drawable.promp_box_promp);
	}
	
	/**
	 * Builds a centred dialog box on a translucent black layer that covers this view. The sizes
	 * come from the current orientation: in landscape, width and height swap roles.
	 */
	private void buildPrompt(final String title, final String message, final String rightButtonLabel, final String leftButtonLabel,
			int style, int numberOfButtons, final int mResIcon) {
		promptStyle = style;
		int layout_View_width;
		int layout_View_height;
		int layour_line ;
		int layout_button_height ;
		int layout_title_height;
		int layout_icon_size ;
		int orientation = context.getResources().getConfiguration().orientation;
		boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
		if (isLandscape) {
			// The box width is four fifths of the short screen side, rounded down to a multiple of
			// 6. For example, 1000 gives 800, then 800 % 6 = 2, so the width is 798.
			layout_View_width = AppConfig.screenHeight * 4 / 5 - (AppConfig.screenHeight * 4 / 5) % 6;
			layout_View_height = AppConfig.screenWidth * 192/1136;
			// Line thickness is scaled from the screen width but never drops below 1. With a width
			// of 1080, 1080*0.3/1136 = 0.28, which becomes 0, then 1.
			layour_line =(int)(AppConfig.screenWidth*0.3/1136);
			if (layour_line < 1)
				layour_line=1;
			layout_button_height = AppConfig.screenWidth * 80/1136;
			layout_title_height = Dimens.dimenLowAa * AppConfig.screenHeight / 640;
			layout_icon_size = AppConfig.screenWidth * 104/1136;
		} else {
			layout_View_width = AppConfig.screenWidth * 4 / 5 - (AppConfig.screenWidth * 4 / 5) % 6;
			layout_View_height = AppConfig.screenHeight * 192/1136;
			layour_line = (int)(AppConfig.screenWidth*0.3/1136);
			if (layour_line < 1)
				layour_line=1;
			layout_button_height = AppConfig.screenHeight * 80/1136;
			layout_title_height = Dimens.dimenLowAa * AppConfig.screenWidth / 640;
			layout_icon_size  = AppConfig.screenHeight * 104/1136;
		}
		// Example for a 1920-high portrait screen: 1920*192/1136 = 324, minus a button height of
		// 1920*80/1136 = 135, minus a line of 1, gives 188. Each text view's minimum height is
		// then 188 - 135 = 53.
		int message_view_height = layout_View_height - layout_button_height - layour_line;
		int button_view_width = layout_View_width / 2;
		promptOverlay= new RelativeLayout(context);
		promptOverlay.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AppConfig.screenWidth, AppConfig.screenHeight, 0,  0));
		promptOverlay.setBackgroundColor(Color.BLACK);
		// An alpha of 130 out of 255 lets the screen beneath show through, dimmed.
		promptOverlay.getBackground().setAlpha(130);
		addView(promptOverlay);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				AppConfig.screenWidth, AppConfig.screenHeight);
		LinearLayout promplayout = new LinearLayout(context);
		RelativeLayout.LayoutParams promplayout_rl = new RelativeLayout.LayoutParams(layout_View_width,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only the width is fixed. The height wraps the icon, title, message and button row, and
		// the box is centred on screen.
		promplayout_rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		promplayout.setBackgroundResource(R.drawable.background_promp_box);
		promplayout.setOrientation(LinearLayout.VERTICAL);		
		promptOverlay.addView(promplayout, promplayout_rl);
		ImageView img = new ImageView(context);
		img.setBackgroundResource(mResIcon);
		LinearLayout.LayoutParams img_lp = new LinearLayout.LayoutParams(layout_icon_size, layout_icon_size);
		img_lp.topMargin = layout_title_height;
		// The icon is centred horizontally by a left margin, because the vertical LinearLayout has
		// no gravity set.
		img_lp.leftMargin = (layout_View_width - layout_icon_size) / 2;
		img.setLayoutParams(img_lp);
		promplayout.addView(img);
		TextView txtTitle = new TextView(context);		
		LinearLayout.LayoutParams txtTitlelp = new LinearLayout.LayoutParams(
				layout_View_width,ViewGroup.LayoutParams.WRAP_CONTENT);
		txtTitle.setPadding(layout_title_height, layout_title_height/2, layout_title_height, layout_title_height);
		txtTitle.setLayoutParams(txtTitlelp);
		txtTitle.setMinHeight(message_view_height-layout_button_height);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTextSize(AppConfig.textSizeSmall);
		txtTitle.setText(title);
		txtTitle.setTextColor(context.getResources().getColor(R.color.showmessage_text));
		promplayout.addView(txtTitle);
		TextView txtMessage = new TextView(context);
		LinearLayout.LayoutParams txtMessagelp = new LinearLayout.LayoutParams(
				layout_View_width,ViewGroup.LayoutParams.WRAP_CONTENT);
		txtMessage.setPadding(layout_title_height, 0, layout_title_height, layout_title_height);
		txtMessage.setLayoutParams(txtMessagelp);
		txtMessage.setMinHeight(message_view_height-layout_button_height);
		txtMessage.setGravity(Gravity.CENTER);
		txtMessage.setTextSize(AppConfig.textSizeMedium);
		txtMessage.setText(message);
		txtMessage.setTextColor(context.getResources().getColor(R.color.common_text_right));
		promplayout.addView(txtMessage);
		AbsoluteLayout button_layout;
		TextView leftButton;
		TextView centerButton;
		TextView rightButton;
		// The button count picks the layout. Any value other than 1, 2 or 3 gives a box with no
		// buttons.
		switch(numberOfButtons){
		default:
			break;
		case 1:
			TextView txtOK = new TextView(context);
			LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(layout_View_width,layout_button_height);
			txtOK.setLayoutParams(btnlp);
			txtOK.setText(rightButtonLabel);
			txtOK.setGravity(Gravity.CENTER);
			txtOK.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
			txtOK.setTextSize(AppConfig.textSizeButton);
			txtOK.setBackgroundResource(R.drawable.promp_box_whole_btn_click);
			txtOK.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The handler runs before the overlay is removed. Any pages it adds, such as
					// the agreement or detail page, therefore go in under the overlay until it
					// disappears.
					onDialogConfirm(promptStyle);
					if (promptOverlay != null) {
						removeView(promptOverlay);
						promptOverlay = null;
					}
				}
			});
			promplayout.addView(txtOK);
			break;
		case 2:
			button_layout= new AbsoluteLayout(context);
			// The two buttons split the row in half, and each is placed by absolute x position.
			LinearLayout.LayoutParams alp = new LinearLayout.LayoutParams(layout_View_width,layout_button_height);
			button_layout.setLayoutParams(alp);
			promplayout.addView(button_layout);
			leftButton = new TextView(context);
			leftButton.setLayoutParams(new AbsoluteLayout.LayoutParams(button_view_width, layout_button_height, 0, 0));
			leftButton.setText(leftButtonLabel);
			leftButton.setGravity(Gravity.CENTER);
			leftButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
			leftButton.setTextSize(AppConfig.textSizeSmall);
			leftButton.setBackgroundResource(R.drawable.promp_box_left_btn_click);
			leftButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The left button is the cancel path. The crash handler deletes the crash logs
					// and finishes.
					onDialogCancel(promptStyle);
					if (promptOverlay != null) {
						removeView(promptOverlay);
						promptOverlay = null;
					}
				}
			});
			button_layout.addView(leftButton);
			rightButton = new TextView(context);
			rightButton.setLayoutParams(new AbsoluteLayout.LayoutParams(button_view_width, layout_button_height, button_view_width, 0));
			rightButton.setText(rightButtonLabel);
			rightButton.setGravity(Gravity.CENTER);
			rightButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
			rightButton.setTextSize(AppConfig.textSizeSmall);
			rightButton.setBackgroundResource(R.drawable.promp_box_right_btn_click);
			rightButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onDialogConfirm(promptStyle);
					if (promptOverlay != null) {
						removeView(promptOverlay);
						promptOverlay = null;
					}
				}
			});
			button_layout.addView(rightButton);
			TextView horizontalLine1 =new TextView(context);
			horizontalLine1.setBackgroundColor(context.getResources().getColor(R.color.common_line));
			// The divider is centred on the boundary between the halves by shifting it left by
			// half its thickness.
			AbsoluteLayout.LayoutParams line_lp = new AbsoluteLayout.LayoutParams(layour_line, 
					layout_button_height*4/5, button_view_width-layour_line/2, layout_button_height/10);
			button_layout.addView(horizontalLine1,line_lp);
			break;
		case 3:
			// With three buttons each gets a third of the width. For example, a box 798 wide gives
			// 266 per button.
			int button_view_width1 = layout_View_width / 3;
			button_layout= new AbsoluteLayout(context);
			LinearLayout.LayoutParams abp = new LinearLayout.LayoutParams(layout_View_width,layout_button_height);
			button_layout.setLayoutParams(abp);
			promplayout.addView(button_layout);
			leftButton = new TextView(context);
			leftButton.setLayoutParams(new AbsoluteLayout.LayoutParams(button_view_width1, layout_button_height, 0, 0));
			leftButton.setText(leftButtonLabel);
			leftButton.setGravity(Gravity.CENTER);
			leftButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
			leftButton.setTextSize(AppConfig.textSizeSmall);
			leftButton.setBackgroundResource(R.drawable.promp_box_left_btn_click);
			leftButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onDialogCancel(promptStyle);
					if (promptOverlay != null) {
						removeView(promptOverlay);
						promptOverlay = null;
					}
				}
			});
			button_layout.addView(leftButton);
			centerButton = new TextView(context);
			centerButton.setLayoutParams(new AbsoluteLayout.LayoutParams(button_view_width1, layout_button_height, button_view_width1, 0));
			// The centre label is a fixed "No" string, not a parameter, and it leads to onNo.
			centerButton.setText(context.getString(R.string.ShowMessage_No));
			centerButton.setGravity(Gravity.CENTER);
			centerButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
			centerButton.setTextSize(AppConfig.textSizeSmall);
			centerButton.setBackgroundResource(R.drawable.promp_box_center_btn_click);
			centerButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onNo(promptStyle);
					if (promptOverlay != null) {
						removeView(promptOverlay);
						promptOverlay = null;
					}
				}
			});
			button_layout.addView(centerButton); 
			rightButton = new TextView(context);
			rightButton.setLayoutParams(new AbsoluteLayout.LayoutParams(button_view_width1, layout_button_height, button_view_width1 * 2, 0));
			rightButton.setText(rightButtonLabel);
			rightButton.setGravity(Gravity.CENTER);
			rightButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
			rightButton.setTextSize(AppConfig.textSizeSmall);
			rightButton.setBackgroundResource(R.drawable.promp_box_right_btn_click);
			rightButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onDialogConfirm(promptStyle);
					if (promptOverlay != null) {
						removeView(promptOverlay);
						promptOverlay = null;
					}
				}
			});
			button_layout.addView(rightButton);
			// The button variables are reused here for the two dividers, at one third and two
			// thirds across.
			leftButton =new TextView(context);
			leftButton.setBackgroundColor(context.getResources().getColor(R.color.common_line));				
			AbsoluteLayout.LayoutParams line_lp1 = new AbsoluteLayout.LayoutParams(layour_line, layout_button_height*4/5, button_view_width1, layout_button_height/10);
			button_layout.addView(leftButton, line_lp1);
			rightButton =new TextView(context);
			rightButton.setBackgroundColor(context.getResources().getColor(R.color.common_line));				
			AbsoluteLayout.LayoutParams line_lp2 =new AbsoluteLayout.LayoutParams(layour_line, layout_button_height*4/5, button_view_width1*2, layout_button_height/10);
			button_layout.addView(rightButton, line_lp2);
			break;
		}
	}
	
	/**
	 * Entry point for the log screen. Without a saved agreement it shows the agreement page with a
	 * back arrow first, and opens the list only after agree.
	 */
	public void setupLoggingLayout() {
		Log.i("info","######SetupLoggingLayout:"+AppConfig.privacyAgreed);
		if(!AppConfig.privacyAgreed) {
			Log.i("info","######SetupLoggingLayout1:"+AppConfig.privacyAgreed);
			showPrivacyAgreement(true, false, false);
			setOnPrivacyAgreementListener(new PrivacyAgreementListener() {
				
				@Override
				public void onAgreed(boolean agreed) {
					if (agreed) {
						// On agree, the page is detached from the view and the list is built on
						// top.
						removeView(privacyLayout);
						showLogList();
					}else {
						// On decline, handleBack runs. Because back is true here, it finishes
						// through onDone unless an analysis or detail page is open.
						handleBack();
					}
				}
			});
		}else {
			showLogList();
			Log.i("info","######SetupLoggingLayout2:"+AppConfig.privacyAgreed);
		}
	}

	@SuppressLint("ResourceAsColor") 
	private void showLogList() {
		// Called without checking for an existing title bar, so every call adds a fresh title and
		// a fresh set of buttons.
		initTitleBar();
		moreButton.setVisibility(VISIBLE);
		titleView.setText(getResources().getString(R.string.Log_Title_Log));
		logLayout = addLayout(context, this, screenWidth, screenHeight-rowHeight, 0,  rowHeight);
		logLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		logLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		logLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
		ListView logList = new ListView(context);
		logList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		logList.setCacheColorHint(android.R.color.transparent);
		logList.setFadingEdgeLength(0);
		logList.setDivider(null);
		logList.setSelector(android.R.color.transparent);
		// The list height is the screen minus the title row, the send row and one margin. It is
		// offset half a margin from the top of logLayout.
		logLayout.addView(logList, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight - rowHeight - margin - rowHeight, 0, margin / 2 ));
		logAdapter = new LogListAdapter();
		logList.setAdapter(logAdapter);
		final TextView sendButton = addTextView(context, logLayout, getResources().getString(R.string.Log_Send_Repition),
				getResources().getColor(R.color.common_text), AppConfig.textSizeMedium,
				Gravity.CENTER, screenWidth, rowHeight, 0,  screenHeight- rowHeight - rowHeight , 1);
		sendButton.setBackgroundResource(R.drawable.cfg_btn_click);
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 2 is the only upload that reloads this list and clears the logger folder
				// after success.
				uploadLogs(2);
			}
		});
	}
	
	/**
	 * Uploads the first file in logsys/crash/ (type 1) or logsys/logger/ (type 2). External
	 * storage is used when it is mounted, otherwise the app's files dir. An empty or missing
	 * folder uploads nothing: the busy layer is then hidden and the failure shown.
	 */
	private void uploadLogs(final int type) {
		// A full-screen busy overlay is shown before the work is scheduled. Message 2 removes it
		// on every path through the callback below.
		showLoading(context, this, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
		logManager = TcpSender.getInstance();
		// The folder lookup and all native logging calls run inside this callback. UI changes from
		// it go through handler messages.
		logManager.scheduleCallback(0, 0, new TaskCallback() {
			
			@Override
			public void onTask(int tick) {
				String folderPath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
						AppConfig.storageDir+"/"+AppConfig.appFolder+"/logsys/"+(type==1 ? "crash/" : "logger/") : 
						context.getFilesDir().getAbsolutePath()+"/"+AppConfig.appFolder+"/logsys/"+(type==1 ? "crash/" : "logger/");
				File file = new File(folderPath);
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					// Only the first entry returned by listFiles is sent. File.listFiles gives no
					// guaranteed order.
					final String path = files[0].getAbsolutePath();
					if (path != null) {
						// The two-minute timeout starts before the native setup, and the result
						// callback cancels it.
						startUploadTimeout(type);
						final String udid = AppConfig.getDeviceId(context);
						final LogStore store = new LogStore(context, "log", null, 1);
						// The login time sent is the app's launch time in the default locale
						// format, passed through StringUtil.sanitize.
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = new Date(AppConfig.launchTime);
						final String dateString = StringUtil.sanitize(format.format(date));
						
						final interfaceJNI jni = interfaceJNI.getInstance();
						// Must run before setMobileDevMCC below, which reads the
						// AppConfig.simOperator value that this call fills in.
						getSimOperator();
						jni.initParameter();
						jni.setAppVersion(AppConfig.versionName);
						jni.setAppID(AppConfig.getProductName(getResources().getString(R.string.app_name),0));
						jni.setUUID( udid);
						jni.setPbVersion("1.0");
				        jni.setIsRegister(false);
				        jni.setHwModel(Build.MODEL);
				        jni.setMobileDevFwVersion(AppConfig.firmwareVersion);
				        jni.setMemoryNum(AppConfig.totalMemoryMb());
				        jni.setCpuCoreNum(AppConfig.cpuCoreCount());
				        jni.setAppLoginTime(dateString);
				        jni.setMobileDevMCC(AppConfig.simOperator);
				        jni.setMobileDevNetConnType(AppConfig.getNetworkType(context));
						
						jni.startLoggingServer("https://app-log.example:443/log/addLog", "1.0");
						// The callback is set before registerCallBack and sendLoggingToServer, so
						// it is in place when a result comes back.
						jni.setLoggingCallback(new interfaceJNI.LoggingCallback() {
							
							@Override
							public void onLoggingTransCallback(String message, String id) {
								loggingId=id;
								// The logged line includes the device id, the result message, the
								// id and the agreed flag.
								final String text=udid+"@@@@@@@@@@@@@@@@message:"+message+";loggingID:"+loggingId+";"+agreed;
								boolean sendSuc=false;
								LogFacade.info(text);
								// "0x0220" is the result code of a successful upload
								 if ( message.equals("0x0220") ){
									// Success shows a toast through message 3 and stores the id,
									// the time and the type in LogStore, so the list can show this
									// upload later.
									loggingSucceeded = true;
									sendSuc=true;
									handler.sendEmptyMessage(3);
									loggingTime = System.currentTimeMillis();
									store.saveLog(context, loggingId, loggingTime, type);
									// After a successful manual upload (type 2), the list is
									// reloaded and the logger folder is cleared.
									if (type == 2) {
										handler.sendEmptyMessage(6);
										removeLoggerLogs();
									}
								}else {
									// Failure posts message 5, which shows a toast and releases
									// the WebView. A crash upload also tells the host it is done.
									loggingSucceeded = false;
									handler.sendEmptyMessage(5);
									if (type == 1) {
										if (callback != null)
											callback.onDone();
									}
								}
								// Posted on both success and failure, so the busy overlay always
								// goes away once a result arrives.
								handler.sendEmptyMessage(2);
								if (type == 1) {
									// The page is only chosen here when agreed was false when
									// onDialogConfirm last set it. Message 4 carries the success
									// flag, and the handler then shows the QR page or finishes.
									if (!agreed) {
										Message msg = handler.obtainMessage();
										msg.what = 4;
										msg.obj =sendSuc;
										handler.sendMessage(msg);
									}
											
									// The crash folder is deleted after every crash result,
									// whether it succeeded or failed.
									deleteCrashLogs();
								}
								if (timeoutTimer != null)
									timeoutTimer.cancel();
							}
						});
						jni.registerCallBack();
						jni.setDefaultLogFormat(true, "zip",false,"");
						jni.sendLoggingToServer(path, new String[0], "");
					}
				} else {
					// An empty or missing folder shows the failure toast and hides the overlay. No
					// timeout is started on this path.
					handler.sendEmptyMessage(5);
					handler.sendEmptyMessage(2);
				}
			}			
		});
		
	}
	/**
	 * Uses the same storage rule as uploadLogs: the external path when media is mounted, otherwise
	 * the app's files dir.
	 */
	private void deleteCrashLogs() {
		String folderPath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
				AppConfig.storageDir+"/"+AppConfig.appFolder+"/logsys/crash/" : 
				context.getFilesDir().getAbsolutePath()+"/"+AppConfig.appFolder+"/logsys/crash/";
		AppConfig.deleteDirectory(folderPath);
	}
	/**
	 * Clears the folder that type 2 uploads read from, using the same storage rule.
	 */
	private void removeLoggerLogs() {
		String folderPath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
				AppConfig.storageDir+"/"+AppConfig.appFolder+"/logsys/logger/" : 
				context.getFilesDir().getAbsolutePath()+"/"+AppConfig.appFolder+"/logsys/logger/";
		AppConfig.deleteDirectory(folderPath);
	}

	/**
	 * Copies the SIM operator code into AppConfig.simOperator, which uploadLogs passes on to the
	 * native interface. A null result leaves the old value in place.
	 */
	private void getSimOperator() {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephonyManager.getSimOperator();
		if (operator != null)
			AppConfig.simOperator = operator;
	}

	/**
	 * Fires once after 2*60*1000 = 120000 ms, two minutes. Message 1 hides the overlay, shows the
	 * failure toast and releases the WebView. Crash uploads also call onDone.
	 */
	public void startUploadTimeout(final int type) {
		timeoutTimer = new Timer();
		timeoutTask = new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				if (type==1&&callback != null)
					callback.onDone();
			}
		};
		timeoutTimer.schedule(timeoutTask, 2*60*1000);
	}


	/**
	 * Adds the title text across the top row. Back and cancel are placed at the same left spot,
	 * and more goes at the right edge. Cancel and more start hidden, and the screens switch
	 * between them.
	 */
	private void initTitleBar() {
		titleView = addTextView(context, this, getResources().getString(R.string.Log_Title_Log),
				AppConfig.screenWidth, rowHeight, 0, 0, 1);
		titleView.setTextSize(AppConfig.textSizeTitle);
		titleView.setTextColor(getResources().getColor(R.color.common_title_text));
		titleView.setGravity(Gravity.CENTER);
		titleView.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));
		// Padding of one row height on both sides keeps the ellipsized title clear of the icons at
		// each end.
		titleView.setPadding(rowHeight, 0, rowHeight, 0);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		backButton = addActionButton(context, this,
				R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, -1, false,
				new ButtonClickListener() {
					@Override
					public void onSelectionChanged(View v, boolean longClick) {
						handleBack();
					}
				}, iconSize + margin * 2, iconSize, rowHeight, iconSize, 0, 0);
		cancelButton = addActionButton(context, this,
				R.drawable.logsys_cancel, R.drawable.logsys_cancel_on, -1, false,
				new ButtonClickListener() {
					@Override
					public void onSelectionChanged(View v, boolean longClick) {
						// Cancel only finishes through the host callback and does not close any
						// page itself.
						if (callback != null)
							callback.onDone();
					}
				}, iconSize + margin * 2, iconSize, rowHeight, iconSize, 0, 0);
		cancelButton.setVisibility(INVISIBLE);
		moreButton = addActionButton(context, this,
				R.drawable.logsys_more, R.drawable.logsys_more_on, -1, false,
				new ButtonClickListener() {
					@Override
					public void onSelectionChanged(View v, boolean longClick) {
						showAnalysisMode();
					}
				}, iconSize + margin * 2, iconSize, rowHeight, iconSize, screenWidth - (iconSize + margin * 2), 0);
		moreButton.setVisibility(INVISIBLE);
	}
	
	/**
	 * Closes the topmost page in a fixed order: analysis, then detail, then leave. Leaving happens
	 * only when the agreement page was opened with back enabled, or when no agreement page is
	 * attached. For example, with the page opened from onDialogConfirm, back does nothing.
	 */
	private void handleBack() {
		if (analysisLayout != null && analysisLayout.getVisibility() == VISIBLE) {
			// The more button comes back because both pages hid it when they opened.
			moreButton.setVisibility(VISIBLE);
			removeView(analysisLayout);
			analysisLayout = null;
		} else if (detailLayout != null && detailLayout.getVisibility() == VISIBLE) {
			moreButton.setVisibility(VISIBLE);
			titleView.setText(getResources().getString(R.string.Log_Title_Log));
			removeView(detailLayout);
			detailLayout = null;
		}else if (backVisible || privacyLayout == null) {
			if (callback != null)
				callback.onDone();
		}
	}
	
	/**
	 * While the share helper's configuration screen is visible, it gets the back key before this
	 * view's own pages.
	 */
	@Override
	public void onBackPressed() {
		if (shareHelper != null && shareHelper.isConfigVisible())
			shareHelper.onBack();
		else 
			handleBack();
	}
	
	@Override
	public void onPause() {}
	@Override
	public void release() {
		super.release();
		releaseWebView();
	}

	public void setCallback(LogCallback cb) {
		callback = cb;
	}
	/**
	 * Reads every stored log entry from LogStore when created. reload fetches the list again and
	 * refreshes the ListView.
	 */
	class LogListAdapter  extends BaseAdapter {
		ArrayList<LogEntry> logs = new ArrayList<LogEntry>();
		
		public LogListAdapter() {
			LogStore store = new LogStore(context, "log", null, 1);
			logs.clear();
			logs.addAll(store.loadLogs(getContext()));
		}
		@Override
		public int getCount() {
			return logs.size();
		}

		@Override
		public Object getItem(int position) {
			return logs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			final LogEntry entry;
			if (convertView == null) {
				
				holder = new ViewHolder();
				AbsoluteLayout listItemView = new AbsoluteLayout(context);
				view = (View) listItemView;
				listItemView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
				listItemView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
				// This holder field is the type icon, not text. Its background is set again on
				// each bind.
				holder.titleView = addTextView(context, listItemView, "", iconSize, iconSize, margin, (rowHeight - iconSize) / 2, 1);
				holder.titleView.setBackgroundResource(R.drawable.logsys_crash);

				// The time text sits after the icon and leaves the same width free on the right
				// for the arrow.
				holder.timeView = addTextView(context, listItemView, "", getResources().getColor(R.color.common_text), 
						AppConfig.textSizeMedium, 
						Gravity.LEFT | Gravity.CENTER_VERTICAL, 
						AppConfig.screenWidth - (margin * 2 + iconSize) * 2, rowHeight, 
						iconSize + margin * 2, 0, 1);
				holder.arrowView = addTextView(context, listItemView, "", smallIconSize, smallIconSize, AppConfig.screenWidth - margin - smallIconSize, (rowHeight - smallIconSize) / 2, 1);
				holder.arrowView.setBackgroundResource(R.drawable.arrow_right);
				// A 2-pixel divider sits on the bottom edge of each row.
				holder.divider = addTextView(context, listItemView, "", AppConfig.screenWidth, 2, 0, rowHeight - 2, 1);
				holder.divider.setBackgroundColor(getResources().getColor(R.color.common_line));
				listItemView.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
				
			}
		
			entry = logs.get(position);
			final long time = entry.time;
			System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@time:"+time);
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(time);
			String dateString = format.format(date);
			holder.timeView.setText(dateString);
			// Type 1 shows the crash icon. Any other type shows the repetition icon.
			holder.titleView.setBackgroundResource(entry.type == 1 ? R.drawable.logsys_crash : R.drawable.logsys_repetition);
			// The listener is set on every bind, so a recycled row opens the entry it currently
			// shows. false means the detail page gets a back arrow, not cancel.
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showLogDetail(false, entry.id, time);
				}
			});
			return view;
		}
	
		/**
		 * Called from handler message 6 after a successful manual upload. It loads a fresh
		 * LogStore and notifies the list.
		 */
		public void reload() {
			LogStore store = new LogStore(context, "log", null, 1);
			logs.clear();
			logs.addAll(store.loadLogs(getContext()));
			notifyDataSetChanged();
		}
		class ViewHolder {
			TextView titleView;
			TextView timeView;
			TextView arrowView;
			TextView divider;
		}
	}
	/**
	 * Carries upload and page-load results to the UI. The codes are: 1 timeout, 2 hide busy
	 * overlay, 3 success toast, 4 crash follow-up, 5 failure toast plus WebView release, 6 list
	 * reload, 7 page loaded.
	 */
	private Handler handler = new MessageHandler(new MessageHandler.MessageCallback() {
		
		@Override
		public void handleMessage(Message msg) {
			int id = msg.what;
			switch (id) {
			case 1:
				hideLoading(PrivacyAgreementView.this);
				showToast(context,getResources().getString(R.string.Log_Crash_Upload_Fail));
				releaseWebView();
				break;
			case 2:
				hideLoading(PrivacyAgreementView.this);
				break;
			case 3:
				showToast(context, getResources().getString(R.string.Log_Crash_Upload_Success));
				break;
			case 4:
				// msg.obj must be a Boolean here, because it is unboxed directly. The upload
				// callback is the only sender and always sets it.
				boolean bol=(boolean) msg.obj;
				if (bol)
					showLogDetail(true, loggingId, loggingTime);
				else {
					// On failure, the WebView is only released and the host told when a callback
					// exists.
					if (callback != null) {
						releaseWebView();
						callback.onDone();
					}
				}
				break;
			case 5:
				showToast(context, getResources().getString(R.string.Log_Crash_Upload_Fail));
				releaseWebView();
				break;
			case 6:
				// logAdapter exists here because this message is only sent for type 2 uploads, and
				// those start from the send button that showLogList creates.
				logAdapter.reload();
				break;
			case 7:
				hideLoading(PrivacyAgreementView.this);
				break;
			default:
				break;
			}
		}
	});

	/**
	 * Shows the upload time, a QR code of content, and save and share buttons. succeededParam true
	 * is the crash flow: cancel replaces back, and saving also finishes.
	 */
	public void showLogDetail(boolean succeededParam, final String content, final long time) {
		final int tx = Dimens.dimenLowV * AppConfig.screenHeight / 1136;
		// The QR code is square, with two margins on each side. For example, 1080 wide with a
		// margin of 30 gives 960.
		int qrLength = AppConfig.screenWidth - (margin * 4);
		if (titleView == null)
			initTitleBar();
		titleView.setText(getResources().getString(R.string.Log_Title_Log));
		backButton.setVisibility(succeededParam ? INVISIBLE : VISIBLE);
		cancelButton.setVisibility(succeededParam ? VISIBLE : INVISIBLE);
		moreButton.setVisibility(INVISIBLE);
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date date = new Date(time);
		final String timeText = format.format(date);
		detailLayout = addLayout(context, this, AppConfig.screenWidth, AppConfig.screenHeight - rowHeight, 0, rowHeight);
		final boolean succeeded = succeededParam; 
		detailLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		detailLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		detailLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		// Vertical layout example, with screen height 1920, row 120 and QR 960. The QR top is
		// (1920 - 240 - 960)/2 = 360, the time row sits one row above at 240, and the reminder
		// text starts at 1320.
		addTextView(context, detailLayout, "", getResources().getColor(R.color.common_text),
				AppConfig.textSizeMedium, Gravity.CENTER | Gravity.CENTER_VERTICAL,
				AppConfig.screenWidth, rowHeight, 0,  (AppConfig.screenHeight - rowHeight * 2 - qrLength) / 2 - rowHeight, 1).setText(timeText);
		qrImage = addImageView(getContext(), detailLayout, 0, qrLength, qrLength, (AppConfig.screenWidth - qrLength) / 2, (AppConfig.screenHeight - rowHeight * 2 - qrLength) / 2, 1);
		// A null QR result leaves the image view empty.
		final Bitmap qrCode = AppConfig.deviceManager.createQrCode(content, qrLength, qrLength, false, null);
		if (qrCode != null)
			qrImage.setImageBitmap(qrCode);
		addTextView(context, detailLayout,
				getResources().getString(R.string.Log_Detail_Remind),
				getResources().getColor(R.color.common_text), AppConfig.textSizeTiny, 
				Gravity.CENTER_VERTICAL, 
				AppConfig.screenWidth - margin, (AppConfig.screenHeight - rowHeight * 2 - qrLength) / 2, 
				margin, (AppConfig.screenHeight - rowHeight * 2 - qrLength) / 2 + qrLength, 1);
		// The bottom action row is positioned inside detailLayout, so this y value puts it on the
		// last screen row.
		final BaseView bottomLayout =addLayout(context, detailLayout, screenWidth, rowHeight, 0, AppConfig.screenHeight - rowHeight * 2, 1);
		bottomLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		TextView line = addTextView(context, bottomLayout, "", screenWidth, 1, 0, 0, 1);
		line.setBackgroundColor(context.getResources().getColor(R.color.common_line));
		// Each half is one pixel shorter than the row and starts at y 1, leaving the top line
		// visible.
		BaseView leftLayout = addLayout(context, bottomLayout, screenWidth / 2, rowHeight - 1, 0, 1);
		Button saveButton = addButton(context, leftLayout, "", tx, tx, (screenWidth / 2 - tx) / 2, (rowHeight -tx) / 2, 1);
		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The time text is stamped onto a copy of the QR bitmap, and that copy is what
				// gets saved and then recycled.
				Bitmap QRImage = drawTextOnBitmap(getContext(), qrCode, timeText, AppConfig.textSizeTiny, 
						Color.BLACK, margin, margin/2);
				String directory = AppConfig.storageDir+"/"+AppConfig.appFolder+"/logsys/qrcode/";
				File qrCodesFolder = new File(directory);
				if (!qrCodesFolder.exists())
					qrCodesFolder.mkdirs();
				// The file name uses the time with dashes in place of spaces and colons, for
				// example 2020-01-02-03-04-05.jpg.
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
				Date date = new Date(time);
				String dateString = format.format(date);
				boolean saved = saveBitmapToFile(
						QRImage, directory+dateString+".jpg");
				QRImage.recycle();
				showToast(context, saved ? getResources().getString(R.string.Configure_Save_Succeed) : getResources().getString(R.string.Configure_Save_Failed));
			
				// In the crash flow, saving also ends the screen through onDone, whether or not
				// the save succeeded.
				if (succeeded) {
					if (callback != null)
						callback.onDone();
				
				}
			}
		});
		saveButton.setBackgroundResource(R.drawable.logger_save_selector);
		BaseView rightLayout = addLayout(context, bottomLayout, screenWidth / 2, rowHeight - 1, screenWidth / 2, 1);
		Button shareButton = addButton(context, rightLayout, "", tx, tx, (screenWidth / 2 - tx) / 2, (rowHeight -tx) / 2, 1);
		shareButton
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A new share helper is created on every click. onBackPressed then routes
						// back presses to it.
						shareHelper = new ShareFileView(getContext(),
								PrivacyAgreementView.this);
						String directory = AppConfig.storageDir + "/"
								+ AppConfig.appFolder + "/logsys/qrcode/";
						File qrCodesFolder = new File(directory);
						if (!qrCodesFolder.exists())
							qrCodesFolder.mkdirs();
						// Unlike save, the share file is named with timeText exactly as formatted,
						// including its space and colons.
						String filePath = directory + timeText + ".jpg";
						Bitmap QRImage = drawTextOnBitmap(getContext(), qrCode, timeText, AppConfig.textSizeTiny, 
								Color.BLACK, margin, margin/2);
						boolean saved = saveBitmapToFile(
								QRImage, filePath);
						QRImage.recycle();
						if (saved) {
							shareHelper.openImage(filePath);
							// Share progress is passed through to the host's onProgress.
							shareHelper.setCallBack(new ConfigView.Callback() {
								
								@Override
								public void onProgress(int percent) {
									if (callback != null)
										callback.onProgress(percent);
								}
							});
						}
						
					}
				});
		shareButton.setBackgroundResource(R.drawable.logger_share_selector);
	}
	
	/**
	 * Converts the text size and x offset from dp to pixels. The baseline is set at the text's
	 * measured height, so the text sits against the top edge of the copy.
	 */
	public static Bitmap drawTextOnBitmap(Context base, Bitmap b, String text, int size, int color, int x, int y) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setTextSize(dpToPx(base, size));
		Rect textSize = new Rect();
		p.getTextBounds(text, 0, text.length(), textSize);
		Bitmap result = drawText2(base, b, text, p, textSize,  dpToPx(base, x), textSize.height());
	    return result;
	}
	
    /**
     * Returns false only when an exception reaches this catch. writeBitmap handles file-not-found
     * and I/O exceptions itself.
     */
    public boolean saveBitmapToFile(Bitmap mBitmap, String path) {
        try {
            File file = new File(path);
            if (!file.exists())
            	file.createNewFile();
            writeBitmap(mBitmap, path);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns without writing when the bitmap is null or the path is empty. Otherwise it writes a
     * quality-100 JPEG and then registers the file with the media store.
     */
    private void writeBitmap(Bitmap mBitmap, String path) {
        
        if (mBitmap == null || path.equals(""))
            return;
        File f = new File(path);
        try {
            FileOutputStream fos = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    fos);
            fos.flush();
            fos.close();
            // The media scan runs only after the stream is closed, so scanners see the complete
            // file.
            scanMediaFile(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the saved image in three ways: an insert into MediaStore, a scan broadcast with a
     * URI from FileUriHelper, and a MediaScannerConnection scan. If the file cannot be opened
     * during the insert, the other two are skipped.
     */
    public void scanMediaFile(String path) {
    	try {
			insertImageFromPath(context.getContentResolver(), path, new File(path).getName(), new File(path).getName());
	    	Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    	Uri localUri = FileUriHelper.getUriForFile(context, "image/*", new File(path));
	    	mediaScanIntent.setData(localUri);
	    	context.sendBroadcast(mediaScanIntent);
	        // The connection client does nothing; the scan is started and its result ignored.
	        MediaScannerConnection.scanFile(context,
	                new String[] {
	            path
	        }, new String[] {
	            "image/jpeg"
	        },
	                new MediaScannerConnection.MediaScannerConnectionClient() {
	                    public void onMediaScannerConnected() {
	                    }

	                    public void onScanCompleted(String path, Uri uri) {
	                    }
	                });
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        
    }
    
  
	/**
	 * Opening the input stream first makes a missing file throw FileNotFoundException before
	 * decoding starts. The stream itself is only closed, because the bitmap is decoded from the
	 * path.
	 */
	public String insertImageFromPath(ContentResolver cr,
			String path, String name, String description) throws FileNotFoundException {
		String result;
		FileInputStream fis = new FileInputStream(path);
		try {
			Bitmap bm = BitmapFactory.decodeFile(path);
			result = insertImage(cr, bm, name, description);
			// The decoded bitmap is recycled once its pixels have gone into the media entry.
			bm.recycle();
		} finally {
			try {
				fis.close();
			} catch (IOException ex) {
				LogFacade.info(ex.toString());
			}
		}
		return result;
	}
 
	/**
	 * Inserts only metadata, meaning title, description and JPEG type, into the external images
	 * table. It returns the new row's URI as a string, or null when the insert fails or throws.
	 */
	public String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri url = null;
		String stringUrl = null;

		try {
			url = cr.insert(Uri.parse("content://media/"+"external"+"/images/media"), values);
		} catch (Exception e) {
			Log.e("heheh", "Failed to insert image", e);
			url = null;
		}
		if (url != null)
			stringUrl = url.toString();

		return stringUrl;
	}
	
	/**
	 * Rounds to the nearest pixel. For example, 12 dp at density 2 is 24.5, which becomes 24; 9 dp
	 * at density 1.5 is 13.5 + 0.5 = 14.
	 */
	public static int dpToPx(Context base, float dp) {
        float scale = base.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
	/**
	 * Draws onto a mutable copy, so the source bitmap is left unchanged. A source with no config
	 * is copied as ARGB_8888.
	 */
	private static Bitmap drawText2(Context base, Bitmap b, String text, Paint p, Rect textSize, int x, int y) {
		Bitmap.Config cfg = b.getConfig();
		if(cfg == null)
			cfg = Bitmap.Config.ARGB_8888;
		p.setDither(true);
		p.setFilterBitmap(true);
		Bitmap b1 = b.copy(cfg, true); 
		Canvas c1 = new Canvas(b1); 
		c1.drawText(text, x, y, p);
		return b1;
	}

	/**
	 * Confirm tells the host to retry, then reloads agreed from the saved flag. Without agreement
	 * it opens the agreement page without a back arrow, and the crash upload only runs if the user
	 * agrees there.
	 */
	@Override
	public void onDialogConfirm(int style) {
		if (callback != null)
			callback.onRetry();
		agreed=AppConfig.privacyAgreed;
		if (!agreed) {
			showPrivacyAgreement(false, false, true);
			setOnPrivacyAgreementListener(new PrivacyAgreementListener() {
				
				@Override
				public void onAgreed(boolean agreed) {
					if (agreed) {
						// agreed still holds false at this point, so when the result arrives the
						// upload callback posts message 4 and opens the QR page.
						uploadLogs(1);
					}else {
						// Declining discards the crash logs, finishes, and releases the WebView
						// that inLog kept alive.
						deleteCrashLogs();
						if (callback != null)
							callback.onDone();
						releaseWebView();
					}
				}
			});
		}else {
			// With agreement already given, the detail page uses whatever id and time the upload
			// started by showPromptWithThree has stored so far.
			showLogDetail(true, loggingId, loggingTime);
		}
		
	}
	
	
	@Override
	public void onDialogCancel(int style) {
		deleteCrashLogs();
		if (callback != null)
			callback.onDone();
	}
	
	/**
	 * The agree and decline buttons read this slot when clicked, so setting it right after
	 * showPrivacyAgreement is enough.
	 */
	public void setOnPrivacyAgreementListener(PrivacyAgreementListener listener) {
		privacyListener = listener;
	}
	interface  PrivacyAgreementListener{
		void onAgreed(boolean agreed);
	}
	/**
	 * The null check makes repeated calls harmless. Several handler messages and buttons may each
	 * call this.
	 */
	private void releaseWebView() {
		if (webView != null) {
			LogFacade.info("@@@@@@@@@@@@@@@ReleaseWebView");
    		webView.destroy();
    		webView = null;
    	}
	}
	/**
	 * Host hooks with empty default bodies, so a host only overrides the ones it needs. onDone
	 * ends the screen, onProgress relays share progress, and onRetry marks a confirmed prompt.
	 */
	public static class LogCallback {
		
		public void onDone() {}
		
		public void onProgress(int percent) {}
		
		public void onRetry() {}
	}
	

}
