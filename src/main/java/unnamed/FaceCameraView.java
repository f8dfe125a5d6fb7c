/*
 * Runs a full-screen face camera screen: a title bar, a live FaceDetectView, a face-count hint and
 * a bottom row of flash, capture and camera-switch buttons, with photos and exit reported through
 * CameraCallback. FaceDetectView reports back through onFaceCount and getBitmapForPath. Face-count
 * changes, a 4-second no-face timer and a light-sensor watcher reach the UI only as numbered
 * messages through handler. Picking a gallery image pauses the camera and timer; handleImagePicked
 * then either delivers the bitmap once a face is found or restarts them. show must run first,
 * since its first call builds the views, handler and camera, and release tears them down.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import video.dvc.connect.R;

/**
 * Implements FaceDetectListener so the camera view can report face counts and captured files here;
 * every child is placed at absolute pixel positions scaled from a 640-pixel reference width or a
 * 1136-pixel reference height.
 */
@SuppressLint("ResourceAsColor")
public class FaceCameraView extends BaseLayout implements FaceDetectView.FaceDetectListener {

	/**
	 * Set only when the views are first built; in landscape the AppConfig sizes are swapped so the
	 * layout math treats the screen as taller than wide.
	 */
	private boolean portrait = true;
	/**
	 * viewWidth and viewHeight start as the AppConfig screen size in show; initTopBar then
	 * overwrites them with this view's own layout parameter size, and the bottom row and album
	 * button use those values.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int titleHeight = 0;
	private int buttonSize = 0;
	private int buttonMargin = 0;
	/**
	 * Height of the title strip; the camera view starts below it and is this much shorter than the
	 * screen.
	 */
	private int topBarHeight = 0;
	/**
	 * Height of the bottom control row and also the square size of the capture button.
	 */
	private int bottomBarHeight = 0;
	private TextView titleView = null;
	private AbsoluteLayout backButtonLayout = null;
	private AbsoluteLayout rootLayout = null;
	/**
	 * Full-screen child of rootLayout holding the title bar, camera and bottom controls;
	 * countImage and countText are added to rootLayout afterwards, so they are drawn over it.
	 */
	private BaseLayout contentLayout = null;
	private Context context = null;

	/* 中间需要使用相机时候的布局 */ 
	private boolean searchMode;
	/**
	 * Set to null by release; several methods use it without a null check, so they must not run
	 * after release.
	 */
	private FaceDetectView cameraView;

	/**
	 * View id of flashButton; flashClickListener acts only on a view with this id.
	 */
	public final int CAMERA_ID_FLASH = 1;
	public final int CAMERA_ID_BACK = 1;
	/**
	 * buttonListener dispatches on ID_ALBUM and on the literal ids 3 and 4 that initBottomControls
	 * gives the capture and switch buttons.
	 */
	public final int ID_BACK = 1, ID_CAPTURE = 2, ID_SWITCH = 3, ID_GALLERY = 4, ID_ALBUM = 5;

	/**
	 * Created on the first show; the timer thread, the light watcher and the gallery decode task
	 * all reach the UI through it, and every change made in handleMessage arrives this way.
	 */
	private Handler handler = null;

	private ImageView countImage = null;
	private TextView countText = null;
	private ImageView flashButton = null;
	private ActionButton albumButton;
	private ActionButton captureButton = null;
	private CameraCallback callback = null;
	private boolean flashOn = false;
	/**
	 * Set when a single face is reported and cleared by each timer tick, so a tick that finds it
	 * false means no one-face frame arrived in the last 4 seconds.
	 */
	private boolean frameReceived;
	private Timer timer;
	private TimerTask timerTask;
	private AlertDialog tipDialog;
	private LightSensorWatcher lightWatcher;
	/**
	 * Last count passed to onFaceCount; -1 differs from any count of zero or more, so the first
	 * report always sends a message.
	 */
	private int lastFaceCount = -1;

	/**
	 * Receives the camera index after a switch, the finished photo from a capture or gallery pick,
	 * and the exit signal from hideCamera; each call site checks for a null callback first.
	 */
	public interface CameraCallback {

		void onCameraStateChanged(int cameraIndex);

		void onPhotoReady(Bitmap bitmap);

		void onFinish();
	}
	
	/**
	 * Only stores the context; no views exist until show is called.
	 */
	public FaceCameraView(Context context, MainViewActivity activity) {
		super(context, activity);
		this.context = context;
	}

	public void setCallback(CameraCallback cb) {
		callback = cb;
	}
	
	public boolean isSearchMode() {
		return searchMode;
	}

