/*
 * Shows the saved device list as a grid and hosts the screens layered over it: add/edit login,
 * device info and a QR code view. setupOrientation builds everything: initLayout creates the title
 * bar, then refreshList copies devices from AppConfig.deviceManager and creates the grid and its
 * adapter on first use. The devices list is ordered online first, each half sorted by name, and
 * the adapter shows a copy of it that search can filter. Overlays open on top of contentLayout and
 * are popped by hideCurrentView; the shared animationListener removes them when the pop animation
 * ends. Network callbacks and worker threads reach the UI only by posting message codes to
 * handler.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.CommonTitleView;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.UITextView;
import com.beldevo.skin.WifiAnimationView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps one contentLayout (title bar plus grid) beneath the overlays. Which layer counts as
 * current is worked out each time by visibility checks in a fixed order, not by a stored state.
 * hideCurrentView, onBackPressed and animationListener each keep their own copy of that order.
 */
public class DeviceManagerView extends BaseView {
   final int ONE = 1;
   final int TWO = 2;
   final int THREE = 3;
   final int FOUR = 4;
   final int FIVE = 5;
   final int SIX = 6;
   final int SEVEN = 7;
   final int EIGHT = 8;
   final int NINE = 9;
   final int TEN = 10;
   final int ZERO = 0;
   final int ONE_VALUE = 1;
   final int TWO_VALUE = 2;
   /**
    * VIEW_ID_SYNC has the same value that syncClickListener switches on, so a view given this id
    * runs the merge-and-save sync when clicked.
    */
   final int VIEW_ID_UNUSED = 4097;
   final int VIEW_ID_SYNC = 4098;
   private Context hostContext = null;
   private AbsoluteLayout contentLayout = null;
   private AbsoluteLayout secondaryLayout = null;
   private AbsoluteLayout footerLayout = null;
   /**
    * Add/edit login overlay, built anew by every showLoginView call. animationListener removes it
    * and nulls the field once its pop animation ends.
    */
   private AddDeviceLayout previewLayout;
   /**
    * Info overlay from showInfoView. While it is visible, handler codes 6, 9 and 10 go to it
    * instead of to the list.
    */
   private AppConfig2 deviceInfoLayout;
   /**
    * Master list, refilled from AppConfig.deviceManager on each reload. The adapter copies it, so
    * filtering for search never changes this list.
    */
   public ArrayList<DeviceInfo> devices = null;
   public ArrayList<AbsoluteLayout> pageLayouts = null;
   private TextView emptyText = null;
   /**
    * Holds a DeviceInfo.index taken from a button tag, not a grid position. findDeviceById matches
    * on that index. The value is -1 until a button is pressed.
    */
   private int selectedPosition = -1;
   private ArrayList<DeviceGroup> deviceGroups = null;
   /**
    * Scratch list reused by removeFromGroups, cleared before each group is scanned.
    */
   private ArrayList<DeviceInfo> removedDevices = null;
   private AbsoluteLayout qrLayout = null;
   private ShareFileView menuController;
   private AbsoluteLayout addLayout = null;
   private AbsoluteLayout backLayout = null;
   private AbsoluteLayout extraLayout = null;
   private TextView qrDeviceNameText = null;
   private TextView extraText = null;
   private TextView titleText = null;
   private AbsoluteLayout searchLayout = null;
   /**
    * The connector most recently built by connectDevice. Each call replaces it; the device manager
    * keeps track of login tasks on its own.
    */
   private ServerConnector connectTask = null;
   /**
    * Online and offline buffers are created on first use by splitDevicesByStatus and cleared, not
    * reallocated, on later calls.
    */
   private ArrayList<DeviceInfo> onlineDevices = null;
   private ArrayList<DeviceInfo> offlineDevices = null;
   /**
    * Snapshot buffer for sortByName, reused across calls.
    */
   private ArrayList<DeviceInfo> sortBuffer = null;
   /**
    * Set to 2 when the add flow opens the login view and to 1 for edit. It returns to 0 when the
    * preview overlay is removed after its pop animation.
    */
   private int pendingAction = 0;
   /**
    * Created lazily in addDevice. Dismissed when the list slides out and in releaseViews.
    */
   private ConfirmDialogView maxClientDialog;
   private String searchKey = "";
   private String extraKey;
   /**
    * Pixel metrics scaled from Dimens in initLayout. They stay 0 until initLayout runs.
    */
   private int titleBarHeight = 0;
   private int buttonSize = 0;
   private int buttonPadding = 0;
   private int layoutWidth;
   private int layoutHeight;
   private int gridItemHeight;
   private int menuItemHeight;
   private int itemWidth;
   /**
    * When true, contentLayout starts invisible and the preview overlay can be closed only after
    * its handled flag is set. The flag is cleared once the preview is removed.
    */
   private boolean hideContent;
   private GridView deviceGrid;
   private DeviceListAdapter deviceAdapter;
   private AlertDialog dialog;
   private AbsoluteLayout qrPanel;
   private TextView qrStatusText;
   private ImageView qrImage;
   private String selectedName;
   private boolean showAll;
   /**
    * Updated by setupOrientation and onConfigChanged. It picks the QR image size formula and gates
    * the firmware-update notice in bindStatus.
    */
   private boolean isPortrait;
   /**
    * Set when the share menu is opened from a QR long press, so that onResume fades the menu out
    * once the user comes back.
    */
   private boolean menuPending;
   private MainViewActivity mainActivity;
   /**
    * All UI work coming from other threads goes through this handler, keyed by msg.what.
    */
   Handler handler;
   View.OnClickListener syncClickListener;
   Animation.AnimationListener animationListener;
   public ConfigWriteListener saveListener;
   private ViewClickListener returnListener;
   private BaseView overlayView;
   private BaseView secondOverlayView;
   private AlertDialog confirmDialog;
   private ArrayList<String> historyList;
   /**
    * While true, refreshDevices gives the adapter the filtered result for the current search text
    * instead of the full list.
    */
   private boolean searching;
   private EditText searchEdit;

