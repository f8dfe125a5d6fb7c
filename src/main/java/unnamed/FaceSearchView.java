/*
 * A face search screen drawn on a BaseLayout. One of startByPicture, startByName or startByEvent
 * must run first: each sets searchType and calls buildLayout, which creates the title bar, the
 * condition area, the search button, and a hidden result list and detail pager. search() checks
 * the time range and the input its type needs, shows a loading overlay, arms a timeout and asks
 * the device's ServerClient for results. The replies come back through the public on… callbacks;
 * those that change views post to a main-looper handler first. The results list is shared by
 * position between the result list, the photo fetches, the detail pager and the trace playback,
 * which covers the whole view while it is open.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.beldevo.network.MainViewActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import video.dvc.connect.R;

/**
 * Face search on one device channel: by the captured picture (256), by a name of the device's
 * face library (257) or by event time (258, with a temperature range and saved searches). The
 * results show in a list, each result in a detail page, and a detail picture plays the recording
 * around the snapshot.
 */
public class FaceSearchView extends BaseLayout {
    /**
     * The searchType values. They are compared here, returned by getSearchType and also handed to
     * FaceListView.setFaces.
     */
    private static final int SEARCH_BY_PICTURE = 0x100;
    private static final int SEARCH_BY_NAME = 0x101;
    private static final int SEARCH_BY_EVENT = 0x102;
    // messageDialog ids: name of a search to save, temperature range
    private static final int DIALOG_SAVE = 8;
    private static final int DIALOG_TEMPERATURE = 9;
    /**
     * Milliseconds for handler.postDelayed. searchTimeout fires after this unless a face list
     * reply or an offline notice removes it first.
     */
    private static final long SEARCH_TIMEOUT = 30 * 1000;

    /**
     * Called from onBackPressed when nothing but the search conditions is showing, so the owner
     * can leave the search.
     */
    public interface Callback2 {
        void onCallback();
    }

    private final Context context;
    /**
     * The reply callbacks post through this handler, so views are only changed on the main thread
     * whatever thread the client calls from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used both to fill the time rows and to parse them back in parseTime. The fixed English
     * locale keeps the digits in the form the pattern parses.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    private Callback2 callback;
    /**
     * Stays SEARCH_BY_PICTURE until a start method sets it. search() and showDetail pick their
     * request and their detail adapter from it.
     */
    private int searchType = SEARCH_BY_PICTURE;
    /**
     * The device's address. It is looked up in deviceManager for every request and compared with
     * DeviceInfo.address in onDeviceStateChanged.
     */
    private String deviceId;
    private int channel;

    /**
     * These sizes are zero until buildLayout computes them, so nothing that draws may run before a
     * start method.
     */
    private int viewWidth;
    private int viewHeight;
    private int titleHeight;
    private int rowHeight;
    private int margin;

    private BaseLayout conditionLayout;
    private TextView startTimeValue;
    private TextView endTimeValue;
    private TextView temperatureValue;
    private EditText nameInput;
    private ListView nameList;
    private NameListAdapter nameAdapter;
    private SavedSearchAdapter savedAdapter;
    private FaceListView resultList;
    private ViewPager detailPager;
    private PlaybackView tracePanel;

    /**
     * The faces of the last reply. Positions in photoRequests, the detail pager and tracePosition
     * all index this list, so it is only replaced as a whole in showResults.
     */
    private final List<XmlUtils.FaceMessage.FaceInfo> results = new ArrayList<XmlUtils.FaceMessage.FaceInfo>();
    /**
     * The same list object is handed to nameAdapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private final List<NameListAdapter.NameItem> nameItems = new ArrayList<NameListAdapter.NameItem>();
    private final List<SavedSearchItem> savedSearches = new ArrayList<SavedSearchItem>();
    // the picture request key of each result photo asked for, and its position
    private final Map<String, Integer> photoRequests = new HashMap<String, Integer>();
    /**
     * Only stored, in onGroupListLoaded, and read by hasFaceGroup.
     */
    private XmlUtils.GroupQueryResult groupList;
    /**
     * The name picked from the suggestion list. A name search needs it; typing clears it again.
     */
    private NameListAdapter.NameItem selectedName;
    private String minTemperature = "";
    private String maxTemperature = "";
    /**
     * Set while the item click writes the picked name into nameInput, so nameWatcher neither
     * clears selectedName nor asks for names again.
     */
    private boolean fillingName = false;
    /**
     * The results position being played back; -1 until openTrace first runs.
     */
    private int tracePosition = -1;

