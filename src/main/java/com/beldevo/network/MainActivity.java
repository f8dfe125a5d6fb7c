/*
 * Launch screen that records device, version and screen data in AppConfig and then routes to
 * MainActivity2 or MainViewActivity. onCreate parses a push message from the "msg_data" extra into
 * alarmType and a JSON alarmData, then waits for the root view to be measured. On API 18 and up,
 * the first of a layout callback and a focus callback does the routing. The lock and the
 * layoutHandled flag stop the later one from acting. A first login, or a measured size that
 * differs from the stored size, leads to MainActivity2; otherwise MainViewActivity opens. This
 * activity then finishes.
 */
package com.beldevo.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnWindowFocusChangeListener;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.beldevo.feedback.interfaceJNI;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import unnamed.AppConfig;
import unnamed.PackageChecker;
import unnamed.PushMessageUtils;
import unnamed.PushMessageInfo;
import unnamed.PushMessageHandler;
import unnamed.FileDownloadManager;
import unnamed.LogFacade;

import video.dvc.connect.R;

public class MainActivity extends Activity
{
	private AbsoluteLayout rootLayout=null;
	/**
	 * True unless the stored "FirstLoginApp1" value is "false" and AppConfig already holds a
	 * non-zero screen size; it sends the flow to MainActivity2.
	 */
	boolean firstLogon=false;
	ImageView logoView=null;
	/**
	 * Guards layoutHandled, which the layout and focus callbacks share.
	 */
	private Object lock = new Object();
	private boolean layoutHandled = false;