   /**
    * Only wires up listeners and plain fields here; no child views exist yet. setupOrientation
    * must be called to build the layout, and initLayout reads this view's own LayoutParams, so
    * those must be set first.
    */
   public DeviceManagerView(Context context, MainViewActivity host, boolean hideContent) {
      super(context, host);
      this.gridItemHeight = 0;
      this.menuItemHeight = 0;
      this.itemWidth = 0;
      this.extraKey = "";
      this.deviceGrid = null;
      this.deviceAdapter = null;
      this.dialog = null;
      this.qrPanel = null;
      this.qrStatusText = null;
      this.qrImage = null;
      this.selectedName = "";
      this.showAll = true;
      this.isPortrait = true;
      // Codes 1 and 5 rebuild the list. Code 2 only redraws the adapter, which loadThumbnails uses
      // after making bitmaps. Code 4 dismisses input and toasts msg.obj. Code 6 refreshes the info
      // overlay if it is visible, or else the list. Code 8 refreshes with an address and error
      // code. Codes 9 and 10 reach the info overlay only while it is visible. Code 7 and unknown
      // codes are ignored.
      this.handler = new MessageHandler(new MessageHandler.MessageCallback() {
         @Override
         public void handleMessage(Message msg) {
            switch(msg.what) {
               case 1:
                  DeviceManagerView.this.refreshList();
                  break;
               case 2:
                  DeviceManagerView.this.deviceAdapter.notifyDataSetChanged();
                  break;
               case 4:
                  DeviceManagerView.this.messageDialog.dismissInput();
                  DeviceManagerView.this.showToast(DeviceManagerView.this.getContext(), msg.obj.toString());
                  break;
               case 5:
                  DeviceManagerView.this.refreshList();
                  break;
               case 7:
               default:
                  break;
               case 6:
                  if (DeviceManagerView.this.deviceInfoLayout != null && DeviceManagerView.this.deviceInfoLayout.getVisibility() == 0) {
                     DeviceManagerView.this.deviceInfoLayout.requestRefresh();
                  } else {
                     DeviceManagerView.this.refreshList();
                  }
                  break;
               case 8:
                  // Only a String payload passes this check, which also excludes null. arg1
                  // carries the error code; onDeviceEvent posts 2 or 19 here.
                  if (msg.obj != null && msg.obj instanceof String) {
                     DeviceManagerView.this.refreshDevices((String)msg.obj, msg.arg1);
                  }
                  break;
               case 9:
                  if (DeviceManagerView.this.deviceInfoLayout != null && DeviceManagerView.this.deviceInfoLayout.getVisibility() == 0) {
                     DeviceManagerView.this.deviceInfoLayout.onCloudUpdateResult((Boolean)msg.obj);
                  }
                  break;
               case 10:
                  if (DeviceManagerView.this.deviceInfoLayout != null && DeviceManagerView.this.deviceInfoLayout.getVisibility() == 0) {
                     // The DeviceInfo built by postInfoUpdate is only a holder for the five update
                     // values, not a saved device.
                     DeviceInfo dev = (DeviceInfo)msg.obj;
                     DeviceManagerView.this.deviceInfoLayout.onDownloadProgress(dev.address, dev.updateUrl, dev.channelIndex, dev.updateTip, dev.recommendUpdate);
                  }
                  break;
            }

         }
      });
      // A click on the view with id 4098 merges and saves the device lists. On success it rebuilds
      // the grid and starts logins for devices that have no task yet. A toast reports success or
      // failure either way.
      this.syncClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            switch(v.getId()) {
               case 4098:
                  if (AppConfig.deviceManager.mergeAndSaveLists()) {
                     DeviceManagerView.this.refreshList();
                     DeviceManagerView.this.connectAllDevices();
                     DeviceManagerView.this.showToast(DeviceManagerView.this.getContext(), DeviceManagerView.this.getContext().getResources().getString(video.dvc.connect.R.string.DeviceMana_Syn_Succ));
                  } else {
                     DeviceManagerView.this.showToast(DeviceManagerView.this.getContext(), DeviceManagerView.this.getContext().getResources().getString(video.dvc.connect.R.string.DeviceMana_Syn_Fail));
                  }
               default:
            }
         }
      };
      // One listener is shared by every overlay pop animation. On start it blocks clicks through
      // mainActivity.allowClick, which makes hideCurrentView ignore input until the animation
      // ends. On end it re-enables clicks and removes the first visible overlay, checked in the
      // order QR, info, preview.
      this.animationListener = new Animation.AnimationListener() {
         @Override
         public void onAnimationEnd(Animation animation) {
            // The removal runs later as a task posted to handler, after onAnimationEnd has
            // returned, not inside the animation callback.
            DeviceManagerView.this.handler.post(new Runnable() {
               @Override
               public void run() {
                  if (DeviceManagerView.this.mainActivity != null) {
                     DeviceManagerView.this.mainActivity.allowClick = true;
                  }

                  if (DeviceManagerView.this.qrLayout != null && DeviceManagerView.this.qrLayout.getVisibility() == 0) {
                     DeviceManagerView.this.removeView(DeviceManagerView.this.qrLayout);
                     DeviceManagerView.this.qrLayout = null;
                  } else if (DeviceManagerView.this.deviceInfoLayout != null && DeviceManagerView.this.deviceInfoLayout.getVisibility() == 0) {
                     DeviceManagerView.this.removeView(DeviceManagerView.this.deviceInfoLayout);
                     DeviceManagerView.this.deviceInfoLayout = null;
                  } else if (DeviceManagerView.this.previewLayout != null && DeviceManagerView.this.previewLayout.getVisibility() == 0 && (!DeviceManagerView.this.hideContent || DeviceManagerView.this.previewLayout.handled)) {
                     DeviceManagerView.this.removeView(DeviceManagerView.this.previewLayout);
                     DeviceManagerView.this.previewLayout = null;
                     DeviceManagerView.this.pendingAction = 0;
                     DeviceManagerView.this.hideContent = false;
                  }

               }
            });
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationStart(Animation animation) {
            if (DeviceManagerView.this.mainActivity != null) {
               DeviceManagerView.this.mainActivity.allowClick = false;
            }

         }
      };
      // Passed to TcpSender.reportDeviceAddress by deleteDevice. When the callback arrives it
      // deletes the local folder for that user and channel under three storage roots.
      this.saveListener = new ConfigWriteListener() {
         @Override
         public void onDeviceAddress(String userName, String channel) {
            // If either value is empty, nothing is deleted.
            if (!userName.equals("") && !channel.equals("")) {
               // The folder name is user, then "#@#", then channel with colons turned into
               // underscores. For example, user "admin" and channel "AB:CD" give "admin#@#AB_CD"
               // under appFolder.
               String fileName = AppConfig.storageDir + "/" + AppConfig.appFolder + "/" + userName + "#@#" + channel.replace(":", "_");
               String fileNameCht = AppConfig.storage.primaryPath() + "/" + AppConfig.appFolder + "/" + userName + "#@#" + channel.replace(":", "_");
               String fileNameJn = AppConfig.storage.secondaryPath() + "/" + AppConfig.appFolder + "/" + userName + "#@#" + channel.replace(":", "_");
               AppConfig.deviceManager.deleteRecursive(fileName);
               AppConfig.deviceManager.deleteRecursive(fileNameCht);
               AppConfig.deviceManager.deleteRecursive(fileNameJn);
            }
         }
      };
      // Given to the preview and info overlays as their return action. It closes the top layer
      // with source 2, the same as the title bar back button.
      this.returnListener = new ViewClickListener() {
         @Override
         public void onViewClicked(View view) {
            LogFacade.info("onClickReturn");
            DeviceManagerView.this.hideCurrentView(2);
         }
      };
      this.overlayView = null;
      this.secondOverlayView = null;
      this.confirmDialog = null;
      this.historyList = null;
      this.searching = false;
      this.searchEdit = null;
      this.hostContext = context;
      this.mainActivity = host;
      this.pageLayouts = new ArrayList();
      this.devices = new ArrayList();
      this.hideContent = hideContent;
   }

   /**
    * Heights are scaled by AppConfig.screenHeight / 1136 and padding by AppConfig.screenWidth /
    * 640, using integer division. For example, a Dimens value of 88 on a 2272-pixel-high screen
    * gives 88 * 2272 / 1136 = 176.
    */
   public void initLayout() {
      this.layoutWidth = this.getLayoutParams().width;
      this.layoutHeight = this.getLayoutParams().height;
      // The multiplication happens before the division, so small Dimens values keep their
      // precision instead of truncating to 0 first.
      this.buttonSize = Dimens.iconSize * AppConfig.screenHeight / 1136;
      this.titleBarHeight = Dimens.titleHeight * AppConfig.screenHeight / 1136;
      this.buttonPadding = Dimens.padding * AppConfig.screenWidth / 640;
      this.gridItemHeight = Dimens.itemSize * AppConfig.screenHeight / 1136;
      this.menuItemHeight = Dimens.menuSize * AppConfig.screenHeight / 1136;
      // Uses the same formula as buttonSize, so itemWidth always equals buttonSize.
      this.itemWidth = Dimens.iconSize * AppConfig.screenHeight / 1136;
      this.contentLayout = new AbsoluteLayout(this.hostContext);
      this.contentLayout.setBackgroundColor(this.getResources().getColor(video.dvc.connect.R.color.common_background));
      this.contentLayout.setOnTouchListener(this.touchListener);
      this.addView(this.contentLayout, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
      // Uses INVISIBLE (4) rather than GONE, so the layout keeps its size while hidden and can be
      // shown again without re-measuring.
      if (this.hideContent) {
         this.contentLayout.setVisibility(4);
      }

      this.titleText = this.addTextView(this.hostContext, this.contentLayout, this.getResources().getString(video.dvc.connect.R.string.LiveView_Device_Manager), AppConfig.screenWidth, this.titleBarHeight, 0, 0, 1);
      this.titleText.setTextSize((float)AppConfig.titleTextSize);
      this.titleText.setTextColor(this.getResources().getColor(video.dvc.connect.R.color.common_title_text));
      this.titleText.setGravity(17);
      this.titleText.setBackgroundColor(this.getResources().getColor(AppConfig.titleBarColor));
      // Vertical offset that centres each icon in the title bar. For example, a title of 176 and a
      // button of 96 give (176 - 96) / 2 = 40.
      final int space = (this.titleBarHeight - this.buttonSize) / 2;
      // The touch area is the icon plus padding on both sides, spanning the full title height at
      // the left edge.
      this.backLayout = this.addLayout(this.getContext(), this.contentLayout, this.buttonSize + this.buttonPadding * 2, this.titleBarHeight, 0, 0);
      final TextView backView = this.addTextView(this.hostContext, this.backLayout, "", this.buttonSize, this.buttonSize, this.buttonPadding, space, 1);
      backView.setGravity(17);
      backView.setBackgroundResource(video.dvc.connect.R.drawable.returnbtn_white);
      // Shows the pressed drawable on DOWN and restores it on UP or CANCEL. Only UP navigates, so
      // a cancelled press does not close the view. Returning true keeps the rest of the gesture
      // coming to this layout.
      this.backLayout.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
               case 0:
                  backView.setBackgroundResource(video.dvc.connect.R.drawable.returnbtn_clicked);
                  break;
               case 1:
                  backView.setBackgroundResource(video.dvc.connect.R.drawable.returnbtn_white);
                  DeviceManagerView.this.hideCurrentView(2);
                  break;
               case 2:
               default:
                  break;
               case 3:
                  backView.setBackgroundResource(video.dvc.connect.R.drawable.returnbtn_white);
            }

            return true;
         }
      });
      // Right-aligned: x = screenWidth - (buttonSize + 2 * padding). With width 1080, button 96
      // and padding 24 this is 1080 - 144 = 936.
      this.addLayout = this.addLayout(this.getContext(), this.contentLayout, this.buttonSize + this.buttonPadding * 2, this.titleBarHeight, AppConfig.screenWidth - this.buttonSize - this.buttonPadding * 2, 0);
      final TextView addView = this.addTextView(this.hostContext, this.addLayout, "", this.buttonSize, this.buttonSize, this.buttonPadding, space, 1);
      addView.setGravity(17);
      addView.setBackgroundResource(video.dvc.connect.R.drawable.adddevice_white);
      // On UP it reports the click, restores the drawable and runs addDevice. Nothing follows in
      // the switch, so the fall-through into case 2 has no effect.
      this.addLayout.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
               case 0:
                  addView.setBackgroundResource(video.dvc.connect.R.drawable.adddevice_clicked);
                  break;
               case 1:
                  BurialPointUtil.getInstance().sendClickEventMenuDevListAdding();
                  addView.setBackgroundResource(video.dvc.connect.R.drawable.adddevice_white);
                  DeviceManagerView.this.addDevice();
               case 2:
            }

            return true;
         }
      });
      // Placed directly left of the add button at screenWidth - 2 * (buttonSize + 2 * padding).
      // With the numbers above this is 1080 - 288 = 792.
      this.searchLayout = this.addLayout(this.getContext(), this.contentLayout, this.buttonSize + this.buttonPadding * 2, this.titleBarHeight, AppConfig.screenWidth - this.buttonSize * 2 - this.buttonPadding * 4, 0);
      final TextView searchView = this.addTextView(this.hostContext, this.searchLayout, "", this.buttonSize, this.buttonSize, this.buttonPadding, space, 1);
      searchView.setGravity(17);
      searchView.setBackgroundResource(video.dvc.connect.R.drawable.file_search_icon);
      // Same pattern as the add button: the pressed drawable on DOWN, then on UP the icon is
      // restored and the search bar opens.
      this.searchLayout.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
               case 0:
                  searchView.setBackgroundResource(video.dvc.connect.R.drawable.file_search_icon_clicked);
                  break;
               case 1:
                  searchView.setBackgroundResource(video.dvc.connect.R.drawable.file_search_icon);
                  DeviceManagerView.this.showSearchBar();
               case 2:
            }

            return true;
         }
      });
   }

   /**
    * source is passed to mainActivity.switchView only when the list itself exits; back and return
    * use 2, and playing a device uses 1. The call does nothing while allowClick is false, which
    * happens during any animation started through this class. Layers are checked top-down and only
    * the first visible one is closed.
    */
   private void hideCurrentView(final int source) {
      if (this.mainActivity.allowClick) {
         // The two plain overlays are just set INVISIBLE with no animation, and nothing else is
         // closed on that press.
         if (this.overlayView != null && this.overlayView.getVisibility() == 0) {
            this.overlayView.setVisibility(4);
         } else if (this.secondOverlayView != null && this.secondOverlayView.getVisibility() == 0) {
            this.secondOverlayView.setVisibility(4);
         } else if (this.qrLayout != null && this.qrLayout.getVisibility() == 0) {
            this.qrLayout.clearAnimation();
            this.contentLayout.clearAnimation();
            // Both animations start together. Only popAnimation carries animationListener, so
            // removal happens once, when the overlay's animation ends.
            this.qrLayout.startAnimation(popAnimation);
            this.contentLayout.startAnimation(inAnimation);
            popAnimation.setAnimationListener(this.animationListener);
            AppConfig.fileManager.reset();
         } else if (this.deviceInfoLayout != null && this.deviceInfoLayout.getVisibility() == 0) {
            this.deviceInfoLayout.clearAnimation();
            this.contentLayout.clearAnimation();
            this.deviceInfoLayout.startAnimation(popAnimation);
            this.contentLayout.startAnimation(inAnimation);
            popAnimation.setAnimationListener(this.animationListener);
            // The info overlay is hidden and the list rebuilt at once, instead of waiting for the
            // animation end like the QR and preview branches.
            this.deviceInfoLayout.setVisibility(4);
            this.refreshList();
         } else if (this.previewLayout != null && this.previewLayout.getVisibility() == 0 && (!this.hideContent || this.previewLayout.handled)) {
            this.contentLayout.setVisibility(0);
            this.contentLayout.clearAnimation();
            this.previewLayout.clearAnimation();
            this.previewLayout.startAnimation(popAnimation);
            this.contentLayout.startAnimation(inAnimation);
            popAnimation.setAnimationListener(this.animationListener);
         } else {
            // No overlay is open, so the whole view slides out. After the animation ends it
            // re-enables clicks, dismisses the max-client dialog, runs checkDevices and then asks
            // mainActivity to switch views with the given source.
            Animation exitAnimation = AnimationUtils.loadAnimation(this.getContext(), video.dvc.connect.R.anim.right_out_for_view);
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
               @Override
               public void onAnimationEnd(Animation animation) {
                  DeviceManagerView.this.handler.post(new Runnable() {
                     @Override
                     public void run() {
                        if (DeviceManagerView.this.mainActivity != null) {
                           DeviceManagerView.this.mainActivity.allowClick = true;
                        }

                        if (DeviceManagerView.this.maxClientDialog != null) {
                           DeviceManagerView.this.maxClientDialog.dismissDialog();
                        }

                        // Runs inside the posted task, after allowClick has been restored and
                        // before switchView.
                        DeviceManagerView.this.checkDevices();
                        if (DeviceManagerView.this.mainActivity != null) {
                           DeviceManagerView.this.mainActivity.switchView("", source);
                        }

                     }
                  });
               }

               @Override
               public void onAnimationRepeat(Animation animation) {
               }

               @Override
               public void onAnimationStart(Animation animation) {
                  if (DeviceManagerView.this.mainActivity != null) {
                     DeviceManagerView.this.mainActivity.allowClick = false;
                  }
               }
            });
            this.startAnimation(exitAnimation);
         }
      }
   }

   /**
    * In landscape, AppConfig.screenWidth and screenHeight are swapped so that initLayout builds a
    * portrait-shaped layout, for example 2400x1080 becomes 1080 wide and 2400 high. These are
    * shared static values that other code also reads.
    */
   public void setupOrientation() {
      this.isPortrait = this.getResources().getConfiguration().orientation == 1;
      if (!this.isPortrait) {
         AppConfig.updateScreenSize(this.getContext());
         // The swap happens only if width is still the larger side after the refresh, so running
         // this twice cannot undo it.
         if (AppConfig.screenWidth > AppConfig.screenHeight) {
            int width = AppConfig.screenHeight;
            AppConfig.screenHeight = AppConfig.screenWidth;
            AppConfig.screenWidth = width;
         }
      }

      // initLayout must come before refreshList, because the grid is added to contentLayout, which
      // initLayout creates.
      this.initLayout();
      this.refreshList();
      this.menuController = new ShareFileView(this.getContext(), this);
      // Restores the real landscape size before relayoutViews. relayoutViews only acts on tablets.
      if (!this.isPortrait) {
         AppConfig.updateScreenSize(this.getContext());
         this.relayoutViews(true);
      }

   }

   /**
    * Reloads the master list first, then either creates the grid and adapter on the first call or
    * updates the existing adapter. The preview overlay, if one exists, also gets the fresh list.
    */
   public void refreshDevices(String device, int errorCode) {
      this.reloadDevices(device, errorCode);
      if (this.deviceGrid == null) {
         this.deviceGrid = new GridView(this.hostContext);
         // The grid fills the screen below the title bar. For example, height 2400 and title 176
         // give a 2224-pixel grid starting at y = 176.
         this.deviceGrid.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight - this.titleBarHeight * 1, 0, this.titleBarHeight));
         this.deviceGrid.setCacheColorHint(0);
         this.deviceGrid.setSelector(video.dvc.connect.R.drawable.info_listview_shape);
         this.contentLayout.addView(this.deviceGrid);
         this.deviceAdapter = new DeviceListAdapter(this.hostContext, this.devices);
         this.deviceAdapter.setGridView(this.deviceGrid);
         this.deviceGrid.setAdapter(this.deviceAdapter);
      } else if (this.searching) {
         this.deviceAdapter.setDevices(this.filterDevices(this.searchEdit.getText().toString(), this.devices));
      } else {
         this.deviceAdapter.setDevices(this.devices);
      }

      // setDeviceList gets the master list itself, not the copy that the adapter shows.
      if (this.previewLayout != null) {
         this.previewLayout.setDeviceList(this.devices);
      }

   }

   /**
    * A plain refresh with no address and error code -1, the form used by every handler code except
    * 8.
    */
   public void refreshList() {
      this.refreshDevices((String)null, -1);
   }

   public void checkDevices() {
      if (this.devices != null) {
         for(int i = 0; i < this.devices.size(); ++i) {
            DeviceInfo dev = this.devices.get(i);
         }

      }
   }

   /**
    * Makes QR bitmaps only if at least one device lacks one. Devices that already have a bitmap
    * are skipped by the worker thread.
    */
   void loadThumbnails() {
      if (this.devices != null) {
         boolean ready = true;

         for(int i = 0; i < this.devices.size(); ++i) {
            if (this.devices.get(i).qrBitmap == null) {
               ready = false;
               break;
            }
         }

         // QR bitmaps are generated off the main thread only when at least one is missing
         if (!ready) {
            (new Thread() {
               @Override
               public void run() {
                  super.run();

                  // The worker reads the shared devices list directly and writes each new bitmap
                  // onto the DeviceInfo object itself.
                  for(int i = 0; i < DeviceManagerView.this.devices.size(); ++i) {
                     DeviceInfo dev = DeviceManagerView.this.devices.get(i);
                     if (dev.qrBitmap == null) {
                        // Each bitmap is a square of gridItemHeight pixels, made from the
                        // qrContent set in reloadDevices.
                        dev.qrBitmap = AppConfig.deviceManager.createQrCode(dev.qrContent, DeviceManagerView.this.gridItemHeight, DeviceManagerView.this.gridItemHeight, false, null);
                        AppConfig.deviceManager.prepareQrCodePath(dev);
                     }
                  }

                  // Code 2 only redraws the existing adapter rows; it does not reload the list.
                  DeviceManagerView.this.handler.sendEmptyMessage(2);
               }
            }).start();
         }
      }

   }

   /**
    * The handler ignores msg.obj for code 5 and rebuilds the whole list, so dev is not used for a
    * targeted update.
    */
   public void notifyDeviceChanged(DeviceInfo dev) {
      Message msg = this.handler.obtainMessage();
      msg.what = 5;
      msg.obj = dev;
      this.handler.sendMessage(msg);
   }

   /**
    * The list is rebuilt from AppConfig.deviceManager on every call. The QR payload is set,
    * devices are split into online and offline, and any missing bitmaps are queued.
    */
   private void reloadDevices(String device, int errorCode) {
      this.devices.clear();
      this.devices.addAll(AppConfig.deviceManager.getDeviceList());

      for(int i = 0; i < this.devices.size(); ++i) {
         DeviceInfo dev = this.devices.get(i);
         dev.qrContent = "<sn>" + dev.address + "</sn>" + "\r\n<user>" + dev.userName + "</user>";
         // This second assignment is the one that stays. For example, address "ABC123" gives
         // "<sn>ABC123</sn>".
         dev.qrContent = "<sn>" + dev.address + "</sn>";
         this.devices.set(i, dev);
      }

      // Must run before loadThumbnails so the worker sees the final order.
      this.splitDevicesByStatus();
      this.loadThumbnails();
   }

   /**
    * Reorders devices in place, online first, each half sorted by name ignoring case. For example,
    * [b offline, A online, c online] becomes [A, c, b].
    */
   public void splitDevicesByStatus() {
      if (this.onlineDevices == null) {
         this.onlineDevices = new ArrayList();
         this.offlineDevices = new ArrayList();
      } else {
         this.onlineDevices.clear();
         this.offlineDevices.clear();
      }

      for(int i = 0; i < this.devices.size(); ++i) {
         DeviceInfo tmpDev = this.devices.get(i);
         if (tmpDev.online) {
            this.onlineDevices.add(tmpDev);
         } else {
            this.offlineDevices.add(tmpDev);
         }
      }

      // sortByName returns the same list object it was given, so these assignments keep the
      // buffers in place.
      this.onlineDevices = this.sortByName(this.onlineDevices);
      this.offlineDevices = this.sortByName(this.offlineDevices);
      this.devices.clear();
      this.devices.addAll(this.onlineDevices);
      this.devices.addAll(this.offlineDevices);
   }

   /**
    * Lists with 0 or 1 entries are returned untouched. Otherwise the names are sorted ignoring
    * case, and for each sorted name the snapshot is scanned for an exact name match, which is
    * written into slot i. The cost is O(n²).
    */
   public ArrayList<DeviceInfo> sortByName(ArrayList<DeviceInfo> list) {
      if (list != null && list.size() > 1) {
         if (this.sortBuffer == null) {
            this.sortBuffer = new ArrayList();
         } else {
            this.sortBuffer.clear();
         }

         // names has one entry per device in the original order; sorting it fixes the target
         // order.
         String[] names = new String[list.size()];

         int i;
         for(i = 0; i < list.size(); ++i) {
            names[i] = ((DeviceInfo)list.get(i)).name;
         }

         Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
         // A snapshot is needed because list is overwritten in place while it is being matched.
         // For example, [beta, Alpha] sorts to names [Alpha, beta]; i=0 finds Alpha and writes
         // list[0], then i=1 writes beta.
         this.sortBuffer.addAll(list);

         for(i = 0; i < names.length; ++i) {
            for(int j = 0; j < this.sortBuffer.size(); ++j) {
               DeviceInfo tmp = (DeviceInfo)this.sortBuffer.get(j);
               // Matching uses exact equals, even though the sort ignored case.
               if (tmp.name.equals(names[i])) {
                  list.set(i, tmp);
               }
            }
         }
      }

      return list;
   }

   /**
    * Only devices of type 10 are affected. mainActivity is told to remove the entry by name and
    * cloudId, then the first push config with the same address is deleted and the list saved.
    */
   public void removeSavedDevice(DeviceInfo dev) {
      if (dev != null && dev.deviceType == 10) {
         if (this.mainActivity != null) {
            this.mainActivity.removeCloudDevice(dev.name, dev.cloudId);
         }

         ArrayList<DevicePushConfig> list = AppConfig.deviceManager.loadPushConfig(true);
         if (list != null) {
            for(int i = 0; i < list.size(); ++i) {
               DevicePushConfig mi = (DevicePushConfig)list.get(i);
               // The loop breaks right after removing, so the index shift from remove(i) never
               // affects the iteration.
               if (mi.address.equals(dev.address)) {
                  list.remove(i);
                  AppConfig.deviceManager.savePushConfig(list);
                  break;
               }
            }

         }
      }
   }

   /**
    * Removes every entry with the same address from each favourite group, updates that group's
    * deviceCount, and saves once at the end.
    */
   public void removeFromGroups(DeviceInfo dev) {
      if (this.removedDevices == null) {
         this.removedDevices = new ArrayList();
      } else {
         this.removedDevices.clear();
      }

      ArrayList<DeviceGroup> groups = AppConfig.deviceManager.getFavGroups();

      // Matches are collected first and removed afterwards with removeAll, so the inner loop never
      // removes while it is indexing.
      for(int g = 0; g < groups.size(); ++g) {
         DeviceGroup group = (DeviceGroup)groups.get(g);

         for(int i = 0; i < group.devices.size(); ++i) {
            DeviceInfo tmp = (DeviceInfo)group.devices.get(i);
            if (tmp.address.equals(dev.address)) {
               this.removedDevices.add(tmp);
            }
         }

         // The scratch list is cleared after each group, so matches from one group are not carried
         // into the next removeAll.
         group.devices.removeAll(this.removedDevices);
         group.deviceCount = group.devices.size();
         groups.set(g, group);
         this.removedDevices.clear();
      }

      AppConfig.deviceManager.saveFavChannels();
   }

   /**
    * Reads the device from selectedPosition, which the delete button set before the confirm
    * prompt. onDialogConfirm(13) calls this. The device is removed from the local list, the
    * manager, the cache, the groups and the push configs, its QR file is dropped, the list is
    * saved, and then the grid is rebuilt.
    */
   public void deleteDevice() {
      DeviceInfo dev = this.findDeviceById(this.selectedPosition);
      if (dev != null) {
         this.devices.remove(dev);
         LogFacade.info("operation---> Delete device:" + dev.address);
         AppConfig.deviceManager.removeDevice(dev);
         AppConfig.deviceManager.removeSpareItem(dev.address);
         this.removeFromCache(dev);
         this.removeFromGroups(dev);
         // saveListener receives the callback for this report and deletes the device's local
         // folders under the three storage roots.
         TcpSender.getInstance().reportDeviceAddress(dev.serialNumber, dev.address, 0L, this.saveListener);
         this.removeSavedDevice(dev);
         AppConfig.deviceManager.deleteQrCodeFile(dev);
         // The bitmap and path are cleared after the file is deleted, so this DeviceInfo no longer
         // points at a removed file.
         dev.qrBitmap = null;
         dev.qrFilePath = "";
         // A type 10 device that is being previewed is closed in mainActivity, which then gets the
         // shortened list.
         if (dev.previewing && dev.deviceType == 10 && this.mainActivity != null) {
            this.mainActivity.closeDevicePreview(dev);
            this.mainActivity.updatePreviewDevices(this.devices);
         }

         // autoSync decides whether deletion persists through mergeAndSaveLists or through
         // saveDeviceList(false).
         if (AppConfig.autoSync) {
            AppConfig.deviceManager.mergeAndSaveLists();
         } else {
            AppConfig.deviceManager.saveDeviceList(false);
         }

         // The rebuild reads from AppConfig.deviceManager again, so the grid reflects the
         // manager's list after the removal.
         this.refreshList();
         PlaybackRecords.getInstance().removeDevice(dev.address);
      }

   }

   /**
    * Every entry in AppConfig.getCachedDevices() with the same address is collected and then
    * removed with removeAll. An empty cache is skipped.
    */
   public void removeFromCache(DeviceInfo dev) {
      ArrayList<DeviceInfo> devices = AppConfig.getCachedDevices();
      if (devices.size() > 0) {
         ArrayList<DeviceInfo> savedDevices = new ArrayList();

         DeviceInfo tmpDev;
         for(int i = 0; i < devices.size(); ++i) {
            tmpDev = (DeviceInfo)devices.get(i);
            if (tmpDev.address.equals(dev.address)) {
               savedDevices.add(tmpDev);
            }
         }

         // Removes every match at once, so duplicate cache entries for one address all go.
         devices.removeAll(savedDevices);
      }
   }

   @Override
   public void onDialogConfirm(int menuId) {
      super.onDialogConfirm(menuId);
      switch(menuId) {
         case 0:
            if (this.mainActivity != null) {
               Intent intent = new Intent();
               intent.setAction("android.intent.action.VIEW");
               // Uri.parse accepts any string; the intent is started only when mainActivity
               // exists.
               intent.setData(Uri.parse(AppConfig.downloadUrl));
               this.mainActivity.startActivity(intent);
            }
            break;
         // Code 13 matches the code passed to showPromptIcon in the adapter's delete case.
         case 13:
            this.deleteDevice();
      }

   }

   /**
    * Any earlier preview overlay is emptied and detached before a new one is built. isBackShow is
    * true for edit, where the caller sets pendingAction to 1, and false for add, which sets it to
    * 2 here.
    */
   public void showLoginView(boolean isBackShow) {
      if (this.previewLayout != null) {
         this.previewLayout.removeAllViews();
         this.removeView(this.previewLayout);
      }

      // The overlay is sized to this view's own layout params from initLayout, not to the screen,
      // and placed at 0,0 above everything else.
      this.previewLayout = new AddDeviceLayout(this.getContext(), this.mainActivity, this.hideContent, 1);
      this.previewLayout.setBackgroundColor(-16776961);
      this.addView(this.previewLayout, new AbsoluteLayout.LayoutParams(this.layoutWidth, this.layoutHeight, 0, 0));
      this.previewLayout.bringToFront();
      this.previewLayout.setOnTouchListener(this.touchListener);
      this.previewLayout.initLayout(isBackShow);
      this.previewLayout.loadEditDevice(this.devices, this.selectedPosition);
      this.previewLayout.setLoginLayoutInterface(new LoginLayoutListener() {
         @Override
         public void execute() {
            DeviceManagerView.this.refreshList();
         }
      });
      this.previewLayout.setOnClickReturnListener(this.returnListener);
      // For edit, pendingAction keeps the value the caller set.
      if (!isBackShow) {
         this.pendingAction = 2;
      }

   }

   /**
    * Same pattern as showLoginView: the old info overlay is dropped, a full-screen one is added,
    * and the device is loaded before initLayout builds its views.
    */
   private void showInfoView(String id) {
      if (this.deviceInfoLayout != null) {
         this.deviceInfoLayout.removeAllViews();
         this.removeView(this.deviceInfoLayout);
      }

      this.deviceInfoLayout = new AppConfig2(this.getContext(), this.mainActivity);
      this.deviceInfoLayout.setBackgroundColor(-16776961);
      this.addView(this.deviceInfoLayout, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
      this.deviceInfoLayout.setVisibility(0);
      this.deviceInfoLayout.setOnTouchListener(this.touchListener);
      // id is the device address; the adapter's info case passes info.address.
      this.deviceInfoLayout.loadDevice(id);
      this.deviceInfoLayout.initLayout();
      this.deviceInfoLayout.setOnClickReturnListener(this.returnListener);
   }

   /**
    * Code 6 refreshes the info overlay if it is visible, or else the list.
    */
   public void sendBackMessage() {
      this.handler.sendEmptyMessage(6);
   }

   /**
    * The boolean is boxed into msg.obj, and the handler casts it back to Boolean for code 9. It
    * can be called from any thread.
    */
   public void postInfoState(boolean online) {
      Message msg = this.handler.obtainMessage();
      msg.what = 9;
      msg.obj = online;
      this.handler.sendMessage(msg);
   }

   /**
    * The five values travel in a temporary DeviceInfo. sn goes into address and type into
    * channelIndex, and case 10 reads them back from those fields.
    */
   public void postInfoUpdate(String sn, String url, int type, String updateTip, boolean recommend) {
      Message msg = this.handler.obtainMessage();
      msg.what = 10;
      DeviceInfo dev = new DeviceInfo();
      dev.address = sn;
      dev.updateUrl = url;
      dev.channelIndex = type;
      dev.updateTip = updateTip;
      dev.recommendUpdate = recommend;
      msg.obj = dev;
      this.handler.sendMessage(msg);
   }

   /**
    * The ServerConnector is built on the sender's timer callback and not on the calling thread.
    * Preview connections are not registered with the device manager.
    */
   void connectDevice(final String name, final String serialNumber, final String domain, final String userName, final String password, final boolean ptz, final boolean preview, final int type, final boolean release) {
      // The ServerConnector is built on the sender's timer callback, so connectTask is not set yet
      // when this method returns.
      TcpSender.getInstance().scheduleCallback(0, 0L, new TaskCallback() {
         @Override
         public void onTask(int id) {
            DeviceManagerView.this.connectTask = new ServerConnector(DeviceManagerView.this.getContext(), DeviceManagerView.this.mainActivity, name, serialNumber, domain, userName, password, ptz, preview, type);
            // Every caller in this view passes release as true, so the connector reports to
            // mainActivity.
            if (release) {
               DeviceManagerView.this.connectTask.setListener(DeviceManagerView.this.mainActivity);
            }

            if (!preview) {
               AppConfig.deviceManager.addLoginTask(DeviceManagerView.this.connectTask);
            }

         }
      });
   }

   @Override
   public void onDeviceEvent(ServerClient sender, DeviceInfo dev, int status) {
      if (dev != null) {
         switch(status) {
            // The address and arg1 go out with code 1, but the handler's case 1 only calls
            // refreshList.
            case 0: {
               Message msg = this.handler.obtainMessage();
               msg.arg1 = 0;
               msg.obj = dev.address;
               msg.what = 1;
               this.handler.sendMessage(msg);
               break;
            }
            // Codes 2 and 19 are the same ones that bindStatus turns into the password-error and
            // user-locked tips.
            case 1:
               sender.setConnectState(true, -1);
               if (dev != null && (dev.errorCode == 2 || dev.errorCode == 19)) {
                  Message msg = this.handler.obtainMessage();
                  msg.obj = dev.address;
                  msg.what = 8;
                  msg.arg1 = dev.errorCode;
                  this.handler.sendMessage(msg);
               }
               break;
            // Any status other than 0, 1 and 3 skips the list update and is only forwarded to the
            // preview overlay.
            case 3:
               this.handler.sendEmptyMessage(1);
         }

         // Forwarding happens after the handler message is posted, on the calling thread.
         if (this.previewLayout != null && this.previewLayout.getVisibility() == 0 && this.previewLayout.getPreview()) {
            this.previewLayout.onDeviceEvent(sender, dev, status);
         }

      }
   }

   @Override
   public void onConfigChanged(Configuration newConfig) {
      super.onConfigChanged(newConfig);
      // Reads the current configuration from hostContext rather than from newConfig.
      if (this.hostContext.getResources().getConfiguration().orientation == 2) {
         this.isPortrait = false;
         this.relayoutViews(true);
      } else {
         this.isPortrait = true;
      }

      if (this.menuController != null) {
         this.menuController.onConfigChanged(newConfig);
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.menuPending) {
         if (this.menuController != null) {
            this.menuController.fadeOut();
         }

         this.menuPending = false;
      }
   }

   /**
    * Starts a login for each listed device that has no task registered under its address.
    * localAddress is passed as the domain.
    */
   public void connectAllDevices() {
      for(int i = 0; i < this.devices.size(); ++i) {
         DeviceInfo dev = this.devices.get(i);
         ServerConnector ct = AppConfig.deviceManager.findLoginTask(dev.address);
         // Devices that already have a task are left alone; the adapter's play case restarts their
         // timer instead.
         if (ct == null) {
            this.connectDevice(dev.name, dev.address, dev.localAddress, dev.userName, dev.password, false, false, dev.deviceType, true);
         }
      }

   }

   /**
    * Writes Preview_Tip = "true" into the private preferences file named after app_name plus
    * AppConfig.prefsSuffix. commit writes synchronously.
    */
   private void markPreviewTipShown() {
      SharedPreferences.Editor editor = this.getContext().getSharedPreferences(this.getResources().getString(video.dvc.connect.R.string.app_name) + AppConfig.prefsSuffix, 0).edit();
      editor.putString("Preview_Tip", "true");
      editor.commit();
   }

   @Override
   public void onDialogCancel(int action) {
      super.onDialogCancel(action);
      if (action == 3) {
         this.markPreviewTipShown();
      }

   }

   @Override
   public void onPause() {
      super.onPause();
      if (this.previewLayout != null && this.previewLayout.getVisibility() == 0) {
         this.previewLayout.onPause();
      }

   }

   @Override
   public void onBackPressed() {
      if (this.menuController != null && this.menuController.isConfigVisible()) {
         this.menuController.closeConfig();
         AppConfig.fileManager.reset();
      } else if (this.previewLayout != null && this.previewLayout.getVisibility() == 0) {
         this.previewLayout.onBackPressed();
      } else if (this.deviceInfoLayout != null && this.deviceInfoLayout.getVisibility() == 0) {
         this.deviceInfoLayout.onBackPressed();
      } else {
         this.hideCurrentView(2);
      }
   }

   @Override
   public void onVisibilityChanged(int visibility, boolean isFullScreen) {
      super.onVisibilityChanged(visibility, isFullScreen);
   }

   /**
    * Results reach only a visible preview overlay; otherwise they are dropped.
    */
   public void onActivityResultView(int requestCode, int resultCode, Intent data) {
      if (this.previewLayout != null && this.previewLayout.getVisibility() == 0) {
         this.previewLayout.onActivityResult(requestCode, resultCode, data);
      }

   }

   /**
    * A linear search matching DeviceInfo.index, not the list position. It returns the first match,
    * or null when the list is null, empty or has no match.
    */
   private DeviceInfo findDeviceById(int position) {
      if (this.devices != null && this.devices.size() != 0) {
         int len = this.devices.size();

         for(int i = 0; i < len; ++i) {
            DeviceInfo device = (DeviceInfo)this.devices.get(i);
            // Null entries are skipped instead of stopping the search.
            if (device != null && device.index == position) {
               return device;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * The QR image is square. In portrait its side is screenWidth minus 2 × 50dp; for example 1080
    * - 2 × 150 = 780 if 50dp is 150 px. In landscape it is screenHeight minus the title and 8
    * paddings. The layer is added full-screen above the list.
    */
   private void createQrView() {
      int qrMax;
      // isPortrait must already be current; setupOrientation and onConfigChanged keep it so.
      if (this.isPortrait) {
         qrMax = AppConfig.screenWidth - DisplayUtil.dp2px(50.0F) * 2;
      } else {
         qrMax = AppConfig.screenHeight - this.titleBarHeight - this.buttonPadding * 8;
      }

      int topMargin = (AppConfig.screenHeight - this.titleBarHeight - qrMax) / 2;
      this.qrLayout = new AbsoluteLayout(this.hostContext);
      this.qrLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
      this.qrLayout.setBackgroundColor(this.getResources().getColor(video.dvc.connect.R.color.common_background));
      this.qrLayout.bringToFront();
      this.qrLayout.setOnTouchListener(this.touchListener);
      this.addView(this.qrLayout);
      View v = LayoutInflater.from(this.hostContext).inflate(video.dvc.connect.R.layout.check_qrcode_layout, this.qrLayout, false);
      this.qrLayout.addView(v);
      CommonTitleView titleView = (CommonTitleView)v.findViewById(video.dvc.connect.R.id.ctv_qrcode_titleView);
      this.qrDeviceNameText = (TextView)v.findViewById(video.dvc.connect.R.id.tv_qr_device_name);
      this.qrImage = (ImageView)v.findViewById(video.dvc.connect.R.id.iv_qr_img);
      ViewGroup.LayoutParams params = this.qrImage.getLayoutParams();
      params.width = qrMax;
      params.height = qrMax;
      this.qrImage.setLayoutParams(params);
      // The left title button closes the QR layer like back does. The right one fires the image's
      // long-click, which saves and shares the code.
      titleView.setOnCustomListener(new CommonTitleView.TitleClickListener() {
         @Override
         public void onLeftClick(View view) {
            DeviceManagerView.this.hideCurrentView(2);
         }

         @Override
         public void onRightClick(View view) {
            DeviceManagerView.this.qrImage.performLongClick();
         }
      });
   }

   /**
    * Does nothing when the list is empty. Otherwise it reuses the QR layer if one exists, or
    * builds it, then slides it in over the list.
    */
   public void showQrCode(final int position) {
      if (this.devices.size() > 0) {
         if (this.qrLayout == null) {
            this.createQrView();
         } else {
            this.qrLayout.setVisibility(0);
            this.qrLayout.bringToFront();
         }

         // The list plays inAnimation while the QR layer plays pushAnimation. No listener is
         // attached, so clicks stay enabled.
         this.contentLayout.clearAnimation();
         this.contentLayout.startAnimation(inAnimation);
         this.qrLayout.startAnimation(pushAnimation);
         // position is a DeviceInfo.index from the QR button tag, not a grid row.
         final DeviceInfo device = this.findDeviceById(position);
         if (device != null && device.qrBitmap != null) {
            this.qrDeviceNameText.setText(device.name);
            this.qrImage.setImageBitmap(device.qrBitmap);
         }

         // On phones a long press first writes the bitmap as PNG to qrFilePath, then opens it in
         // the share menu and sets menuPending so onResume fades that menu out.
         this.qrImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               if (!AppConfig.isTablet && device != null) {
                  DeviceManagerView.this.saveBitmapToFile(device.qrFilePath, device.qrBitmap);
                  DeviceManagerView.this.menuPending = true;
                  DeviceManagerView.this.menuController.openFile(device.qrFilePath);
               }

               return true;
            }
         });
      }
   }

   /**
    * When connections are in the normal state and the saved device count has reached
    * AppConfig.maxClientDevices, the user must first confirm going passive. Confirming disconnects
    * every device before the login view opens. The dialog is sized to 5/6 of the shorter screen
    * side, with its height at 492/1136 of the longer side.
    */
   public void addDevice() {
      // ListUtils.isFastClick returning true drops the tap.
      if (!ListUtils.isFastClick()) {
         AppConfig.deviceManager.getDeviceList().size();
         if (ConnectManager.INSTANCE.isConnectNormal() && AppConfig.deviceManager.getDeviceList().size() >= AppConfig.maxClientDevices) {
            // Worked example: on a 1080x2400 portrait screen the dialog is 900 wide and 2400 * 492
            // / 1136 = 1039 high.
            int width = AppConfig.screenWidth * 5 / 6;
            int height = AppConfig.screenHeight * 492 / 1136;
            if (this.hostContext.getResources().getConfiguration().orientation == 2) {
               width = AppConfig.screenHeight * 5 / 6;
               height = AppConfig.screenWidth * 492 / 1136;
            }

            if (this.maxClientDialog == null) {
               this.maxClientDialog = new ConfirmDialogView(this.hostContext, this.mainActivity);
            }

            // Confirming stops every device and clears its flags, switches ConnectManager to
            // passive, clears AppConfig.activeConnect, refreshes all tasks, redraws the grid and
            // only then opens the add view. Cancel does nothing.
            this.maxClientDialog.showDialog(new ConfirmDialogView.ConfirmListener() {
               @Override
               public void onConfirm() {
                  DeviceManagerView.this.resetDeviceFlags();
                  ConnectManager.INSTANCE.setConnectPassive();
                  AppConfig.activeConnect = false;
                  AppConfig.deviceManager.refreshAllTasks();
                  DeviceManagerView.this.deviceAdapter.setDevices(DeviceManagerView.this.devices);
                  DeviceManagerView.this.pendingAction = 2;
                  DeviceManagerView.this.showLoginView(false);
               }

               @Override
               public void onCancel() {
               }
            }, width, height, this.getResources().getString(video.dvc.connect.R.string.Over_Max_Client_Tip));
         } else {
            this.pendingAction = 2;
            this.showLoginView(false);
         }
      }

   }

   /**
    * Acts only on tablets, and only when isLayout is true. It reapplies the initLayout positions
    * from the current AppConfig size and switches the grid to two columns. It needs initLayout and
    * the first refreshDevices to have run, because deviceGrid and deviceAdapter are used without
    * null checks.
    */
   public void relayoutViews(boolean isLayout) {
      if (isLayout && AppConfig.isTablet) {
         this.layoutWidth = this.getLayoutParams().width;
         this.layoutHeight = this.getLayoutParams().height;
         this.setViewLayout(this.contentLayout, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
         this.setViewLayout(this.titleText, AppConfig.screenWidth, this.titleBarHeight, 0, 0);
         this.setViewLayout(this.backLayout, this.buttonSize + this.buttonPadding * 2, this.titleBarHeight, 0, 0);
         if (this.backLayout.getChildCount() >= 1) {
            View back = this.backLayout.getChildAt(0);
            this.setViewLayout(back, this.buttonSize, this.buttonSize, this.buttonPadding, (this.titleBarHeight - this.buttonSize) / 2);
         }

         this.setViewLayout(this.addLayout, this.buttonSize + this.buttonPadding * 2, this.titleBarHeight, AppConfig.screenWidth - this.buttonSize - this.buttonPadding * 2, 0);
         if (this.addLayout.getChildCount() >= 1) {
            View add = this.addLayout.getChildAt(0);
            this.setViewLayout(add, this.buttonSize, this.buttonSize, this.buttonPadding, (this.titleBarHeight - this.buttonSize) / 2);
         }

         this.setViewLayout(this.searchLayout, this.buttonSize + this.buttonPadding * 2, this.titleBarHeight, AppConfig.screenWidth - this.buttonSize * 2 - this.buttonPadding * 4, 0);
         if (this.searchLayout.getChildCount() >= 1) {
            View search = this.searchLayout.getChildAt(0);
            this.setViewLayout(search, this.buttonSize, this.buttonSize, this.buttonPadding, (this.titleBarHeight - this.buttonSize) / 2);
         }

         // The horizontal spacing is half a padding; the adapter then recomputes its widths for
         // the current orientation.
         this.setViewLayout(this.deviceGrid, AppConfig.screenWidth, AppConfig.screenHeight - this.titleBarHeight * 1, 0, this.titleBarHeight);
         this.deviceGrid.setNumColumns(2);
         this.deviceGrid.setHorizontalSpacing(this.buttonPadding / 2);
         this.deviceAdapter.updateLayoutMetrics();
      }

   }

   /**
    * Dismisses dialogs and releases the overlays but does not detach them from this view.
    */
   public void releaseViews() {
      this.messageDialog.dismissInput();
      this.messageDialog.dismissProgress();
      if (this.previewLayout != null) {
         this.previewLayout.release();
      }

      if (this.maxClientDialog != null) {
         this.maxClientDialog.dismissDialog();
      }

      if (this.deviceInfoLayout != null) {
         this.deviceInfoLayout.release();
      }

   }

   @Override
   public boolean isTipShowing() {
      return this.overlayView != null && this.overlayView.getVisibility() == 0;
   }

   /**
    * Stopping all devices runs on the sender's callback, while the flags are cleared here at once.
    * Afterwards every card shows as not attempted, with play enabled.
    */
   private void resetDeviceFlags() {
      TcpSender.getInstance().scheduleCallback(0, 0L, new TaskCallback() {
         @Override
         public void onTask(int id) {
            AppConfig.deviceManager.stopAllDevices();
         }
      });
      int len = this.devices.size();

      // Only loginAttempted and online change; errorCode is kept.
      for(int i = 0; i < len; ++i) {
         DeviceInfo device = (DeviceInfo)this.devices.get(i);
         device.loginAttempted = false;
         device.online = false;
         this.devices.set(i, device);
      }

   }

   /**
    * A null or recycled bitmap is skipped. createNewFile leaves an existing file in place, and the
    * stream then overwrites its contents.
    */
   private void saveBitmapToFile(String fileName, Bitmap bitmap) {
      if (bitmap != null && !bitmap.isRecycled()) {
         try {
            File file = new File(fileName);
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Adds a new search bar over the title bar and empties the grid until text is typed. It sets
    * searching so that refreshes apply the filter.
    */
   private void showSearchBar() {
      this.searching = true;
      final ViewGroup bar = (ViewGroup)LayoutInflater.from(this.getContext()).inflate(video.dvc.connect.R.layout.device_search_common, this.contentLayout, false);
      // A width of -1 is MATCH_PARENT and the height equals the title bar, so the bar covers the
      // title area.
      this.contentLayout.addView(bar, new ViewGroup.LayoutParams(-1, this.titleBarHeight));
      this.searchEdit = (EditText)bar.findViewById(video.dvc.connect.R.id.et_keyword);
      this.searchEdit.requestFocus();
      this.searchEdit.setHint(this.getResources().getString(video.dvc.connect.R.string.FileManager_Search));
      ImageView closeView = (ImageView)bar.findViewById(video.dvc.connect.R.id.iv_close);
      final ImageView clearView = (ImageView)bar.findViewById(video.dvc.connect.R.id.iv_search_clear);
      // The grid stays empty until the first character, which matches filterDevices returning
      // nothing for an empty keyword.
      this.deviceAdapter.setDevices(new ArrayList<DeviceInfo>());
      ListUtils.showKeyboard(this.searchEdit);
      // The empty listener makes the bar clickable, so taps on it are not passed to the title
      // buttons underneath.
      bar.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
         }
      });
      // Closing ends the search, hides the keyboard, detaches the bar and gives the adapter the
      // full master list again.
      closeView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            DeviceManagerView.this.searching = false;
            ListUtils.hideKeyboard(DeviceManagerView.this.searchEdit);
            bar.removeAllViews();
            DeviceManagerView.this.contentLayout.removeView(bar);
            DeviceManagerView.this.deviceAdapter.setDevices(DeviceManagerView.this.devices);
         }
      });
      clearView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            DeviceManagerView.this.searchEdit.setText("");
         }
      });
      // The filter runs on every text change. For example, "ab" keeps address "XAB12" and name
      // "Lab".
      this.searchEdit.addTextChangedListener(new TextWatcher() {
         private ArrayList<DeviceInfo> results = new ArrayList();

         @Override
         public void afterTextChanged(Editable editable) {
         }

         @Override
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
         }

         @Override
         public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            // Empty text hides the clear button (GONE) and shows an empty grid, not the full list.
            if (ListUtils.isEmpty(sequence.toString())) {
               clearView.setVisibility(8);
               DeviceManagerView.this.deviceAdapter.setDevices(new ArrayList<DeviceInfo>());
            } else {
               clearView.setVisibility(0);
               DeviceManagerView.this.deviceAdapter.setDevices(DeviceManagerView.this.filterDevices(sequence.toString(), DeviceManagerView.this.devices));
            }

         }
      });
      // Action 3 is IME_ACTION_SEARCH; it only hides the keyboard, because filtering already
      // happened while typing.
      this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == 3) {
               ListUtils.hideKeyboard(DeviceManagerView.this.searchEdit);
               return true;
            } else {
               return false;
            }
         }
      });
      // Returning false lets the EditText still handle the touch for focus and cursor; only UP
      // reports a click.
      this.searchEdit.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == 1) {
               BurialPointUtil.getInstance().sendClickEventMenuFileSearch();
            }

            return false;
         }
      });
   }

   /**
    * A null or empty keyword gives an empty list. Otherwise it keeps devices whose address or name
    * contains the keyword, ignoring case, in the original order.
    */
   private ArrayList<DeviceInfo> filterDevices(String keyword, List<DeviceInfo> list) {
      ArrayList<DeviceInfo> displayList = new ArrayList();
      if (TextUtils.isEmpty(keyword)) {
         return displayList;
      } else {
         for (DeviceInfo device : list) {
            // Both sides are upper-cased, so "cam" matches a name "Front Camera".
            if (device.address.toUpperCase().contains(keyword.toUpperCase()) || device.name.toUpperCase().contains(keyword.toUpperCase())) {
               displayList.add(device);
            }
         }

         return displayList;
      }
   }

   /**
    * Keeps its own copy of the devices, so search results can be shown without touching the master
    * list. Each row tags its buttons with the device's index, and an action code 1 to 4 under
    * tag_first tells itemClickListener which button was pressed.
    */
   class DeviceListAdapter extends BaseAdapter {
      private Context adapterContext = null;
      private ArrayList<DeviceInfo> devices = null;
      private GridView gridView = null;
      /**
       * The starting width is read from layoutWidth when the adapter is built; updateLayoutMetrics
       * replaces it later.
       */
      private int gridWidth = DeviceManagerView.this.layoutWidth;
      int itemHeight;
      int thumbSize;
      int columnSpacing;
      int spacing;
      View.OnClickListener itemClickListener;
      private final int ONE;
      private final int TWO;
      private final int THREE;
      private final int FOUR;
      private final int FIVE;

      public DeviceListAdapter(Context context, ArrayList<DeviceInfo> list) {
         // Row metrics come from the outer view's sizes, so the adapter must be built after
         // initLayout.
         this.itemHeight = DeviceManagerView.this.gridItemHeight + DeviceManagerView.this.itemWidth + DeviceManagerView.this.buttonPadding * 2;
         this.thumbSize = (DeviceManagerView.this.gridItemHeight - DeviceManagerView.this.buttonPadding * 1) / 3;
         // Portrait spacing spreads 5 item widths over 4 gaps. For example, width 1080, itemWidth
         // 96 and padding 24 give (1080 - 144 * 5) / 4 = 90.
         this.columnSpacing = (this.gridWidth - (DeviceManagerView.this.itemWidth + DeviceManagerView.this.buttonPadding * 2) * 5) / 4;
         this.spacing = DeviceManagerView.this.buttonPadding;
         // The action code comes from tag_first and the device index from the default tag. The
         // keyboard is hidden first in every case.
         this.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Views without an Integer action code, such as the QR button, are ignored here.
               Object tag = v.getTag(video.dvc.connect.R.id.tag_first);
               if (tag != null && tag instanceof Integer) {
                  ListUtils.hideKeyboard(DeviceManagerView.this.searchEdit);
                  switch((Integer)tag) {
                     case 1:
                        BurialPointUtil.getInstance().sendClickEventMenuDevListPlay();
                        DeviceManagerView.this.selectedPosition = (Integer)v.getTag();
                        DeviceInfo device = DeviceManagerView.this.findDeviceById(DeviceManagerView.this.selectedPosition);
                        if (device != null) {
                           // A device whose login was never tried gets a login started, or its
                           // existing task's timer restarted. It is marked attempted and saved to
                           // the manager, then mainActivity switches to it with source 0.
                           if (device.loginAttempted) {
                              // Once a login has been tried, an offline device ignores play.
                              if (!device.online) {
                                 return;
                              }

                              // one preview entry per channel, at most nine
                              ArrayList<DeviceInfo> devices = new ArrayList();
                              int added = 9;
                              if (device.channelCount <= 9) {
                                 added = device.channelCount;
                              }

                              int index;
                              DeviceInfo tmp;
                              // For example, channelCount 4 gives channelNo 1 to 4 with
                              // channelIndex 0 to 3, and channelCount 12 gives 9 entries.
                              for(index = 0; index < added; ++index) {
                                 tmp = new DeviceInfo();
                                 tmp.address = device.address;
                                 tmp.channelNo = index + 1;
                                 tmp.selected = true;
                                 tmp.channelIndex = index;
                                 devices.add(tmp);
                              }

                              // A channelCount of zero or less adds one entry with channelNo -1
                              // and channelIndex 0, so the preview list is never empty.
                              if (added == 0) {
                                 tmp = new DeviceInfo();
                                 tmp.address = device.address;
                                 tmp.channelNo = -1;
                                 tmp.selected = true;
                                 tmp.channelIndex = 0;
                                 devices.add(tmp);
                              }

                              // The preview list is stored globally in AppConfig before the view
                              // exits with source 1.
                              AppConfig.setPreviewDevices(devices);
                              DeviceManagerView.this.hideCurrentView(1);
                           } else {
                              // An existing task is reused rather than replaced.
                              ServerConnector connectTask = AppConfig.deviceManager.findLoginTask(device.address);
                              if (connectTask == null) {
                                 DeviceManagerView.this.connectDevice(device.name, device.address, device.localAddress, device.userName, device.password, false, false, device.deviceType, true);
                              } else {
                                 connectTask.startConnectTimer();
                              }

                              // The flag is saved through mergeDevice, so getView then enables
                              // play only if the device comes online.
                              device.loginAttempted = true;
                              DeviceManagerView.this.devices.set(DeviceManagerView.this.devices.indexOf(device), device);
                              AppConfig.deviceManager.mergeDevice(device);
                              DeviceListAdapter.this.notifyDataSetChanged();
                              if (DeviceManagerView.this.mainActivity != null) {
                                 DeviceManagerView.this.mainActivity.allowClick = true;
                                 DeviceManagerView.this.mainActivity.switchView(device.address, 0);
                              }
                           }
                        }
                        break;
                     case 2:
                        BurialPointUtil.getInstance().sendClickEventMenuDevListInfo();
                        DeviceManagerView.this.selectedPosition = (Integer)v.getTag();
                        DeviceInfo info = DeviceManagerView.this.findDeviceById(DeviceManagerView.this.selectedPosition);
                        if (info != null) {
                           DeviceManagerView.this.showInfoView(info.address);
                        }
                        break;
                     case 3:
                        BurialPointUtil.getInstance().sendClickEventMenuDevListEdit();
                        DeviceManagerView.this.selectedPosition = (Integer)v.getTag();
                        // Edit sets pendingAction to 1 before showLoginView(true) loads the
                        // selected device.
                        DeviceManagerView.this.pendingAction = 1;
                        DeviceManagerView.this.showLoginView(true);
                        break;
                     case 4:
                        LogFacade.info("operation---> CLICK_DELETE");
                        BurialPointUtil.getInstance().sendClickEventMenuDevListDel();
                        DeviceManagerView.this.selectedPosition = (Integer)v.getTag();
                        DeviceInfo device2 = DeviceManagerView.this.findDeviceById(DeviceManagerView.this.selectedPosition);
                        if (device2 != null) {
                           // Counts the master list, not the filtered one. Exactly two devices
                           // shows a different prompt. Both prompts use code 13, so confirming
                           // calls deleteDevice.
                           if (DeviceManagerView.this.devices.size() == 2) {
                              DeviceManagerView.this.messageDialog.showPromptIcon(DeviceManagerView.this.getResources().getString(video.dvc.connect.R.string.DeviceManager_Keep_One_FavGroup), 13, -1);
                           } else {
                              DeviceManagerView.this.messageDialog.showPromptIcon(DeviceManagerView.this.getResources().getString(video.dvc.connect.R.string.ServerList_Confirm_Delete_EX), 13, -1);
                           }
                        }
                  }

               }
            }
         };
         this.ONE = 1;
         this.TWO = 2;
         this.THREE = 3;
         this.FOUR = 4;
         this.FIVE = 5;
         this.adapterContext = context;
         this.devices = new ArrayList();
         if (list != null) {
            this.devices.addAll(list);
         }

      }

      /**
       * In landscape the grid has two columns, so gridWidth is half of layoutWidth minus half a
       * padding, and spacing spreads 4 items over 3 gaps. Portrait uses the full width with 5
       * items over 4 gaps. For example, layoutWidth 2400 and padding 24 give (2400 - 12) / 2 =
       * 1194.
       */
      public void updateLayoutMetrics() {
         if (DeviceManagerView.this.hostContext.getResources().getConfiguration().orientation == 2) {
            // Uses layoutWidth, which relayoutViews refreshes just before calling this.
            this.gridWidth = (DeviceManagerView.this.layoutWidth - DeviceManagerView.this.buttonPadding / 2) / 2;
            this.itemHeight = DeviceManagerView.this.gridItemHeight + DeviceManagerView.this.itemWidth + DeviceManagerView.this.buttonPadding * 2;
            this.thumbSize = (DeviceManagerView.this.gridItemHeight - DeviceManagerView.this.buttonPadding * 1) / 3;
            this.columnSpacing = (this.gridWidth - (DeviceManagerView.this.itemWidth + DeviceManagerView.this.buttonPadding * 2) * 4) / 3;
            this.spacing = DeviceManagerView.this.buttonPadding;
         } else {
            this.gridWidth = DeviceManagerView.this.layoutWidth;
            this.itemHeight = DeviceManagerView.this.gridItemHeight + DeviceManagerView.this.itemWidth + DeviceManagerView.this.buttonPadding * 2;
            this.thumbSize = (DeviceManagerView.this.gridItemHeight - DeviceManagerView.this.buttonPadding * 1) / 3;
            this.columnSpacing = (this.gridWidth - (DeviceManagerView.this.itemWidth + DeviceManagerView.this.buttonPadding * 2) * 5) / 4;
            this.spacing = DeviceManagerView.this.buttonPadding;
         }

      }

      @Override
      public int getCount() {
         return this.devices.size();
      }

      @Override
      public Object getItem(int position) {
         return this.devices.get(position);
      }

      @Override
      public long getItemId(int position) {
         // The position doubles as the id; the adapter has no stable ids.
         return (long)position;
      }

      public void setGridView(GridView gridView) {
         this.gridView = gridView;
      }

      @Override
      @SuppressLint({"NewApi"})
      public View getView(int position, View convertView, ViewGroup parent) {
         DeviceManagerView.DeviceListAdapter.ViewHolder holder;
         if (convertView == null) {
            convertView = LayoutInflater.from(this.adapterContext).inflate(video.dvc.connect.R.layout.devices_manager_list_item, parent, false);
            holder = new DeviceManagerView.DeviceListAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
         } else {
            holder = (DeviceManagerView.DeviceListAdapter.ViewHolder)convertView.getTag();
         }

         // The row's id is set to its position on every bind, including recycled rows.
         convertView.setId(position);
         // A position past the end returns the view with whatever data it held before.
         if (position >= this.devices.size()) {
            return convertView;
         } else {
            DeviceInfo device = (DeviceInfo)this.devices.get(position);
            // Buttons carry device.index rather than position, so a filtered grid still finds the
            // right device through findDeviceById.
            holder.qrButton.setTag(device.index);
            holder.playButton.setTag(device.index);
            holder.deleteButton.setTag(device.index);
            holder.editButton.setTag(device.index);
            holder.infoButton.setTag(device.index);
            holder.nameText.setText(device.name);
            String uwTipKey = DeviceManagerView.this.getResources().getString(video.dvc.connect.R.string.Configure_Alarm_Trigger_Ptz_Type) + ": ";
            // Types 6 and 9 show "DVR3.0" and 7 shows "IPCamera". Type 10 shows its model unless
            // the model is null, blank or the text "null". Any other type shows the unknown-type
            // string.
            if (device.deviceType != 6 && device.deviceType != 9) {
               if (device.deviceType == 7) {
                  uwTipKey = uwTipKey + "IPCamera";
               } else if (device.deviceType == 10) {
                  uwTipKey = uwTipKey + (device.model != null && !device.model.trim().equals("") && !device.model.trim().equals("null") ? device.model : DeviceManagerView.this.getResources().getString(video.dvc.connect.R.string.DeviceManager_Unkown_Type));
               } else {
                  uwTipKey = uwTipKey + DeviceManagerView.this.getResources().getString(video.dvc.connect.R.string.DeviceManager_Unkown_Type);
               }
            } else {
               uwTipKey = uwTipKey + "DVR3.0";
            }

            holder.typeText.setText(uwTipKey);
            holder.wifiView.setState(device.online, device.loginAttempted, device.errorCode);
            // Play stays enabled until a login has been tried, since tapping it starts the login.
            // After that it follows online.
            if (device.loginAttempted) {
               holder.playButton.setEnabled(device.online);
            } else {
               holder.playButton.setEnabled(true);
            }

            this.bindStatus(holder, device);
            return convertView;
         }
      }

      /**
       * Offline devices get a red tip: the password-error text plus the error icon for code 2, the
       * locked text for code 19, and empty text otherwise. Online devices of type 10 in portrait
       * get the update tip when their client has a new version that is not ignored and
       * AppConfig.hideUpgradeNotice is false.
       */
      private void bindStatus(DeviceManagerView.DeviceListAdapter.ViewHolder holder, DeviceInfo dev) {
         boolean isOnline = dev.online;
         boolean isEnabled = dev.loginAttempted;
         // Recycled rows can still show an old tip, so all three are hidden before the state is
         // applied.
         holder.tipText.setVisibility(8);
         holder.errorIcon.setVisibility(8);
         holder.updateIcon.setVisibility(8);
         String uwTipKey;
         // The tip view is made visible for every offline device, even when its text is empty.
         if (!isOnline) {
            uwTipKey = "";
            if (2 == dev.errorCode) {
               holder.errorIcon.setVisibility(0);
               uwTipKey = DeviceManagerView.this.hostContext.getResources().getString(video.dvc.connect.R.string.ServerList_Warning_Pass_Error);
            } else if (19 == dev.errorCode) {
               uwTipKey = DeviceManagerView.this.hostContext.getResources().getString(video.dvc.connect.R.string.Login_Fail_User_Locked);
            }

            holder.tipText.setText(uwTipKey);
            holder.tipText.setVisibility(0);
            holder.tipText.setTextColor(DeviceManagerView.this.hostContext.getResources().getColor(video.dvc.connect.R.color._ff4545));
         } else if (dev.deviceType == 10 && DeviceManagerView.this.isPortrait && dev.client != null && dev.client.hasNewVersion() && !AppConfig.hideUpgradeNotice) {
            FirmwareInfo update = dev.client.getFirmwareInfo();
            if (update != null && !update.ignored) {
               holder.updateIcon.setVisibility(0);
               holder.tipText.setVisibility(0);
               holder.tipText.setText(DeviceManagerView.this.hostContext.getResources().getString(video.dvc.connect.R.string.ServerList_Warning_New_VerSion));
               holder.tipText.setTextColor(DeviceManagerView.this.hostContext.getResources().getColor(video.dvc.connect.R.color.device_manager_update_text));
            }
         }

      }

      /**
       * Copies the given list into the adapter's own list, so later changes to the caller's list
       * do not show until the next call.
       */
      public void setDevices(ArrayList<DeviceInfo> devices) {
         this.devices.clear();
         this.devices.addAll(devices);
         this.notifyDataSetChanged();
      }

      /**
       * Looks up each view once when the row is inflated and binds the click listeners then, so
       * getView only updates data.
       */
      class ViewHolder {
         UITextView nameText;
         UITextView typeText;
         private TextView tipText;
         ImageView editButton;
         ImageView playButton;
         ImageView deleteButton;
         ImageView infoButton;
         ImageView qrButton;
         WifiAnimationView wifiView;
         ImageView updateIcon;
         ImageView errorIcon;

         public ViewHolder(View convertView) {
            this.nameText = (UITextView)convertView.findViewById(video.dvc.connect.R.id.tv_device_manager_name);
            this.typeText = (UITextView)convertView.findViewById(video.dvc.connect.R.id.tv_device_manager_type);
            this.tipText = (TextView)convertView.findViewById(video.dvc.connect.R.id.tv_device_manager_tip);
            this.editButton = (ImageView)convertView.findViewById(video.dvc.connect.R.id.iv_device_manager_edit);
            this.playButton = (ImageView)convertView.findViewById(video.dvc.connect.R.id.iv_device_manager_play);
            this.deleteButton = (ImageView)convertView.findViewById(video.dvc.connect.R.id.iv_device_manager_delete);
            this.infoButton = (ImageView)convertView.findViewById(video.dvc.connect.R.id.iv_device_manager_info);
            this.qrButton = (ImageView)convertView.findViewById(video.dvc.connect.R.id.iv_device_manager_qrcode);
            this.wifiView = (WifiAnimationView)convertView.findViewById(video.dvc.connect.R.id.iv_device_manager_wifi);
            this.updateIcon = (ImageView)convertView.findViewById(video.dvc.connect.R.id.iv_device_manager_info_update);
            this.errorIcon = (ImageView)convertView.findViewById(video.dvc.connect.R.id.iv_device_manager_error);
            // Four buttons share one listener, told apart by the tag_first codes below. The QR
            // button has its own handlers.
            this.playButton.setOnClickListener(DeviceListAdapter.this.itemClickListener);
            this.infoButton.setOnClickListener(DeviceListAdapter.this.itemClickListener);
            this.editButton.setOnClickListener(DeviceListAdapter.this.itemClickListener);
            this.deleteButton.setOnClickListener(DeviceListAdapter.this.itemClickListener);
            // Codes are play 1, info 2, edit 3 and delete 4, matching the switch in
            // itemClickListener.
            this.playButton.setTag(video.dvc.connect.R.id.tag_first, 1);
            this.infoButton.setTag(video.dvc.connect.R.id.tag_first, 2);
            this.editButton.setTag(video.dvc.connect.R.id.tag_first, 3);
            this.deleteButton.setTag(video.dvc.connect.R.id.tag_first, 4);
            // Cycling starts once per inflated row, not on each bind.
            this.wifiView.startCycling();
            // The default tag holds the device index from getView, which is passed to showQrCode.
            this.qrButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  LogFacade.info("operation---> CLICK QRCODE");
                  BurialPointUtil.getInstance().sendClickEventMenuDevListQRcode();
                  ListUtils.hideKeyboard(DeviceManagerView.this.searchEdit);
                  Object tag = v.getTag();
                  if (tag != null && tag instanceof Integer) {
                     DeviceManagerView.this.showQrCode((Integer)tag);
                  }

               }
            });
            // On phones a long press opens qrFilePath in the share menu directly. Unlike the QR
            // view's long press, it does not write the bitmap first. On tablets it only hides the
            // keyboard.
            this.qrButton.setOnLongClickListener(new View.OnLongClickListener() {
               @Override
               public boolean onLongClick(View v) {
                  ListUtils.hideKeyboard(DeviceManagerView.this.searchEdit);
                  if (!AppConfig.isTablet) {
                     Object tag = v.getTag();
                     if (tag != null && tag instanceof Integer) {
                        DeviceManagerView.this.selectedPosition = (Integer)tag;
                        DeviceInfo device = DeviceManagerView.this.findDeviceById(DeviceManagerView.this.selectedPosition);
                        if (device != null) {
                           DeviceManagerView.this.menuPending = true;
                           DeviceManagerView.this.menuController.openFile(device.qrFilePath);
                        }
                     }
                  }

                  return true;
               }
            });
         }
      }
   }
}
