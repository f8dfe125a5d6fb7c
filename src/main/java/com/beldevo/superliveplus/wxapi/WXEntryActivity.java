/*
 * Shows a share sheet for an image or text passed in by the launching intent. A grid of share
 * targets sits at the bottom, and an overlay list lets the user switch each target on or off.
 * onCreate reads the target list from a config file under AppConfig.dataDir, falling back to
 * built-in defaults, and reads the payload from the intent extras; buildLayout then sizes and
 * places every view from AppConfig.screenWidth and screenHeight. Tapping a grid icon builds an
 * ACTION_SEND intent and aims it at a package or component, while the settings icon posts to
 * mHandler, which opens the overlay; closing the overlay writes the edited list back to the file.
 * A gesture-lock view is laid over the screen on the next resume after the status receiver reports
 * the app went to the background.
 */
package com.beldevo.superliveplus.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.network.AppStatusRecevier;
import com.beldevo.network.AppStatusService;
import com.beldevo.skin.HorizontialListView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppStatusListener;
import unnamed.ActionButton;
import unnamed.BaseLayout;
import unnamed.ButtonClickListener;
import unnamed.ConnectListener;
import unnamed.DeviceInfo;
import unnamed.Dimens;
import unnamed.GestureLockView;
import unnamed.ImageLoader2;
import unnamed.LogItem;
import unnamed.ServerClient;
import unnamed.SwitchListener;
import unnamed.SwitchView;
import unnamed.ToggleListener;

import video.dvc.connect.R;

/**
 * Implements the connection, toggle and click callbacks so the activity itself can be handed to
 * GestureLockView as its listeners and act as the click target for the cancel bar, background and
 * overlay back image.
 */
public class WXEntryActivity extends Activity implements ConnectListener, ToggleListener, View.OnClickListener
{
	/**
	 * Payload fields filled from intent extras in onCreate; which ones get set depends on
	 * shareType, and the others stay null.
	 */
	String shareTitle;
	String shareDescription;
	String shareUrl;
	String shareText;
	private BaseLayout rootLayout;
	/**
	 * Configuration orientation captured at the start of buildLayout, -1 before the first layout;
	 * computeLayoutSizes and both grid adapter branches read it, so it must be set before either
	 * runs.
	 */
	int orientation = -1;
	private AbsoluteLayout overlayLayout;
	private ShareGridAdapter gridAdapter;
	private ShareListAdapter listAdapter;
	private TextView cancelButton;
	/**
	 * shareItems is the full target list in config-file order, disabled entries included;
	 * visibleItems holds only the enabled ones and is the very list object the grid adapter reads.
	 */
	private ArrayList<ShareItem> shareItems;
	private ArrayList<ShareItem> visibleItems;
	private AppStatusRecevier statusReceiver;
	private Intent serviceIntent = null;
	
	/**
	 * Pixel sizes derived in computeLayoutSizes from the current screen size; they are recomputed
	 * on every buildLayout, so any view built before a rebuild keeps the older sizes.
	 */
	private int rowHeight;
    private int badgeHeight;
    private int checkWidth;
    private int dividerHeight;
    private int iconSize;
    private int iconMargin;
    private int bottomBarHeight;
    private int gridHeight;
    private int itemIconSize;
    private int itemLabelHeight;
    private int itemLabelWidth;
    private int itemPaddingTop;
    
    private int titleBarHeight;
    private TextView titleView;
    private ActionButton backButton;
    private int backButtonWidth;
    private int backButtonHeight;
    private int backButtonPadding;
    /**
     * Passed to applyMask when the share type is 5.
     */
    private boolean keepAspect = true;
    private String shareImagePath;
    private int gridSpacing;
    private int gridPadding;
    private ArrayList<String> shareLabels;
    /**
     * Values of the share_type extra: 1 is an image file, 2 is title, description and URL text;
     * the other handled values, 4 (plain text) and 5 (image produced by applying a mask), appear
     * only as bare literals.
     */
    private final int typeImage = 1;
    private final int typeText  = 2;
    private int shareType = 0;
    /**
     * SHARE_RESULT is a Message.what that shows a toast and carries SHARE_FAILED or INSTALL_APP in
     * Message.obj; SHOW_SHARE_CFG, 0, is the what that opens the settings overlay.
     */
    private final static int SHARE_FAILED = 2;
    private final static int INSTALL_APP = 7;
    private final static int SHOW_SHARE_CFG = 0;
    private final static int SHARE_RESULT = 111;
    private int shareStatus = 0;
    /**
     * Number of entries the config file must parse into to be accepted; onCreate lowers it from 7
     * to 5 when AppConfig.domesticBuild is false, which equals the number of defaults
     * addDefaultItems adds in each case.
     */
    private int expectedItemCount = 7;

    // share target types stored in the share configuration file
    private final static int TYPE_WEICHAT = 2;
    /**
     * TYPE_WEICHAT_FRIEND has no case in loadShareItems or addDefaultItems; only the icon-click
     * switch handles it.
     */
    private final static int TYPE_QQ = 3;
    private final static int TYPE_WEICHAT_FRIEND = 4;
    private final static int TYPE_TWITTER = 5;
    private final static int TYPE_FACEBOOK = 6;
    private final static int TYPE_GO_TO_SHARE_CFG = 7;
    private final static int TYPE_WHATSAPP = 8;
    private final static int TYPE_EMAIL = 9;

    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Has to happen before loadShareItems, because that method compares the parsed entry count
		// with expectedItemCount.
		if (!AppConfig.domesticBuild){
			this.expectedItemCount -= 2;
		}
		loadShareItems();
		