	/**
	 * Filled by parseMessage; stays empty when there is no message or its type is not recognized.
	 */
	private String alarmData = "";
	private String alarmType = "";
	/**
	 * Looks up the platform's status_bar_height dimension by name. The result is 0 when the
	 * resource id comes back as 0.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.launchTime = System.currentTimeMillis();
		AppConfig.init(MainActivity.this);
		interfaceJNI.getInstance();

		Intent in = getIntent();
		if (in != null) {
			Bundle b = in.getExtras();
			if (b != null){
				try{
					// A missing extra gives an empty string, and parsing it throws SAXException;
					// the exception is only printed, so alarmData and alarmType stay empty.
					alarmData = parseMessage(b.getString("msg_data", ""));
				}catch (SAXException e){
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Portrait is forced here so the size measured later is the portrait size.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		rootLayout=new AbsoluteLayout(MainActivity.this);
		int iLayoutW = ViewGroup.LayoutParams.MATCH_PARENT;
		int iLayoutH = ViewGroup.LayoutParams.MATCH_PARENT;

		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(iLayoutW,iLayoutH, 0, 0);
		rootLayout.setLayoutParams(params);

		AppConfig.osVersion	= android.os.Build.VERSION.RELEASE;
		AppConfig.sdkVersion = android.os.Build.VERSION.SDK_INT;

		if(AppConfig.sdkVersion == 16 && AppConfig.osVersion.startsWith("4.1.1") || AppConfig.osVersion.startsWith("4.1.0"))
			AppConfig.sdkVersion = 15;

		// If the package is not found, the exception is ignored and AppConfig keeps its earlier
		// version fields.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo( this.getPackageName(), PackageManager.GET_CONFIGURATIONS );
			AppConfig.versionName=pInfo.versionName;
			AppConfig.versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// The preferences file name includes the version name, so a new version reads a file
		// without "FirstLoginApp1" and counts as a first login.
		SharedPreferences sharedPreferences=getSharedPreferences( getResources().getString(R.string.app_name)+AppConfig.versionName ,Context.MODE_PRIVATE);
		String firstLogin = sharedPreferences.getString("FirstLoginApp1", "");

		AppConfig.deviceLevel = AppConfig.getDeviceLevel(this);

		// Device level 3 or higher selects performance mode 1; any lower level selects mode 0.
		if(AppConfig.deviceLevel>=3)
			AppConfig.performanceMode = 1;
		else
			AppConfig.performanceMode = 0;
		
		if(firstLogin.equals("false")&&AppConfig.screenWidth!=0&&AppConfig.screenHeight!=0)
		{
			firstLogon=false;
		}
		else
		{
			firstLogon=true;	
		}

		// Stored here so the routing code can subtract it from the saved screen height.
		AppConfig.statusBarHeight = getStatusBarHeight();

		LogFacade.info("-----1-------m_iStatusBarHeight = "+AppConfig.statusBarHeight);

		PackageChecker check = new PackageChecker();
		check.check(this, this.getPackageName());

		AppConfig.loadDeviceInfo(this);

		FileDownloadManager downloadManager = FileDownloadManager.getInstance();
		downloadManager.init(getApplicationContext());
		// The content view is set before the listeners are added, so the root gets laid out and
		// the callbacks fire.
		setContentView(rootLayout);
		AppConfig.loadAppPreferences(sharedPreferences);

		ViewTreeObserver vto = rootLayout.getViewTreeObserver();
		// Window focus listeners on ViewTreeObserver exist only from API 18, so older versions use
		// only the layout callback, which does not compare stored sizes.
		if (Build.VERSION.SDK_INT < 18) {
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout()
				{

					if(firstLogon)
					{
						// On a first login, the measured size becomes the screen size and
						// MainActivity2 finishes setup; no alarm extras are passed on this path.
						AppConfig.screenWidth = rootLayout.getWidth();
						AppConfig.screenHeight = rootLayout.getHeight();

						Intent in = new Intent(MainActivity.this, MainActivity2.class);
						startActivity(in);
						finish();
					}
					else
					{
						if(AppConfig.landscapeMode)
						{
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						else
						{
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
						setContentView(rootLayout);
						Intent in = new Intent(MainActivity.this, MainViewActivity.class);
						in = putAlarmExtras(in, alarmType, alarmData);
						startActivity(in);
						finish();
					}
				}
			});
		} else {
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout()
				{
					synchronized (lock) {
						// The listener removes itself and checks layoutHandled under the lock, so
						// only the first of the layout and focus callbacks routes.
						rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						if(layoutHandled){
							return;
						}
						layoutHandled = true;
						if (firstLogon) {
							AppConfig.screenWidth = rootLayout.getWidth();
							AppConfig.screenHeight = rootLayout.getHeight();
							LogFacade.info("ipccamera MainActivity--firstLogon:width:" + AppConfig.screenWidth + ";height:" + AppConfig.screenHeight);
							Intent in = new Intent(MainActivity.this, MainActivity2.class);
							startActivity(in);
							finish();
						} else {
							// Reads the saved size from the preferencesPrefix-plus-version file,
							// which is a different file from the one read in onCreate.
							SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.preferencesPrefix + AppConfig.versionName, Context.MODE_PRIVATE);
							AppConfig.screenWidth = sharedPreferences.getInt("screenwidth", 0);
							AppConfig.screenHeight = sharedPreferences.getInt("screenheight", 0);
							LogFacade.info("-----mainactivity----GlobalUnit.m_iScreenHeight = " + AppConfig.screenHeight + ",layout.getWidth() = " + rootLayout.getWidth() + ",layout.getHeight() = " + rootLayout.getHeight());
							// Example: saved 1080x1920, root measured at 1080x1920 and a 72 px
							// status bar give screenHeight 1848, and MainViewActivity opens. Any
							// mismatch stores the measured size and goes through MainActivity2.
							if (AppConfig.screenWidth == rootLayout.getWidth() && AppConfig.screenHeight == rootLayout.getHeight()) {
								if (AppConfig.landscapeMode) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								}
								AppConfig.screenHeight = AppConfig.screenHeight - AppConfig.statusBarHeight;
								LogFacade.info("---------------rrrrrrrrrrrrrrrrrrrrr----------GlobalUnit.m_iScreenHeight = " + AppConfig.screenHeight);
								setContentView(rootLayout);
								Intent in = new Intent(MainActivity.this, MainViewActivity.class);
								in = putAlarmExtras(in, alarmType, alarmData);
								startActivity(in);
								finish();
							} else {
								AppConfig.screenWidth = rootLayout.getWidth();
								AppConfig.screenHeight = rootLayout.getHeight();
								Intent in = new Intent(MainActivity.this, MainActivity2.class);
								in = putAlarmExtras(in, alarmType, alarmData);
								startActivity(in);
								finish();
							}
						}
					}
				}
			});
		
			vto.addOnWindowFocusChangeListener(new OnWindowFocusChangeListener()
			{
	
				@Override
				public void onWindowFocusChanged(boolean hasFocus)
				{
					synchronized (lock) {
						rootLayout.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
						if (layoutHandled) {
							return;
						}
						layoutHandled = true;
						if (firstLogon) {
							AppConfig.screenWidth = rootLayout.getWidth();
							AppConfig.screenHeight = rootLayout.getHeight();
							Intent in = new Intent(MainActivity.this, MainActivity2.class);
							LogFacade.info("screen with:" + AppConfig.screenWidth + ";height:" + AppConfig.screenHeight);
							startActivity(in);
							finish();

						} else {
							SharedPreferences sp = getSharedPreferences(AppConfig.preferencesPrefix + AppConfig.versionName, Context.MODE_PRIVATE);
							AppConfig.screenWidth = sp.getInt("screenwidth", 0);
							// Unlike the layout path, this path compares only the width and does
							// not subtract the status bar height.
							if (AppConfig.screenWidth != rootLayout.getWidth()) {
								AppConfig.screenWidth = rootLayout.getWidth();
								AppConfig.screenHeight = rootLayout.getHeight();
								Intent in = new Intent(MainActivity.this, MainActivity2.class);
								in = putAlarmExtras(in, alarmType, alarmData);
								startActivity(in);
								finish();
							} else {
								if (AppConfig.landscapeMode) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								} else {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								}
								setContentView(rootLayout);
								Intent in = new Intent(MainActivity.this, MainViewActivity.class);
								in = putAlarmExtras(in, alarmType, alarmData);
								startActivity(in);
								finish();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Both extras are added even when they are empty, and the same intent is returned.
	 */
	private Intent putAlarmExtras(Intent intent, String alarmType, String alarmData) {
		intent.putExtra("AlarmType", alarmType);
		intent.putExtra("AlarmData", alarmData);
		return intent;
	}

