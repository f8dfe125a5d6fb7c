/*
 * Builds a full-screen help view: a title bar with a back button, a white menu of eight help
 * topics, a one-row file-manager submenu, and one scrollable page per topic made of stacked
 * screenshots with caption boxes placed over them. initLayout must run once the view's layout
 * params hold pixel sizes, because every size is derived from them. A menu row carries a BUTTON_*
 * id; menuClickListener maps it to a show* method. Each show* method sets currentMode, hides its
 * siblings, retitles the bar, and either reuses its cached ScrollView or builds it on the first
 * visit. goBack reads currentMode to step back one level, or to animate the whole view out from
 * the home menu. Pages being built share the imageIds scratch array and the itemCount and pageRows
 * fields.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;

import java.io.InputStream;
import java.util.ArrayList;

import video.dvc.connect.R;

/**
 * 帮助叠加显示控件
 */
public class HelpOverlayView extends BaseLayout
{
	/**
	 * Each menu row gets one of these as its view id through setId, and menuClickListener reads it
	 * back with getId, so the values must stay distinct. Being final ints with constant
	 * initializers, they are compile-time constants, which lets them serve as case labels in the
	 * listener's switch.
	 */
	final int BUTTON_RETURN = 0x1001;			// 返回
	final int BUTTON_RESERVED = 0x1002;
	final int BUTTON_LIVE_CONFIG = 0x1003;		// 实况配置
	final int BUTTON_PLAYBACK_REMOTE = 0x1004;	// 远程回放
	final int BUTTON_DEVICE_MANAGER = 0x1005;	// 设备管理器
	final int BUTTON_FILE_MANAGER = 0x1006;		// 文件管理器
	final int BUTTON_REMOTE_CONFIG = 0x1007;	// 远程配置
	final int BUTTON_LOCAL_CONFIG = 0x1008;		// 本地配置
	final int BUTTON_LOCAL_PLAYBACK = 0x1009; 	// 本地回放
	final int BUTTON_PICTURE_EDIT = 0x100A;		// 图片编辑
	final int BUTTON_VIDEO_EDIT = 0x100B;		// 视频剪辑
	final int BUTTON_FILE_LIST = 0x100C;		// 文件列表
	final int BUTTON_PUSH_CONFIG = 0x100D;		// 推送消息配置
	final int BUTTON_PUSH_MESSAGE = 0x100E;		// 推送消息管理
	
	/**
	 * currentMode always holds one of these. goBack branches on it: MODE_HOME animates the whole
	 * view out; the four file-manager sub-pages step back to the file manager; MODE_OVERLAY tears
	 * down overlayLayout; every other mode returns to the home menu.
	 */
	final int MODE_HOME = 0x00;					// 首页模式
	final int MODE_LIVE_CONFIG = 0x01;			// 实况配置
	final int MODE_PLAYBACK_REMOTE = 0x02;		// 远程回放
	final int MODE_DEVICE_MANAGER = 0x03;		// 设备管理器
	final int MODE_FILE_MANAGER = 0x04;			// 文件管理器
	final int MODE_REMOTE_CONFIG = 0x05;		// 远程配置
	final int MODE_LOCAL_CONFIG = 0x06;			// 本地配置
	final int MODE_OVERLAY = 0x07;				// 叠加层模式
	final int MODE_FILE_LIST = 0x08;			// 文件列表
	final int MODE_LOCAL_PLAYBACK = 0x09;		// 本地回放
	final int MODE_PICTURE_EDIT = 0x0A;			// 图片编辑
	final int MODE_VIDEO_EDIT = 0x0B;			// 视频剪辑
	final int MODE_PUSH_CONFIG = 0x0C;			// 推送消息配置
	final int MODE_PUSH_MESSAGE = 0x0D;			// 推送消息管理
	
	/**
	 * Kept from the constructor and passed to new ScrollView and addLayout calls; other calls use
	 * getContext() instead.
	 */
	private Context context = null;				// 上下文
	
	/**
	 * These sizes are zero until buildTitleBar runs inside initLayout. A show* method called
	 * before that would build its page with zero padding and heights, and the built page is
	 * cached, so it would not be rebuilt later.
	 */
	private int backButtonSize = 0;				// 返回按钮尺寸
	private int padding = 0;					// 间隙
	private int viewWidth = 0;					// 控件宽度
	private int viewHeight = 0;					// 控件高度
	private int textHeight = 0;					// 文字高度
	
	/**
	 * Root child that covers the whole view and is painted with the common background colour. The
	 * title bar, the menus and every topic ScrollView are added to it, so the topic pages overlap
	 * the menus and take turns through visibility.
	 */
	private AbsoluteLayout contentLayout = null;
	
	private TextView titleView;
	private BaseLayout backButton;
	BaseLayout placeholderView = null;
	/**
	 * Each ScrollView stays null until its topic is first opened. The null test in the matching
	 * show* method chooses between building and reusing it, and hideAllPages skips the null ones.
	 */
	private ScrollView liveConfigScroll = null;
	private ScrollView playbackRemoteScroll = null;
	private ScrollView deviceManagerScroll = null;
	private ScrollView fileListScroll = null;
	private ScrollView remoteConfigScroll = null;
	private ScrollView localConfigScroll = null;
	private ScrollView localPlaybackScroll = null;
	private ScrollView pictureEditScroll = null;
	private ScrollView videoEditScroll = null;
	private ScrollView pushConfigScroll = null;
	private ScrollView pushMessageScroll = null;
	/**
	 * Content layouts placed inside the matching ScrollViews. The picture-edit, video-edit and
	 * local-playback pages keep theirs only as locals, because reuse needs only the ScrollView
	 * reference.
	 */
	private AbsoluteLayout liveConfigLayout = null;
	private AbsoluteLayout playbackRemoteLayout = null;
	private AbsoluteLayout deviceManagerLayout = null;
	private AbsoluteLayout fileListLayout = null;
	private AbsoluteLayout remoteConfigLayout = null;
	private AbsoluteLayout localConfigLayout = null;
	private AbsoluteLayout pushConfigLayout = null;
	private AbsoluteLayout pushMessageLayout = null;
	/**
	 * Number of screenshots stacked on the page being shown; every show* method overwrites it
	 * before use.
	 */
	private int itemCount = 0;					// 帮助图片数量
	/**
	 * Set alongside itemCount by several show* methods and copied into a final local there.
	 */
	private int pageRows = 0;
	/**
	 * Also the unit for caption offsets on every help page, which are written as multiples of
	 * titleHeight such as titleHeight * 3.3.
	 */
	private int titleHeight = 0;				// 标题条高度
	private int rowHeight = 0;					// 菜单行高
	/**
	 * Shared scratch array: each page build overwrites the first itemCount entries and then reads
	 * them back in its loop. Entries past that count keep ids from an earlier page. Its length of
	 * 10 equals the live-config page's itemCount, so a page with more screenshots needs a larger
	 * array.
	 */
	private int[] imageIds = new int[10];		// 部分帮助图片的资源Id
	private ArrayList<TextView> textViews = null;
	private AbsoluteLayout mainMenuLayout = null;
	private AbsoluteLayout homeLayout = null;
	private AbsoluteLayout fileManagerLayout = null;
	/**
	 * Starts at MODE_HOME so that goBack, before any topic is opened, runs the exit animation
	 * instead of returning to the menu.
	 */
	private int currentMode = MODE_HOME;		// 当前模式

	/**
	 * 构造函数
	 */
	public HelpOverlayView(Context context, MainViewActivity activity)
	{
		// The base class receives the activity; later code reaches it as mainActivity, for
		// allowClick and switchView.
		super(context, activity);
		this.context = context;
		// Created empty here.
		textViews = new ArrayList<TextView>();
	}
	