    /**
     * Only ends the wait: a face list reply that arrives after this still shows its results.
     */
    private final Runnable searchTimeout = new Runnable() {
        @Override
        public void run() {
            hideLoading(FaceSearchView.this);
            showToast(context, getResources().getString(R.string.Query_Data_Timeout));
        }
    };

    /**
     * No views are built here; one of the start methods lays the screen out.
     */
    public FaceSearchView(Context context, MainViewActivity activity) {
        super(context, activity);
        this.context = context;
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * The device (its address) and the channel searched; source names where the search was
     * opened from, which the search itself does not need.
     */
    public void setSearchTarget(String deviceId, String source, int channel) {
        this.deviceId = deviceId;
        this.channel = channel;
    }

    /** 256 by picture, 257 by name, 258 by event. */
    public int getSearchType() {
        return searchType;
    }

    /** True once the device's face groups have arrived. */
    public boolean hasFaceGroup() {
        // False until the group reply arrives and also when the reply holds no groups. startByName
        // requests that reply.
        return groupList != null && !groupList.items.isEmpty();
    }

    public void startByPicture() {
        searchType = SEARCH_BY_PICTURE;
        buildLayout(getResources().getString(R.string.FaceFeature_Search_By_Pic));
        // A square three rows high, centred across the width. The time rows start below it at 2 *
        // margin + size; with rowHeight 88 the square is 264 px.
        int size = rowHeight * 3;
        ImageView faceImage = addImageView(context, conditionLayout, 0, size, size, (viewWidth - size) / 2, margin, 1);
        // With no stored face bitmap the square stays empty, and search() refuses the picture
        // search with the Face_Invalid tip.
        Bitmap face = FaceImageStore.loadFaceBitmap();
        if (face != null) {
            faceImage.setImageBitmap(face);
        }
        addTimeRows(margin * 2 + size);
    }

    public void startByName() {
        searchType = SEARCH_BY_NAME;
        buildLayout(getResources().getString(R.string.FaceFeature_Name));
        TextView label = addTextView(context, conditionLayout, getResources().getString(R.string.FaceFeature_Name),
                viewWidth / 3 - margin, rowHeight, margin, 0, 1);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextColor(getResources().getColor(R.color.common_text));
        // The input fills the right two thirds, next to the one-third label.
        nameInput = addEditText(context, conditionLayout, "", viewWidth * 2 / 3 - margin, rowHeight, viewWidth / 3, 0, 1, 1);
        nameInput.setSingleLine();
        nameInput.addTextChangedListener(nameWatcher);
        // The time rows start one row down, under the name row. The returned y is where the
        // suggestion list begins.
        int y = addTimeRows(rowHeight);
        nameAdapter = new NameListAdapter(nameItems, "");
        // The suggestion list fills the condition area from y down to its bottom.
        nameList = addListView(context, conditionLayout, viewWidth, conditionLayout.getLayoutParams().height - y, 0, y, 1);
        nameList.setAdapter(nameAdapter);
        nameAdapter.setOnItemClickListener(new NameListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, NameListAdapter.NameItem item) {
                // The pick is kept for search(). The text is written with fillingName set, and the
                // suggestions are then emptied so the list closes.
                selectedName = item;
                fillingName = true;
                nameInput.setText(item.name);
                nameInput.setSelection(nameInput.getText().length());
                fillingName = false;
                nameItems.clear();
                nameAdapter.updateItems(nameItems, item.name);
                ListUtils.hideKeyboard(nameInput);
            }
        });
        // Asks for the device's face groups; the reply arrives in onGroupListLoaded. Nothing is
        // asked when the device has no client.
        ServerClient client = findClient();
        if (client != null) {
            client.requestGroupList();
        }
    }

    public void startByEvent() {
        searchType = SEARCH_BY_EVENT;
        buildLayout(getResources().getString(R.string.Search_Intelligent_Alarm));
        // Event search puts the time rows first, then the temperature row, the save button and the
        // saved searches under them.
        int y = addTimeRows(0);
        temperatureValue = addValueRow(getResources().getString(R.string.Body_Temperature), y, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog id lets onSaveOrTemperatureAction tell this range dialog's
                // confirmation from that of the save dialog.
                messageDialog.showRangeDialog(minTemperature, maxTemperature, DIALOG_TEMPERATURE,
                        getResources().getString(R.string.Body_Temperature), 5, FaceUtils.getTemperatureUnitText(""));
            }
        });
        updateTemperatureText();
        y += rowHeight + 1;
        TextView saveButton = addTextView(context, conditionLayout, getResources().getString(R.string.Configure_Alarm_AreaSet_Save),
                viewWidth, rowHeight, 0, y, 1);
        saveButton.setGravity(Gravity.CENTER);
        saveButton.setTextColor(getResources().getColor(R.color.common_text));
        saveButton.setBackgroundResource(R.drawable.cfg_btn_click);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.showInputDialog("", DIALOG_SAVE, getResources().getString(R.string.Edit_Name_Tip), "", 32);
            }
        });
        y += rowHeight + 1;
        // The saved searches are loaded before the adapter is made, so it starts with the stored
        // list.
        loadSavedSearches();
        savedAdapter = new SavedSearchAdapter(savedSearches);
        ListView savedList = addListView(context, conditionLayout, viewWidth, conditionLayout.getLayoutParams().height - y, 0, y, 1);
        savedList.setAdapter(savedAdapter);
        savedAdapter.setListener(new SavedSearchAdapter.ItemActionListener() {
            @Override
            public void onItemDelete(int position, SavedSearchItem item) {
                // The stored copy is rewritten on every delete, then the list refreshes.
                savedSearches.remove(item);
                storeSavedSearches();
                savedAdapter.setItems(savedSearches);
            }

            @Override
            public void onItemClick(int position, SavedSearchItem item) {
                // A saved search puts its time and temperature values back into the rows and runs
                // the search at once.
                startTimeValue.setText(item.startTime);
                endTimeValue.setText(item.endTime);
                minTemperature = item.minTemperature;
                maxTemperature = item.maxTemperature;
                updateTemperatureText();
                search();
            }
        });
    }

    /**
     * 8 saves the event search under the name typed in the input dialog, 9 takes the temperature
     * range of the range dialog.
     */
    public void onSaveOrTemperatureAction(int action) {
        // An empty name keeps the input dialog open and shows the tip. Otherwise the dialog closes
        // and the current conditions are stored under that name.
        if (action == DIALOG_SAVE) {
            String name = messageDialog.getInputText().trim();
            if (TextUtils.isEmpty(name)) {
                showToast(context, getResources().getString(R.string.Edit_Name_Tip));
                return;
            }
            messageDialog.dismissInput();
            SavedSearchItem item = new SavedSearchItem();
            item.name = name;
            // The times are kept as the row texts, so a click on the saved item restores exactly
            // those strings.
            item.startTime = startTimeValue.getText().toString();
            item.endTime = endTimeValue.getText().toString();
            item.minTemperature = minTemperature;
            item.maxTemperature = maxTemperature;
            savedSearches.add(item);
            storeSavedSearches();
            // Only startByEvent creates savedAdapter.
            if (savedAdapter != null) {
                savedAdapter.setItems(savedSearches);
            }
        } else if (action == DIALOG_TEMPERATURE) {
            // The bounds are kept as typed. search() passes them on unchanged, and
            // updateTemperatureText shows them.
            minTemperature = messageDialog.getMinTempText();
            maxTemperature = messageDialog.getMaxTempText();
            messageDialog.dismissInput();
            updateTemperatureText();
        }
    }

    @Override
    public void onDialogConfirm(int dialogId) {
        // Any confirmed dialog id is passed on; ids other than 8 and 9 do nothing there.
        onSaveOrTemperatureAction(dialogId);
    }

    /**
     * Back closes the playback, then the detail pages, then the results; from the search
     * conditions it leaves the search.
     */
    @Override
    public void onBackPressed() {
        // Each press closes only the topmost layer: playback, then detail pages, then results, and
        // only then the search itself.
        if (tracePanel != null) {
            closeTrace();
        } else if (detailPager != null && detailPager.getVisibility() == VISIBLE) {
            // Hiding the pager keeps its adapter; the next showDetail replaces it.
            detailPager.setVisibility(GONE);
            resultList.setVisibility(VISIBLE);
        } else if (resultList != null && resultList.getVisibility() == VISIBLE) {
            // The conditions come back with their values unchanged, so a search can be adjusted
            // and run again.
            resultList.setVisibility(GONE);
            conditionLayout.setVisibility(VISIBLE);
        } else if (callback != null) {
            callback.onCallback();
        }
    }

    public void onGroupListLoaded(String deviceId, int chn, XmlUtils.GroupQueryResult result) {
        // Not posted to the handler, because it only stores a reference and touches no view.
        groupList = result;
    }

    /** The faces a search found; an empty reply shows the no-data tip. */
    public void onFaceListLoaded(String deviceId, int chn, final XmlUtils.FaceMessage msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A reply cancels the pending timeout so that no timeout toast follows it.
                handler.removeCallbacks(searchTimeout);
                hideLoading(FaceSearchView.this);
                // A null or empty reply leaves the conditions on screen and only shows the no-data
                // tip.
                if (msg == null || msg.faces.isEmpty()) {
                    showToast(context, getResources().getString(R.string.Playback_Search_NoData));
                    return;
                }
                showResults(msg.faces);
            }
        });
    }

    public void onNameListLoaded(String deviceId, int channel, final XmlUtils.NameList list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A first page replaces the suggestions, while onNameListPage appends to them. The
                // current input text goes along as the adapter's filter text.
                nameItems.clear();
                if (list != null) {
                    nameItems.addAll(list.items);
                }
                if (nameAdapter != null) {
                    nameAdapter.updateItems(nameItems, nameInput.getText().toString());
                }
            }
        });
    }

    /** A further page of names for the same text. */
    public void onNameListPage(String deviceId, int channel, final XmlUtils.NameList list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (list != null) {
                    nameItems.addAll(list.items);
                }
                if (nameAdapter != null) {
                    nameAdapter.updateItems(nameItems, nameInput.getText().toString());
                }
            }
        });
    }

    /** The searched device went offline: the running search ends. */
    public void onDeviceStateChanged(ServerClient client, DeviceInfo info, int what) {
        // Replies for other devices, and a device coming online, are ignored. Only this device
        // going offline ends the wait.
        if (info == null || deviceId == null || !deviceId.equals(info.address) || info.online) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This runs whether or not a search is pending, so the offline tip also shows
                // while the screen is idle.
                handler.removeCallbacks(searchTimeout);
                hideLoading(FaceSearchView.this);
                showToast(context, getResources().getString(R.string.MediaPlayer_OffLine));
            }
        });
    }

    /** No face search page reads the device's channel data. */
    public void onChannelData(byte[] buffer, ChannelId info) {
    }

    // The recording of a result plays in the trace playback: frames, record search replies and
    // the end of the stream go to it.
    public void onRecordData(int protocol, byte[] buffer, int length, long size, boolean finished, int totalCount,
                             int totalCount2, long pg, ServerClient server, int seq, int flag, int go,
                             List<XmlUtils.RecordItem> nameList) {
        // Stream data is passed on only while the playback panel exists; otherwise it is dropped.
        if (tracePanel != null) {
            tracePanel.onStreamData(protocol, buffer, length, size, finished, totalCount, totalCount2, pg, server, seq,
                    flag, go, nameList);
        }
    }

    public void onFrameData(ServerClient server, byte[] data, int pos, int len) {
        if (tracePanel != null) {
            tracePanel.onSearchLiveData(server, data, pos, len);
        }
    }

    public void onIntResult(String deviceId, int chn, int result) {
        if (tracePanel != null) {
            tracePanel.onStreamEnded(deviceId, chn, result);
        }
    }

    /**
     * Face labels of the event results.
     */
    public static class LabelUtil {

        /**
         * The kind of face of an event (face detection, VIP, allowed, rejected or stranger); with
         * showTypeDetail a matched face is shown as a match of that group. The similarity has its
         * own line, so showSimilarity leaves the label alone.
         */
        public static String getFaceLabel(Context context, int ptzType, boolean showTypeDetail, boolean showSimilarity) {
            // Only the exact values 1, 2, 4 and 8 match. A value with several bits set, or 0,
            // falls to the stranger label, and 1 returns its own label without the match prefix.
            // For example, 4 with showTypeDetail gives the Face_Match text, "-" and the Allow
            // text.
            String label;
            switch (ptzType) {
                case 0x00000001:
                    return context.getString(R.string.FaceFeature_Alarm_Face_Detection);
                case 0x00000002:
                    label = context.getString(R.string.VIP);
                    break;
                case 0x00000004:
                    label = context.getString(R.string.Live_FaceFeature_Allow);
                    break;
                case 0x00000008:
                    label = context.getString(R.string.Live_FaceFeature_Reject);
                    break;
                default:
                    return context.getString(R.string.Live_FaceFeature_Stranger);
            }
            return showTypeDetail ? context.getString(R.string.Face_Match) + "-" + label : label;
        }

        /** The library face an event matched; no name means a stranger. */
        public static String getTargetLabel(Context context, String targetName) {
            if (TextUtils.isEmpty(targetName)) {
                return context.getString(R.string.Live_FaceFeature_Stranger);
            }
            return targetName;
        }
    }

    // ---------------------------------------------------------------- layout

    private void buildLayout(String title) {
        // Any earlier screen is removed first, so running another start method rebuilds the view
        // from scratch.
        removeAllViews();
        setBackgroundColor(getResources().getColor(R.color.common_background));
        // Consumes every touch that reaches this view itself, so none falls through to the views
        // behind it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The view's own layout size is used when one is set; otherwise the full screen is used.
        // Layout params should therefore be set before a start method runs.
        viewWidth = getLayoutParams() != null ? getLayoutParams().width : AppConfig.screenWidth;
        viewHeight = getLayoutParams() != null ? getLayoutParams().height : AppConfig.screenHeight;
        // The Dimens values are for a 640 x 1136 reference screen and are scaled by integer
        // arithmetic. A height of 88 on a 1920-pixel-tall screen gives 88 * 1920 / 1136 = 148.
        titleHeight = Dimens.titleBarHeight * AppConfig.screenHeight / 1136;
        rowHeight = Dimens.rowHeight * AppConfig.screenHeight / 1136;
        margin = Dimens.horizontalMargin * AppConfig.screenWidth / 640;
        int bottomHeight = Dimens.bottomBarHeight * AppConfig.screenHeight / 1136;
        int buttonSize = Dimens.backButtonSize * AppConfig.screenHeight / 1136;

        TextView titleView = addTextView(context, this, title, viewWidth, titleHeight, 0, 0, 1);
        titleView.setTextSize(AppConfig.titleTextSize);
        titleView.setTextColor(getResources().getColor(R.color.common_title_text));
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));
        // The back area is one margin wider than the button on each side, which gives a larger
        // touch target than the image.
        BaseLayout backLayout = addLayout(context, this, buttonSize + margin * 2, titleHeight, 0, 0);
        final TextView backButton = addTextView(context, backLayout, "", buttonSize, buttonSize, margin,
                (titleHeight - buttonSize) / 2, 1);
        backButton.setBackgroundResource(R.drawable.returnbtn_white);
        backLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pressed image shows from down to up or cancel. Only an up acts as Back, so
                // dragging off and cancelling does not.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        backButton.setBackgroundResource(R.drawable.returnbtn_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        backButton.setBackgroundResource(R.drawable.returnbtn_white);
                        onBackPressed();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        backButton.setBackgroundResource(R.drawable.returnbtn_white);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // The condition area lies between the title bar and the bottom search button.
        conditionLayout = addLayout(context, this, viewWidth, viewHeight - titleHeight - bottomHeight, 0, titleHeight);
        conditionLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
        TextView searchButton = addTextView(context, this, getResources().getString(R.string.FileManager_Search),
                viewWidth, bottomHeight, 0, viewHeight - bottomHeight, 1);
        searchButton.setGravity(Gravity.CENTER);
        searchButton.setTextColor(getResources().getColor(R.color.common_text));
        searchButton.setBackgroundResource(R.drawable.cfg_btn_click);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // The result list and the pager run from under the title to the bottom, covering the
        // conditions and the search button while shown; both start hidden.
        resultList = new FaceListView(context, new ListViewBase.ListConfig(viewWidth, viewHeight - titleHeight, 0, titleHeight));
        resultList.setVisibility(GONE);
        addView(resultList);
        detailPager = new ViewPager(context);
        detailPager.setBackgroundColor(getResources().getColor(R.color.common_background));
        detailPager.setVisibility(GONE);
        addView(detailPager, new AbsoluteLayout.LayoutParams(viewWidth, viewHeight - titleHeight, 0, titleHeight));
    }

    /**
     * The start and end time rows from y on, today from 00:00:00 to 23:59:59; returns the y below
     * them.
     */
    private int addTimeRows(int y) {
        // The first 11 characters are the date and its trailing space, so appending a time of day
        // gives a full value in the timeFormat pattern.
        String today = timeFormat.format(new Date()).substring(0, 11);
        // Each picker writes its choice straight into its row's text, which is what search() and
        // the saved searches read.
        final DateTimePicker startPicker = new DateTimePicker(context, new DateTimePicker.Callback() {
            @Override
            public boolean onDateTimeSet(String dateTime, Long milliseconds) {
                startTimeValue.setText(dateTime);
                return true;
            }
        }, "2010-01-01 00:00:00", "2037-12-31 23:59:59");
        final DateTimePicker endPicker = new DateTimePicker(context, new DateTimePicker.Callback() {
            @Override
            public boolean onDateTimeSet(String dateTime, Long milliseconds) {
                endTimeValue.setText(dateTime);
                return true;
            }
        }, "2010-01-01 00:00:00", "2037-12-31 23:59:59");
        startTimeValue = addValueRow(getResources().getString(R.string.FileManager_StartTime), y, new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPicker.show(startTimeValue.getText().toString(), Gravity.BOTTOM);
            }
        });
        startTimeValue.setText(today + "00:00:00");
        y += rowHeight + 1;
        endTimeValue = addValueRow(getResources().getString(R.string.FileManager_EndTime), y, new OnClickListener() {
            @Override
            public void onClick(View v) {
                endPicker.show(endTimeValue.getText().toString(), Gravity.BOTTOM);
            }
        });
        endTimeValue.setText(today + "23:59:59");
        // Each row takes rowHeight plus a 1-px divider, so the value returned lies below both
        // rows.
        return y + rowHeight + 1;
    }

    /** A clickable row with a label on the left and a value on the right; returns the value view. */
    private TextView addValueRow(String label, int y, OnClickListener listener) {
        BaseLayout row = addLayout(context, conditionLayout, viewWidth, rowHeight, 0, y);
        row.setBackgroundResource(R.drawable.cfg_btn_click);
        row.setOnClickListener(listener);
        TextView labelView = addTextView(context, row, label, viewWidth / 3, rowHeight, margin, 0, 1);
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        labelView.setTextColor(getResources().getColor(R.color.common_text));
        TextView value = addTextView(context, row, "", viewWidth * 2 / 3 - margin * 2, rowHeight, viewWidth / 3, 0, 1);
        value.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        value.setTextColor(getResources().getColor(R.color.common_text_right));
        // The divider is added to conditionLayout under the row, not inside it, so it stays
        // outside the row's click area.
        addTextView(context, conditionLayout, "", viewWidth, 1, 0, y + rowHeight, 1)
                .setBackgroundColor(getResources().getColor(R.color.common_line));
        return value;
    }

    private void updateTemperatureText() {
        if (temperatureValue == null) {
            return;
        }
        // "--" shows only when neither bound is set. With a single bound the other side of the
        // dash stays empty.
        if (TextUtils.isEmpty(minTemperature) && TextUtils.isEmpty(maxTemperature)) {
            temperatureValue.setText("--");
        } else {
            temperatureValue.setText(AppConfig.format("%s - %s%s", minTemperature, maxTemperature,
                    FaceUtils.getTemperatureUnitText("")));
        }
    }

    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (fillingName) {
                return;
            }
            // a typed name asks the device for matching names; the last pick no longer holds
            selectedName = null;
            String text = s.toString().trim();
            // Clearing the text empties the suggestions without asking the device.
            if (text.isEmpty()) {
                nameItems.clear();
                nameAdapter.updateItems(nameItems, "");
                return;
            }
            ServerClient client = findClient();
            if (client != null) {
                // Every change of the text sends a new request; each reply replaces the
                // suggestions in onNameListLoaded.
                client.requestNameList(channel, text);
            }
        }
    };

    // ---------------------------------------------------------------- search

    private ServerClient findClient() {
        // A device that is not found, or that has no client, counts as offline for every caller.
        DeviceInfo info = AppConfig.deviceManager.findDevice(deviceId, true);
        return info != null ? info.client : null;
    }

    private void search() {
        ServerClient client = findClient();
        if (client == null) {
            showToast(context, getResources().getString(R.string.MediaPlayer_OffLine));
            return;
        }
        String startTime = startTimeValue.getText().toString();
        String endTime = endTimeValue.getText().toString();
        // parseTime gives 0 for text it cannot parse, so such a start counts as the earliest time.
        // Equal start and end pass the check.
        if (parseTime(startTime) > parseTime(endTime)) {
            showToast(context, getResources().getString(R.string.FileManager_Selected_Time_Error));
            return;
        }
        // A typed name alone is not enough: the search uses the id of a name picked from the list.
        if (searchType == SEARCH_BY_NAME && selectedName == null) {
            showToast(context, getResources().getString(R.string.FaceFeature_Face_Name_Invalid));
            return;
        }
        if (searchType == SEARCH_BY_PICTURE && FaceImageStore.loadFaceBytes() == null) {
            showToast(context, getResources().getString(R.string.FaceFeature_Face_Invalid));
            return;
        }
        // Any earlier overlay is hidden before the new one shows, and the timeout is removed
        // before it is posted again. A repeated search therefore has one overlay and one 30-second
        // wait.
        hideLoading(this);
        showLoading(context, this, viewWidth, viewHeight, 0, 0);
        handler.removeCallbacks(searchTimeout);
        handler.postDelayed(searchTimeout, SEARCH_TIMEOUT);
        if (searchType == SEARCH_BY_PICTURE) {
            int[] size = FaceImageStore.loadFaceSize();
            client.searchFaceByPicture(channel, startTime, endTime, FaceImageStore.loadFaceBytes(), size[0], size[1]);
        } else if (searchType == SEARCH_BY_NAME) {
            client.searchFaceByName(channel, startTime, endTime, selectedName.id);
        } else {
            client.searchFaceByEvent(channel, startTime, endTime, minTemperature, maxTemperature);
        }
    }

    private long parseTime(String time) {
        try {
            return timeFormat.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private void showResults(List<XmlUtils.FaceMessage.FaceInfo> faces) {
        results.clear();
        results.addAll(faces);
        // The keys of earlier results no longer match these positions. Once they are cleared, late
        // pictures for old results find no position and are dropped.
        photoRequests.clear();
        // The flag is true when either temperature bound is set. Only the event search sets the
        // bounds.
        boolean temperatureSearch = !TextUtils.isEmpty(minTemperature) || !TextUtils.isEmpty(maxTemperature);
        // The result list gets its own copy, so its changes do not alter the positions in results.
        resultList.setFaces(new ArrayList<XmlUtils.FaceMessage.FaceInfo>(results), searchType, temperatureSearch);
        resultList.init();
        resultList.setFaceInfoClickListener(resultListener);
        conditionLayout.setVisibility(GONE);
        detailPager.setVisibility(GONE);
        resultList.setVisibility(VISIBLE);
    }

    private final FaceListView.FaceInfoClickListener<XmlUtils.FaceMessage.FaceInfo> resultListener =
            new FaceListView.FaceInfoClickListener<XmlUtils.FaceMessage.FaceInfo>() {
        @Override
        public void onItemClick(XmlUtils.FaceMessage.FaceInfo item, int position) {
            showDetail(position);
        }

        @Override
        public void onListClick(List<XmlUtils.FaceMessage.FaceInfo> items, int position) {
            showDetail(position);
        }

        // results are only looked at here: no editing, no selection
        @Override
        public boolean isEditable() {
            return false;
        }

        @Override
        public boolean isSelectMode() {
            return false;
        }

        @Override
        public void requestPhoto(XmlUtils.FaceMessage.FaceInfo item, int position) {
            ServerClient client = findClient();
            if (client == null) {
                return;
            }
            String chlId = String.valueOf(item.channel);
            // onImageLoaded looks the position up by the picId it receives. A picture is only
            // stored when that id equals this composed key.
            photoRequests.put(AppConfig.format("picId=%s,chlId=%s,frameTime=%s", item.picId, chlId, item.snapTime), position);
            client.fetchFaceImage(item.picId, chlId, item.snapTime, photoListener);
        }
    };

    private final FaceCallbacks.ImageLoadListener photoListener = new FaceCallbacks.ImageLoadListener() {
        @Override
        public void onImageLoaded(final int result, final String picId, final FaceData.PictureResult pictureResult) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Integer position = photoRequests.remove(picId);
                    // Failed, unknown, empty or out-of-range replies are dropped. A reply for
                    // position 7 after a new search returned 5 faces is one of these.
                    if (result != 0 || position == null || pictureResult == null || pictureResult.data == null
                            || position >= results.size()) {
                        return;
                    }
                    // the detail page shows the bytes, the list its own decoded copy
                    results.get(position).photoBytes = pictureResult.data;
                    resultList.setFaceImage(position, pictureResult.data);
                }
            });
        }

        @Override
        public void onImageProgress(int curLen, String picId, int len) {
        }
    };

    private void showDetail(int position) {
        FaceDetailPagerAdapter adapter;
        DeviceInfo info = AppConfig.deviceManager.findDevice(deviceId, true);
        // Devices of type 7 get IpcSearchDetailFactory for picture and name searches; event
        // searches do not look at the type.
        boolean ipc = info != null && info.deviceType == 7;
        if (searchType == SEARCH_BY_EVENT) {
            String version = info != null && info.client != null ? info.client.getVersion(info.versionKey) : "";
            // Versions are compared as "_"-separated parts. Anything below 1_4_3 makes the event
            // detail adapter take its oldVersion form.
            boolean oldVersion = AppConfig.compareVersion(version, "1_4_3", "_") < 0;
            adapter = new FaceEventDetailPagerAdapter(oldVersion, true, true);
        } else if (ipc) {
            adapter = new IpcSearchDetailFactory(false, false, true);
        } else if (searchType == SEARCH_BY_NAME) {
            adapter = new NameSearchDetailFactory(false, true, true);
            // The name detail pages show the picked name and its group. Both are empty when no
            // name was picked.
            adapter.onStatusUpdate(selectedName != null ? selectedName.name : "", selectedName != null ? selectedName.group : "");
        } else {
            adapter = new ImageSearchDetailFactory(false, false, true);
        }
        adapter.setItems(results);
        adapter.setListener(new FaceDetailPagerAdapter.OnPageListener() {
            @Override
            public void onPositionClick(int position) {
                openTrace(position);
            }
        });
        detailPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Jumps to the tapped result without the page-scroll animation.
        detailPager.setCurrentItem(position, false);
        resultList.setVisibility(GONE);
        detailPager.setVisibility(VISIBLE);
    }

    // ---------------------------------------------------------------- trace playback

    /**
     * Plays the recording of the result from prePlaybackTime seconds before its snapshot to as
     * long after it.
     */
    private void openTrace(final int position) {
        // Out-of-range positions do nothing, so previous on the first result and next on the last
        // one are no-ops.
        if (position < 0 || position >= results.size()) {
            return;
        }
        tracePosition = position;
        long[] range = traceRange(results.get(position));
        // An open panel is reused and switched to the new result instead of being rebuilt.
        if (tracePanel != null) {
            tracePanel.switchPlayback(deviceId, results.get(position).channel, range[0], range[1]);
            updateTraceButtons();
            return;
        }
        tracePanel = new PlaybackView(context, mainActivity);
        // The panel covers the whole view, title bar included, until closeTrace removes it.
        tracePanel.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, 0, 0));
        addView(tracePanel);
        tracePanel.setPlayback(deviceId, results.get(position).channel, range[0], range[1]);
        tracePanel.setCallback(new PlaybackView.PlaybackCallback() {
            @Override
            public void onBackClicked() {
                closeTrace();
            }

            @Override
            public void onPreviousClicked() {
                openTrace(tracePosition - 1);
            }

            @Override
            public void onNextClicked() {
                openTrace(tracePosition + 1);
            }

            @Override
            public void onPlaybackFinished() {
                tracePanel.setEndFlag(true);
                tracePanel.setPlayState(true);
            }

            @Override
            public void onResumeRequested() {
                // Resuming plays the same window around the current result's snapshot from its
                // start.
                long[] again = traceRange(results.get(tracePosition));
                tracePanel.setPlayback(deviceId, results.get(tracePosition).channel, again[0], again[1]);
            }
        });
        tracePanel.initLayout();
        updateTraceButtons();
    }

    private long[] traceRange(XmlUtils.FaceMessage.FaceInfo item) {
        long snap = parseTime(item.snapTime);
        // With prePlaybackTime 10 the window runs from 10,000 ms before the snapshot to 10,000 ms
        // after it. An unparsable snapshot time puts the window around 0.
        long around = AppConfig.prePlaybackTime * 1000L;
        return new long[]{snap - around, snap + around};
    }

    private void updateTraceButtons() {
        // Previous is off on the first result and next on the last, which keeps openTrace inside
        // the list.
        tracePanel.setPreviousEnable(tracePosition > 0);
        tracePanel.setNextEnable(tracePosition < results.size() - 1);
    }

    private void closeTrace() {
        if (tracePanel != null) {
            // Setting the field to null after release stops onBackPressed and the stream
            // forwarding from reaching the released panel.
            tracePanel.release();
            removeView(tracePanel);
            tracePanel = null;
        }
    }

    // ---------------------------------------------------------------- saved searches

    private void loadSavedSearches() {
        savedSearches.clear();
        // The saved searches are one JSON array under the key "saved", in a private preferences
        // file.
        SharedPreferences prefs = context.getSharedPreferences("face_search", Context.MODE_PRIVATE);
        String json = prefs.getString("saved", null);
        if (json == null) {
            return;
        }
        List<SavedSearchItem> stored = new Gson().fromJson(json, new TypeToken<List<SavedSearchItem>>() {
        }.getType());
        // Gson returns null for the text "null", so that case leaves the list empty.
        if (stored != null) {
            savedSearches.addAll(stored);
        }
    }

    private void storeSavedSearches() {
        SharedPreferences prefs = context.getSharedPreferences("face_search", Context.MODE_PRIVATE);
        // The whole list is written again on every change, and apply saves it without blocking the
        // caller.
        prefs.edit().putString("saved", new Gson().toJson(savedSearches)).apply();
    }
}