		Intent intent = getIntent();
		// A missing extra falls back to 1, the image case.
		shareType = intent.getIntExtra("share_type", 1);
		switch (shareType){
		case typeImage:
			shareImagePath = intent.getStringExtra("share_image_path");
			break;
		case typeText:
			shareTitle = intent.getStringExtra("share_title");
			shareDescription = intent.getStringExtra("share_description");
			shareUrl = intent.getStringExtra("share_url");
			shareImagePath = intent.getStringExtra("share_image_path");
			break;
		case 4:
			shareText = intent.getStringExtra("share_text");
			break;
		case 5:
            String maskPath = intent.getStringExtra("share_mask_path");
            // Type 5 shares a new file returned by applyMask; finishShare deletes that file when
            // the screen closes.
            shareImagePath = AppConfig.imageProcessor.applyMask(this, maskPath, this.keepAspect);
            break;
		default:
			break;
		}

		// buildLayout creates the grid adapter over visibleItems, so loadShareItems must already
		// have filled it.
		buildLayout();
		serviceIntent = new Intent(this, AppStatusService.class);
		startService(serviceIntent);
		
		// The background callback only marks the gesture lock as due; it is shown on the next
		// onResume. The receiver is unregistered in onDestroy.
		statusReceiver = new AppStatusRecevier(this, new AppStatusListener() {
			
			@Override
			public void onBackground() {
				WXEntryActivity.this.onAppBackground();
			}
		});
        statusReceiver.register();
	}
	
	private void computeLayoutSizes()
    {
        // Every size is a design value scaled against a 1136 x 640 reference: values over 1136 use
        // the long screen side and values over 640 the short side. If the stored width and height
        // disagree with the orientation, applyOrientation is asked to correct them before any
        // scaling.
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE){
            if (AppConfig.screenWidth < AppConfig.screenHeight){
                AppConfig.applyOrientation(this.orientation, this);
            }
            Log.i("ipccamera", "WXEntryActivity-width:"+AppConfig.screenWidth+";height:"+AppConfig.screenHeight);
            this.rowHeight = Dimens.dimenLowE * AppConfig.screenWidth / 1136;
            this.badgeHeight = Dimens.dimenLowP * AppConfig.screenWidth / 1136;
            this.checkWidth = Dimens.dimenLowQ * AppConfig.screenWidth / 1136;
            this.dividerHeight = 1;
            this.iconMargin = Dimens.dimenLowAa * AppConfig.screenHeight / 640;
            this.iconSize = Dimens.dimenQ * AppConfig.screenWidth / 1136;
            
            this.titleBarHeight = Dimens.dimenLowA * AppConfig.screenWidth / 1136;
            this.backButtonHeight = Dimens.dimenQ * AppConfig.screenWidth / 1136;
            this.backButtonWidth = this.backButtonHeight;
            this.backButtonPadding = Dimens.dimenLowAa * AppConfig.screenHeight / 640;
            // For a 1280 x 720 landscape screen: itemIconSize 720*80/640 = 90, itemLabelHeight
            // 1280*50/1136 = 56, itemPaddingTop 1280*30/1136 = 33, so gridHeight = 90 + 56 + 2*33
            // = 212, a single row tall.
            this.itemIconSize = AppConfig.screenHeight*80/640;
            this.itemLabelWidth = AppConfig.screenHeight*120/640;
            this.itemLabelHeight = AppConfig.screenWidth*50/1136;
            this.bottomBarHeight = AppConfig.screenWidth*90/1136;
            this.itemPaddingTop = AppConfig.screenWidth*30/1136;
            this.gridHeight = this.itemIconSize + this.itemLabelHeight + 2*this.itemPaddingTop;

        }
        else{
            if (AppConfig.screenWidth > AppConfig.screenHeight){
                AppConfig.applyOrientation(this.orientation, this);
            }
            Log.i("ipccamera", "WXEntryActivity-width:"+AppConfig.screenWidth+";height:"+AppConfig.screenHeight);
            this.rowHeight = Dimens.dimenLowE * AppConfig.screenHeight / 1136;
            this.badgeHeight = Dimens.dimenLowP * AppConfig.screenHeight / 1136;
            this.checkWidth = Dimens.dimenLowQ * AppConfig.screenHeight / 1136;
            this.dividerHeight = 1;
            this.iconMargin = Dimens.dimenLowAa * AppConfig.screenWidth / 640;
            this.iconSize = Dimens.dimenQ * AppConfig.screenHeight / 1136;
            this.titleBarHeight = Dimens.dimenLowA * AppConfig.screenHeight / 1136;
            this.backButtonHeight = Dimens.dimenQ * AppConfig.screenHeight / 1136;
            this.backButtonWidth = this.backButtonHeight;
            this.backButtonPadding = Dimens.dimenLowAa * AppConfig.screenWidth / 640;
            this.itemIconSize = AppConfig.screenWidth*80/640;
            this.itemLabelWidth = AppConfig.screenWidth*120/640;
            this.itemLabelHeight = AppConfig.screenHeight*50/1136;
            this.bottomBarHeight = AppConfig.screenHeight*90/1136;
            this.itemPaddingTop = AppConfig.screenHeight*30/1136;
            // Portrait grid is two rows of cells; for 720 x 1280, itemIconSize 90, itemLabelHeight
            // 56 and itemPaddingTop 33 make each row 179, so gridHeight = 358.
            this.gridHeight = 2*(this.itemIconSize + this.itemLabelHeight +  this.itemPaddingTop);
            // gridSpacing and gridPadding are set only in this branch; in landscape they keep
            // whatever value they last had, 0 at first.
            this.gridSpacing = AppConfig.screenWidth - iconMargin*4;
            this.gridPadding = 2 * this.rowHeight;
        }
    }
	
	private void loadShareItems()
    {
		// Config format is one entry per line, type#@#enabled, each line ended by \r\n, the same
		// text saveShareItems writes. An empty or unreadable file returns at once without any
		// entries.
		File shareCfg = new File(AppConfig.dataDir+AppConfig.shareConfigName);
		this.shareItems = new ArrayList<WXEntryActivity.ShareItem>();

        if (shareCfg.exists()){
            String shareText = AppConfig.readTextFile(AppConfig.dataDir+AppConfig.shareConfigName);
            if ((shareText == null) || shareText.equals("")){
                return;
            }
            while (true){
                // A last line with no trailing \r\n is never reached by this search, so that entry
                // is dropped.
                int line = shareText.indexOf("\r\n");
                if (line == -1){
                    break;
                }
                ShareItem item = new ShareItem();
                String itemCfg = shareText.substring(0, line).trim();
                // the leftover '\n' is removed by trim() on the next line
                shareText = shareText.substring(line+1, shareText.length());
                // A line without the separator ends the whole parse; entries read before it are
                // kept and then go through the count check below.
                int value = itemCfg.indexOf("#@#");
                if (value == -1){
                    break;
                }

                item.type = Integer.parseInt(itemCfg.substring(0, value));
                item.enabled = Boolean.parseBoolean(itemCfg.substring(value+3, itemCfg.length()));

                // A type with no case here is still added, with iconRes and labelRes left at 0.
                switch (item.type){
                
                case TYPE_WEICHAT:
                    item.iconRes = R.drawable.share_weichat;
                    item.labelRes = R.string.Image_Share_Wechat;
                    break;
                case TYPE_QQ:
                    item.iconRes = R.drawable.share_qq;
                    item.labelRes = R.string.No_Use_QQ;
                    break;
                case TYPE_TWITTER:
                    item.iconRes = R.drawable.share_twitter;
                    item.labelRes = R.string.Image_Share_Twitter;
                    break;
                case TYPE_FACEBOOK:
                    item.iconRes = R.drawable.share_facebook;
                    item.labelRes = R.string.Image_Share_Facebook;
                    break;
                case TYPE_WHATSAPP:
                    item.iconRes = R.drawable.share_whatsapp;
                    item.labelRes = R.string.No_Use_WhatsApp;
                    break;
                case TYPE_EMAIL:
                    item.iconRes = R.drawable.share_email;
                    item.labelRes = R.string.Configure_Alarm_Trigger_Email;
                    break;
                case TYPE_GO_TO_SHARE_CFG:
                    item.iconRes = R.drawable.share_more;
                    item.labelRes = R.string.Image_Share_Configure;
                    break;
                default:
                    break;
                }
                this.shareItems.add(item);
            }
        	// Any mismatch, such as seven entries when five are expected, discards everything
        	// parsed and uses the defaults instead.
        	if(this.shareItems.size() != this.expectedItemCount){
        		this.shareItems.clear();
        		this.addDefaultItems();
        	}
        }else{
        	this.addDefaultItems();
        }
        // visibleItems is created once here; later refreshes clear and refill this same list, so
        // the grid adapter, which keeps the reference, sees the change.
        this.visibleItems = new ArrayList<WXEntryActivity.ShareItem>();
        refreshVisibleItems();
        
        this.shareLabels = new ArrayList<String>();
        this.shareLabels.add(getResources().getString(R.string.Image_Share_Download_URL));
        this.shareLabels.add(getResources().getString(R.string.Image_Share_Download_QRCode));
    }
	
	/**
	 * Default order: the three targets present in every build, then the two added only for
	 * domesticBuild, then email and the settings entry last; all start enabled. This yields 7
	 * entries for domestic builds and 5 otherwise.
	 */
	private void addDefaultItems(){
		this.shareItems.add(new ShareItem(TYPE_TWITTER, R.drawable.share_twitter, R.string.Image_Share_Twitter, true));
        this.shareItems.add(new ShareItem(TYPE_FACEBOOK, R.drawable.share_facebook, R.string.Image_Share_Facebook, true));
        this.shareItems.add(new ShareItem(TYPE_WHATSAPP, R.drawable.share_whatsapp, R.string.No_Use_WhatsApp, true));
        if (AppConfig.domesticBuild){
        	this.shareItems.add(new ShareItem(TYPE_WEICHAT, R.drawable.share_weichat, R.string.Image_Share_Wechat, true));
        	this.shareItems.add(new ShareItem(TYPE_QQ, R.drawable.share_qq, R.string.No_Use_QQ, true));
        }

        this.shareItems.add(new ShareItem(TYPE_EMAIL, R.drawable.share_email, R.string.Configure_Alarm_Trigger_Email,
                true));
        this.shareItems.add(new ShareItem(TYPE_GO_TO_SHARE_CFG, R.drawable.share_more,
                R.string.Image_Share_Configure, true));
	}
	
	/**
	 * Rewrites the whole file, since append is false, as one type#@#enabled\r\n line per item in
	 * list order, skipping null entries. Returns false if ensureLocalPath fails or a write throws;
	 * the writer is closed in finally either way.
	 */
	private boolean saveShareItems()
    {
		boolean result = false;
        FileWriter shareCfg = null;
        try {
            if (!AppConfig.ensureLocalPath(AppConfig.shareConfigName)) {
                return result;
            }
            shareCfg = new FileWriter(AppConfig.dataDir + AppConfig.shareConfigName, false);
            StringBuffer cfgText = new StringBuffer();

            for (int i = 0; i < shareItems.size(); i++){
                ShareItem item = this.shareItems.get(i);
                if (item == null)
                    continue;
                cfgText.append(item.type);
                cfgText.append("#@#");
                cfgText.append(item.enabled);
                cfgText.append("\r\n");
            }
            
            shareCfg.write(cfgText.toString());
            result = true;
        } catch (IOException e){
        	e.printStackTrace();
        }finally
        {
            if (shareCfg != null){
                try {
                	shareCfg.close();
                } catch (IOException e) {
                	e.printStackTrace();
                }
            }
        }
        return result;
    }
	
	/**
	 * Rebuilds visibleItems from shareItems in the same order; callers must notify the grid
	 * adapter afterwards for the grid to redraw.
	 */
	private void refreshVisibleItems()
    {
        this.visibleItems.clear();
        for (int i=0; i<shareItems.size(); i++){
            if (shareItems.get(i).enabled){
                this.visibleItems.add(shareItems.get(i));
            }
        }
    }
	
	@Override
    protected void onResume()
    {
        super.onResume();
        // Clears the app's notifications on every resume, before the gesture check.
        NotificationManager manager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Configuration config = getResources().getConfiguration();
        int orientation = config.orientation;
        // Shows the gesture lock only if onAppBackground set resumeGesture while the screen was
        // away.
        showGestureView();
    }
	
	 /**
	  * Set by onAppBackground; cleared by showGestureView once handled and by onToggled.
	  */
	 public boolean resumeGesture = false;
	   private void showGestureView()
	    {
	        
	        // When a lock is due and enabled in AppConfig, the lock view is created and sized on
	        // first use, or reset and raised above the rebuilt content on later uses; in both
	        // cases it is then updated and put into a locked state.
	        if (this.resumeGesture){
	            if (AppConfig.gesturePsw && !AppConfig.gestureLockSuppressed){
	                if (this.gestureView == null) {
	                    this.gestureView = new GestureLockView(this, this, this);
	                    if (this.rootLayout != null){
	                        // Forces the stored size to portrait before sizing the lock view:
	                        // width takes the short side and height the long side minus the status
	                        // bar, so 1280 x 720 becomes 720 x (1280 - statusBarHeight). This
	                        // writes AppConfig.screenWidth and screenHeight themselves.
	                        if (AppConfig.screenWidth > AppConfig.screenHeight){
	                            int i = AppConfig.screenWidth;
	                            AppConfig.screenWidth = AppConfig.screenHeight;
	                            AppConfig.screenHeight = i - AppConfig.statusBarHeight;
	                        }
	                        this.rootLayout.addView(this.gestureView,new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight,0, 0));
	
	                    }
	
	                    this.gestureView.initLockView();
	                }
	                else{
	                    // Removing and re-adding puts the lock view last among rootLayout's
	                    // children, so it draws above everything buildLayout added.
	                    if (this.rootLayout != null) {
	                        this.rootLayout.removeView(this.gestureView);
	                        this.rootLayout.addView(this.gestureView);
	                    }
	                    this.gestureView.resetLockView();
	                    this.gestureView.setVisibility(View.VISIBLE);
	                    this.gestureView.bringToFront();
	                }
	                
	                this.gestureView.updateLockView();
	                this.gestureView.setGesturePswLockState(2);
	                this.resumeGesture = false;
	            }
	            else{
	                this.resumeGesture = false;
	            }
	            // Cleared whenever resumeGesture was set, whether or not the lock view was shown.
	            AppConfig.gestureCheckPending = false;
	        }
	    }
	   
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (statusReceiver != null){
            statusReceiver.unregister();
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@SuppressLint("NewApi")
	private void finishShare()
	    {
	        
	        // Only type 5 created its own image file, so only that path deletes it. Both branches
	        // return result code 0 with the launching intent and differ only in the exit
	        // animation.
	        if (this.shareType == 5){
		        if (!shareImagePath.equals("")) {
		            File fileShareImage = new File(shareImagePath);
		            if (fileShareImage.exists()){
		                fileShareImage.delete();
		            }
		        }
	
	            setResult(0, getIntent());
	            this.finish();
	            this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
	        }
	        else{
	            setResult(0, getIntent());
	            this.finish();
	            this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	        }
	        
	    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // With the settings overlay open, back closes it, which also saves the toggles, and
        // consumes the key instead of leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.overlayLayout != null){
                this.hideOverlay();
                return true;
            }
            this.finishShare();
        }
        return super.onKeyDown(keyCode, event);
    }

	
	private void buildLayout()
    {
		// Runs at creation and on each configuration change: reads the orientation, turns
		// fullscreen on only in landscape, recomputes sizes, then clears and rebuilds rootLayout's
		// children at the new screen size.
		this.orientation = getResources().getConfiguration().orientation;
		
    	if (this.orientation == Configuration.ORIENTATION_LANDSCAPE){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.computeLayoutSizes();
        if (this.rootLayout != null){
            this.rootLayout.removeAllViews();
            this.rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
        }
        else{
            this.rootLayout = new BaseLayout(this);
            this.rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
        }
    	
    	// The grid sits just above the bottom bar; type 5 has no bottom bar, so its grid ends at
    	// the screen bottom. For 720 x 1280 portrait, bottomBarHeight is 1280*90/1136 = 101, so
    	// gridY = 1280 - 101 - 358 = 821.
    	int bottomMargin = AppConfig.screenHeight - this.bottomBarHeight;
    	if(shareType == 5){// share image, and no bottom bar
    		bottomMargin = AppConfig.screenHeight;
    	}
    	int gridY = bottomMargin - this.gridHeight;
    	
        if(this.orientation == Configuration.ORIENTATION_LANDSCAPE){
      	  // Landscape builds a new adapter and a horizontal list on each layout; portrait below
      	  // reuses an existing adapter, which still holds the same visibleItems list.
      	  gridAdapter = new ShareGridAdapter(this, this.visibleItems);
      	  HorizontialListView horiGridView = new HorizontialListView(this);
      	  horiGridView.setAdapter(gridAdapter);
      	  horiGridView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
      	  this.rootLayout.addView(horiGridView, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, this.gridHeight, 0, gridY));
        }else{
      	 GridView gridView = new GridView(this);
      	 if(gridAdapter == null){
      		gridAdapter = new ShareGridAdapter(this, this.visibleItems);
      	 }
      	 gridView.setAdapter(gridAdapter);
      	 this.rootLayout.addView(gridView, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, this.gridHeight, 0, gridY));
      	 // Four columns; the up to seven default targets fill two rows, which matches the two-row
      	 // gridHeight from computeLayoutSizes.
      	 gridView.setNumColumns(4);
      	 gridView.setVerticalScrollBarEnabled(false);
      	 gridView.setHorizontalSpacing(0);
      	 gridView.setVerticalSpacing(0);
      	 gridView.setSelector(new ColorDrawable(0));
      	 gridView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
        }
    	
        // Type 5 shows a title bar with a back button, then a preview of the image between the
        // title bar and the grid.
        if (shareType == 5){// share image, and no bottom bar
            rootLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
            titleView = this.rootLayout.addTextView(this, this.rootLayout,
                    getResources().getString(R.string.Help_Live_Enter_Image_View),
                    getResources().getColor(R.color.common_title_text), AppConfig.titleTextSize, Gravity.CENTER,
                    AppConfig.screenWidth, this.titleBarHeight, 0, 0, 1);
            titleView.setBackgroundColor(getResources().getColor(R.color.common_title_bg));

            ButtonClickListener backButtonClick = new ButtonClickListener() {
                
                @Override
                public void onSelectionChanged(View v, boolean longClick) {
                    WXEntryActivity.this.onClick(v);
                }
            };
            backButton = this.rootLayout.addActionButton(this, this.rootLayout, R.drawable.returnbtn_white,
                    R.drawable.returnbtn_clicked, -1, false, backButtonClick,
                    this.backButtonWidth + 2 * this.backButtonPadding, this.backButtonWidth, this.titleBarHeight,
                    this.backButtonHeight, 0, 0);
            // Routes the press through onClick, which calls finishShare.
            backButton.setId(ID_GO_BACK);
            //show image
            ImageView imageView = this.rootLayout.addImageView(this, this.rootLayout, 0, AppConfig.screenWidth,
                    AppConfig.screenHeight-this.titleBarHeight - this.gridHeight, 0, titleBarHeight, 1);
            ImageLoader2.getInstance().displayImage("file:///" + shareImagePath,imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            
        }
        else{
        	// Cancel bar across the screen bottom, bottomBarHeight tall, with a one-pixel divider
        	// line laid along its top edge.
        	this.cancelButton = rootLayout.addTextView(this, rootLayout, getResources().getString(R.string.Free_Version_Alert_Cancel), getResources().getColor(R.color.common_text), 
            		AppConfig.labelTextSize, Gravity.CENTER, AppConfig.screenWidth, this.bottomBarHeight, 0, AppConfig.screenHeight - this.bottomBarHeight, 1);
            rootLayout.addTextView(this, rootLayout, "", AppConfig.screenWidth, this.dividerHeight, 0, AppConfig.screenHeight - this.bottomBarHeight, 1).setBackgroundColor(getResources().getColor(R.color.common_line));
        	this.cancelButton.setBackgroundResource(R.drawable.cfg_btn_click);
            this.cancelButton.setId(ID_GO_BACK);
            this.cancelButton.setOnClickListener(this);
            // ID_ROOT_LAYOUT has the same value as ID_GO_BACK, so onClick treats a tap on the bare
            // background like Cancel and closes the screen.
            this.rootLayout.setId(ID_ROOT_LAYOUT);
            this.rootLayout.setOnClickListener(this);
        }
        this.setContentView(this.rootLayout);
        // If the settings overlay was open, it is rebuilt at the new sizes, because removeAllViews
        // above already emptied rootLayout, its parent.
        if (this.overlayLayout != null){
            this.overlayLayout.removeAllViews();
            this.overlayLayout = null;
            this.showOverlay();
        }
    }
	
	/**
	 * View ids that onClick compares against; ID_ROOT_LAYOUT and ID_GO_BACK share the value 1.
	 */
	private final static int ID_ROOT_LAYOUT = 1;
    private final static int ID_CFG_LAYOUT = 2;
    private final static int ID_GO_BACK = 1;
	@Override
	public void onClick(View v) {
		// Back or Cancel closes the share screen; the overlay's back image closes only the
		// overlay.
		if (v.getId() == ID_GO_BACK){
            finishShare();
        }
        else if (v.getId() == ID_CFG_LAYOUT){
            hideOverlay();
        }
	}
	
	/**
	 * Takes the list from listAdapter, which holds the same ShareItem objects the switches
	 * changed, copies it back into shareItems, rebuilds visibleItems, redraws the grid and saves
	 * the file. It relies on showOverlay having run, since that is where listAdapter is created.
	 */
	private void hideOverlay()
    {
        if (this.overlayLayout != null) {
            this.rootLayout.removeView(this.overlayLayout);
            this.overlayLayout.removeAllViews();
            this.overlayLayout = null;
        }
        this.shareItems.clear();
        this.shareItems.addAll(this.listAdapter.item());
        this.refreshVisibleItems();
        this.gridAdapter.notifyDataSetChanged();
        this.saveShareItems();
    }
	/**
	 * Full-screen panel added on top of rootLayout: a title bar holding a back image, whose id
	 * ID_CFG_LAYOUT makes onClick close the panel, and below it a list of every target with its
	 * switch.
	 */
	private void showOverlay()
    {
        this.overlayLayout = new AbsoluteLayout(this);
        this.overlayLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.overlayLayout.setBackgroundColor(getResources().getColor(R.color.common_background_single));
        this.rootLayout.addView(this.overlayLayout);
        AbsoluteLayout titleLayout = new AbsoluteLayout(this);
        titleLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, this.titleBarHeight, 0, 0));
        titleLayout.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));
        this.overlayLayout.addView(titleLayout);
        ImageView backButton = new ImageView(this);
        backButton.setLayoutParams(new AbsoluteLayout.LayoutParams(this.backButtonWidth + 2 * this.backButtonPadding,
                this.titleBarHeight, 0, 0));
        // Vertical padding centres the icon in the bar; a bar of 100 and an icon of 80 leave 10
        // above and 10 below.
        backButton.setPadding(this.backButtonPadding, (this.titleBarHeight - this.backButtonHeight) / 2,
                this.backButtonPadding, (this.titleBarHeight - this.backButtonHeight) / 2);
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setImageResource(R.drawable.returnbtn_white);
        backButton.setId(ID_CFG_LAYOUT);
        titleLayout.addView(backButton);
        backButton.setOnClickListener(this);
        ListView listView = new ListView(this);
        listView.setCacheColorHint(0);
        listView.setScrollingCacheEnabled(false);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.info_listview_shape);
        // The adapter copies the list but not its items, so a switch change alters the ShareItem
        // objects that shareItems also holds.
        this.listAdapter = new ShareListAdapter(this, this.shareItems);
        listView.setAdapter(this.listAdapter);
        this.overlayLayout.addView(listView,new AbsoluteLayout.LayoutParams(AppConfig.screenWidth,
                AppConfig.screenHeight - this.titleBarHeight, 0, this.titleBarHeight));
    }
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		

		super.onConfigurationChanged(newConfig);
		// While a gesture lock is pending, a turn to landscape is ignored and the current layout
		// left in place.
		if (AppConfig.gesturePsw && this.resumeGesture
				&& newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			return;
		}
		// Updates the stored screen size for the new orientation before buildLayout reads it, then
		// shows the lock view if one is due.
		AppConfig.applyOrientation(newConfig.orientation, this);
		this.buildLayout();
		this.showGestureView();
	
	}
	
	/**
	 * Marks the lock as due for the next resume; if the lock view is already showing, it is told
	 * about the background move right away.
	 */
	public void onAppBackground(){
		this.resumeGesture = true;
		if (this.gestureView!=null&&this.gestureView.getVisibility() == View.VISIBLE){
			this.gestureView.handleAppBackground();
		}
	}
	
	@Override
	public void onToggled(boolean on) {
		// Releases the orientation to follow the sensor and hides the lock view, clearing any
		// pending lock.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if(gestureView!=null){
			gestureView.setVisibility(View.INVISIBLE);
			resumeGesture = false;
		}
	}
	
    private GestureLockView gestureView = null;
	@Override
	public void onConnectStatus(ServerClient linkObj, DeviceInfo dvs, int connStatus) {
		if(this.gestureView!=null){
			if(this.gestureView.getVisibility()==View.VISIBLE){
				this.gestureView.updateConnectStatus(linkObj, dvs, connStatus);
			}
		}
	}
	
	/**
	 * Cached child views of one row in the settings list; badge is the divider line drawn along
	 * the bottom of the row.
	 */
	class ShareItemViewHolder
	{
	  ImageView badge;
	  ImageView icon;
	  TextView  label;
	  SwitchView toggle;
	}
	
	/**
	 * One share target: type is one of the TYPE_ constants, iconRes and labelRes are resource ids,
	 * and enabled decides whether it appears in the grid.
	 */
	class ShareItem
	{
	    public int type;
	    public int iconRes;
	    public int labelRes;
	    public boolean enabled;
	    public ShareItem(){}
	    
	    public ShareItem(int T, int iconVal, int labelVal, boolean en)
	    {
	        this.type = T;
	        this.iconRes = iconVal;
	        this.labelRes = labelVal;
	        this.enabled = en;
	    }
	}
	
	/**
	 * Settings list adapter over its own copy of the list, so the switches edit the copy's order
	 * and items until hideOverlay copies them back.
	 */
	class ShareListAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<ShareItem> items = new ArrayList<ShareItem>();
		public ShareListAdapter(Context c, ArrayList<ShareItem> shareItems) 
		{
			this.items.addAll(shareItems);
			this.context = c;
		}
		public ArrayList<ShareItem> item(){
			return this.items;
		}
		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ShareItemViewHolder holder;
            
			// Builds a row rowHeight tall: icon at iconMargin, vertically centred; label filling
			// the space up to the switch; switch checkWidth wide at iconMargin from the right
			// edge; divider one pixel high at the row bottom.
			if (convertView == null) {
				AbsoluteLayout item = new AbsoluteLayout(this.context);
				item.setLayoutParams(new ListView.LayoutParams(
						AppConfig.screenWidth, WXEntryActivity.this.rowHeight));
				holder = new ShareItemViewHolder();
				holder.icon = new ImageView(this.context);
				item.addView(holder.icon, new AbsoluteLayout.LayoutParams(
						WXEntryActivity.this.iconSize,
						WXEntryActivity.this.iconSize,
						WXEntryActivity.this.iconMargin,
						(WXEntryActivity.this.rowHeight - WXEntryActivity.this.iconSize) / 2));
				holder.toggle = new SwitchView(this.context);
				holder.label = new TextView(this.context);
				holder.label.setTextSize(AppConfig.labelTextSize);
				holder.label.setTextColor(this.context.getResources()
						.getColor(R.color.common_text));
				holder.label.setGravity(Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
				// Label width is the screen width less the icon, two margins and the switch,
				// starting right after the icon and its two margins.
				item.addView(holder.label, new AbsoluteLayout.LayoutParams(
						AppConfig.screenWidth - WXEntryActivity.this.iconMargin * 2 - WXEntryActivity.this.iconSize
						- WXEntryActivity.this.checkWidth,
						WXEntryActivity.this.rowHeight,
						WXEntryActivity.this.iconSize + WXEntryActivity.this.iconMargin * 2,
						0));

				item.addView(holder.toggle, new AbsoluteLayout.LayoutParams(
						WXEntryActivity.this.checkWidth, WXEntryActivity.this.badgeHeight,
						AppConfig.screenWidth - WXEntryActivity.this.iconMargin - WXEntryActivity.this.checkWidth,
						(WXEntryActivity.this.rowHeight - WXEntryActivity.this.badgeHeight) / 2));

				holder.toggle.configure(null, 1);
				holder.badge = new ImageView(this.context);
				item.addView(holder.badge, new AbsoluteLayout.LayoutParams(
						AppConfig.screenWidth - WXEntryActivity.this.iconMargin*2,
						WXEntryActivity.this.dividerHeight,
						WXEntryActivity.this.iconMargin,
						WXEntryActivity.this.rowHeight - WXEntryActivity.this.dividerHeight));

				holder.badge.setBackgroundColor(this.context.getResources()
                            .getColor(R.color.common_line));
				convertView = item;
				convertView.setTag(holder);
			} else {
				holder = (ShareItemViewHolder) convertView.getTag();
			}
			ShareItem item = this.items.get(position);

			// The settings entry stays in the list but its row is hidden, so it cannot be switched
			// off from here.
			if (item.type == TYPE_GO_TO_SHARE_CFG) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
			holder.toggle.setChecked(item.enabled);
			holder.icon.setBackgroundResource(item.iconRes);
			holder.label.setText(this.context.getResources().getString(item.labelRes));
			
			// A new listener is set on every bind, so a recycled row writes to the item at its
			// current position and not the one it first showed.
			holder.toggle.setSwitchListener(new SwitchListener() {
				
				@Override
				public void onSwitchChanged(SwitchView v, int resid, boolean value) {
					items.get(position).enabled = value;
				}
			});
			return convertView;
		}
	}

	/**
	 * Grid adapter that keeps a reference to visibleItems, not a copy, so refreshVisibleItems plus
	 * notifyDataSetChanged is enough to update it.
	 */
	class ShareGridAdapter extends BaseAdapter
	{
		
		private ArrayList<ShareItem> items;
		private Context context;

		public ShareGridAdapter(Context context,
				ArrayList<ShareItem> shareItems) {
			this.items = shareItems;
			this.context = context;
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			if (this.items.size() == 0)
				return null;
			else
				return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent)
	  {
	      GridItemViewHolder holder;
	      // Each cell is a vertical LinearLayout with the icon above the label; the portrait
	      // branch adds itemPaddingTop above the icon.
	      if (convertView == null){
	    	  if(orientation == Configuration.ORIENTATION_LANDSCAPE){
	    		  holder = new GridItemViewHolder();
	    		  holder.container = new LinearLayout(this.context);
	    		  holder.container.setGravity(Gravity.CENTER);
	    		  holder.container.setOrientation(LinearLayout.VERTICAL); 
	              holder.icon = new ImageView(this.context);
	              holder.icon.setLayoutParams(new ViewGroup.LayoutParams(WXEntryActivity.this.itemIconSize, WXEntryActivity.this.itemIconSize));
	              holder.container.addView(holder.icon);
	              holder.label = new TextView(this.context);
	              holder.label.setGravity(Gravity.CENTER);
	              holder.label.setLayoutParams(new ViewGroup.LayoutParams(WXEntryActivity.this.itemLabelWidth, WXEntryActivity.this.itemLabelHeight));
	              holder.label.setTextSize(AppConfig.gridTextSize);
	              holder.label.setTextColor(getResources().getColor(R.color.common_text));
	              holder.container.addView(holder.label);

	              convertView = holder.container;
	              convertView.setTag(holder);
          
	    	  }else{
  		    	  holder = new GridItemViewHolder();
  		    	  holder.container = new LinearLayout(this.context);
  		    	  holder.container.setGravity(Gravity.CENTER);
  		    	  holder.container.setPadding(0,WXEntryActivity.this.itemPaddingTop, 0, 0);
  		    	  holder.container.setOrientation(LinearLayout.VERTICAL); 
  		    	  
  		          holder.icon = new ImageView(this.context);
  		          holder.icon.setLayoutParams(new ViewGroup.LayoutParams(WXEntryActivity.this.itemIconSize, WXEntryActivity.this.itemIconSize));
  		          holder.container.addView(holder.icon);
  		
  		          holder.label = new TextView(this.context);
  		          holder.label.setGravity(Gravity.CENTER);
  		          holder.label.setLayoutParams(new ViewGroup.LayoutParams(WXEntryActivity.this.itemLabelWidth, WXEntryActivity.this.itemLabelHeight));
  		          holder.label.setTextSize(AppConfig.gridTextSize);
  		          holder.label.setTextColor(getResources().getColor(R.color.common_text));
  		          holder.container.addView(holder.label);

  		          convertView = holder.container;
  		          convertView.setTag(holder);
	    		  
	    	  }
	      }else {
	          holder = (GridItemViewHolder) convertView.getTag();
	      }
	      // In landscape, padding is set per bind: the first cell gets 1.5 times iconMargin on the
	      // left, the next ones twice iconMargin, each with itemPaddingTop above and below.
	      if(orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	/*  根据position 设置padding
	    	 * 
	    	 * */
	        if(position == 0){
	        	/*
	        	 * padding first 
	        	 * */
	        	holder.container.setPadding(WXEntryActivity.this.iconMargin*3/2, WXEntryActivity.this.itemPaddingTop, 0, WXEntryActivity.this.itemPaddingTop);
	        }else if(position < items.size() && position >0){
	        	holder.container.setPadding(WXEntryActivity.this.iconMargin*2, WXEntryActivity.this.itemPaddingTop, 0,          WXEntryActivity.this.itemPaddingTop);
	        	
	        }else if(position == items.size() ){
	        	/*
	        	 * padding last
	        	 * */
	        	holder.container.setPadding(0, WXEntryActivity.this.itemPaddingTop, WXEntryActivity.this.iconMargin*3/2, WXEntryActivity.this. itemPaddingTop);
	        }
	      }
	      // Type is captured as final so the click listener built below acts on the item shown at
	      // bind time.
	      boolean enabled = ((ShareItem) this.items.get(position)).enabled;
          final int type = ((ShareItem) this.items.get(position)).type;
          int iconRes = ((ShareItem) this.items.get(position)).iconRes;
          int labelRes = ((ShareItem) this.items.get(position)).labelRes;
          holder.icon.setImageResource(iconRes);
          holder.label.setText(this.context.getResources().getString(labelRes));
          
          // Only the icon is clickable, not the label or the cell around it.
          holder.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				// The settings entry goes through mHandler to open the overlay.
				if (type == TYPE_GO_TO_SHARE_CFG) {
	                mHandler.sendEmptyMessage(SHOW_SHARE_CFG);
	            } else if (type == TYPE_EMAIL) {
	                // Email target: images go as an attached stream, text types 2 and 4 as body
	                // text; any other share type does nothing.
	                Intent emailIntent = new Intent(Intent.ACTION_SEND);
	                switch (shareType) {
	                case typeImage:
	                case 5:
	                    emailIntent.setType("plain/text");
	                    emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
	                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
	                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImagePath)));
	                    
	                    // Among activities that handle the intent, the first whose package starts
	                    // with com.android.email is launched directly; if there is none, a chooser
	                    // with an empty title is shown.
	                    for (ResolveInfo info : getPackageManager().queryIntentActivities(emailIntent,
	                            PackageManager.MATCH_DEFAULT_ONLY)) {
	                        if (info.activityInfo.packageName.startsWith("com.android.email")) {
	                            emailIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	                            WXEntryActivity.this.startActivity(emailIntent);
	                            return;
	                        }
	                    }
	                    WXEntryActivity.this.startActivity(Intent.createChooser(emailIntent, ""));
	                    break;
	                case typeText:
	                case 4:
	                    emailIntent.setType("plain/text");
	                    // The body is the description followed directly by the URL, with no
	                    // separator between them.
	                    String text = shareDescription + shareUrl;
	                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
	                    emailIntent.putExtra(Intent.EXTRA_TEXT, text);
	                    for (ResolveInfo info : getPackageManager().queryIntentActivities(emailIntent,
	                            PackageManager.MATCH_DEFAULT_ONLY)){
	                        if (info.activityInfo.packageName.startsWith("com.android.email")) {
	                            emailIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	                            WXEntryActivity.this.startActivity(emailIntent);
	                            return;
	                        }
	                    }
	                    WXEntryActivity.this.startActivity(Intent.createChooser(emailIntent, ""));
	                    break;
	                default:
	                    break;
	                }
	            } else {
	                Intent intent;
	                // Payload by share type: images as a file URI stream, type 2 as text; any
	                // other type leaves intent null, so the target switch below skips it.
	                switch (shareType) {
		                case typeImage:
		                case 5:
		                    intent = new Intent(Intent.ACTION_SEND);
		                    intent.setType("image/*");
		                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareImagePath)));
		                    
		                    if(type == TYPE_WHATSAPP) {
		                    	// share a copy from the media store instead of the file uri
		                    	intent = new Intent(Intent.ACTION_SEND);
		                    	intent.setType("image/*");
		                    	// Each tap on this target decodes the file and inserts a new image
		                    	// into the media store; the string insertImage returns is parsed
		                    	// as the stream URI.
		                    	Bitmap bitmap = BitmapFactory.decodeFile(shareImagePath);
		                    	String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
		                    	Uri imageUri = Uri.parse(path);
		                    	intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		                    	Uri uri = Uri.fromFile(new File(shareImagePath));
		                    }
		                    break;
		                case typeText:
		                    intent = new Intent(Intent.ACTION_SEND);
		                    intent.setType("text/plain");
		                    String text2 = shareDescription + shareUrl;
		                    intent.putExtra(Intent.EXTRA_TEXT, text2);
		                    break;
		                default:
		                    intent = null;
	                    	break;
	                }
	                
	
	                // Target selection: some types name an exact component, others only restrict
	                // the intent to a package and let Android pick the activity within it;
	                // unmatched types keep an open intent.
	                switch (type) {
		                case TYPE_WEICHAT:
		                	ComponentName componet2 = new ComponentName("com.tencent.mm",
		                            "com.tencent.mm.ui.tools.ShareImgUI");
		                    if(intent!=null){
		                    	intent.setComponent(componet2);
		                    }
		                    break;
		                case TYPE_QQ:
		                	ComponentName componet = new ComponentName("com.tencent.mobileqq",
		                            "com.tencent.mobileqq.activity.JumpActivity");
		                    if(intent!=null){
		                        intent.setComponent(componet);
		                    }
		                    break;
		                case TYPE_WEICHAT_FRIEND:
		                    ComponentName componet3 = new ComponentName("com.tencent.mm",
		                            "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		                    if(intent!=null){
		                    	intent.setComponent(componet3);
		                    }
		                    break;
		                case TYPE_TWITTER:
		                	if(intent!=null){
		                		intent.setPackage("com.twitter.android");
		                	}
		                	break;
		                case TYPE_FACEBOOK:
		                	if(intent!=null){
		                		intent.setPackage("com.facebook.katana");
		                	}
		                	break;
		                case TYPE_WHATSAPP:
		                	if(intent!=null){
		                		intent.setPackage("com.whatsapp");
		                	}
		                	break;
		                default:
		                	break;
	                }
	                // When no activity matches, for example the target app is not installed, a
	                // SHARE_RESULT message carrying INSTALL_APP has the handler show the install
	                // toast.
	                try {
	                    WXEntryActivity.this.startActivity(intent);
	                } catch (ActivityNotFoundException e) {
	                    Message msg = mHandler.obtainMessage();
	                    msg.obj =  INSTALL_APP;
	                    msg.what = SHARE_RESULT;
	                    mHandler.sendMessage(msg);
	                }
	            }
			}
		   }); 
 
	      return convertView;
	  }

		
		/**
		 * Cached views of one grid cell: the LinearLayout container and its icon and label.
		 */
		class GridItemViewHolder {
			LinearLayout container;
			ImageView icon;
			TextView label;
		}
	}
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread and can touch views directly.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
	            case SHARE_RESULT:
	            	// obj must be an Integer here, since it is unboxed without a check.
	            	switch((Integer) msg.obj){
		            	case SHARE_FAILED:
		                    rootLayout.showToast(WXEntryActivity.this, getResources().getString(R.string.WXEntry_Share_Failed));
		                    break;
		            	case INSTALL_APP:
		                    rootLayout.showToast(WXEntryActivity.this, getResources().getString(R.string.WXEntry_Install_App));
		                    break;
		            	default:
		            		break;
	                }
	                break;
	            case SHOW_SHARE_CFG:
	                showOverlay();
	                break;
	            default:
	                break;
            }

        }
    };
    
	/**
	 * The remaining ConnectListener callbacks have empty bodies; this screen does nothing with
	 * them.
	 */
	@Override
	public void onDeviceStatusChanged(DeviceInfo mobileStatus, int cameraIndex) {
		
	}
	@Override
	public void onNatError(String titleText, int value) {
		
	}
	@Override
	public void onLogListLoaded(List<LogItem> logItemList, String logTitle) {
		
	}
}