	// 需要有一个标识 用于确定是人脸搜索还是加人 
	public void show(boolean searchMode, boolean hintEnabled, int cameraIndex) {
		// The search flag is updated on every call, but the title text that depends on it is set
		// only when the views are first built.
		this.searchMode = searchMode;

		// Views, camera and handler are built only on the first call; later calls skip straight to
		// restarting detection and the tip.
		if (rootLayout == null) {
			portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

			// The swap changes the shared AppConfig values themselves, so the layout below works
			// with portrait dimensions.
			if (!portrait) {
				AppConfig.updateScreenSize(getContext());
				if (AppConfig.screenWidth > AppConfig.screenHeight) {
					int n = AppConfig.screenHeight;
					AppConfig.screenHeight = AppConfig.screenWidth;
					AppConfig.screenWidth = n;
				}
			}
			/* 屏幕的宽度 高度 */ 
			viewWidth = AppConfig.screenWidth;
			viewHeight = AppConfig.screenHeight;
			/* 计算顶部的标题高度 */ 
			topBarHeight = Dimens.dimenLowA * AppConfig.screenHeight / 1136;
			int controlHeight = Dimens.dimenR * AppConfig.screenHeight / 1136;
			/* 计算底部的按钮高度 */ 
			bottomBarHeight = AppConfig.screenHeight * 125 / 1136;
			/* 提示文字距离按钮高度 */ 
			int countMargin = AppConfig.screenHeight * 65 / 1136;

			rootLayout = new AbsoluteLayout(context);
			rootLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
			rootLayout.setOnTouchListener(touchListener);

			// rootLayout is pinned at 0,0 with the full screen size, so every child below uses
			// absolute pixel positions inside it.
			addView(rootLayout, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));

			contentLayout = addLayout(getContext(), rootLayout, viewWidth, viewHeight, 0, 0);
			// Consumes every touch and long click that lands on the content area, so they end here
			// rather than reaching rootLayout's listener.
			contentLayout.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			contentLayout.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View v) {
					return true;
				}
			});
			
			/* 开始上摄像头 */
			cameraView = new FaceDetectView(context, mainActivity);
			cameraView.setVisibility(View.VISIBLE);
			cameraView.setCallback(this);
			// The camera fills everything under the title strip: topBarHeight shorter than the
			// screen and starting at y = topBarHeight.
			cameraView.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight - topBarHeight, 0, topBarHeight));
			cameraView.initCameraView();
			contentLayout.addView(cameraView);

			// flashButton does not exist yet at this point, so for index 98 only the switch itself
			// and the callback notification happen here.
			if (cameraIndex == 98) {
				onCameraSwitched();
			}

			/* 开始准备下内容 */
			handler = new MessageHandler(new MessageHandler.MessageCallback() {
				public void handleMessage(Message msg) {
					FaceCameraView.this.handleMessage(msg);
				}
			});

			// Starts with the failure icon and Tip1 text, matching the no-face state that message
			// 6 restores.
			countImage = addImageView(context, rootLayout,
						0, viewWidth, viewHeight - topBarHeight - bottomBarHeight - countMargin, 0, topBarHeight, 1);
			countImage.setBackgroundResource(R.drawable.face_detect_count_failure);

			// Placed topBarHeight tall at y = viewHeight - bottomBarHeight - countMargin -
			// topBarHeight, so on a screen-sized view its bottom edge meets the top of the bottom
			// control row.
			countText = addTextView(context, rootLayout, getResources().getString(R.string.FaceFeature_Camera_Tip1),
					viewWidth, topBarHeight, 0, viewHeight - bottomBarHeight - countMargin - topBarHeight, 1);
			countText.setTextSize(AppConfig.fontSizeLarge);
			countText.setTextColor(getResources().getColor(R.color.common_text));
			countText.setGravity(Gravity.CENTER);

			// initTopBar resets viewWidth and viewHeight from this view's layout parameters, and
			// initBottomControls then uses them, so this order matters.
			initTopBar();
			initBottomControls();
		}

		// Runs on every show, including repeats, to restart detection and the no-face timer;
		// startTimers replaces any timer already running.
		if (cameraView != null) {
			cameraView.initOpenCv();
			startTimers();
		}
	
		// The reminder dialog appears only when the caller asks for it and the user has not opted
		// out; its confirm button calls showLightTip, so both branches end by starting the light
		// watcher.
		if (hintEnabled && shouldShowTip() == true) {
			showReminderDialog(getResources().getString(R.string.FaceFeature_Camera_Kindly_Reminder),
					getResources().getString(R.string.DeviceMana_Not_Prompt),
					getResources().getString(R.string.Instant_Konw),
					getResources().getString(R.string.FaceFeature_Camera_Light_Tip),
					getResources().getString(R.string.FaceFeature_Camera_Facial_Features_Tip),
					getResources().getString(R.string.FaceFeature_Camera_Face_Tip));
		} else {
			showLightTip();
		}
	}

	/**
	 * Handles activity results passed on by the activity; request code 20483 is the one
	 * openGallery uses, and -1 is Activity.RESULT_OK.
	 */
	public void handleImagePicked(int requestCode, int resultCode, final Intent data) {

		if (requestCode == 1) {// 调用系统照相返回
			if (resultCode == -1) {
				if (data != null) {
					if (data.hasExtra("data")) {
						LogFacade.info("data is not null");
						Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
					}
				} else {
					LogFacade.info("Data is null");
				}
			}
		} else if (requestCode == 20483) {// 调用系统图库返回
			if (resultCode == -1) {
				// The loading overlay stays until one of the posted runnables hides it, on success
				// or on failure.
				showLoading(context, this, viewWidth, viewHeight, 0, 0);
				final TaskCallback decodeTask = new TaskCallback() {
					public void onTask(int result) {
						
						Uri uri = data.getData();
						String filePath;
						
						// API 19 and later resolve the path through AppConfig; older versions read
						// the DATA column of the media store row. The path is used only to read
						// the rotation degree.
						if (Build.VERSION.SDK_INT >= 19) {
							filePath = AppConfig.getPathFromUri(getContext(), uri);
						} else {
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor cursor = mainActivity.managedQuery(uri, proj, null, null, null);
							
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							filePath = cursor.getString(column_index);
							cursor.close();
						}
						
						// Any exception from decoding, rotating or detecting falls through to the
						// failure post below.
						try {
							Bitmap bitmap = null;
							bitmap = BitmapUtils.decodeSampledBitmap(getContext(), uri, 320);
							int degree = BitmapUtils.readRotationDegrees(filePath);
							boolean faceValid = false;
							// Rotations accumulate on the same bitmap: 0, then 90, then 180 more
							// (270 total), then 270 more (540, which is 180). All four
							// orientations are tried, and the loop stops at the first one holding
							// at least one face.
							float[] reviseArry = { 0.0f, 90.0f, 180.0f, 270.0f };
							for (int index = 0; index < reviseArry.length; index++) {
								bitmap = BitmapUtils.rotateBitmap(bitmap, reviseArry[index]);
								int count = cameraView.detectFaceCount(bitmap);
								if (count >= 1) {
									faceValid = true;
									break;
								}
							}
							// The test copy is dropped; finding a face in any orientation only
							// proves the image is usable.
							bitmap.recycle();
							
							if (faceValid) {
								// A fresh copy is decoded and turned by the degree read from the
								// file, not by the angle that passed detection, then handed to
								// FaceImageStore before delivery.
								bitmap = BitmapUtils.decodeSampledBitmap(getContext(), uri, 320);
								if (degree != 0) {
									bitmap = BitmapUtils.rotateBitmap(bitmap, degree);
								}
								
								// 本地保存图片
								FaceImageStore.saveFaceBitmap(bitmap);
								
								final Bitmap finalBitmap = bitmap;
								// Delivery and hiding the loader go through handler; the return
								// skips the failure post.
								handler.post(new Runnable() {
									public void run() {
										if (callback != null) {
											callback.onPhotoReady(finalBitmap);
										}
										hideLoading(FaceCameraView.this);
									}
								});
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Reached when no orientation held a face or an exception was caught: a
						// toast, then the camera, OpenCV and timer restart just as after a
						// cancelled pick.
						handler.post(new Runnable() {
							public void run() {
								hideLoading(FaceCameraView.this);
								showToast(getContext(), getResources().getString(R.string.FaceFeature_Face_Invalid));
								
								cameraView.setVisibility(View.VISIBLE);
								cameraView.resumeCamera();
								cameraView.initOpenCv();
								startTimers();
							}
						});
					}
				};
				// The decode runs as a task scheduled through TcpSender with both numeric
				// arguments 0; its results come back only through handler.post.
				TcpSender.getInstance().scheduleCallback(0, 0, decodeTask);
			} else {
				// Pick cancelled: bring back the camera, detection and timer that openGallery
				// stopped.
				cameraView.setVisibility(View.VISIBLE);
				cameraView.resumeCamera();
				cameraView.initOpenCv();
				startTimers();
			}
		}
	}

	/**
	 * Needs this view's layout parameters to be set, since it reads its width and height from
	 * them; widths scale from the 640-pixel reference and heights from the 1136-pixel reference.
	 */
	public void initTopBar() {
		viewWidth = getLayoutParams().width;
		viewHeight = getLayoutParams().height;

		buttonSize = Dimens.dimenQ * AppConfig.screenHeight / 1136;
		buttonMargin = Dimens.dimenLowAa * AppConfig.screenWidth / 640;
		titleHeight = Dimens.dimenLowZ * AppConfig.screenHeight / 1136;

		titleView = addTextView(context, contentLayout, getResources().getString(R.string.Live_Add_Face), 
						AppConfig.screenWidth, topBarHeight, 0, 0, 1);
		titleView.setTextSize(AppConfig.fontSizeTitle);
		titleView.setTextColor(getResources().getColor(R.color.common_title_text));
		titleView.setGravity(Gravity.CENTER);
		titleView.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));
		// The title is fixed when the views are first built; a later show with a different
		// searchMode does not change it.
		if (searchMode==false) {
			titleView.setText(getResources().getString(R.string.FaceFeature_Search_By_Pic));
		}
		
		// The touch area is the icon plus a margin on each side and the full bar height, larger
		// than the visible icon, which is centred vertically by (topBarHeight - buttonSize) / 2.
		backButtonLayout = addLayout(getContext(), contentLayout, buttonMargin * 2 + buttonSize, topBarHeight, 0, 0);

		final TextView backButton = addTextView(context, backButtonLayout, "", buttonSize, buttonSize,
				buttonMargin, (topBarHeight - buttonSize) / 2, 1);
		backButton.setGravity(Gravity.CENTER);
		backButton.setBackgroundResource(R.drawable.returnbtn_white);

		backButtonLayout.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						backButton.setBackgroundResource(R.drawable.returnbtn_clicked);
					} break;

					// Any ACTION_UP exits, wherever the finger is lifted; ACTION_CANCEL only
					// restores the icon.
					case MotionEvent.ACTION_UP: {
						backButton.setBackgroundResource(R.drawable.returnbtn_white);
						hideCamera();
					} break;

					case MotionEvent.ACTION_CANCEL: {
						backButton.setBackgroundResource(R.drawable.returnbtn_white);
					} break;
				}
				return true;
			}
		});

		albumButton = addActionButton(getContext(), contentLayout,
				R.drawable.album_normal, R.drawable.album_selected, -1, false, buttonListener,
				buttonMargin*2+buttonSize, buttonSize, topBarHeight, buttonSize,
				viewWidth - buttonSize-buttonMargin*2, 0);
		// This id makes buttonListener route taps on the album button to openGallery.
		albumButton.setId(ID_ALBUM);
	}

	/**
	 * Dispatches on view id only and ignores the selection state: 3 captures, 4 switches cameras,
	 * ID_ALBUM opens the gallery.
	 */
	ButtonClickListener buttonListener = new ButtonClickListener() {
		public void onSelectionChanged(View v, boolean state) {
			int id = v.getId();

			// 3: 拍照, 4: 切换摄像头, 5: 相册
			if (id == 3) {
				captureFrame();
			} else if (id == 4) {
				onCameraSwitched();
			} else if (id == ID_ALBUM) {
				openGallery();
			}
		}
	};

	/**
	 * Pauses and hides the camera and the whole screen, then tells the callback to close it;
	 * unlike release it keeps the views.
	 */
	public void hideCamera() {
		if (cameraView != null) {
			cameraView.pauseCamera();
			cameraView.setVisibility(View.GONE);
			cameraView.stopTracker();
		}
		
		if (rootLayout != null) {
			rootLayout.setVisibility(INVISIBLE);
		}

		if (callback != null) {
			callback.onFinish();
		}
	}

	/**
	 * The three buttons share the width with four equal gaps: space = (width - 2*rowHeight -
	 * bottomBarHeight) / 4. For 1080 by 1920, rowHeight = 118, bottomBarHeight = 211 and space =
	 * 158, putting flash at x 158, capture at 434 and switch at 803, with 159 left on the right.
	 */
	public void initBottomControls() {
		int mw = viewWidth;
		int mh = AppConfig.screenHeight;

		int bottomMargin = mh * 65 / 1136;
		int rowHeight = mh * 70 / 1136;
		int space = (mw - (rowHeight * 2 + bottomBarHeight)) / 4;

		// The row sits 65/1136 of the screen height above the view's bottom edge; the two small
		// buttons are centred in it by (bottomBarHeight - rowHeight) / 2.
		BaseLayout layout = addLayout(getContext(), contentLayout, mw, bottomBarHeight, 0, viewHeight - bottomBarHeight - bottomMargin);

		flashButton = addImageView(getContext(), layout, 0, rowHeight, rowHeight, space, (bottomBarHeight - rowHeight) / 2, 1);
		flashButton.setId(CAMERA_ID_FLASH);
		flashButton.setBackgroundResource(R.drawable.face_detect_flash_selector);
		flashButton.setOnClickListener(flashClickListener);

		captureButton = addActionButton(getContext(), layout, R.drawable.face_detect_capture_disable, R.drawable.face_detect_capture_enable, 
				R.drawable.face_detect_capture_disable, false, buttonListener, bottomBarHeight, bottomBarHeight, bottomBarHeight, bottomBarHeight, space * 2 + rowHeight, 0);
		// Ids 3 and 4 are what buttonListener matches; the capture button starts unpressed and is
		// then enabled or disabled by messages 5 and 6 as face counts change.
		captureButton.setId(3);
		captureButton.setEnabled(true);
		captureButton.setClickState(false);

		ActionButton switchButton = addActionButton(getContext(), layout, R.drawable.camera_switch, R.drawable.camera_switch_on, 
						R.drawable.camera_switch_disable, false, buttonListener, rowHeight, rowHeight, rowHeight, rowHeight, space * 3 + bottomBarHeight + rowHeight, (bottomBarHeight - rowHeight) / 2);
		switchButton.setId(4);
	}

	/* 获取图片的存储路径 */
	private String getFileName() {
		String dir = AppConfig.storageDir + "/" + AppConfig.appFolder;
		File file = new File(dir);
		if (!file.exists()) {
			if (!file.mkdir()) {
				return dir;
			}
		}

		dir += "/" + "face";
		file = new File(dir);
		if (!file.exists()) {
			if (!file.mkdir()) {
				return dir;
			}
		}

		String timestamp = AppConfig.getDateString("-") + "-" + AppConfig.getTimeString("-");
		return dir + "/" + timestamp + ".jpg";
	}

	/*
	 * 图库选择图片
	 */
	@SuppressLint("NewApi")
	private void openGallery() {
		// Repeated taps inside ListUtils' fast-click window are ignored.
		if (ListUtils.isFastClick()) {
			return;
		}

		Intent intent = new Intent();
		// Before API 19 GET_CONTENT is used, from 19 the document picker; request code 20483 is
		// what handleImagePicked checks.
		if (Build.VERSION.SDK_INT < 19) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		}
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent = Intent.createChooser(intent, getResources().getString(R.string.Help_Man_Sel_File));
		if (mainActivity != null) {
			mainActivity.setLaunchingExternal(true);
			mainActivity.startActivityForResult(intent, 20483);
		}

		// While the picker is on top, the timer and camera stop so no no-face toasts fire, and the
		// flash button is shown off again to match flashOn.
		cancelTimers();

		cameraView.pauseCamera();
		cameraView.setVisibility(View.GONE);
		cameraView.stopTracker();

		flashOn = false;
		flashButton.setSelected(false);
	}

	// 具体处理信息的函数
	private void handleMessage(Message msg) {
		// Message codes: 5 and 6 come from onFaceCount, 7 from the timer, 8 from the light
		// watcher; 3 and 4 show timeout toasts, and 1 does nothing here.
		switch (msg.what) {
			case 1: {
			} break;

			case 3: {
				hideLoading(this);
				showToast(context,getResources().getString(R.string.PushConfigure_Save_Timeout));
			} break;

			case 4: {
				hideLoading(this);
				showToast(context, getResources().getString(R.string.FaceFeature_GetGroupList_TimeOut));
			} break;

			case 5: {
				// Exactly one face: success icon and Tip2, capture enabled, and any showing toast
				// dismissed.
				if (countImage != null) {
					countImage.setBackgroundResource(R.drawable.face_detect_count_success);
				}

				if (countText != null) {
					countText.setText(getResources().getString(R.string.FaceFeature_Camera_Tip2));
				}

				if (captureButton != null) {
					captureButton.setEnabled(true);
					captureButton.setClickState(true);
				}

				dismissToast();
			} break;

			case 6: {
				LogFacade.info("--------FACE_DETECT_COUNT_ERROR----------");
				// Any other count, zero or several faces, restores the failure hint and blocks
				// capture.
				if (countImage != null) {
					countImage.setBackgroundResource(R.drawable.face_detect_count_failure);
				}

				if (countText != null) {
					countText.setText(getResources().getString(R.string.FaceFeature_Camera_Tip1));
				}

				if (captureButton != null) {
					captureButton.setEnabled(false);
					captureButton.setClickState(false);
				}
			} break;

			case 7: {
				// Shown for 2000 ms whenever a 4-second timer period passes without a single-face
				// frame.
				showTimedToast(context,getResources().getString(R.string.FaceFeature_Donot_Check_Face), 2000);
			} break;

			case 8: {
				showToast(context,getResources().getString(R.string.FaceFeature_Open_FlashLight));
			} break;
		}
	}

	/**
	 * Only forwards the request to the camera view; nothing here waits for the result.
	 */
	private void captureFrame() {
		cameraView.requestCapture();
	}

	/**
	 * After switching, index 98 disables and clears the flash button, turns the torch off and
	 * resets flashOn; any other index re-enables the button.
	 */
	private void onCameraSwitched() {
		cameraView.switchCamera();
		if (flashButton != null) {
			if (cameraView.getCameraIndex() == 98) {
				flashButton.setEnabled(false);
				flashButton.setSelected(false);
				cameraView.setTorchEnabled(false);
				flashOn = false;
			} else {
				flashButton.setEnabled(true);
			}
		}
		if (callback != null) {
			callback.onCameraStateChanged(cameraView.getCameraIndex());
		}
	}

	/**
	 * Called with a captured file path: the bitmap is decoded on the calling thread, delivered to
	 * the callback through handler, and also returned. decodeFile gives null for an undecodable
	 * file, and that null is passed on too.
	 */
	@Override
	public Bitmap getBitmapForPath(String filePath) {
		LogFacade.info("---------takeCaptureSucc------------filepath = " + filePath);
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, null);
		handler.post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onPhotoReady(bitmap);
				}
			}
		});
		return bitmap;
	}

	/**
	 * Only a count of exactly 1 marks frameReceived for the timer. Messages go out only when the
	 * count changes, so a steady count sends nothing, while a change from 0 to 2 sends 6 again.
	 */
	@Override
	public void onFaceCount(int count) {
		if (count == 1) {
			frameReceived = true;
		}
		if (lastFaceCount != count) {
			lastFaceCount = count;

			if (count == 1) {
				handler.sendEmptyMessage(5);
			} else {
				handler.sendEmptyMessage(6);
			}
		}
	}

	/**
	 * Ignored while isBusy reports true; otherwise it behaves like the back button.
	 */
	@Override
	public void onBackPressed() {
		if (isBusy()) {
			return;
		}
		hideCamera();
	}

	/**
	 * Cancels and nulls both the task and the timer, so repeated calls do nothing more.
	 */
	private void cancelTimers() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Always replaces the previous timer, so only one runs. The first tick comes 4000 ms after
	 * start and then every 4000 ms, on the timer's own thread, which is why it reaches the UI
	 * through handler.
	 */
	private void startTimers() {
		cancelTimers();

		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				if (frameReceived == false) {
					handler.sendEmptyMessage(7);
				}
				frameReceived = false;
			}
		};

		timer.schedule(timerTask, 4000, 4000);
	}

	/**
	 * Preference "state" in file "face_show_tip" defaults to true, so the reminder shows until the
	 * user opts out.
	 */
	private boolean shouldShowTip() {
		SharedPreferences pref = getContext().getSharedPreferences("face_show_tip", Context.MODE_PRIVATE);
		return pref.getBoolean("state", true);
	}

	/**
	 * apply writes in the background and reports no result.
	 */
	private void setShowTipState(boolean state) {
		SharedPreferences pref = getContext().getSharedPreferences("face_show_tip", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("state", state);
		editor.apply();
	}

	/**
	 * Stops the camera and tracker before dropping the reference, then cancels timers, removes
	 * every child view and stops the light watcher. Afterwards show does not rebuild, since
	 * rootLayout stays set, and it skips detection because cameraView is null.
	 */
	public void release() {
		if (cameraView != null) {
			cameraView.pauseCamera();
			cameraView.stopTracker();
			cameraView = null;
		}

		// With 0 stored, a later first report of zero faces sends no message.
		lastFaceCount = 0;
		cancelTimers();
		dismissToast();

		removeAllViews();

		if (lightWatcher != null) {
			lightWatcher.stop();
		}
	}

	@Override
	public void onPermissionResult(int requestCode, boolean granted) {

	}

	/* 光线过暗时只通知一次 */
	static class LightSensorWatcher {

		/**
		 * Obtained from the application context on the first start.
		 */
		private SensorManager sensorManager;
		/**
		 * started guards against registering twice; triggered keeps onDark to a single call per
		 * watcher, even if start runs again after stop.
		 */
		private boolean started;
		private boolean triggered;
		private DarkCallback darkCallback;
		private LightListener lightListener;

		public LightSensorWatcher() {
			started = false;
			triggered = false;
		}

		public void setListener(DarkCallback cb) {
			darkCallback = cb;
		}

		/**
		 * A second start while running returns at once; without a light sensor nothing is
		 * registered and onDark never fires.
		 */
		public void start(Context context) {
			if (started == true) {
				return;
			}
			started = true;

			sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			if (sensor != null) {
				lightListener = new LightListener();
				sensorManager.registerListener(lightListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}

		/**
		 * Does nothing unless started and a sensor manager exists; clearing started lets a later
		 * start register again.
		 */
		public void stop() {
			if (started == true && sensorManager != null) {
				started = false;
				sensorManager.unregisterListener(lightListener);
			}
		}

		class LightListener implements SensorEventListener {

			private LightListener() {
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			public void onSensorChanged(SensorEvent event) {
				// values[0] of a light sensor is illuminance in lux; the first reading under 10
				// stops the watcher, then notifies, and triggered blocks any repeat.
				if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
					float light = event.values[0];
					if (light < 10.0f && triggered == false) {
						stop();
						if (darkCallback != null) {
							darkCallback.onDark();
						}
						triggered = true;
					}
				}
			}
		}

		/**
		 * Called at most once per watcher, on the thread that delivers its sensor events.
		 */
		public interface DarkCallback {
			void onDark();
		}
	}

	/* 闪光灯开关 */
	OnClickListener flashClickListener = new OnClickListener() {
		// Flips flashOn, passes it to the torch when the camera exists, and mirrors it in the
		// button's selected state.
		public void onClick(View v) {
			int id = v.getId();
			if (id == CAMERA_ID_FLASH) {
				flashOn = !flashOn;
				if (cameraView != null) {
					cameraView.setTorchEnabled(flashOn);
				}
				flashButton.setSelected(flashOn);
			}
		}
	};

	/**
	 * Builds or reuses the reminder dialog with a title, one numbered row per tip message, an
	 * opt-out checkbox and a confirm button; an empty tipMessages array leaves no rows.
	 */
	public void showReminderDialog(String headTitle, String ignoreMessage, String buttonText, String... tipMessages) {
		final CheckBox ignoreCheckView;

		// Width is 4/5 of the screen rounded down to a multiple of 6: a width of 1000 gives 800,
		// less 800 % 6 = 2, so 798.
		int promptBoxWidth = AppConfig.screenWidth * 4 / 5;
		promptBoxWidth -= promptBoxWidth % 6;

		int promptBoxHeight = AppConfig.screenHeight * 192 / 1136;

		// Clamped to at least 1 pixel; below a 3787-pixel width the formula gives under 1, for
		// example 1080 * 0.3 / 1136 = 0.29.
		int promptBoxStroke = (int) (AppConfig.screenWidth * 0.3 / 1136.0);
		if(promptBoxStroke < 1) {
			promptBoxStroke = 1;
		}

		int buttonHeight = AppConfig.screenHeight * 80 / 1136;
		int dontTipCheck_text_padding = Dimens.dimenLowAa * AppConfig.screenWidth / 640;
		// For a 1920-pixel height: box 324, button 135, stroke 1, so contentHeight = 188, and the
		// text views get a minimum height of 188 - 135 = 53.
		int contentHeight = promptBoxHeight - buttonHeight - promptBoxStroke;

		int textMarginAndPaddingWidth = Dimens.dimenLowAc * AppConfig.screenWidth / 640;
		int dontTipCheckWidth = Dimens.dimenZ * AppConfig.screenWidth / 640;
	
		int buttonWidth = AppConfig.screenWidth * 344 / 640;

		int ImageSize = Dimens.dimenY * AppConfig.screenWidth / 640;

		// A dialog still held is cancelled and shown again; a new one is made non-cancelable, so
		// only the confirm button closes it.
		if (tipDialog != null) {
			tipDialog.cancel();
		} else {
			tipDialog = new AlertDialog.Builder(context).create();
			tipDialog.setCancelable(false);
			tipDialog.getWindow().setLayout(promptBoxWidth, promptBoxHeight);
		}
		tipDialog.show();

		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(promptBoxWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setBackgroundResource(R.drawable.background_promp_box);
		layout.setOrientation(LinearLayout.VERTICAL);

		// Content is set after show, replacing what the AlertDialog built for itself when shown.
		tipDialog.setContentView(layout);
		tipDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// 显示消息提示
		TextView messageView = new TextView(context);
		LinearLayout.LayoutParams messageViewParam = new LinearLayout.LayoutParams(promptBoxWidth,
																								  android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		messageViewParam.topMargin = Dimens.dimenLowAf * AppConfig.screenHeight / 1136;
		messageView.setPadding(-1, -1, -1, -1);
		messageView.setLayoutParams(messageViewParam);
		messageView.setMinHeight(contentHeight - buttonHeight);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(AppConfig.fontSizeHeader);
		messageView.setText(headTitle);
		messageView.setTextColor(context.getResources().getColor(R.color.login_button_text_1));
		layout.addView(messageView);

		for (int i = 0; i < tipMessages.length; i++) {
			int margin = Dimens.dimenLowAa;
			LinearLayout itemLayout = new LinearLayout(context);
			LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The first row's top gap uses dimenLowAi and later rows use dimenLowAa, both scaled
			// by screen height.
			if (i == 0) {
				itemLayoutParams.topMargin = Dimens.dimenLowAi * AppConfig.screenHeight / 1136;
			} else {
				itemLayoutParams.topMargin = margin * AppConfig.screenHeight / 1136;
			}
			itemLayoutParams.leftMargin = textMarginAndPaddingWidth; 
			itemLayoutParams.rightMargin = textMarginAndPaddingWidth;
			itemLayout.setLayoutParams(itemLayoutParams);
			itemLayout.setGravity(Gravity.CENTER_VERTICAL);
			itemLayout.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(itemLayout);

			ImageView imageShow = new ImageView(context);
			LinearLayout.LayoutParams imageShowParam = new LinearLayout.LayoutParams(ImageSize, ImageSize);
			imageShow.setLayoutParams(imageShowParam);
			imageShow.setBackgroundResource(R.drawable.face_reminder_text_number);
			itemLayout.addView(imageShow);

			TextView item = new TextView(context);
			// Text width leaves room for both side margins, the icon and the icon-to-text gap,
			// which is dontTipCheckWidth used as a left margin.
			LinearLayout.LayoutParams messageParam = new LinearLayout.LayoutParams(promptBoxWidth - 2 * textMarginAndPaddingWidth - ImageSize - dontTipCheckWidth,
																								 android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			messageParam.leftMargin = dontTipCheckWidth;
			item.setPadding(-1, -1, -1, -1);
			item.setLayoutParams(messageParam);
			item.setMinHeight(contentHeight - buttonHeight);
			item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			item.setTextSize(AppConfig.fontSizeSmall);
			item.setText(tipMessages[i]);
			item.setTextColor(context.getResources().getColor(R.color.showmessage_text));
			itemLayout.addView(item);

		}
		
		LinearLayout ignoreCheckLayout = new  LinearLayout(context);
		LinearLayout.LayoutParams ignoreCheckLayout_param = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
																											android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ignoreCheckLayout_param.topMargin = Dimens.dimenLowAk * AppConfig.screenHeight / 1136;
		ignoreCheckLayout.setLayoutParams(ignoreCheckLayout_param);
		ignoreCheckLayout.setGravity(Gravity.CENTER);
		ignoreCheckLayout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(ignoreCheckLayout);

		ignoreCheckView = new CheckBox(context);
		ignoreCheckView.setLayoutParams(new LinearLayout.LayoutParams(ImageSize * 2, ImageSize * 2));
		ignoreCheckView.setBackgroundResource(R.drawable.face_tip_check_box_selector);
		// The default box drawable is hidden; the background selector draws the checked state.
		ignoreCheckView.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		ignoreCheckLayout.addView(ignoreCheckView);

		TextView ignoreCheckText = new TextView(context);
		LinearLayout.LayoutParams tmpParam = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
																								  android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ignoreCheckText.setPadding(dontTipCheck_text_padding / 2, -1,
								dontTipCheck_text_padding / 2, -1);
		ignoreCheckText.setLayoutParams(tmpParam);
		ignoreCheckText.setGravity(Gravity.CENTER_VERTICAL);
		ignoreCheckText.setTextSize(AppConfig.fontSizeCheck);
		ignoreCheckText.setText(ignoreMessage);
		ignoreCheckText.setTextColor(context.getResources().getColor(R.color.common_text_right));
		ignoreCheckLayout.addView(ignoreCheckText);

		// Tapping the label toggles the box as well.
		ignoreCheckText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ignoreCheckView.setChecked(!ignoreCheckView.isChecked());
			}
		});

		ButtonView button = new ButtonView(getContext());
		button.setStyle(getResources().getColor(R.color.login_button_stroke), getResources().getColor(R.color.login_button), 
				       buttonText, context.getResources().getColor(R.color.login_button_text),
				       AppConfig.fontSizeLarge, buttonHeight / 2, 255);
		button.setTouch(true);

		LinearLayout.LayoutParams popWindowButtonLayout = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		popWindowButtonLayout.leftMargin = (promptBoxWidth - buttonWidth) / 2;
		popWindowButtonLayout.topMargin = Dimens.dimenZ * AppConfig.screenHeight / 1136;
		popWindowButtonLayout.bottomMargin = AppConfig.screenHeight * 30 / 1136;
		layout.addView(button, popWindowButtonLayout);

		button.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {

				// The field is cleared so the next call builds a new dialog; a ticked box stores
				// false so shouldShowTip skips the dialog next time, and then the light check
				// starts.
				if (tipDialog != null) {
					tipDialog.dismiss();
					tipDialog = null;
				}

				if (ignoreCheckView.isChecked() == true) {
					setShowTipState(false);
				}
				
				showLightTip();
			}
		});
	}
	
	/**
	 * A new watcher is made on every call; a dark scene is reported through handler as message 8,
	 * which shows the flashlight toast.
	 */
	private void showLightTip() {
		lightWatcher = new LightSensorWatcher();
		lightWatcher.start(context);
		lightWatcher.setListener(new LightSensorWatcher.DarkCallback() {
			public void onDark() {
				handler.sendEmptyMessage(8);
			}
		});
	}
}