	/**
	 * 初始化布局
	 */
	public void initLayout()
	{
		// Width and height come straight from the LayoutParams, so the caller must set params with
		// concrete pixel sizes before calling. MATCH_PARENT or WRAP_CONTENT would give negative
		// numbers here, and missing params would throw.
		viewWidth = getLayoutParams().width;
		viewHeight = getLayoutParams().height;
		
		// contentLayout is given exactly the view's size at offset 0,0, so all later absolute
		// positions are measured from the view's top-left corner.
		contentLayout = new AbsoluteLayout(getContext());
		contentLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
		contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, 0, 0));
		addView(contentLayout);
		
		// buildTitleBar must run first, because it computes titleHeight, padding and rowHeight,
		// which buildMainMenu uses for its position and row sizes.
		buildTitleBar();
		buildMainMenu();
	}

	/**
	 * 构建标题条控件
	 */
	void buildTitleBar()
	{
		/*
	    --------------------------------------------------------
		|   <-                      标题条                        |
		--------------------------------------------------------
		*/
		
		backButtonSize = Dimens.textSizeCaption * AppConfig.screenHeight / 1136;
		
		// Widths scale by screenWidth / 640 and heights by screenHeight / 1136, with the multiply
		// done before the integer divide so fractions are dropped only once. For example, a Dimens
		// value of 20 on a 1080-wide screen gives 21600 / 640 = 33, and 88 on a 1920-tall screen
		// gives 168960 / 1136 = 148.
		padding = Dimens.paddingSize * AppConfig.screenWidth / 640;
		
		// titleHeight sets the title bar's height, the top of the menus, the y offset of every
		// ScrollView, and the unit for all caption offsets.
		titleHeight = Dimens.controlHeightLarge * AppConfig.screenHeight / 1136;
		
		// textHeight is the unit height of a caption box; captions that wrap use two to six times
		// this value.
		textHeight = Dimens.controlHeightSmall * AppConfig.screenHeight / 1136;	

		// rowHeight is the height of each menu row and, times the row count, the height of each
		// menu block.
		rowHeight = Dimens.controlHeightMedium * AppConfig.screenHeight / 1136;

		// 标题条
		titleView = addTextView(getContext(), contentLayout, getResources().getString(R.string.Help_Sence_Title), viewWidth, titleHeight, 
					0, 0, 1);
		// White centred text drawn over the configured title bar colour. The text itself is
		// replaced by every show* method and by goBack.
		titleView.setTextColor(Color.WHITE);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(AppConfig.textSizeLarge);
		titleView.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));

		// The touch area is the full title-bar height and padding wider than the icon on each
		// side, which makes it easier to hit than the icon alone.
		backButton = addLayout(getContext(), contentLayout, backButtonSize + padding * 2, titleHeight, 0, 0);
		// The icon is centred vertically as (titleHeight - backButtonSize) / 2; for example a 148
		// bar and a 60 icon give a top of 44.
		final TextView	backIcon = addTextView(getContext(), backButton, "", backButtonSize, backButtonSize, 
				padding, (titleHeight - backButtonSize) / 2, 1);
		backIcon.setBackgroundResource(R.drawable.returnbtn_white);
		// A touch listener, not a click listener, so the icon can swap to its pressed image on
		// ACTION_DOWN and back again on release or cancel.
		backButton.setOnTouchListener(new View.OnTouchListener()
  		{
  			@Override
  			public boolean onTouch(View view, MotionEvent e)
  			{
  				switch (e.getAction())
  				{	
					// Shows the pressed image only; navigation waits for the finger to lift.
					case MotionEvent.ACTION_DOWN:
						backIcon.setBackgroundResource(R.drawable.returnbtn_clicked);
						break;	
						
  					// Restores the normal image and then navigates. goBack itself refuses to act
  					// while mainActivity.allowClick is false.
  					case MotionEvent.ACTION_UP:	
  						backIcon.setBackgroundResource(R.drawable.returnbtn_white);
  						goBack();
  						break;
  						
  					// A cancelled gesture, for example one taken over by a parent, only restores
  					// the image and does not navigate.
  					case MotionEvent.ACTION_CANCEL:
  						backIcon.setBackgroundResource(R.drawable.returnbtn_white);
  						break;
  				}
  				
  				// Returning true consumes ACTION_DOWN, which is what makes the framework deliver
  				// the later ACTION_UP and ACTION_CANCEL events of the gesture to this listener.
  				return true;
  			}
  		});
	}
	
	/**
	 * Builds the home menu once: a white block of eight rows, each with a label, a right arrow and
	 * a bottom divider, each tagged with a BUTTON_* id and wired to menuClickListener.
	 */
	void buildMainMenu()
	{
		/*
	    --------------------------------------------------------
		|   <-                      标题条                        |
		|-------------------------------------------------------|
		|                      					                |
		|		 								                |
		|		 	                        						|
		|		 	                        						|
		|		 	                      							|
		|		 	                       			 				|
		--------------------------------------------------------
		*/
		
		final int arrowWidth = Dimens.arrowSize * AppConfig.screenWidth / 640;		// 箭头大小
		
		// The menu sits half a padding below the title bar; for example 148 + 33 / 2 = 164.
		int top = titleHeight + padding / 2;
		// The block is exactly eight rows tall, matching the loop count, so changing the number of
		// rows means changing both.
		mainMenuLayout = addLayout(context, contentLayout, viewWidth, rowHeight * 8, 0, top);
		mainMenuLayout.setBackgroundColor(Color.WHITE);
		// Reused by every pass of the loop; the switch below always sets both values, because it
		// has a case for every index 0 to 7.
		String menutext = "";
		int menuid = 0;		
		// The loop count 8 must agree with the switch cases, with the block height above, and with
		// the index 7 that skips the last divider.
		for (int i = 0; i < 8; i++)
		{
			// The row's offset is relative to mainMenuLayout, not to the view, so row i starts at
			// rowHeight * i inside the block.
			top = rowHeight * i;		
			
			// Maps the row index to its label and view id; this order is the order the topics
			// appear on screen.
			switch (i)
			{
				case 0:
					menutext = getResources().getString(R.string.Configure_Account_User_Liveview);
					// 实时配置
					menuid = BUTTON_LIVE_CONFIG;
					break;
				case 1:
					menutext = getResources().getString(R.string.Playback_Remote);
					// 远程回放
					menuid = BUTTON_PLAYBACK_REMOTE;
					break;
				case 2:
					menutext = getResources().getString(R.string.LiveView_Device_Manager);
					// 设备管理器
					menuid = BUTTON_DEVICE_MANAGER;
					break;
				case 3:
					menutext = getResources().getString(R.string.LiveView_File_Manager);
					// 文件管理器
					menuid = BUTTON_FILE_MANAGER;
					break;
				case 4:
					menutext = getResources().getString(R.string.LiveView_Remote_Config);
					// 远程配置
					menuid = BUTTON_REMOTE_CONFIG;
					break;
				case 5:
					menutext = getResources().getString(R.string.No_Use_LocalCfg);
					// 本地配置
					menuid = BUTTON_LOCAL_CONFIG;
					break;
				case 6:// 推送消息配置
					menutext = getResources().getString(R.string.Help_Sence_PushCfg);
					menuid = BUTTON_PUSH_CONFIG;
					break;
				case 7:// 推送消息管理
					menutext = getResources().getString(R.string.Help_Sence_Msg);
					menuid = BUTTON_PUSH_MESSAGE;
					break;
			}
		
			// 创建行容器
			AbsoluteLayout rowLayout = addLayout(context, mainMenuLayout, viewWidth, rowHeight, 
					0, top);
			// The shared listener tells rows apart only through this id.
			rowLayout.setId(menuid);
			// A drawable resource as background, so the row can show a pressed look while touched.
			rowLayout.setBackgroundResource(R.drawable.cfg_btn_click);
			// One listener for every row; the row's id alone decides which page opens.
			rowLayout.setOnClickListener(menuClickListener);
			
			// The label width leaves room for the left padding, the arrow, the padding right of
			// the arrow and one more padding gap; for example 1080 - 99 - 30 = 951 with padding 33
			// and a 30-pixel arrow.
			TextView textlabel = addTextView(getContext(), rowLayout, menutext, viewWidth - padding * 3 - arrowWidth, rowHeight, 
					padding, 0, 1);
			textlabel.setTextColor(getResources().getColor(R.color.common_text));
			textlabel.setTextSize(AppConfig.textSizeSmall);

			// The arrow is right-aligned at viewWidth - padding - arrowWidth (1080 - 33 - 30 =
			// 1017 in the same example) and centred vertically as (rowHeight - arrowWidth) / 2.
			addTextView(getContext(), rowLayout, "", arrowWidth, arrowWidth, 
					viewWidth - padding - arrowWidth, (rowHeight - arrowWidth) / 2, 1)
					.setBackgroundResource(R.drawable.arrow_right);
			
			// Every row but the last gets a 1-pixel line at its own bottom edge (y = rowHeight -
			// 1), so lines appear only between rows.
			if (i != 7)
			{
				addTextView(getContext(), rowLayout, "", viewWidth, 1, 
						0, rowHeight - 1, 1)
						.setBackgroundColor(getResources().getColor(R.color.common_line));
			}		
		}	
	}
	
	/******************************************************************************************************
	|
	|                                             帮助界面管理
	|
	*******************************************************************************************************/
	
	void buildFileManagerMenu()
	{
		// The submenu is built once; later calls return at once and leave showing or hiding it to
		// the callers.
		if (fileManagerLayout != null)
		{
			return;
		}
		
		/*
	    --------------------------------------------------------
		|   <-                      标题条                        |
		--------------------------------------------------------
		*/
		
		final int arrowWidth = Dimens.arrowSize * AppConfig.screenWidth / 640;		// 箭头大小
		
		String menutext = "";
		int menuid = 0;
		// Starts a full padding below the title bar, while the home menu starts half a padding
		// below it.
		int top = titleHeight + padding;
		// With count at 1 only case 0 (the file list) runs. Raising count to as much as 4 would
		// add the rows for cases 1 to 3 and grow the block height with it, since that height is
		// rowHeight * count.
		int count = 1;		// 文件管理中子项
		// Inset by half a padding on each side: the width is viewWidth - padding and the x offset
		// is padding / 2.
		fileManagerLayout = addLayout(context, contentLayout, viewWidth - padding, rowHeight * count, padding / 2, top);
		fileManagerLayout.setBackgroundColor(Color.WHITE);
		
		for (int i = 0; i < count; i++)
		{
			// Row offsets are relative to fileManagerLayout, so row i starts at rowHeight * i.
			top = rowHeight * i;		
			
			switch (i)
			{
				case 0:
					// 文件列表
					menutext = getResources().getString(R.string.Help_File_Manager_List);
					menuid = BUTTON_FILE_LIST;
					break;
				case 1:
					// 本地回放
					menutext = getResources().getString(R.string.Playback_Local);
					menuid = BUTTON_LOCAL_PLAYBACK;
					break;
				case 2:		
					// 图片编辑
					menutext = getResources().getString(R.string.Picture_Editing);
					menuid = BUTTON_PICTURE_EDIT;
					break;
				case 3:		
					// 视频剪辑
					menutext = getResources().getString(R.string.VideoEdit_Title);
					menuid = BUTTON_VIDEO_EDIT;
					break;
			}
		
			// 创建行容器
			AbsoluteLayout rowLayout = addLayout(context, fileManagerLayout, viewWidth - padding, rowHeight, 
					0, top);
			// The id is matched by menuClickListener, just as on the home menu rows.
			rowLayout.setId(menuid);
			rowLayout.setBackgroundResource(R.drawable.cfg_btn_click);
			rowLayout.setOnClickListener(menuClickListener);
			
			// This row is padding narrower than a home menu row, so the label width subtracts 4
			// paddings instead of 3; for example 1080 - 132 - 30 = 918.
			TextView textlabel = addTextView(getContext(), rowLayout, menutext, viewWidth - padding * 4 - arrowWidth, rowHeight, 
					padding, 0, 1);
			textlabel.setTextColor(getResources().getColor(R.color.common_text));
			textlabel.setTextSize(AppConfig.textSizeSmall);
			
			// The arrow's x is measured inside the narrower row: 1080 - 66 - 30 = 984 in a
			// 1047-wide row leaves a 33-pixel right gap, the same right margin the home menu
			// arrows have.
			addTextView(getContext(), rowLayout, "", arrowWidth, arrowWidth, 
					viewWidth - padding * 2 - arrowWidth, (rowHeight - arrowWidth) / 2, 1)
					.setBackgroundResource(R.drawable.arrow_right);			
		
			// No line is drawn for row 0. With count at 1 the submenu therefore has no divider; a
			// line appears only under rows added after the first.
			if (i != 0)
			{
				addTextView(getContext(), rowLayout, "", viewWidth - padding * 3, 1, 
						padding, rowHeight - 1, 1)
						.setBackgroundColor(getResources().getColor(R.color.common_line));
			}		
		}	
	}
	

	
	// 显示文件管理
	void showFileManager()
	{
		// Builds the submenu on first use; every later call reuses the same layout.
		buildFileManagerMenu();
		
		// Setting this mode makes goBack take its default branch, which returns to the home menu.
		currentMode = MODE_FILE_MANAGER;
		
		// Hides the home content and the main menu, so only the title bar and the submenu stay
		// visible.
		if (homeLayout != null)
		{
			homeLayout.setVisibility(INVISIBLE);
		}
		
		if (mainMenuLayout != null)
		{
			mainMenuLayout.setVisibility(INVISIBLE);
		}
		
		// Hides any topic page still showing; topic pages and the submenu share the area under the
		// title bar.
		hideAllPages();
		
		if (titleView != null)
		{
			// Retitles the bar; goBack sets it back to the help title when it returns home.
			titleView.setText(getResources().getString(R.string.LiveView_File_Manager));
		}
		
		// The null check cannot fail here, since buildFileManagerMenu ran above; it only guards
		// the submenu's visibility change.
		if (fileManagerLayout != null)
		{
			fileManagerLayout.setVisibility(VISIBLE);
		}
	}
	
	// 隐藏所有页面
	public void hideAllPages()
	{
		// Hides every topic page built so far and skips those still null. It leaves the home menu
		// and the file-manager submenu alone; callers handle those themselves.
		if (liveConfigScroll != null)
		{
			liveConfigScroll.setVisibility(INVISIBLE);
		}
		
		if (playbackRemoteScroll != null)
		{
			playbackRemoteScroll.setVisibility(INVISIBLE);
		}
		
		if (deviceManagerScroll != null)
		{
			deviceManagerScroll.setVisibility(INVISIBLE);
		}
		
		if (fileListScroll != null)
		{
			fileListScroll.setVisibility(INVISIBLE);
		}
		
		if (remoteConfigScroll != null)
		{
			remoteConfigScroll.setVisibility(INVISIBLE);
		}
		
		if (localConfigScroll != null)
		{
			localConfigScroll.setVisibility(INVISIBLE);
		}
		
		if (localPlaybackScroll != null)
		{
			localPlaybackScroll.setVisibility(INVISIBLE);
		}
		
		if (pictureEditScroll != null)
		{
			pictureEditScroll.setVisibility(INVISIBLE);
		}
		
		if (videoEditScroll != null)
		{
			videoEditScroll.setVisibility(INVISIBLE);
		}
		
		if (pushConfigScroll != null)
		{
			pushConfigScroll.setVisibility(INVISIBLE);
		}
		
		if (pushMessageScroll != null)
		{
			pushMessageScroll.setVisibility(INVISIBLE);
		}
	}
	
	// 显示远程回放
	public void showPlaybackRemote()
	{
		// Width of one of three equal caption columns across the inset width; for example (1080 -
		// 33) / 3 = 349.
		final int textviewWidth = (viewWidth - padding) / 3;		// 文字框宽度1/3
		// Width of one of two equal caption columns; for example (1080 - 33) / 2 = 523, with the
		// half pixel dropped.
		final int textviewWidth2 = (viewWidth - padding) / 2;		// 文字框宽度1/2
		
		// Because this page is opened from the home menu, goBack's default branch takes it
		// straight back there.
		currentMode = MODE_PLAYBACK_REMOTE;
		
		if (homeLayout != null)
		{
			homeLayout.setVisibility(INVISIBLE);
		}
		
		// The main menu is hidden here, unlike the file-manager sub-pages, which hide
		// fileManagerLayout instead.
		if (mainMenuLayout != null)
		{
			mainMenuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllPages();
		
		if (titleView != null)
		{
			titleView.setText(getResources().getString(R.string.Playback_Remote));
		}
		
		// The first screenshot starts one padding below the top of the scroll content.
		int top = padding;		
		// Nine screenshots, matching the nine imageIds set below. The count must stay at or below
		// the array's length of 10.
		itemCount = 9;
		pageRows = 26;
		// Final copies of the shared fields, read by the build loop below.
		final int itemlen = itemCount;
		final int pagerows = pageRows;
		// When the page already exists it is shown again and scrolled to the top, so each visit
		// starts at the first screenshot and nothing is decoded or built twice.
		if (playbackRemoteScroll != null)
		{
			playbackRemoteScroll.setVisibility(VISIBLE);
			playbackRemoteScroll.scrollTo(0, 0);
		}
		else
		{
			// The ScrollView fills the area under the title bar: height viewHeight - titleHeight
			// at y = titleHeight.
			playbackRemoteScroll = new ScrollView(context);
			playbackRemoteScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight - titleHeight, 0, titleHeight));
			playbackRemoteScroll.setHorizontalFadingEdgeEnabled(false);
			// Added to contentLayout after the menus, so while visible it is drawn above them.
			contentLayout.addView(playbackRemoteScroll);
			// The content layout starts out only viewport-sized; the screenshots below are placed
			// further down at absolute offsets.
			playbackRemoteLayout = addLayout(context, playbackRemoteScroll, viewWidth, viewHeight - titleHeight, 0, 0);
			
			// Overwrites the shared scratch array with this page's screenshots, in the order they
			// are stacked.
			imageIds[0] = R.drawable.help_remote_playback_1;
			imageIds[1] = R.drawable.help_remote_playback_2;
			imageIds[2] = R.drawable.help_remote_playback_3;
			imageIds[3] = R.drawable.help_remote_playback_4;
			imageIds[4] = R.drawable.help_remote_playback_5;
			imageIds[5] = R.drawable.help_remote_playback_6;
			imageIds[6] = R.drawable.help_remote_playback_7;
			imageIds[7] = R.drawable.help_remote_playback_8;
			imageIds[8] = R.drawable.help_remote_playback_9;
			
			TextView textview = null;
			
			// Each screenshot is a full-view-height box inset by padding / 2 on each side and
			// followed by a padding gap, so image i starts at padding + i * (viewHeight +
			// padding). For example, with a height of 1920 and padding of 33, the third image
			// starts at 33 + 2 * 1953 = 3939.
			for (int i = 0; i < itemlen; i++)
			{
				textview = addTextView(getContext(), playbackRemoteLayout, "", viewWidth - padding, viewHeight, 
						padding / 2, top, 1);
				textview.setTextSize(AppConfig.textSizeSmall);
				textview.setGravity(Gravity.CENTER);
				// Decodes the screenshot right here, on the calling thread, so a page's first
				// visit decodes all of its images before the method returns.
				loadBackgroundImage(imageIds[i], textview);
				// Moves the cursor past the screenshot and its gap; when the loop ends, top is one
				// padding below the last image.
				top += viewHeight + padding;
			}			
			
			// A padding-tall empty box placed in the gap after the last screenshot extends the
			// content so the page ends with a bottom margin. Its background is removed so it draws
			// nothing.
			textview = addTextView(getContext(), playbackRemoteLayout, "", viewWidth - padding, padding, 
					padding / 2, top - padding, 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setGravity(Gravity.CENTER);
			textview.setBackgroundResource(0);
			
			// Caption boxes use absolute coordinates inside the content layout. The ones over the
			// first screenshot measure y from the layout's top, in multiples of titleHeight,
			// without adding the first image's padding offset.
			TextView textview1 = addTextView(getContext(), playbackRemoteLayout, "", viewWidth / 2, textHeight, 
					padding, (int)(titleHeight * 1.4), 1);
			textview1.setTextSize(AppConfig.textSizeSmall);
			textview1.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			textview1.setGravity(Gravity.CENTER);
			
			// Anchored up from the first image's bottom edge: viewHeight - (int)(titleHeight *
			// 3.3). For example 1920 - (int)488.4 = 1920 - 488 = 1432.
			TextView textview2 = addTextView(getContext(), playbackRemoteLayout, "", textviewWidth, textHeight * 2, 
					padding / 2, viewHeight - (int)(titleHeight * 3.3), 1);
			textview2.setTextSize(AppConfig.textSizeSmall);
			textview2.setText(getResources().getString(R.string.Help_Man_Sel_Device));
			textview2.setGravity(Gravity.START | Gravity.BOTTOM);
			
			TextView textview3 = addTextView(getContext(), playbackRemoteLayout, "", textviewWidth2, textHeight * 2, 
					padding / 2, viewHeight - (int)(titleHeight * 4.43), 1);
			textview3.setTextSize(AppConfig.textSizeSmall);
			textview3.setText(getResources().getString(R.string.Help_Live_Channel_Audio));
			textview3.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
						
			// The three bottom captions sit side by side: the middle one at x = textviewWidth +
			// padding / 2 and the right one at twice that width, each one column wide.
			TextView textview4 = addTextView(getContext(), playbackRemoteLayout, "", textviewWidth, textHeight * 2, 
					textviewWidth + padding / 2, viewHeight - (int)(titleHeight * 3.3), 1);
			textview4.setTextSize(AppConfig.textSizeSmall);
			textview4.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			textview4.setText(getResources().getString(R.string.Help_Live_Segmentation_Choose));
			
			// The right half-width caption starts at textviewWidth2 + padding / 2, next to the
			// left half-width caption above, at the same height.
			TextView textview5 = addTextView(getContext(), playbackRemoteLayout, "", textviewWidth2, textHeight * 2, 
					textviewWidth2 + padding / 2, viewHeight - (int)(titleHeight * 4.43), 1);
			textview5.setTextSize(AppConfig.textSizeSmall);
			textview5.setText(getResources().getString(R.string.Remote_Playback_Select_Record_Type_Btn));
			textview5.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			
			TextView textview6 = addTextView(getContext(), playbackRemoteLayout, "", textviewWidth, textHeight * 2, 
					textviewWidth * 2 + padding / 2, viewHeight - (int)(titleHeight * 3.3), 1);
			textview6.setTextSize(AppConfig.textSizeSmall);
			textview6.setGravity(Gravity.END |Gravity.BOTTOM);
			textview6.setText(getResources().getString(R.string.Help_Man_Sel_Date));
			
			// padding * 2 + viewHeight is exactly the second screenshot's top (padding +
			// viewHeight + padding), so the offsets below are relative to that image.
			top = viewHeight + padding * 2;
			TextView textview7 = addTextView(getContext(), playbackRemoteLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - padding * 7, top + (int)(titleHeight * 2.1), 1);
			textview7.setTextSize(AppConfig.textSizeSmall);
			textview7.setText(getResources().getString(R.string.Help_Live_Fullscreen));
			textview7.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			TextView textview8 = addTextView(getContext(), playbackRemoteLayout, "", viewWidth / 3, textHeight * 2, 
					padding * 1, top + viewHeight - (int)(titleHeight * 3.45), 1);
			textview8.setTextSize(AppConfig.textSizeSmall);
			textview8.setText(getResources().getString(R.string.Configure_Account_User_ManualRecord));
			textview8.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			
			TextView textview9 = addTextView(getContext(), playbackRemoteLayout, "", viewWidth / 2, textHeight * 2, 
					padding * 5, top + viewHeight - (int)(titleHeight * 4.5), 1);
			textview9.setTextSize(AppConfig.textSizeSmall);
			textview9.setText(getResources().getString(R.string.Help_Live_Schedule_Record));
			textview9.setGravity(Gravity.CENTER);
			
			TextView textview10 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.5), textHeight, 
					0, top + viewHeight - (int)(titleHeight * 0.6), 1);
			textview10.setTextSize(AppConfig.textSizeSmall);
			textview10.setGravity(Gravity.CENTER);
			textview10.setText(getResources().getString(R.string.Configure_NVMS_Record_Intelligent_Rec));
			
			TextView textview11 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.5), textHeight, 
					(int)(viewWidth * 0.5), top + viewHeight - (int)(titleHeight * 0.6), 1);
			textview11.setTextSize(AppConfig.textSizeSmall);
			textview11.setGravity(Gravity.CENTER);
			textview11.setText(getResources().getString(R.string.Configure_Schedule_UI_Motion));
			
			TextView textview12 = addTextView(getContext(), playbackRemoteLayout, "", viewWidth / 2, textHeight * 2, 
					(int)(viewWidth * 0.48), top + viewHeight - (int)(titleHeight * 3.8), 1);
			textview12.setTextSize(AppConfig.textSizeSmall);
			textview12.setText(getResources().getString(R.string.Configure_Schedule_UI_Sensor));
			textview12.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			// Each further viewHeight + padding moves the base to the next screenshot's top; this
			// one is the third image.
			top += viewHeight + padding;
			TextView textview13 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.75), textHeight, 
					padding * 4, top + (int)(titleHeight * 5.7), 1);
			textview13.setTextSize(AppConfig.textSizeSmall);
			textview13.setText(getResources().getString(R.string.Help_File_Manager_Thumbnails));
			textview13.setGravity(Gravity.CENTER);
			
			TextView textview14 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.75), textHeight, 
					padding * 4, top + viewHeight - (int)(titleHeight * 2.6), 1);
			textview14.setTextSize(AppConfig.textSizeSmall);
			textview14.setText(getResources().getString(R.string.Playback_Select_Time));
			textview14.setGravity(Gravity.CENTER);
			
			// Base for the fourth screenshot. The captions on it subtract one padding before
			// adding their titleHeight multiples.
			top += viewHeight + padding;
			TextView textview15 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.25), textHeight * 3, 
					0, top - padding + (int)(titleHeight * 3.05), 1);
			textview15.setTextSize(AppConfig.textSizeSmall);
			textview15.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			textview15.setText(getResources().getString(R.string.Help_Live_Single_Frame));
			
			TextView textview16 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.3), textHeight, 
					padding * 5, top - padding + (int)(titleHeight * 8.1), 1);
			textview16.setTextSize(AppConfig.textSizeSmall);
			textview16.setText(getResources().getString(R.string.Help_Live_Rewind));
			textview16.setGravity(Gravity.CENTER);
			
			TextView textview17 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.3), textHeight, 
					padding * 4 + (int)(viewWidth * 0.2), top - padding + titleHeight * 5, 1);
			textview17.setTextSize(AppConfig.textSizeSmall);
			textview17.setText(getResources().getString(R.string.Help_Live_Play_And_Pause));
			textview17.setGravity(Gravity.CENTER);
						
			TextView textview18 = addTextView(getContext(), playbackRemoteLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - padding * 2, top - padding + (int)(titleHeight * 3.5), 1);
			textview18.setTextSize(AppConfig.textSizeSmall);
			textview18.setText(getResources().getString(R.string.Help_Live_Fast_Forward));
			textview18.setGravity(Gravity.CENTER);
			
			TextView textview19 = addTextView(getContext(), playbackRemoteLayout, "", viewWidth / 2, (int)(textHeight * 1.5), 
					viewWidth / 2 - padding, top - padding + (int)(titleHeight * 7.8), 1);
			textview19.setTextSize(AppConfig.textSizeSmall);
			textview19.setText(getResources().getString(R.string.Help_Live_Close_All_Channel));
			textview19.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			TextView textview20 = addTextView(getContext(), playbackRemoteLayout, "", viewWidth - padding * 2, textHeight * 2, 
					padding, top + viewHeight - (int)(titleHeight * 3.7), 1);
			textview20.setTextSize(AppConfig.textSizeSmall);
			textview20.setText(getResources().getString(R.string.Playback_ZoomInOut_Time));
			textview20.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
			// Base for the fifth screenshot.
			top += viewHeight + padding;
			TextView textview21 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.5), textHeight, 
					padding * 11, top + (int)(titleHeight * 9.5), 1);
			textview21.setTextSize(AppConfig.textSizeSmall);
			textview21.setText(getResources().getString(R.string.LiveView_Instant_Play_Channel));
			textview21.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			// Base for the sixth screenshot.
			top += viewHeight + padding;
			TextView textview22 = addTextView(getContext(), playbackRemoteLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - (int)(padding * 6.5), top + (int)(titleHeight * 4.8), 1);
			textview22.setTextSize(AppConfig.textSizeSmall);
			textview22.setText(getResources().getString(R.string.Help_Live_Audio_Open));
			textview22.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			TextView textview23 = addTextView(getContext(), playbackRemoteLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - (int)(padding * 4.5), top + (int)(titleHeight * 6.4), 1);
			textview23.setTextSize(AppConfig.textSizeSmall);
			textview23.setText(getResources().getString(R.string.Help_Live_Local_Record_Open));
			textview23.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			TextView textview24 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.7), textHeight, 
					(int)(padding * 5.5), top + (int)(titleHeight * 8.25), 1);
			textview24.setTextSize(AppConfig.textSizeSmall);
			textview24.setText(getResources().getString(R.string.Help_Man_Sel_Device));
			textview24.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			TextView textview25 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.8), textHeight * 2, 
					(int)(viewWidth * 0.15), top + (int)(titleHeight * 9.1), 1);
			textview25.setTextSize(AppConfig.textSizeSmall);
			textview25.setText(getResources().getString(R.string.Help_Live_Close_Channel_Selection_View));
			textview25.setGravity(Gravity.TOP | Gravity.RIGHT);
			
			// Base for the seventh screenshot; its three right-hand captions share x = padding *
			// 13.2 and stack downward.
			top += viewHeight + padding;
			TextView textview26 = addTextView(getContext(), playbackRemoteLayout, "", viewWidth - padding * 4, textHeight * 2, 
					padding * 2, top + (int)(titleHeight * 5.5), 1);
			textview26.setTextSize(AppConfig.textSizeSmall);
			textview26.setText(getResources().getString(R.string.LiveView_Instant_Play_Device));
			textview26.setGravity(Gravity.END | Gravity.BOTTOM);			
						
			TextView textview27 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.58), textHeight * 2, 
					(int)(padding * 13.2), top + (int)(titleHeight * 8.1), 1);
			textview27.setTextSize(AppConfig.textSizeSmall);
			textview27.setText(getResources().getString(R.string.Help_Live_Red_Device));
			textview27.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);	
			
			TextView textview28 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.58), (int)(textHeight * 2.2), 
					(int)(padding * 13.2), top + (int)(titleHeight * 9.13), 1);
			textview28.setTextSize(AppConfig.textSizeSmall);
			textview28.setText(getResources().getString(R.string.Help_Live_Yellow_Device));
			textview28.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			TextView textview29 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.58), textHeight * 3, 
					(int)(padding * 13.2), top + (int)(titleHeight * 10.5), 1);
			textview29.setTextSize(AppConfig.textSizeSmall);
			textview29.setGravity(Gravity.TOP | Gravity.LEFT);
			textview29.setText(getResources().getString(R.string.Help_Live_Gray_Device));
			
			// Base for the eighth screenshot; its caption is anchored up from that image's bottom
			// edge.
			top += viewHeight + padding;
			TextView textview30 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.75), textHeight, 
					padding * 4, top + viewHeight - (int)(titleHeight * 4.2), 1);
			textview30.setTextSize(AppConfig.textSizeSmall);
			textview30.setText(getResources().getString(R.string.Help_Remote_Playback_Select_Date));
			textview30.setGravity(Gravity.CENTER);
			
			// Base for the ninth and last screenshot. This caption reuses the previous string with
			// a different offset.
			top += viewHeight + padding;
			TextView textview31 = addTextView(getContext(), playbackRemoteLayout, "", (int)(viewWidth * 0.75), textHeight, 
					padding * 4, top + viewHeight - (int)(titleHeight * 4.8), 1);
			textview31.setTextSize(AppConfig.textSizeSmall);
			textview31.setText(getResources().getString(R.string.Help_Remote_Playback_Select_Date));
			textview31.setGravity(Gravity.CENTER);
		}
	}
	
	// 显示设备管理器
	public void showDeviceManager()
	{
		// Screenshots on this page are exactly as tall as the view, the same height the loop-based
		// pages use.
		final int imageViewHeight = viewHeight;				// 图片控件高度
		
		currentMode = MODE_DEVICE_MANAGER;
		
		if (homeLayout != null)
		{
			homeLayout.setVisibility(INVISIBLE);
		}
		
		if (mainMenuLayout != null)
		{
			mainMenuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllPages();
		
		if (titleView != null)
		{
			titleView.setText(getResources().getString(R.string.LiveView_Device_Manager));
		}
		
		int top = padding;		
		// A single screenshot, so the page is built without a loop.
		itemCount = 1;
		pageRows = 7;
		final int itemlen = itemCount;
		final int pagerows = pageRows;
		// Same rule as the other pages: reuse and scroll to the top if already built, otherwise
		// build once.
		if (deviceManagerScroll != null)
		{
			deviceManagerScroll.setVisibility(VISIBLE);
			deviceManagerScroll.scrollTo(0, 0);
		}
		else
		{
			deviceManagerScroll = new ScrollView(context);
			deviceManagerScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight - titleHeight, 0, titleHeight));
			deviceManagerScroll.setHorizontalFadingEdgeEnabled(false);
			contentLayout.addView(deviceManagerScroll);
			deviceManagerLayout = addLayout(context, deviceManagerScroll, viewWidth, viewHeight - titleHeight, 0, 0);
			
			imageIds[0] = R.drawable.help_dev_mgr_1;
			
			// The only screenshot, drawn from imageIds[0], which is set just above.
			TextView textview = addTextView(getContext(), deviceManagerLayout, "", viewWidth - padding, imageViewHeight, 
					padding / 2, top, 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setGravity(Gravity.CENTER);
			loadBackgroundImage(imageIds[0], textview);
			// Moves the cursor below the image and its gap, so the spacer below lands in that gap.
			top += imageViewHeight + padding;
			
			// An empty spacer with no background that pads the content below the single
			// screenshot.
			textview = addTextView(getContext(), deviceManagerLayout, "", viewWidth - padding, padding, 
					padding / 2, top - padding, 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setGravity(Gravity.CENTER);
			textview.setBackgroundResource(0);
			
			// Captions on this page add padding to their y offset, because the screenshot itself
			// starts one padding down.
			TextView textview1 = addTextView(getContext(), deviceManagerLayout, "", viewWidth / 2, textHeight, 
					padding * 2, padding + (int)(titleHeight * 0.9), 1);
			textview1.setTextSize(AppConfig.textSizeSmall);
			textview1.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			textview1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			// Starts at 20% of the width and spans 55%, right-aligned to the top, so the text ends
			// near 75% of the width.
			TextView textview2 = addTextView(getContext(), deviceManagerLayout, "", (int)(viewWidth * 0.55), textHeight, 
					(int)(viewWidth * 0.2), (int)(titleHeight * 0.3) + padding, 1);
			textview2.setTextSize(AppConfig.textSizeSmall);
			textview2.setText(getResources().getString(R.string.Guide_Add_Device));
			textview2.setGravity(Gravity.TOP | Gravity.RIGHT);
			
			TextView textview24 = addTextView(getContext(), deviceManagerLayout, "", (int)(viewWidth * 0.6), textHeight, 
					0, padding + (int)(titleHeight * 1.5), 1);
			textview24.setTextSize(AppConfig.textSizeSmall);
			textview24.setText(getResources().getString(R.string.DeviceManager_Modify_Device));
			textview24.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
			TextView textview3 = addTextView(getContext(), deviceManagerLayout, "", viewWidth / 2, textHeight, 
					(int)(padding * 0.5), padding + (int)(titleHeight * 4.2), 1);
			textview3.setTextSize(AppConfig.textSizeSmall);
			textview3.setText(getResources().getString(R.string.Help_Live_Preview_Device));
			textview3.setGravity(Gravity.CENTER);
			
			TextView textview4 = addTextView(getContext(), deviceManagerLayout, "", viewWidth / 2 - padding, textHeight, 
					padding * 3, padding + titleHeight * 6, 1);
			textview4.setTextSize(AppConfig.textSizeSmall);
			textview4.setText(getResources().getString(R.string.Help_Live_Delete_Device));
			textview4.setGravity(Gravity.TOP | Gravity.RIGHT);
			
			TextView textview5 = addTextView(getContext(), deviceManagerLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					(int)(viewWidth * 0.5), padding + (int)(titleHeight * 4.5), 1);
			textview5.setTextSize(AppConfig.textSizeSmall);
			textview5.setText(getResources().getString(R.string.Information_UI_Device_Info));
			textview5.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);		
 
			// Three textHeight units tall with top-right gravity, so longer text wraps downward
			// from the anchor point.
			TextView textview6 = addTextView(getContext(), deviceManagerLayout, "", (int)(viewWidth * 0.7), textHeight * 3, 
					padding * 7, padding + titleHeight * 8, 1);
			textview6.setTextSize(AppConfig.textSizeSmall);
			textview6.setText(getResources().getString(R.string.Help_Live_Device_Connection_Status));
			textview6.setGravity(Gravity.TOP | Gravity.RIGHT);
			
			TextView textview7 = addTextView(getContext(), deviceManagerLayout, "", (int)(viewWidth * 0.7), textHeight * 2, 
					padding * 8, padding + (int)(titleHeight * 11.6), 1);
			textview7.setTextSize(AppConfig.textSizeSmall);
			textview7.setText(getResources().getString(R.string.ServerList_Click_ZoomIn_QRCode));
			textview7.setGravity(Gravity.TOP | Gravity.RIGHT);
		}
	}	

	
	// 显示视频剪辑
	public void showVideoEdit()
	{
		// Reached from the file-manager submenu, so it hides fileManagerLayout. The main menu was
		// already hidden when the submenu opened.
		currentMode = MODE_VIDEO_EDIT;
		if (homeLayout != null)
		{
			homeLayout.setVisibility(INVISIBLE);
		}
		
		if (fileManagerLayout != null)
		{
			fileManagerLayout.setVisibility(INVISIBLE);
		}
		
		hideAllPages();
		
		if (titleView != null)
		{
			titleView.setText(getResources().getString(R.string.VideoEdit_Title));
		}
		
		// This page keeps no pageRows value, unlike the topic pages opened from the home menu.
		int top = padding;		
		itemCount = 1;
		if (videoEditScroll != null)
		{
			videoEditScroll.setVisibility(VISIBLE);
			videoEditScroll.scrollTo(0, 0);
		}
		else
		{
			videoEditScroll = new ScrollView(context);
			videoEditScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight - titleHeight, 0, titleHeight));
			videoEditScroll.setHorizontalFadingEdgeEnabled(false);
			contentLayout.addView(videoEditScroll);
			// Held only as a local; reuse is decided by videoEditScroll alone.
			BaseLayout videoEditLayout = addLayout(context, videoEditScroll, viewWidth, viewHeight - titleHeight, 0, 0);
			
			// Only the first scratch entry is refreshed, which is enough because the loop below
			// reads just itemCount entries.
			imageIds[0] = R.drawable.help_file_video_cut1;
			
			TextView textview = null;
			
			// Reads the itemCount field directly instead of a final copy; it was set to 1 just
			// above.
			for (int i = 0; i < itemCount; i++)
			{
				textview = addTextView(getContext(), videoEditLayout, "", viewWidth - padding, viewHeight, 
						padding / 2, top, 1);
				textview.setTextSize(AppConfig.textSizeSmall);
				textview.setGravity(Gravity.CENTER);
				loadBackgroundImage(imageIds[i], textview);
				top += viewHeight + padding;
			}
			
			// The bottom spacer follows the same pattern as on the other pages.
			textview = addTextView(getContext(), videoEditLayout, "", viewWidth - padding, padding, 
					padding / 2, top - padding, 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setGravity(Gravity.CENTER);
			textview.setBackgroundResource(0);
			
			TextView textview1 = addTextView(getContext(), videoEditLayout, "", viewWidth / 2, textHeight * 2, 
					padding * 3, (int)(titleHeight * 1.3), 1);
			textview1.setTextSize(AppConfig.textSizeSmall);
			textview1.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			textview1.setGravity(Gravity.LEFT | Gravity.TOP);
			
			TextView textview2 = addTextView(getContext(), videoEditLayout, "", viewWidth / 2, textHeight * 2, 
					(int)(viewWidth * 0.47), (int)(titleHeight * 2.5), 1);
			textview2.setTextSize(AppConfig.textSizeSmall);
			textview2.setText(getResources().getString(R.string.Help_File_Manager_Save_Video_Segment));
			textview2.setGravity(Gravity.TOP | Gravity.RIGHT);
			
			TextView textview24 = addTextView(getContext(), videoEditLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					padding * 2, (int)(titleHeight * 5.8), 1);
			textview24.setTextSize(AppConfig.textSizeSmall);
			textview24.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			textview24.setText(getResources().getString(R.string.Help_File_Manager_Save_Video_Start_Slider));
			
			// Fractional x offsets such as viewWidth * 0.6 keep these captions at the same
			// relative place on screens of any width.
			TextView textview3 = addTextView(getContext(), videoEditLayout, "", (int)(viewWidth * 0.35), textHeight * 2, 
					(int)(viewWidth * 0.6), titleHeight * 7, 1);
			textview3.setTextSize(AppConfig.textSizeSmall);
			textview3.setText(getResources().getString(R.string.Help_File_Manager_Save_Video_End_Slider));
			textview3.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			
			TextView textview4 = addTextView(getContext(), videoEditLayout, "", (int)(viewWidth * 0.38), textHeight * 2, 
					(int)(viewWidth * 0.16), (int)(titleHeight * 7.2), 1);
			textview4.setTextSize(AppConfig.textSizeSmall);
			textview4.setText(getResources().getString(R.string.Help_Live_Play_And_Pause));
			textview4.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			
			TextView textview5 = addTextView(getContext(), videoEditLayout, "", (int)(viewWidth * 0.38), textHeight * 2, 
					(int)(viewWidth * 0.3), (int)(titleHeight * 8.5), 1);
			textview5.setTextSize(AppConfig.textSizeSmall);
			textview5.setText(getResources().getString(R.string.Help_File_Manager_Save_Video_Time_Slider));
			textview5.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			
			// Anchored up from the screenshot's bottom edge by three title-bar heights.
			TextView textview6 = addTextView(getContext(), videoEditLayout, "", (int)(viewWidth * 0.38), textHeight * 2, 
					(int)(viewWidth * 0.42), viewHeight - titleHeight * 3, 1);
			textview6.setTextSize(AppConfig.textSizeSmall);
			textview6.setText(getResources().getString(R.string.Help_Live_Channel_Audio));
			textview6.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
		}
	}
	
	/**
	 * Opens the raw resource stream and decodes it with RGB_565, which uses 2 bytes per pixel
	 * instead of 4 and has no alpha. For example, a 1080 by 1920 image takes about 4.1 MB instead
	 * of 8.3 MB. The bitmap becomes the view's background, so it is stretched to the view's size
	 * whatever its own shape. If decoding fails, decodeStream returns null and the drawable draws
	 * nothing.
	 */
	private void loadBackgroundImage(int resId, TextView textView)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		Bitmap bitmap = null;
		InputStream is = getResources().openRawResource(resId);
		bitmap = BitmapFactory.decodeStream(is, null, opt);
		textView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
	}
	
	// 显示图片编辑界面
	public void showPictureEdit()
	{
		// Like the other file-manager sub-pages: goBack sends this mode back to the submenu
		// instead of home.
		currentMode = MODE_PICTURE_EDIT;
		if (homeLayout != null)
		{
			homeLayout.setVisibility(INVISIBLE);
		}
		
		if (fileManagerLayout != null)
		{
			fileManagerLayout.setVisibility(INVISIBLE);
		}
		
		hideAllPages();
		
		if (titleView != null)
		{
			titleView.setText(getResources().getString(R.string.Picture_Editing));
		}
		
		int top = padding;		
		// Six screenshots, filling imageIds[0] to [5] below.
		itemCount = 6;
		final int itemlen = itemCount;
		// Reuse path: shown again and reset to the top.
		if (pictureEditScroll != null)
		{
			pictureEditScroll.setVisibility(VISIBLE);
			pictureEditScroll.scrollTo(0, 0);
		}
		else
		{
			pictureEditScroll = new ScrollView(context);
			pictureEditScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight - titleHeight, 0, titleHeight));
			pictureEditScroll.setHorizontalFadingEdgeEnabled(false);
			contentLayout.addView(pictureEditScroll);
			BaseLayout pictureEditLayout = addLayout(context, pictureEditScroll, viewWidth, viewHeight - titleHeight, 0, 0);
			
			imageIds[0] = R.drawable.help_file_image_edit1;
			imageIds[1] = R.drawable.help_file_image_edit2;
			imageIds[2] = R.drawable.help_file_image_edit3;
			imageIds[3] = R.drawable.help_file_image_edit4;
			imageIds[4] = R.drawable.help_file_image_edit5;
			imageIds[5] = R.drawable.help_file_image_edit6;
			
			TextView textview = null;
			
			// Stacks the six screenshots at padding + i * (viewHeight + padding), as on the other
			// pages.
			for (int i = 0; i < itemlen; i++)
			{
				textview = addTextView(getContext(), pictureEditLayout, "", viewWidth - padding, viewHeight, 
						padding / 2, top, 1);
				textview.setTextSize(AppConfig.textSizeSmall);
				textview.setGravity(Gravity.CENTER);
				loadBackgroundImage(imageIds[i], textview);
				top += viewHeight + padding;
			}
			
			// The bottom spacer again.
			textview = addTextView(getContext(), pictureEditLayout, "", viewWidth - padding, padding, 
					padding / 2, top - padding, 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setGravity(Gravity.CENTER);
			textview.setBackgroundResource(0);
			
			TextView textview1 = addTextView(getContext(), pictureEditLayout, "", viewWidth / 2, textHeight * 2, 
					padding * 2, (int)(titleHeight * 1.4), 1);
			textview1.setTextSize(AppConfig.textSizeSmall);
			textview1.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			textview1.setGravity(Gravity.LEFT | Gravity.TOP);
			
			// 保存按钮
			TextView textview2 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.37), textHeight * 2, 
					(int)(viewWidth * 0.6), (int)(titleHeight * 1.4), 1);
			textview2.setTextSize(AppConfig.textSizeSmall);
			textview2.setText(getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
			textview2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			// The three bottom captions of the first image share y = titleHeight * 10.2 at x
			// offsets of about 0, 32% and 71% of the width, one per column.
			TextView textview3 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.27), textHeight * 2, 
					(int)(padding * 0.7), (int)(titleHeight * 10.2), 1);
			textview3.setTextSize(AppConfig.textSizeSmall);
			textview3.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			textview3.setText(getResources().getString(R.string.Picture_Editing_Pen));
			
			TextView textview4 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.5), textHeight * 2, 
					padding * 2, (int)(titleHeight * 7.3), 1);
			textview4.setTextSize(AppConfig.textSizeSmall);
			textview4.setText(getResources().getString(R.string.Picture_Editing_Write));
			textview4.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			
			TextView textview5 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.36), textHeight * 2, 
					(int)(viewWidth * 0.32), (int)(titleHeight * 10.2), 1);
			textview5.setTextSize(AppConfig.textSizeSmall);
			textview5.setText(getResources().getString(R.string.Help_Live_Edit));
			textview5.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			
			TextView textview6 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					(int)(viewWidth * 0.5), viewHeight - (int)(titleHeight * 4.1), 1);
			textview6.setTextSize(AppConfig.textSizeSmall);
			textview6.setText(getResources().getString(R.string.Picture_Editing_Mosaic));
			textview6.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			
			TextView textview7 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.26), textHeight * 2, 
					(int)(viewWidth * 0.71), (int)(titleHeight * 10.2), 1);
			textview7.setTextSize(AppConfig.textSizeSmall);
			textview7.setText(getResources().getString(R.string.ImageEdit_Adjustment));
			textview7.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
			
			// Base for the second screenshot: padding + viewHeight + padding.
			top = viewHeight + padding * 2;
			TextView textview8 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.25), textHeight * 2, 
					padding * 2, top + titleHeight * 9, 1);
			textview8.setTextSize(AppConfig.textSizeSmall);
			textview8.setText(getResources().getString(R.string.Help_Live_Brightness));
			textview8.setGravity(Gravity.BOTTOM |Gravity.LEFT);
			
			TextView textview9 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.3), textHeight * 2, 
					(int)(viewWidth * 0.14), top + (int)(titleHeight * 6.1), 1);
			textview9.setTextSize(AppConfig.textSizeSmall);
			textview9.setText(getResources().getString(R.string.Help_Live_Color_tone));
			textview9.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			
			TextView textview10 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.30), textHeight * 2, 
					(int)(viewWidth * 0.35), top + (int)(titleHeight * 9.0), 1);
			textview10.setTextSize(AppConfig.textSizeSmall);
			textview10.setText(getResources().getString(R.string.Help_Live_Saturation));
			textview10.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			
			TextView textview11 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					(int)(viewWidth * 0.5), top + (int)(titleHeight * 7.5), 1);
			textview11.setTextSize(AppConfig.textSizeSmall);
			textview11.setText(getResources().getString(R.string.Help_Live_Contrast));
			textview11.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);

			TextView textview12 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.28), textHeight * 2, 
					(int)(viewWidth * 0.68), top + titleHeight * 9, 1);
			textview12.setTextSize(AppConfig.textSizeSmall);
			textview12.setText(getResources().getString(R.string.UI_IPC_Config_Sharpen));
			textview12.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
			
			// Base for the third screenshot.
			top += viewHeight + padding;			
			TextView textview13 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					padding * 2, top + (int)(titleHeight * 6.6), 1);
			textview13.setTextSize(AppConfig.textSizeSmall);
			textview13.setText(getResources().getString(R.string.Help_File_Manager_Mosaic_Pen));
			textview13.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			
			TextView textview14 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.40), textHeight * 2, 
					(int)(viewWidth * 0.55), top + (int)(titleHeight * 8.3), 1);
			textview14.setTextSize(AppConfig.textSizeSmall);
			textview14.setText(getResources().getString(R.string.Help_File_Manager_Rubber));
			textview14.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			
			// 复位按钮
			TextView textview15 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.30), textHeight, 
					(int)(padding * 6.2), top + (int)(titleHeight * 12.1), 1);
			textview15.setTextSize(AppConfig.textSizeSmall);
			textview15.setText(getResources().getString(R.string.Picture_Editing_Resetting));
			textview15.setGravity(Gravity.CENTER);	
			textview15.setTextColor(getResources().getColor(R.color.common_button_click));
			textview15.setSingleLine();
			textview15.setEllipsize(TextUtils.TruncateAt.END); 
			
			// Base for the fourth screenshot.
			top += viewHeight + padding;
			TextView textview17 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					padding * 1, top + (int)(titleHeight * 9.9), 1);
			textview17.setTextSize(AppConfig.textSizeSmall);
			textview17.setText(getResources().getString(R.string.Help_Live_Back_To_Previous));
			textview17.setGravity(Gravity.LEFT |Gravity.BOTTOM);
			
			TextView textview18 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.35), textHeight * 2, 
					(int)(viewWidth * 0.32), top + (int)(titleHeight * 8.2), 1);
			textview18.setTextSize(AppConfig.textSizeSmall);
			textview18.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			textview18.setText(getResources().getString(R.string.Help_File_Manager_Later_Revoked));
					
			TextView textview19 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.35), textHeight * 2, 
					(int)(viewWidth * 0.52), top + (int)(titleHeight * 9.9), 1);
			textview19.setTextSize(AppConfig.textSizeSmall);
			textview19.setText(getResources().getString(R.string.Help_File_Manager_Previous_Revocation));
			textview19.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			
			TextView textview20 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					(int)(viewWidth * 0.53), top + (int)(titleHeight * 6.7), 1);
			textview20.setTextSize(AppConfig.textSizeSmall);
			textview20.setText(getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
			textview20.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
			
			// Base for the fifth screenshot; its captions count upward from the image's bottom
			// edge.
			top += viewHeight + padding;			
			TextView textview21 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.6), textHeight * 2, 
					(int)(viewWidth * 0.3), top + (int)(titleHeight * 2.3), 1);
			textview21.setTextSize(AppConfig.textSizeSmall);
			textview21.setText(getResources().getString(R.string.Help_File_Manager_Add_Text));
			textview21.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			
			TextView textview22 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.35), textHeight * 2, 
					padding * 2, top + viewHeight - (int)(titleHeight * 4.2), 1);
			textview22.setTextSize(AppConfig.textSizeSmall);
			textview22.setGravity(Gravity.LEFT|Gravity.BOTTOM);
			textview22.setText(getResources().getString(R.string.Help_File_Manager_Bold));
			
			TextView textview23 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.41), textHeight * 2, 
					padding * 12, top + viewHeight - (int)(titleHeight * 6.2), 1);
			textview23.setTextSize(AppConfig.textSizeSmall);
			textview23.setText(getResources().getString(R.string.Help_File_Manager_Shaded));
			textview23.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
			
			TextView textview24 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					(int)(viewWidth * 0.55), top + viewHeight - (int)(titleHeight * 4.3), 1);
			textview24.setTextSize(AppConfig.textSizeSmall);
			textview24.setText(getResources().getString(R.string.Help_File_Manager_Underline));
			textview24.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
			
			// 复位按钮
			TextView textview25 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.30), textHeight, 
					padding * 14, top + viewHeight - (int)(titleHeight * 0.8), 1);
			textview25.setTextSize(AppConfig.textSizeSmall);
			textview25.setText(getResources().getString(R.string.Picture_Editing_Resetting));
			textview25.setGravity(Gravity.CENTER);	
			textview25.setTextColor(getResources().getColor(R.color.common_button_click));
			textview25.setSingleLine();
			textview25.setEllipsize(TextUtils.TruncateAt.END); 
			
			// Base for the sixth and last screenshot.
			top += viewHeight + padding;
			TextView textview26 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.35), textHeight * 2, 
					padding * 1, top + viewHeight - (int)(titleHeight * 5.4), 1);
			textview26.setTextSize(AppConfig.textSizeSmall);
			textview26.setText(getResources().getString(R.string.Help_Live_Rotate_Left));
			textview26.setGravity(Gravity.LEFT|Gravity.BOTTOM);
			
			TextView textview27 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.35), textHeight * 2, 
					padding * 8, top + viewHeight - (int)(titleHeight * 4.1), 1);
			textview27.setTextSize(AppConfig.textSizeSmall);
			textview27.setText(getResources().getString(R.string.Help_Live_Rotate_Right));
			textview27.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
			
			TextView textview28 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					(int)(viewWidth * 0.45), top + viewHeight - (int)(titleHeight * 5.4), 1);
			textview28.setTextSize(AppConfig.textSizeSmall);
			textview28.setText(getResources().getString(R.string.Help_File_Manager_Upside_Down));
			textview28.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
			
			TextView textview29 = addTextView(getContext(), pictureEditLayout, "", (int)(viewWidth * 0.365), textHeight * 2, 
					(int)(viewWidth * 0.62), top + viewHeight - (int)(titleHeight * 4.1), 1);
			textview29.setTextSize(AppConfig.textSizeSmall);
			textview29.setText(getResources().getString(R.string.Help_File_Manager_Horizontally));
			textview29.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
		}
	}
	
	// 显示本地回放
	public void showLocalPlayback()
	{
		// Used as the height of each screenshot box and as the distance from a screenshot's top to
		// its bottom when anchoring captions.
		final int imageViewHeight = viewHeight;		// 图片控件高度
		
		currentMode = MODE_LOCAL_PLAYBACK;
		if (homeLayout != null)
		{
			homeLayout.setVisibility(INVISIBLE);
		}
		
		if (fileManagerLayout != null)
		{
			fileManagerLayout.setVisibility(INVISIBLE);
		}
		
		hideAllPages();
		
		if (titleView != null)
		{
			titleView.setText(getResources().getString(R.string.Playback_Local));
		}
		
		int top = padding;		
		// Two screenshots, set in imageIds[0] and [1] below.
		itemCount = 2;
		final int itemlen = itemCount;
		if (localPlaybackScroll != null)
		{
			localPlaybackScroll.setVisibility(VISIBLE);
			localPlaybackScroll.scrollTo(0, 0);
		}
		else
		{
			localPlaybackScroll = new ScrollView(context);
			localPlaybackScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight - titleHeight, 0, titleHeight));
			localPlaybackScroll.setHorizontalFadingEdgeEnabled(false);
			contentLayout.addView(localPlaybackScroll);
			BaseLayout localPlaybackLayout = addLayout(context, localPlaybackScroll, viewWidth, viewHeight - titleHeight, 0, 0);
			
			imageIds[0] = R.drawable.help_file_local_playback1;
			imageIds[1] = R.drawable.help_file_local_playback2;
			
			TextView textview = null;
			
			for (int i = 0; i < itemlen; i++)
			{
				textview = addTextView(getContext(), localPlaybackLayout, "", viewWidth - padding, imageViewHeight, 
						padding / 2, top, 1);
				textview.setTextSize(AppConfig.textSizeSmall);
				textview.setGravity(Gravity.CENTER);
				loadBackgroundImage(imageIds[i], textview);
				top += viewHeight + padding;
			}
			
			textview = addTextView(getContext(), localPlaybackLayout, "", viewWidth - padding, padding, 
					padding / 2, top - padding, 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setGravity(Gravity.CENTER);
			textview.setBackgroundResource(0);
			
			// The first caption on this page, placed over the first screenshot at y = titleHeight
			// * 1.7.
			TextView textview24 = addTextView(getContext(), localPlaybackLayout, "", viewWidth / 2, textHeight, 
					padding * 3, (int)(titleHeight * 1.7), 1);
			textview24.setTextSize(AppConfig.textSizeSmall);
			textview24.setText(getResources().getString(R.string.Help_Live_Back_To_Previous));
			textview24.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			TextView textview1 = addTextView(getContext(), localPlaybackLayout, "", viewWidth / 2, textHeight * 2, 
					padding * 13, (int)(titleHeight * 2.7), 1);
			textview1.setTextSize(AppConfig.textSizeSmall);
			textview1.setText(getResources().getString(R.string.Help_Live_Fullscreen));
			textview1.setGravity(Gravity.TOP | Gravity.RIGHT);
			
			TextView textview2 = addTextView(getContext(), localPlaybackLayout, "", (int)(viewWidth * 0.5), textHeight * 2, 
					(int)(padding * 8.5), (int)(titleHeight * 5.5), 1);
			textview2.setTextSize(AppConfig.textSizeSmall);
			textview2.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			textview2.setText(getResources().getString(R.string.Help_File_Manager_Thumbnails));
			
			// Spans the full view width at x = 0, so its centred text sits in the middle of the
			// screen.
			TextView textview3 = addTextView(getContext(), localPlaybackLayout, "", viewWidth, textHeight * 2, 
					0, viewHeight - (int)(titleHeight * 3.2), 1);
			textview3.setTextSize(AppConfig.textSizeSmall);
			textview3.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			textview3.setText(getResources().getString(R.string.Playback_Select_Time));
			
			// Base for the second screenshot: padding + viewHeight + padding.
			top = viewHeight + padding * 2;
			TextView textview4 = addTextView(getContext(), localPlaybackLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					padding * 3, top + (int)(titleHeight * 2.9), 1);
			textview4.setTextSize(AppConfig.textSizeSmall);
			textview4.setGravity(Gravity.LEFT |Gravity.BOTTOM);
			textview4.setText(getResources().getString(R.string.Help_Live_Single_Frame));
			
			TextView textview5 = addTextView(getContext(), localPlaybackLayout, "", (int)(viewWidth * 0.38), textHeight * 2, 
					padding * 6, top + (int)(titleHeight * 4.8), 1);
			textview5.setTextSize(AppConfig.textSizeSmall);
			textview5.setText(getResources().getString(R.string.Help_Live_Rewind));
			textview5.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
			
			TextView textview6 = addTextView(getContext(), localPlaybackLayout, "", (int)(viewWidth * 0.5), textHeight * 2, 
					(int)(viewWidth * 0.37), top + (int)(titleHeight * 7.1), 1);
			textview6.setTextSize(AppConfig.textSizeSmall);
			textview6.setText(getResources().getString(R.string.Help_Live_Fast_Forward));
			textview6.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
			
			TextView textview7 = addTextView(getContext(), localPlaybackLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					(int)(viewWidth * 0.58), top + (int)(titleHeight * 2.9), 1);
			textview7.setTextSize(AppConfig.textSizeSmall);
			textview7.setText(getResources().getString(R.string.Help_Live_Play_And_Pause));
			textview7.setGravity(Gravity.RIGHT|Gravity.BOTTOM);

			// Reassigning the variable only drops the Java reference; the earlier caption stays in
			// the layout, so this is a new, additional caption.
			textview4 = addTextView(getContext(), localPlaybackLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					padding * 2, top + imageViewHeight - (int)(titleHeight * 3.0), 1);
			textview4.setTextSize(AppConfig.textSizeSmall);
			textview4.setText(getResources().getString(R.string.Help_Live_Channel_Capture));
			textview4.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
			
			textview5 = addTextView(getContext(), localPlaybackLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					(int)(viewWidth * 0.55), top + imageViewHeight - (int)(titleHeight * 4.2), 1);
			textview5.setTextSize(AppConfig.textSizeSmall);
			textview5.setText(getResources().getString(R.string.Help_Live_Channel_Audio));
			textview5.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		}
	}
	
	// 显示文件列表
	public void showFileList()
	{
		// goBack returns this mode to the file-manager submenu.
		currentMode = MODE_FILE_LIST;
		if (homeLayout != null)
		{
			homeLayout.setVisibility(INVISIBLE);
		}
		if (fileManagerLayout != null)
		{
			fileManagerLayout.setVisibility(INVISIBLE);
		}
		
		hideAllPages();

		if (titleView != null)
		{
			titleView.setText(getResources().getString(R.string.Help_File_Manager_List));
		}
		
		int top = padding;		
		// Five screenshots, set in imageIds[0] to [4] below.
		itemCount = 5;
		final int itemlen = itemCount;
		if (fileListScroll != null)
		{
			fileListScroll.setVisibility(VISIBLE);
			fileListScroll.scrollTo(0, 0);
		}
		else
		{
			fileListScroll = new ScrollView(context);
			fileListScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight - titleHeight, 0, titleHeight));
			fileListScroll.setHorizontalFadingEdgeEnabled(false);
			contentLayout.addView(fileListScroll);
			fileListLayout = addLayout(context, fileListScroll, viewWidth, viewHeight - titleHeight, 0, 0);
			
			imageIds[0] = R.drawable.help_file_mgr_1;
			imageIds[1] = R.drawable.help_file_mgr_2;
			imageIds[2] = R.drawable.help_file_mgr_3;
			imageIds[3] = R.drawable.help_file_mgr_4;
			imageIds[4] = R.drawable.help_file_mgr_5;
			
			TextView textview = null;
			
			for (int i = 0; i < itemlen; i++)
			{
				textview = addTextView(getContext(), fileListLayout, "", viewWidth - padding, viewHeight, 
						padding / 2, top, 1);
				textview.setTextSize(AppConfig.textSizeSmall);
				textview.setGravity(Gravity.CENTER);
				loadBackgroundImage(imageIds[i], textview);
				top += viewHeight + padding;
			}	
			textview = addTextView(getContext(), fileListLayout, "", viewWidth - padding, padding, 
					padding / 2, top - padding, 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setGravity(Gravity.CENTER);
			textview.setBackgroundResource(0);
			
			// The variable is reused for each new caption; every caption stays in the layout after
			// the reference moves on.
			textview = addTextView(getContext(), fileListLayout, "", viewWidth / 2, textHeight, 
					(int)(padding * 1.2), (int)(titleHeight * 1.9), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			textview = addTextView(getContext(), fileListLayout, "", (int)(viewWidth * 0.35), textHeight * 2, 
					(int)(viewWidth * 0.56), (int)(titleHeight * 1.9), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.File_Instant_Search_File));
			textview.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			textview = addTextView(getContext(), fileListLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - padding, (int)(titleHeight * 4.6), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.File_Instant_Selection_mode));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			// Base for the second screenshot, written out as padding + viewHeight + padding.
			top = padding + viewHeight + padding;
			textview = addTextView(getContext(), fileListLayout, "", (int)(viewWidth * 0.5), textHeight, 
					(int)(padding * 1.2F), top + (int)(titleHeight * 1.7), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.PushConfig_Closed));
			textview.setGravity(Gravity.TOP);
			
			textview = addTextView(getContext(), fileListLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - padding, top + titleHeight * 3, 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Select_All));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			// A second caption with the same string as the one just above, placed lower and
			// right-aligned at x = viewWidth / 4.
			TextView textview16 = addTextView(getContext(), fileListLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 4, top + titleHeight * 5, 1);
			textview16.setTextSize(AppConfig.textSizeSmall);
			textview16.setGravity(Gravity.RIGHT);
			textview16.setText(getResources().getString(R.string.Help_Live_Select_All));

			textview = addTextView(getContext(), fileListLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - padding * 8, top + (int)(titleHeight * 6.5), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Man_Sel_File));
			textview.setGravity(Gravity.CENTER);

			textview = addTextView(getContext(), fileListLayout, "", (int)(viewWidth * 0.5), textHeight, 
					padding * 8, top + (int)(titleHeight * 10.5), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Delete_File));
			textview.setGravity(Gravity.CENTER);
			
			// Base for the third screenshot; its first caption is six textHeight units tall to
			// hold longer wrapped text.
			top += viewHeight + padding;
			textview = addTextView(getContext(), fileListLayout, "", (int)(viewWidth * 0.8), textHeight * 6, 
					(int)(padding * 5.5), top + (int)(titleHeight * 1.6), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_fuzzy_Search));
			textview.setGravity(Gravity.TOP);
			
			textview = addTextView(getContext(), fileListLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - padding * 2, top + (int)(titleHeight * 0.9), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Clean_Words));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			// Base for the fourth screenshot.
			top += viewHeight + padding;
			textview = addTextView(getContext(), fileListLayout, "", (int)(viewWidth * 0.4), textHeight, 
					padding * 2, top + (int)(titleHeight * 0.9), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Back_To_Previous));
			textview.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

			// A negative x puts half of the box past the left edge. With centred text the visible
			// centre lands at viewWidth * 0.25 - 3 * padding; for example, width 540 at x = -99
			// centres the text at 171.
			TextView textview17 = addTextView(getContext(), fileListLayout, "", (int)(viewWidth * 0.5), textHeight, 
					padding * (-3), top + viewHeight - (int)(titleHeight * 2.3), 1);
			textview17.setTextSize(AppConfig.textSizeSmall);
			textview17.setText(getResources().getString(R.string.Guide_Share));
			textview17.setGravity(Gravity.CENTER);
			
			TextView textview9 = addTextView(getContext(), fileListLayout, "", (int)(viewWidth * 0.5), textHeight, 
					padding * 5, top + viewHeight - (int)(titleHeight * 2.8), 1);
			textview9.setTextSize(AppConfig.textSizeSmall);
			textview9.setText(getResources().getString(R.string.Help_Live_Rotate_Left));
			textview9.setGravity(Gravity.CENTER);

			textview = addTextView(getContext(), fileListLayout, "", (int)(viewWidth * 0.4), textHeight, 
					(int)(viewWidth * 0.45), top + viewHeight - (int)(titleHeight * 2.3), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Rotate_Right));
			textview.setGravity(Gravity.CENTER);
			
			textview = addTextView(getContext(), fileListLayout, "", (int)(viewWidth * 0.3), textHeight, 
					(int)(viewWidth * 0.6), top + viewHeight - (int)(titleHeight * 2.8), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			textview.setText(getResources().getString(R.string.Help_Man_Delete));
			
			// Base for the fifth screenshot. This caption is as wide as the whole view, yet starts
			// at 2 * padding, so its right part extends past the view's edge.
			top += viewHeight + padding;
			textview = addTextView(getContext(), fileListLayout, "", viewWidth, textHeight, 
					padding * 2, top + (int)(titleHeight * 4.6), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Play_Video));
			textview.setGravity(Gravity.CENTER);
		}
	}
	
	// 显示远程配置界面
	public void showRemoteConfig()
	{
		// goBack's default branch returns this page to the home menu.
		currentMode = MODE_REMOTE_CONFIG;
		if (homeLayout != null)
		{
			homeLayout.setVisibility(INVISIBLE);
		}
		
		if (mainMenuLayout != null)
		{
			mainMenuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllPages();
		
		if (titleView != null)
		{
			titleView.setText(getResources().getString(R.string.LiveView_Remote_Config));
		}
		
		int top = padding;		
		// One screenshot; it is still drawn through the loop, which runs once.
		itemCount = 1;
		pageRows = 8;
		final int itemlen = itemCount;
		final int pagerows = pageRows;
		// Reuse path: shown again and reset to the top.
		if (remoteConfigScroll != null)
		{
			remoteConfigScroll.setVisibility(VISIBLE);
			remoteConfigScroll.scrollTo(0, 0);
		}
		else
		{
			remoteConfigScroll = new ScrollView(context);
			remoteConfigScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight - titleHeight, 0, titleHeight));
			remoteConfigScroll.setHorizontalFadingEdgeEnabled(false);
			contentLayout.addView(remoteConfigScroll);
			remoteConfigLayout = addLayout(context, remoteConfigScroll, viewWidth, viewHeight - titleHeight, 0, 0);
			
			imageIds[0] = R.drawable.help_remoteconfig1;

			TextView textview = null;
			
			for (int i = 0; i < itemlen; i++)
			{
				textview = addTextView(getContext(), remoteConfigLayout, "", viewWidth - padding, viewHeight, 
						padding / 2, top, 1);
				textview.setTextSize(AppConfig.textSizeSmall);
				textview.setGravity(Gravity.CENTER);
				loadBackgroundImage(imageIds[i], textview);
				top += viewHeight + padding;
			}

			// The bottom spacer after the single screenshot.
			textview = addTextView(getContext(), remoteConfigLayout, "", viewWidth - padding, padding, 
					padding / 2, top - padding, 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setGravity(Gravity.CENTER);
			textview.setBackgroundResource(0);
			
			textview = addTextView(getContext(), remoteConfigLayout, "", (int)(viewWidth * 0.5), textHeight, 
					(int)(padding * 4.5), (int)(titleHeight * 1.2), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			textview = addTextView(getContext(), remoteConfigLayout, "", viewWidth / 2, textHeight * 2, 
					viewWidth / 2 - padding * 2, (int)(titleHeight * 2.6), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Enter_Remote_Config));
			textview.setGravity(Gravity.TOP | Gravity.RIGHT);
		}
	}
	
	// 显示本地配置界面
	public void showLocalConfig()
	{
		// goBack's default branch returns this page to the home menu.
		currentMode = MODE_LOCAL_CONFIG;
		if (homeLayout != null)
		{
			homeLayout.setVisibility(INVISIBLE);
		}
		
		if (mainMenuLayout != null)
		{
			mainMenuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllPages();
		
		if (titleView != null)
		{
			titleView.setText(getResources().getString(R.string.No_Use_LocalCfg));
		}
		
		int top = padding;		
		// Two screenshots are drawn: the loop reads only the first itemCount entries of imageIds.
		itemCount = 2;
		pageRows = 8;
		final int itemlen = itemCount;
		final int pagerows = pageRows;
		if (localConfigScroll != null)
		{
			localConfigScroll.setVisibility(VISIBLE);
			localConfigScroll.scrollTo(0, 0);
		}
		else
		{
			localConfigScroll = new ScrollView(context);
			localConfigScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight - titleHeight, 0, titleHeight));
			localConfigScroll.setHorizontalFadingEdgeEnabled(false);
			contentLayout.addView(localConfigScroll);
			localConfigLayout = addLayout(context, localConfigScroll, viewWidth, viewHeight - titleHeight, 0, 0);
			
			imageIds[0] = R.drawable.help_localconfig1;
			imageIds[1] = R.drawable.help_localconfig2;
			imageIds[2] = R.drawable.help_localconfig3;
			
			TextView textview = null;
			
			for (int i = 0; i < itemlen; i++)
			{
				textview = addTextView(getContext(), localConfigLayout, "", viewWidth - padding, viewHeight, 
						padding / 2, top, 1);
				textview.setTextSize(AppConfig.textSizeSmall);
				textview.setGravity(Gravity.CENTER);
				loadBackgroundImage(imageIds[i], textview);
				top += viewHeight + padding;
			}
			
			textview = addTextView(getContext(), localConfigLayout, "", viewWidth - padding, padding, 
					padding / 2, top - padding, 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setGravity(Gravity.CENTER);
			textview.setBackgroundResource(0);
			
			// Captions for the first screenshot use y offsets from the content layout's top.
			textview = addTextView(getContext(), localConfigLayout, "", viewWidth / 2, textHeight, 
					padding * 7, (int)(titleHeight * 0.5), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			textview = addTextView(getContext(), localConfigLayout, "", (int)(viewWidth * 0.75), textHeight * 3, 
					padding, (int)(titleHeight * 4.5), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.LocalConfig_Notify_ConfigItem));
			textview.setGravity(Gravity.TOP | Gravity.LEFT);

			textview = addTextView(getContext(), localConfigLayout, "", (int)(viewWidth * 0.75), textHeight, 
					padding * 7, (int)(titleHeight * 7.5), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Popup_Selection_List));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			// Base for the second screenshot: padding * 2 + viewHeight.
			top = padding * 2 + viewHeight * 1;
			textview = addTextView(getContext(), localConfigLayout, "", viewWidth / 2, textHeight, 
					padding, top + (int)(titleHeight * 1.5), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Back_To_Previous));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			textview = addTextView(getContext(), localConfigLayout, "", (int)(viewWidth * 0.5), textHeight, 
					viewWidth / 2 - padding * 7, top + (int)(titleHeight * 0.6), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Man_Delete));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			textview = addTextView(getContext(), localConfigLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - padding * 13, top + (int)(titleHeight * 1.5), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Edit));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			textview = addTextView(getContext(), localConfigLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - padding * 5, top + (int)(titleHeight * 2.5), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Select_All));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			textview = addTextView(getContext(), localConfigLayout, "", (int)(viewWidth * 0.6), textHeight, 
					viewWidth / 2 - padding * 9, top + (int)(titleHeight * 4.3), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Man_Sel_Channel));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			// Full width at x = 0 with centred gravity, so the text is centred across the screen.
			textview = addTextView(getContext(), localConfigLayout, "", viewWidth, textHeight * 2, 
					0, top + (int)(titleHeight * 8.6), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Edit_Fav_Group_View_Open_Fold_Status));
			textview.setGravity(Gravity.CENTER);
		}
	}
	
	// 显示推送消息配置
	public void showPushConfig()
	{
		// goBack's default branch returns this page to the home menu.
		currentMode = MODE_PUSH_CONFIG;
		if (homeLayout != null)
		{
			homeLayout.setVisibility(INVISIBLE);
		}
		
		if (mainMenuLayout != null)
		{
			mainMenuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllPages();
		
		if (titleView != null)
		{
			titleView.setText(getResources().getString(R.string.Help_Sence_PushCfg));
		}
		
		int top = padding;		
		// Two screenshots, set in imageIds[0] and [1] below.
		itemCount = 2;
		pageRows = 8;
		final int itemlen = itemCount;
		final int pagerows = pageRows;
		if (pushConfigScroll != null)
		{
			pushConfigScroll.setVisibility(VISIBLE);
			pushConfigScroll.scrollTo(0, 0);
		}
		else
		{
			pushConfigScroll = new ScrollView(context);
			pushConfigScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight - titleHeight, 0, titleHeight));
			pushConfigScroll.setHorizontalFadingEdgeEnabled(false);
			contentLayout.addView(pushConfigScroll);
			pushConfigLayout = addLayout(context, pushConfigScroll, viewWidth, viewHeight - titleHeight, 0, 0);
			
			imageIds[0] = R.drawable.help_push_config1;
			imageIds[1] = R.drawable.help_push_config2;
			
			TextView textview = null;
			
			for (int i = 0; i < itemlen; i++)
			{
				textview = addTextView(getContext(), pushConfigLayout, "", viewWidth - padding, viewHeight, 
						padding / 2, top, 1);
				textview.setTextSize(AppConfig.textSizeSmall);
				textview.setGravity(Gravity.CENTER);
				loadBackgroundImage(imageIds[i], textview);
				top += viewHeight + padding;
			}
			
			textview = addTextView(getContext(), pushConfigLayout, "", viewWidth - padding, padding, 
					padding / 2, top - padding, 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setGravity(Gravity.CENTER);
			textview.setBackgroundResource(0);
			
			textview = addTextView(getContext(), pushConfigLayout, "", viewWidth / 2, textHeight, 
					padding * 10, (int)(titleHeight * 0.5), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			textview = addTextView(getContext(), pushConfigLayout, "", (int)(viewWidth * 0.75), textHeight * 3, 
					padding, (int)(titleHeight * 4.4), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Notify_Config_Dev_List_Online_State));
			textview.setGravity(Gravity.TOP | Gravity.LEFT);

			// Anchored to its bottom-right, so wrapped text grows upward and leftward from the
			// corner.
			textview = addTextView(getContext(), pushConfigLayout, "", (int)(viewWidth * 0.75), textHeight * 2, 
					padding * 7, (int)(titleHeight * 1.3), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Notify_Config_Dev_List_Enter_Detailed_Config));
			textview.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			
			// Base for the second screenshot.
			top = padding * 2 + viewHeight;
			textview = addTextView(getContext(), pushConfigLayout, "", viewWidth / 2, textHeight, 
					padding, top + (int)(titleHeight * 3.4), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Back_To_Previous));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			textview = addTextView(getContext(), pushConfigLayout, "", (int)(viewWidth * 0.5), textHeight * 2, 
					viewWidth / 2 - padding * 5, top + (int)(titleHeight * 1.2), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Notify_Config_Detailed_Config_Save));
			textview.setGravity(Gravity.TOP | Gravity.RIGHT);
		}
	}
	
	// 显示推送消息管理
	public void showPushMessage()
	{
		// goBack's default branch returns this page to the home menu.
		currentMode = MODE_PUSH_MESSAGE;
		if (homeLayout != null)
		{
			homeLayout.setVisibility(INVISIBLE);
		}
		
		if (mainMenuLayout != null)
		{
			mainMenuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllPages();
		
		if (titleView != null)
		{
			titleView.setText(getResources().getString(R.string.Help_Sence_Msg));
		}
		
		int top = padding;		
		// One screenshot, drawn through the loop.
		itemCount = 1;
		pageRows = 8;
		final int itemlen = itemCount;
		final int pagerows = pageRows;
		if (pushMessageScroll != null)
		{
			pushMessageScroll.setVisibility(VISIBLE);
			pushMessageScroll.scrollTo(0, 0);
		}
		else
		{
			pushMessageScroll = new ScrollView(context);
			pushMessageScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight - titleHeight, 0, titleHeight));
			pushMessageScroll.setHorizontalFadingEdgeEnabled(false);
			contentLayout.addView(pushMessageScroll);
			pushMessageLayout = addLayout(context, pushMessageScroll, viewWidth, viewHeight - titleHeight, 0, 0);
			
			imageIds[0] = R.drawable.help_push_message1;

			TextView textview = null;
			
			for (int i = 0; i < itemlen; i++)
			{
				textview = addTextView(getContext(), pushMessageLayout, "", viewWidth - padding, viewHeight, 
						padding / 2, top, 1);
				textview.setTextSize(AppConfig.textSizeSmall);
				textview.setGravity(Gravity.CENTER);
				loadBackgroundImage(imageIds[i], textview);
				top += viewHeight + padding;
			}

			textview = addTextView(getContext(), pushMessageLayout, "", viewWidth - padding, padding, 
					padding / 2, top - padding, 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setGravity(Gravity.CENTER);
			textview.setBackgroundResource(0);
			
			textview = addTextView(getContext(), pushMessageLayout, "", viewWidth / 2, textHeight, 
					padding * 10, (int)(titleHeight * 0.6), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			textview.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			// Three textHeight units tall with top-right gravity, so long text wraps down from the
			// anchor.
			textview = addTextView(getContext(), pushMessageLayout, "", (int)(viewWidth * 0.75), textHeight * 3, 
					padding * 3, (int)(titleHeight * 3.9), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Notify_Msg_Delete_Single_Msg));
			textview.setGravity(Gravity.TOP | Gravity.RIGHT);

			textview = addTextView(getContext(), pushMessageLayout, "", viewWidth - padding * 2, textHeight * 2, 
					padding, (int)(titleHeight * 7.8), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Notify_Msg_Click_Check_Detailed_Msg));
			textview.setGravity(Gravity.TOP | Gravity.RIGHT);

			textview = addTextView(getContext(), pushMessageLayout, "", (int)(viewWidth * 0.75), textHeight * 2, 
					padding * 5, (int)(titleHeight * 8.8), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Notify_Msg_Delete_All_Msg));
			textview.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			
			// Starts at 30% of the width and spans 60%, bottom-right aligned, so the text ends at
			// 90% of the width.
			textview = addTextView(getContext(), pushMessageLayout, "", (int)(viewWidth * 0.6), textHeight * 2, 
					(int)(viewWidth * 0.3), (int)(titleHeight * 10.0), 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setText(getResources().getString(R.string.Notify_Msg_Sign_All_Msg_Readed));
			textview.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		}
	}
	
	// 显示实况配置
	public void showLiveConfig()
	{	
		// Used as each screenshot's height and as the distance used when anchoring captions to a
		// screenshot's bottom.
		final int imageViewHeight = viewHeight;		// 图片控件高度
		
		currentMode = MODE_LIVE_CONFIG;
		
		if (homeLayout != null)
		{
			homeLayout.setVisibility(INVISIBLE);
		}
		
		if (mainMenuLayout != null)
		{
			mainMenuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllPages();
		
		if (titleView != null)
		{
			titleView.setText(getResources().getString(R.string.Configure_Account_User_Liveview));
		}
		
		int top = padding;		
		// Ten screenshots, as many as imageIds can hold. Adding one more needs a larger array, or
		// the build loop will index past its end.
		itemCount = 10;
		pageRows = 29;
		final int itemlen = itemCount;
		final int pagerows = pageRows;
		// Reuse path: shown again and reset to the top.
		if (liveConfigScroll != null)
		{
			liveConfigScroll.setVisibility(VISIBLE);
			liveConfigScroll.scrollTo(0, 0);
		}
		else
		{
			liveConfigScroll = new ScrollView(context);
			liveConfigScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight - titleHeight, 0, titleHeight));
			liveConfigScroll.setHorizontalFadingEdgeEnabled(false);
			contentLayout.addView(liveConfigScroll);
			liveConfigLayout = addLayout(context, liveConfigScroll, viewWidth, viewHeight - titleHeight, 0, 0);
			
			imageIds[0] = R.drawable.help_live_1;
			imageIds[1] = R.drawable.help_live_2;
			imageIds[2] = R.drawable.help_live_3;
			imageIds[3] = R.drawable.help_live_4;
			imageIds[4] = R.drawable.help_live_5;
			imageIds[5] = R.drawable.help_live_6;
			imageIds[6] = R.drawable.help_live_7;
			imageIds[7] = R.drawable.help_live_8;
			imageIds[8] = R.drawable.help_live_9;
			imageIds[9] = R.drawable.help_live_10;
			
			TextView textview = null;
			
			// Stacks the ten screenshots at padding + i * (viewHeight + padding).
			for (int i = 0; i < itemlen; i++)
			{
				textview = addTextView(getContext(), liveConfigLayout, "", viewWidth - padding, imageViewHeight, 
						padding / 2, top, 1);
				textview.setTextSize(AppConfig.textSizeSmall);
				textview.setGravity(Gravity.CENTER);
				loadBackgroundImage(imageIds[i], textview);
				top += viewHeight + padding;
			}

			// The bottom spacer. This page does not call setBackgroundResource(0) on it, unlike
			// the others.
			textview = addTextView(getContext(), liveConfigLayout, "", viewWidth - padding, padding, 
					padding / 2, top - padding, 1);
			textview.setTextSize(AppConfig.textSizeSmall);
			textview.setGravity(Gravity.CENTER);
			
			TextView textview1 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					padding * 6, (int)(titleHeight * 1.2), 1);
			textview1.setTextSize(AppConfig.textSizeSmall);
			textview1.setText(getResources().getString(R.string.Help_Live_Select_Scene));
			textview1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			TextView textview2 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - padding * 3, (int)(titleHeight * 1.5), 1);
			textview2.setTextSize(AppConfig.textSizeSmall);
			textview2.setText(getResources().getString(R.string.LiveView_Device_Manager));
			textview2.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			// x = viewWidth / 4 - padding * 1.8, with the product truncated to an int before
			// subtracting. Two captions share this x and are spaced by about 1.55 title-bar
			// heights.
			TextView textview3 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight * 2, 
					viewWidth / 4 - (int)(padding * 1.8), (int)(titleHeight * 2.75), 1);
			textview3.setTextSize(AppConfig.textSizeSmall);
			textview3.setGravity(Gravity.RIGHT);
			textview3.setText(getResources().getString(R.string.Help_Live_Channel_Capture));
			
			TextView textview4 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight * 2, 
					viewWidth / 4 - (int)(padding * 1.8), (int)(titleHeight * 4.3), 1);
			textview4.setTextSize(AppConfig.textSizeSmall);
			textview4.setText(getResources().getString(R.string.Help_Live_Local_Record));
			textview4.setGravity(Gravity.RIGHT);
			
			TextView textview5 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					padding / 2 + viewWidth / 6, (int)(titleHeight * 3.8), 1);
			textview5.setTextSize(AppConfig.textSizeSmall);
			textview5.setText(getResources().getString(R.string.Help_Live_Enter_Image_View));
			textview5.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			// The variable is reassigned to a new caption; the earlier one stays in the layout.
			textview5 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.7), textHeight, 
					padding * 3, (int)(titleHeight * 7.8), 1);
			textview5.setTextSize(AppConfig.textSizeSmall);
			textview5.setText(getResources().getString(R.string.Help_Man_Sel_Device));
			textview5.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			// This base is padding + viewHeight, one padding above the second screenshot's real
			// top (2 * padding + viewHeight). The offsets below were set against this base.
			top = padding + viewHeight;
			TextView textview24 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.5), textHeight * 2, 
					padding * 5, top + (int)(titleHeight * 4.2), 1);
			textview24.setTextSize(AppConfig.textSizeSmall);
			textview24.setText(getResources().getString(R.string.Help_Live_Video_Light));
			textview24.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			textview5 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - (int)(padding * 5.5), top + titleHeight * 5, 1);
			textview5.setTextSize(AppConfig.textSizeSmall);
			textview5.setText(getResources().getString(R.string.Help_Live_Audio_Open));
			textview5.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			TextView textview25 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - (int)(padding * 3.0), top + (int)(titleHeight * 6.9), 1);
			textview25.setTextSize(AppConfig.textSizeSmall);
			textview25.setText(getResources().getString(R.string.Help_Live_Record_Open));
			textview25.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

			// Adding padding * 2 + viewHeight gives 3 * padding + 2 * viewHeight, exactly the
			// third screenshot's top; for example 33 + 1920 + 66 + 1920 = 3939.
			top += padding * 2 + viewHeight;
			TextView textview6 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 3, textHeight * 2, 
					padding / 2, top + (int)(titleHeight * 1.8), 1);
			textview6.setTextSize(AppConfig.textSizeSmall);
			textview6.setText(getResources().getString(R.string.Fish_Eye_Name));
			textview6.setGravity(Gravity.TOP | Gravity.END);

			// titleHeight * 0 puts this caption on the base line itself, at the third screenshot's
			// top edge.
			textview6 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.5), textHeight * 2, 
					(int)(padding * 0.5), top + titleHeight * 0, 1);
			textview6.setTextSize(AppConfig.textSizeSmall);
			textview6.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			textview6.setText(getResources().getString(R.string.Help_Live_Clarity));
			
			TextView textview19 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2 - padding, (int)(textHeight * 1.0), 
					viewWidth / 2 + (int)(padding * 0.5), top, 1);
			textview19.setTextSize(AppConfig.textSizeSmall);
			textview19.setGravity(Gravity.CENTER);
			textview19.setText(getResources().getString(R.string.RemoteConfig_Lens_Adjustment));
			
			TextView textview7 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					padding * 8, top + (int)(titleHeight * 2.8), 1);
			textview7.setTextSize(AppConfig.textSizeSmall);
			textview7.setText(getResources().getString(R.string.Help_Live_PTZ));
			textview7.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			// Uses AppConfig.screenWidth rather than viewWidth, so the box is right-aligned to the
			// screen with one padding of margin; for example 1080 - 756 - 33 = 291. It matches
			// viewWidth only when the view spans the whole screen.
			TextView textview8 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.7), textHeight, 
					AppConfig.screenWidth - (int)(AppConfig.screenWidth * 0.7) - padding, top + titleHeight * 9, 1);
			textview8.setTextSize(AppConfig.textSizeSmall);
			textview8.setText(getResources().getString(R.string.Help_Live_Close_All_Channel));
			textview8.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
						
			TextView textview9 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.45), textHeight * 2, 
					0, top + (int)(titleHeight * 6.75), 1);
			textview9.setTextSize(AppConfig.textSizeSmall);
			textview9.setGravity(Gravity.TOP | Gravity.END);
			textview9.setText(getResources().getString(R.string.Help_Live_Channel_Display_Mode));
			
			TextView textview10 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.65), textHeight, 
					padding, top + (int)(titleHeight * 8.3), 1);
			textview10.setTextSize(AppConfig.textSizeSmall);
			textview10.setText(getResources().getString(R.string.LiveView_Instant_Left_Right_Switch_Channel));
			textview10.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			// Brings the base to half a padding above the fourth screenshot's top; captions here
			// count upward from its bottom edge.
			top += padding / 2 + viewHeight;
			TextView textview11 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 4, textHeight * 2, 
					padding, top + imageViewHeight - (int)(titleHeight * 2.9), 1);
			textview11.setTextSize(AppConfig.textSizeSmall);
			textview11.setText(getResources().getString(R.string.Help_Live_Device_Talk));
			textview11.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			
			TextView textview12 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.5), textHeight, 
					padding * 2, top + imageViewHeight - (int)(titleHeight * 4.9), 1);
			textview12.setTextSize(AppConfig.textSizeSmall);
			textview12.setText(getResources().getString(R.string.Help_Live_Channel_Audio));
			textview12.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
			TextView textview13 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.3), textHeight * 2, 
					(int)(viewWidth * 0.35), top + imageViewHeight - (int)(titleHeight * 6.5), 1);
			textview13.setTextSize(AppConfig.textSizeSmall);
			textview13.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			textview13.setText(getResources().getString(R.string.Help_Live_Segmentation_Choose));
			
			TextView textview14 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - padding * 8, top + imageViewHeight - (int)(titleHeight * 3.2), 1);
			textview14.setTextSize(AppConfig.textSizeSmall);
			textview14.setText(getResources().getString(R.string.Playback_Remote));
			textview14.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			TextView textview15 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight * 2, 
					viewWidth / 2 - padding * 2, top + imageViewHeight - (int)(titleHeight * 4.5), 1);
			textview15.setTextSize(AppConfig.textSizeSmall);
			textview15.setText(getResources().getString(R.string.Live_DisplayMode_More));
			textview15.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			
			// Makes up the missing padding, landing exactly on the fifth screenshot's top even
			// when padding is odd. For example, with padding 33: 3939 + 16 + 1920 = 5875, then
			// 5875 + 1920 + 66 - 16 = 7845 = 33 + 4 * 1953.
			top += imageViewHeight + padding * 2 - padding / 2;			
			TextView textview16 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.5), titleHeight * 2, 
					(int)(viewWidth * 0.25), top + (int)(titleHeight * 2.2), 1);
			textview16.setTextSize(AppConfig.textSizeSmall);
			textview16.setGravity(Gravity.CENTER);
			textview16.setText(getResources().getString(R.string.Help_Live_Slide_Screen_Control_PTZ));
			
			// Base for the sixth screenshot.
			top += viewHeight + padding;
			TextView textview17 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					padding, top + viewHeight - (int)(titleHeight * 3.5), 1);
			textview17.setTextSize(AppConfig.textSizeSmall);
			textview17.setText(getResources().getString(R.string.LiveView_Ptz_Zoom));
			textview17.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			TextView textview18 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					0, top + (int)(titleHeight * 3.9), 1);
			textview18.setTextSize(AppConfig.textSizeSmall);
			textview18.setText(getResources().getString(R.string.LiveView_Ptz_Focus));
			textview18.setGravity(Gravity.CENTER);
			
			TextView textview20 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 4 - padding * 3, top + (int)(titleHeight * 7.9), 1);
			textview20.setTextSize(AppConfig.textSizeSmall);
			textview20.setText(getResources().getString(R.string.LiveView_Ptz_Iris));
			textview20.setGravity(Gravity.CENTER);
			
			TextView textview21 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					padding * 3 + viewWidth / 4, top + (int)(titleHeight * 2.3), 1);
			textview21.setTextSize(AppConfig.textSizeSmall);
			textview21.setText(getResources().getString(R.string.Configure_Alarm_Trigger_Ptz_Type_Preset));
			textview21.setGravity(Gravity.CENTER);
			
			TextView textview22 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					padding / 4 + viewWidth / 2, top + viewHeight - (int)(titleHeight * 3.6), 1);
			textview22.setTextSize(AppConfig.textSizeSmall);
			textview22.setText(getResources().getString(R.string.LiveView_Ptz_Cruise));
			textview22.setGravity(Gravity.CENTER);
			
			TextView textview23 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - padding, top + (int)(titleHeight * 4.8), 1);
			textview23.setTextSize(AppConfig.textSizeSmall);
			textview23.setText(getResources().getString(R.string.Information_Close));
			textview23.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			// Base for the seventh screenshot.
			top += viewHeight + padding;			
			TextView textview26 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.5), textHeight * 2, 
					viewWidth / 2 - (int)(padding * 1.5), top + (int)(titleHeight * 2.4), 1);
			textview26.setTextSize(AppConfig.textSizeSmall);
			textview26.setText(getResources().getString(R.string.Fish_Eye_Name));
			textview26.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			textview24 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.35), textHeight * 2, 
					padding * 1, top + (int)(titleHeight * 5.2), 1);
			textview24.setTextSize(AppConfig.textSizeSmall);
			textview24.setText(getResources().getString(R.string.Fish_Eye_Model_Ball));
			textview24.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
			// The variable is reused; this and the next reassignment each add a new caption and
			// keep the earlier ones.
			textview12 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.5), textHeight, 
					(int)(padding * 4.5), top + (int)(titleHeight * 4.4), 1);
			textview12.setTextSize(AppConfig.textSizeSmall);
			textview12.setText(getResources().getString(R.string.Fish_Eye_Model_Cylinder));
			textview12.setGravity(Gravity.CENTER);

			TextView textview30 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.35), textHeight, 
					viewWidth / 2 - padding * 2, top + (int)(titleHeight * 5.7), 1);
			textview30.setTextSize(AppConfig.textSizeSmall);
			textview30.setText(getResources().getString(R.string.Fish_Eye_Model_Sphere));
			textview30.setGravity(Gravity.CENTER);
			
			textview12 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.35), textHeight * 2, 
					padding * 4 + viewWidth / 2, top + (int)(titleHeight * 4.0), 1);
			textview12.setTextSize(AppConfig.textSizeSmall);
			textview12.setText(getResources().getString(R.string.Fish_Eye_Model_Square));
			textview12.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
			TextView textview27 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					padding * 3, top + (int)(titleHeight * 10.8), 1);
			textview27.setTextSize(AppConfig.textSizeSmall);
			textview27.setText(getResources().getString(R.string.Fish_Eye_Model_VR));
			textview27.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			TextView textview28 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.4), textHeight * 2, 
					viewWidth / 2 - padding * 0, top + (int)(titleHeight * 10.8), 1);
			textview28.setTextSize(AppConfig.textSizeSmall);
			textview28.setText(getResources().getString(R.string.Fish_Eye_Auto_Cruise));
			textview28.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			// Base for the eighth screenshot.
			top += viewHeight + padding;			
			TextView textview29 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.5), textHeight * 2, 
					viewWidth / 2 - (int)(padding * 1.5), top + (int)(titleHeight * 2.5), 1);
			textview29.setTextSize(AppConfig.textSizeSmall);
			textview29.setText(getResources().getString(R.string.RemoteConfig_Lens_Adjustment));
			textview29.setGravity(Gravity.TOP | Gravity.RIGHT);
			
			TextView textview31 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.5), textHeight * 4, 
					padding * 1, top + (int)(titleHeight * 3.7), 1);
			textview31.setTextSize(AppConfig.textSizeSmall);
			textview31.setText(getResources().getString(R.string.Help_Live_Len_Adjustment_tip1));
			textview31.setGravity(Gravity.TOP);
			
			TextView textview32 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.45), textHeight, 
					(int)(padding * 1.5), top + (int)(titleHeight * 7.9), 1);
			textview32.setTextSize(AppConfig.textSizeSmall);
			textview32.setText(getResources().getString(R.string.Help_Live_Color));
			textview32.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			TextView textview33 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.35), textHeight * 2, 
					padding * 4, top + (int)(titleHeight * 11.4), 1);
			textview33.setTextSize(AppConfig.textSizeSmall);
			textview33.setText(getResources().getString(R.string.IPCConfigure_Color_Balance));
			textview33.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

			// The only caption on this page with white text, placed where the image-manager label
			// sits on the screenshot.
			textview33 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.45), textHeight, 
					padding * 9, top + (int)(titleHeight * 7.3), 1);
			textview33.setTextSize(AppConfig.textSizeSmall);
			textview33.setTextColor(Color.WHITE);
			textview33.setText(getResources().getString(R.string.IPCConfigure_Image_Manager));
			textview33.setGravity(Gravity.CENTER);
	
			TextView textview34 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.35), textHeight * 2, 
					padding * 1 + viewWidth / 2, top + (int)(titleHeight * 11.4), 1);
			textview34.setTextSize(AppConfig.textSizeSmall);
			textview34.setText(getResources().getString(R.string.UI_IPC_Config_ImageReversal));
			textview34.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

			TextView textview35 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.4), textHeight, 
					padding * 1 + viewWidth / 2 , top + (int)(titleHeight * 6.3), 1);
			textview35.setTextSize(AppConfig.textSizeSmall);
			textview35.setText(getResources().getString(R.string.RemoteConfig_Lens_Adjustment));
			textview35.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			// Base for the ninth screenshot.
			top += viewHeight + padding;
			TextView textview36 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.4), titleHeight * 2, 
					(int)(viewWidth * 0.6) - (int)(padding * 2.0), top + (int)(titleHeight * 1.2), 1);
			textview36.setTextSize(AppConfig.textSizeSmall);
			textview36.setText(getResources().getString(R.string.Help_Live_Slide_To_Delete_Videoview));
			textview36.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			TextView textview37 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight, 
					viewWidth / 2 - padding * 2, top + (int)(titleHeight * 5.5), 1);
			textview37.setTextSize(AppConfig.textSizeSmall);
			textview37.setText(getResources().getString(R.string.Help_Live_Video_Idle));
			textview37.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			// This caption is created and then set to GONE, so it takes no space and is not drawn,
			// though it stays in the layout.
			textview18 = addTextView(getContext(), liveConfigLayout, "", viewWidth / 2, textHeight * 2, 
					viewWidth / 2 - padding, top + (int)(titleHeight * 7.5), 1);
			textview18.setTextSize(AppConfig.textSizeSmall);
			textview18.setText(getResources().getString(R.string.LiveView_Instant_Play_Device));
			textview18.setGravity(Gravity.LEFT | Gravity.TOP);
			textview18.setVisibility(View.GONE);
			
			textview21 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.5), textHeight, 
					padding * 6, top + (int)(titleHeight * 9.6), 1);
			textview21.setTextSize(AppConfig.textSizeSmall);
			textview21.setText(getResources().getString(R.string.LiveView_Instant_Play_Channel));
			textview21.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			// Base for the tenth and last screenshot.
			top += viewHeight + padding;			
			TextView textview38 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.58), textHeight * 4, 
					(int)(padding * 13.2), top + (int)(titleHeight * 7.55), 1);
			textview38.setTextSize(AppConfig.textSizeSmall);
			textview38.setText(getResources().getString(R.string.Help_Live_Yellow_Device));	
			
			// Float arithmetic, then truncation: with padding 33 this adds (int)49.5 = 49. The
			// shift applies to every caption placed after it.
			top = (int)(top + padding * 1.5);
			TextView textview39 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.58), textHeight * 5, 
					(int)(padding * 13.2), top + (int)(titleHeight * 9.05), 1);
			textview39.setTextSize(AppConfig.textSizeSmall);
			textview39.setGravity(Gravity.TOP | Gravity.LEFT);
			textview39.setText(getResources().getString(R.string.Help_Live_Black_Device));
			
			TextView textview40 = addTextView(getContext(), liveConfigLayout, "", viewWidth - padding * 4, textHeight * 2, 
					padding * 2, top + (int)(titleHeight * 4.5), 1);
			textview40.setTextSize(AppConfig.textSizeSmall);
			textview40.setText(getResources().getString(R.string.LiveView_Instant_Play_Device));
			textview40.setGravity(Gravity.BOTTOM | Gravity.END);
			
			// A second shift of the same size, so the last caption's base ends up about three
			// paddings below the tenth screenshot's top.
			top = (int)(top + padding * 1.5);
			TextView textview41 = addTextView(getContext(), liveConfigLayout, "", (int)(viewWidth * 0.3), textHeight * 3, 
					padding * 2, (int)(titleHeight * 9.66) + top, 1);
			textview41.setTextSize(AppConfig.textSizeSmall);
			textview41.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
			textview41.setText(getResources().getString(R.string.Guide_Add_Device));
		}
	}
	
	// 返回上一级
	public void goBack()
	{
		// 处理淡入和退出动画
		if (!mainActivity.allowClick)
		{
			// allowClick is false while the exit animation below runs, so back presses and
			// back-button taps in that window do nothing and cannot start the exit twice.
			return;
		}
		
		// From the home menu, going back leaves the help view: it slides out first, and the
		// activity switches views only after the animation ends.
		if (currentMode == MODE_HOME)
		{
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out_for_view);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation arg0)
				{
					// Blocks clicks as soon as the animation starts; it stays blocked until the
					// posted switch has run.
					mainActivity.allowClick = false;
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0){}
				
				@Override
				public void onAnimationEnd(Animation arg0)
				{
					// Posting to a new Handler defers the switch to a later turn of the current
					// thread's message loop, so switchView runs outside the animation callback.
					new Handler().post(new Runnable()
					{
						@Override
						public void run()
						{
							if (mainActivity != null)
							{
								// allowClick is re-enabled only after switchView has run.
								mainActivity.switchView("", 2);
								mainActivity.allowClick = true;
							}
						}
					});
				}
			});
			// Starts the animation on this view and returns, so the home reset below is skipped.
			startAnimation(animation);
			return;
		}
		else if (currentMode == MODE_OVERLAY)
		{
			// Empties and detaches the overlay, clears the reference, and then falls through to
			// the home reset below.
			overlayLayout.removeAllViews();
			contentLayout.removeView(overlayLayout);
			overlayLayout = null;
		}
		else if (currentMode == MODE_FILE_LIST || currentMode == MODE_LOCAL_PLAYBACK ||
				currentMode == MODE_PICTURE_EDIT || currentMode == MODE_VIDEO_EDIT)
		{
			// The four pages opened from the file-manager submenu step back to it instead of home.
			// The early return keeps the main menu hidden.
			currentMode = MODE_FILE_MANAGER;
			hideAllPages();
			
			if (fileManagerLayout != null)
			{
				fileManagerLayout.setVisibility(VISIBLE);
			}
			
			if (titleView != null)
			{
				titleView.setText(getResources().getString(R.string.LiveView_File_Manager));
			}
			
			return;
		}
		
		// Every remaining mode, the file manager itself included, lands back on the home menu.
		currentMode = MODE_HOME;
		
		hideAllPages();
		
		if (homeLayout != null)
		{
			homeLayout.setVisibility(VISIBLE);
		}

		// The submenu is hidden too, since it may still be visible when going back from
		// MODE_FILE_MANAGER.
		if (fileManagerLayout != null)
		{
			fileManagerLayout.setVisibility(INVISIBLE);
		}
		
		if (mainMenuLayout != null)
		{
			mainMenuLayout.setVisibility(VISIBLE);
		}

		if (titleView != null)
		{
			// Resets the title that each show* method replaced.
			titleView.setText(getResources().getString(R.string.Help_Sence_Title));
		}
	}

	/**
	 * 断开
	 */
	@Override
	public void onDetach()
	{
		// Adds nothing to the base class's detach handling.
		super.onDetach();
	}
	
	/**
	 * 物理按钮按下回调
	 */
	@Override
	public void onBackPressed()
	{
		// The hardware back key takes the same path as the title-bar button, so it obeys
		// allowClick and the mode rules in goBack.
		goBack();
	}

	protected AsyncTask<String, String, Boolean> loadTask = null;	
	
	/**
	 * Shared by every menu row. As a field initializer it runs during construction, before
	 * initLayout, so it is already set when the rows register it.
	 */
	View.OnClickListener menuClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Dispatches on the id set by setId when the rows were built; an id with no matching
			// case does nothing.
			switch (v.getId())
			{
			// No row built in this class is given this id.
			case BUTTON_RETURN:			// 返回
	    		goBack();
	    		break;
			case BUTTON_LIVE_CONFIG:	// 实况配置
				showLiveConfig();
				break;
			case BUTTON_PLAYBACK_REMOTE:// 远程回放
				showPlaybackRemote();
				break;
			case BUTTON_DEVICE_MANAGER:	// 设备管理器
				showDeviceManager();
				break;
			// Opens the submenu, not a help page; the four cases after BUTTON_LOCAL_CONFIG come
			// from rows inside it.
			case BUTTON_FILE_MANAGER:	// 文件管理器
				showFileManager();
				break;
			case BUTTON_REMOTE_CONFIG:	// 远程配置
				showRemoteConfig();
				break;
			case BUTTON_LOCAL_CONFIG:	// 本地配置
				showLocalConfig();
				break;	
				
			// This case and the next two need submenu rows beyond the first, which are built only
			// when buildFileManagerMenu's count is above 1.
			case BUTTON_LOCAL_PLAYBACK:	// 本地回放
				showLocalPlayback();
				break;
			case BUTTON_PICTURE_EDIT:	// 图片编辑
				showPictureEdit();
				break;
			case BUTTON_VIDEO_EDIT:	// 视频剪辑
				showVideoEdit();
				break;
			case BUTTON_FILE_LIST:	// 文件列表
				showFileList();
				break;
				
			case BUTTON_PUSH_CONFIG:	// 推送消息配置
				showPushConfig();
				break;
			case BUTTON_PUSH_MESSAGE:	// 推送消息管理
				showPushMessage();
				break;
			}
		}
	};

	/**
	 * Only goBack uses it, in MODE_OVERLAY, where it is emptied, removed from contentLayout and
	 * set back to null.
	 */
	AbsoluteLayout overlayLayout = null;	// 叠加层		
}
