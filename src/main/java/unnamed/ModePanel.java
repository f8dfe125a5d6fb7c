/*
 * Full-screen host that swaps between a face capture panel, a face search panel and a face feature
 * input panel inside one AbsoluteLayout. handleCommand builds that layout on its first call, so it
 * must run before any show method or button action, because they add children to it. Each panel's
 * callback decides the next step: a captured photo leads to input or picture search, a saved
 * feature returns to capture, and a closed search returns to capture or ends the flow through
 * OverlayCallback.onDismiss. Device and network events from outside are forwarded to whichever
 * panel is present or visible.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

import com.beldevo.network.MainViewActivity;

import java.util.List;

public class ModePanel extends BaseView implements ButtonClickListener {
	private boolean portrait = true;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int margin = 0;
	private int marginTop = 0;
	private int itemWidth = 0;
	private int gap = 0;
	private AbsoluteLayout layout;
	private FaceCameraView capturePanel;

	private Context context;
	/**
	 * View ids 1 to 4, which onSelectionChanged maps to close, capture with photo, capture without
	 * photo and search by name.
	 */
	private final int actionClose = 1;
	private final int actionCapture = actionClose+1;
	private final int actionInput = actionCapture+1;
	private final int actionSearch = actionInput+1;
	private String keyword;
	private String source;
	private int searchMode;
	private FaceSearchView searchPanel;
	private FaceFeatureView inputPanel;
	/**
	 * True only until the first showCapturePanel call, which passes it to the camera view and then
	 * clears it.
	 */
	private boolean firstShow = true;
	private int panelState;
	/**
	 * Holds the last value the camera view reported through onCameraStateChanged; each new capture
	 * panel starts with it, so it carries over between panels.
	 */
	private int quality = 99;
	private OverlayCallback callback;
	private int panelHeight;
	public ModePanel(Context context, MainViewActivity activity) {
		super(context, activity);
		this.context = context;
	}

	/**
	 * Command values 12288 to 12291 select capture with photo, capture without photo, search by
	 * name and keyword search; any other value only performs the one-time layout setup.
	 */
	public void handleCommand(int cmd) {
		if (null == layout) {
			// Orientation is read only once, when the layout is first built, so later rotations do
			// not recompute the sizes below.
			portrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
			if (!portrait) {
				// Only landscape refreshes the shared AppConfig size, and the swap below changes
				// the global AppConfig values, not a copy held by this view.
				AppConfig.updateScreenSize(getContext());
				// keep the width as the shorter side
				if (AppConfig.screenWidth > AppConfig.screenHeight) {
					int t = AppConfig.screenHeight;
					AppConfig.screenHeight = AppConfig.screenWidth;
					AppConfig.screenWidth = t;
				}
			}
			screenWidth = AppConfig.screenWidth;
			screenHeight = AppConfig.screenHeight;
			// Sizes scale from a 640 by 1136 reference: vertical values use screenHeight/1136 and
			// itemWidth uses screenWidth/640, so on a 1080 by 2272 screen margin is twice
			// Dimens.baseMargin and itemWidth is 1080/640 of Dimens.baseItemWidth, truncated by
			// integer division.
			margin = (Dimens.baseMargin*AppConfig.screenHeight/1136);
			marginTop = (Dimens.baseMarginTop*AppConfig.screenHeight/1136);
			itemWidth = (Dimens.baseItemWidth*AppConfig.screenWidth/640);
			panelHeight = Dimens.basePanelHeight*AppConfig.screenHeight/1136;
			gap = margin * 2;
			panelState = 2;
			layout = new AbsoluteLayout(context);
			// The layout covers the whole screen and receives touches through touchListener; every
			// panel is later added on top of it.
			layout.setOnTouchListener(touchListener);
			addView(layout,new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight,0,0));
		}
		if (cmd == 12288) {
			showCapturePanel(true);
		}
		else if (cmd == 12289) {
			showCapturePanel(false);
		}
		else if (cmd == 12290) {
			showSearchPanel(true);
		}
		else if (cmd == 12291) {
			showKeywordSearch();
		}
	}
	/**
	 * True only when a search panel exists and reports a face group; a closed panel is set to
	 * null, so it counts as not visible.
	 */
	public boolean isSearchVisible() {
		return (null != searchPanel) && searchPanel.hasFaceGroup();
	}
	public interface OverlayCallback {
		void onDismiss();
	}
	public void setCallBack(OverlayCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onSelectionChanged(View v,boolean selected) {
		switch (v.getId()) {
			case actionClose:
				notifyClosed();
				break;
			case actionCapture:
				showCapturePanel(true);
				break;
			case actionInput:
				showCapturePanel(false);
				break;
			case actionSearch:
				showSearchPanel(true);
				break;
			default:
				break;
		}
	}

	/**
	 * Each call builds a fresh full-screen camera view, first clearing the children of any
	 * previous one and dropping its reference, then brings the new view to the front; usePhoto
	 * goes to FaceCameraView.show together with firstShow and the remembered quality.
	 */
	private void showCapturePanel(boolean usePhoto) {
		if (null != capturePanel) {
			capturePanel.removeAllViews();
			capturePanel = null;
		}
		capturePanel = new FaceCameraView(context, mainActivity);
		setViewLayout(capturePanel, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
		layout.addView(capturePanel);
		capturePanel.setVisibility(VISIBLE);
		capturePanel.bringToFront();
		capturePanel.show(usePhoto, firstShow,quality);
		capturePanel.setCallback(new FaceCameraView.CameraCallback() {
			@Override
			public void onFinish() {
				// Closing the camera tears the panel down and ends the overlay through onDismiss
				// when a callback is set.
				if (null != capturePanel) {
					layout.removeView(capturePanel);
					capturePanel.release();
					capturePanel.removeAllViews();
					capturePanel = null;

				}
				if (null != callback)
					callback.onDismiss();
			}
			@Override
			public void onPhotoReady(Bitmap bitmap) {
				// A photo that arrives after the panel has already been closed is ignored.
				if (null == capturePanel)
					return;
				boolean searchMode = true;
				if (null != capturePanel) {
					searchMode = capturePanel.isSearchMode();

					capturePanel.release();
					capturePanel.removeAllViews();
					capturePanel = null;
				}

				// When the camera view reported search mode, the next step is the feature input
				// panel; otherwise a picture search starts with the target set through
				// setSearchTarget.
				if (searchMode) {
					showInputPanel();
				}
				else{
					showSearchPanel(false);
				}
			}
			@Override
			public void onCameraStateChanged(int data) {
				quality = data;
			}
		});
		firstShow = false;
	}

	/**
	 * fromName picks startByName or startByPicture; keyword, source and searchMode from
	 * setSearchTarget are handed over before the search starts, so they must be set first.
	 */
	private void showSearchPanel(boolean fromName) {


		if (null != searchPanel) {
			searchPanel.removeAllViews();
			searchPanel = null;
		}
		searchPanel = new FaceSearchView(getContext(), mainActivity);
		setViewLayout(searchPanel, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
		layout.addView(searchPanel);
		searchPanel.setSearchTarget(keyword, source, searchMode);
		if(fromName){
			searchPanel.startByName();
		}else {
			searchPanel.startByPicture();
		}
		searchPanel.setCallback(new FaceSearchView.Callback2() {
			@Override
			public void onCallback() {
				// Only a panel that is still present and visible reacts here. Search type 256
				// returns to the capture panel without photo; any other type ends the overlay.
				if (null != searchPanel && searchPanel.getVisibility() == VISIBLE) {
                    int type = searchPanel.getSearchType();
					searchPanel.removeAllViews();
					layout.removeView(searchPanel);
					searchPanel = null;
					if (type == 256) {
						showCapturePanel(false);
					}else{
						if (null != callback)
							callback.onDismiss();
					}
				}
			}
		});
	}

	@Override
	public void onDialogConfirm(int keyCode) {

		// Only key codes 8 and 9 reach the search panel; other codes, or a missing panel, are
		// ignored.
		if ( (8 == keyCode || 9 == keyCode) && null != searchPanel)
			searchPanel.onSaveOrTemperatureAction(keyCode);

	}

	private void showKeywordSearch() {
		if (null != searchPanel) {
			searchPanel.removeAllViews();
			searchPanel = null;
		}
		searchPanel = new FaceSearchView(getContext(), mainActivity);
		setViewLayout(searchPanel, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
		layout.addView(searchPanel);
		searchPanel.setSearchTarget(keyword, source, searchMode);
		// Same as showSearchPanel except that the search starts with startByEvent; its close
		// callback follows the same type 256 rule.
		searchPanel.startByEvent();
		searchPanel.setCallback(new FaceSearchView.Callback2() {
			@Override
			public void onCallback() {
				if (null != searchPanel && searchPanel.getVisibility() == VISIBLE) {
                    int type = searchPanel.getSearchType();
					searchPanel.removeAllViews();
					layout.removeView(searchPanel);
					searchPanel = null;
					if (type == 256) {
						showCapturePanel(false);
					}else{
						if (null != callback)
							callback.onDismiss();
					}
				}
			}
		});
	}
	/**
	 * Values are read when a panel is created, so a change affects only panels opened afterwards;
	 * target also becomes the device passed to the input panel.
	 */
	public void setSearchTarget(String target,String source,int searchMode) {
		this.keyword = target;
		this.source = source;
		this.searchMode = searchMode;
	}

	public void onGroupListLoaded(String deviceId, int chn, XmlUtils.GroupQueryResult result) {
		// The search panel takes precedence, and the input panel receives a group list only when
		// no search panel is visible.
		if (null != searchPanel && searchPanel.getVisibility() == VISIBLE)
			searchPanel.onGroupListLoaded(deviceId, chn, result);
		else if (null != inputPanel && inputPanel.getVisibility() == VISIBLE)
			inputPanel.sendGroupList(deviceId, chn, result);
	}

    public void onSaveReply(String sender, int index) {
        if (null != inputPanel && inputPanel.getVisibility() == VISIBLE)
            inputPanel.onCreateFaceFeatureReply(sender, index);
    }

    public void onFaceMessage(String deviceId,int chn,XmlUtils.FaceMessage msg) {
        if (null == searchPanel || searchPanel.getVisibility() != VISIBLE)
            return;
		searchPanel.onFaceListLoaded(deviceId, chn,msg);
	}

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void showInputPanel() {
        if (null != inputPanel) {
            inputPanel.removeAllViews();
            inputPanel = null;
        }
        inputPanel = new FaceFeatureView(getContext(), mainActivity);

        setViewLayout(inputPanel, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
        layout.addView(inputPanel);
        inputPanel.setDevice(keyword, searchMode);
        inputPanel.setCallBack(new FaceFeatureView.FaceFeatureCallback() {

            @Override
            public void onSaveSuccess() {
                // A successful save hides the soft keyboard and returns to the capture panel in
                // photo mode.
                hideKeyboard();
                layout.removeView(inputPanel);
                inputPanel.removeAllViews();
                inputPanel = null;
                showCapturePanel(true);
            }

            @Override
            public boolean isDeviceEditable(String id, int chn) {
                // A device counts as editable only when it is found and has a client that says so;
                // anything else returns false.
                DeviceInfo info = AppConfig.deviceManager.findDevice(id, true);
                if (null != info && null != info.client)
                    return info.client.isEditable();
                return false;
            }

            @Override
            public void onDeviceSet(String id, int chn) {
                // A null id, an unknown device or one without a client gets an immediate reply
                // with channel -1 and a null list; otherwise the list is requested from the
                // device's client.
                if (id == null) {
                    inputPanel.sendGroupList(id, -1, null);
                    return;
                }

                DeviceInfo info = AppConfig.deviceManager.findDevice(id, true);
                if (null == info || null == info.client) {
                    inputPanel.sendGroupList(id, -1, null);
                    return;
                }
                ServerClient server = info.client;
                server.requestGroupList();

            }
        });
        inputPanel.init();
    }

    private void notifyClosed() {
        if (null != callback)
            callback.onDismiss();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0x5003 is forwarded, and only while a capture panel exists.
        if (null != capturePanel && requestCode == 0x5003)
            capturePanel.handleImagePicked(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the first visible panel in the order capture, search, input; with none
        // visible the overlay is dismissed.
        if (null != capturePanel && capturePanel.getVisibility() == VISIBLE) {
            capturePanel.onBackPressed();
        } else if (null != searchPanel && searchPanel.getVisibility() == VISIBLE) {
            searchPanel.onBackPressed();
        } else if (null != inputPanel && inputPanel.getVisibility() == VISIBLE) {
            inputPanel.onBackPressed();
        } else if (null != callback)
            callback.onDismiss();
    }

    @Override
    public void onDeviceEvent(ServerClient client, DeviceInfo info, int what) {
        if (null != searchPanel && searchPanel.getVisibility() == VISIBLE)
            searchPanel.onDeviceStateChanged(client, info, what);
    }

    public void onNameListLoaded(String deviceId, int channel, XmlUtils.NameList list) {
        if (null != searchPanel && searchPanel.getVisibility() == VISIBLE)
            searchPanel.onNameListLoaded(deviceId, channel, list);
    }

    public void onChannelData(byte[] buffer, ChannelId info) {
        if (null != searchPanel && searchPanel.getVisibility() == VISIBLE)
            searchPanel.onChannelData(buffer, info);
    }

	public void onNameListPage(String deviceId, int channel, XmlUtils.NameList list) {
		if (null != searchPanel && searchPanel.getVisibility() == VISIBLE)
			searchPanel.onNameListPage(deviceId, channel, list);
	}

	@Override
    public void release() {
        super.release();
        // The camera is released and child views cleared, but the panel references are kept.
        if (null != capturePanel) {
            capturePanel.release();
            capturePanel.removeAllViews();
        }
        if (null != inputPanel)
            inputPanel.removeAllViews();
        if (null != searchPanel)
            searchPanel.removeAllViews();
    }

    public void onRecordData(int protocol, byte[] buffer, int length, long size, boolean finished, int totalCount, int totalCount2, long pg, ServerClient server, int seq, int flag, int go, List<XmlUtils.RecordItem> nameList) {
        // Unlike the handlers above, record, frame and int results reach the search panel even
        // when it is not visible.
        if (null != searchPanel)
            searchPanel.onRecordData(protocol, buffer, length, size, finished, totalCount, totalCount2, pg, server, seq, flag, go, nameList);
    }

    public void onFrameData(ServerClient server, byte[] data, int pos, int len) {
        if (null != searchPanel)
            searchPanel.onFrameData(server, data, pos,len);
    }

    public void onIntResult(String deviceId, int chn, int result) {
        if (null != searchPanel)
            searchPanel.onIntResult(deviceId, chn, result);
    }
}