	/**
	 * Parses the XML once to learn the push type and stores it in alarmType. For a known type it
	 * parses again with a matching handler and returns that handler serialized as JSON by Gson;
	 * any other type returns "".
	 */
	private String parseMessage(String messageString) throws IOException, SAXException{
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// The push handlers match element names by localName, which only a namespace-aware parser fills.
		parserFactory.setNamespaceAware(true);
		SAXParser parser = null;
		try {
			// The message comes from outside the app, so external entities stay off.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser = parserFactory.newSAXParser();
		} catch (ParserConfigurationException e3) {
			e3.printStackTrace();
			// If parser setup fails, the method returns "" and leaves alarmType unchanged.
			return "";
		} catch (SAXException e3) {
			e3.printStackTrace();
			return "";
		}
		PushMessageUtils.PushResponseHandler rh = new PushMessageUtils.PushResponseHandler();
		// getBytes uses the platform default charset.
		ByteArrayInputStream messageStream = new ByteArrayInputStream(messageString.getBytes(), 0,messageString.getBytes().length);
		parser.parse(messageStream, rh);
		alarmType = rh.pushMsgType;
		if (alarmType.equals("DevAlarm")) {
			PushMessageInfo pushMessageInfo = new PushMessageInfo();
			// reset rewinds the ByteArrayInputStream to its start, so the second parse reads the
			// whole message again.
			messageStream.reset();
			parser.parse(messageStream, pushMessageInfo);
			ArrayList<String> iChanArray = new ArrayList<String>();
			// For these eight alarm subtypes, the related channel list is replaced by a single
			// entry, the alarm's own channelId.
			if (pushMessageInfo.pushMsgSubType.equals("tripwire")||
				pushMessageInfo.pushMsgSubType.equals("pea")||
				pushMessageInfo.pushMsgSubType.equals("osc")||
				pushMessageInfo.pushMsgSubType.equals("san")||
				pushMessageInfo.pushMsgSubType.equals("sal")||
				pushMessageInfo.pushMsgSubType.equals("motion")||
				pushMessageInfo.pushMsgSubType.equals("cdd")||
				pushMessageInfo.pushMsgSubType.equals("avd")) {
				iChanArray.add(pushMessageInfo.channelId);
				pushMessageInfo.relationVideoChannels.clear();
				pushMessageInfo.relationVideoChannels.addAll(iChanArray);
			}
			Gson gson = new Gson();
			String stringifyMsg = gson.toJson(pushMessageInfo);
			return stringifyMsg;
		}else if(alarmType.equals("ADMsg")){
			PushMessageHandler pushMessageHandler = new PushMessageHandler();
			messageStream.reset();
			parser.parse(messageStream, pushMessageHandler);
			Gson gson = new Gson();
			String stringifyMsg = gson.toJson(pushMessageHandler);
			return stringifyMsg;
		}else{
			return "";
		}
	}
}
