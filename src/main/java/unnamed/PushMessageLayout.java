/*
 * Shows a full-screen list of push messages with three parts: a header that shows the unread and
 * total counts, a footer with clear-all and mark-all-read buttons, and a detail dialog for each
 * message whose content and buttons depend on the message subtype. The list lives in messages,
 * guarded by listLock, and unreadCount is tracked next to it. Mutating methods change both and
 * then post handler messages, so the adapter and counters are refreshed on the handler's thread.
 * Taps and adapter actions go through onItemAction, which marks the message read and then opens
 * the dialog, opens a player through the activity, or deletes. updateMessages builds every panel
 * the other methods write to, while the dialog is built lazily on its first use. Face and plate
 * details fetch images and group names asynchronously, matched by recorded ids, and expired-alarm
 * queries use a token list with a timeout.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.beldevo.push.PushSliderList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import video.dvc.connect.R;

/**
 * Full-screen panel hosted by the main activity. It owns the message list, the unread counter and
 * every view of the list and detail dialog, and it reports item and confirmation actions back
 * through the listener methods it overrides.
 */
public class PushMessageLayout extends BaseLayout implements OnPushActionListener {

    // Handler message codes
    private static final int REFRESH_MSG = 8192;
    private static final int ADD_MSG = 8193;
    private static final int EXPIRED_QUERY_TIMEOUT = 8194;
    private static final int UPDATE_MSG = 8195;

    // View ids of the header and footer actions
    private static final int CLOSE_FUNC_MENU_ACTION = 4096;
    private static final int CLEAR_ALL_ACTION = 4097;
    private static final int MARK_ALL_READ_ACTION = 4098;

    // Action code of the clear-all confirmation
    private static final int CONFIRM_CLEAR_ALL_ACTION = 12288;

    // Item actions reported by the list adapter
    private static final int ITEM_LIVE_PLAYER = 256;
    private static final int ITEM_PLAY_BACK = 257;
    private static final int ITEM_CONNECT = 258;
    private static final int ITEM_DELETE = 259;

    /**
     * Copied from this view's layout params in updateMessages. Every panel, the dialog width and
     * the tip overlay are sized from these two values.
     */
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    /**
     * buttonSize is the height of both the header and the footer and the unit for the tip overlay
     * offsets, while itemHeight is the row height handed to the adapter. Both are scaled from the
     * screen height.
     */
    private int buttonSize = 0;
    private int itemHeight = 0;

    private Context context = null;
    private MainViewActivity activity = null;

    private BaseLayout rootPanel = null;
    private BaseLayout titlePanel = null;
    private BaseLayout listPanel = null;
    private BaseLayout footerPanel = null;

    private TextView titleView = null;
    private TextView countView = null;
    private PushSliderList listView = null;
    private PushMessageAdapter adapter = null;

    private TextView normalTimeView = null;
    private TextView normalTitleView = null;
    private TextView detailView = null;
    private LinearLayout normalActions = null;
    private LinearLayout expiredActions = null;
    private LinearLayout faceActions = null;
    private LinearLayout plateActions = null;
    private ConstraintLayout normalContent = null;
    private ConstraintLayout faceContent = null;
    private ConstraintLayout plateContent = null;
    private Button spareButton = null;
    private Button secondSpareButton = null;

    private TextView faceTitleView = null;
    private TextView faceUserView = null;
    private TextView faceGroupView = null;
    private TextView faceTimeView = null;
    private ImageView faceImage = null;
    private ImageView targetImage = null;
    private ConstraintLayout temperatureContainer = null;
    private TextView temperatureIcon = null;
    private TextView temperatureView = null;
    private TextView maskView = null;
    private Button shareButton = null;

    private TextView plateTitleView = null;
    private TextView plateUserView = null;
    private TextView plateGroupView = null;
    private TextView plateTimeView = null;

    private Dialog detailDialog = null;

    private Button clearAllButton = null;
    private Button readAllButton = null;

    /**
     * Guards messages against concurrent change. unreadCount is usually updated inside the same
     * lock region, except in markAllRead and onDialogConfirm.
     */
    private ReentrantLock listLock = new ReentrantLock();
    /**
     * Kept newest first: addMessage inserts at findInsertIndex and evicts the last entry once 100
     * are held. The same list is handed to the adapter through setItems.
     */
    private ArrayList<PushMessageInfo> messages = null;
    /**
     * Created in the constructor, so dispatchMessage runs on the looper of the thread that built
     * this layout. The image callback and slideOut also post work through it.
     */
    private Handler handler = null;
    /**
     * The message the detail dialog currently shows. Every dialog button acts on this field rather
     * than on a captured value, so it must be set by bindMessageView or requestExpiredMessage
     * before a button fires.
     */
    private PushMessageInfo selectedMessage = null;
    /**
     * Unread total shown in the header as the first number of "unread/total". It is decremented on
     * delete and read, incremented per addMessage and capped at 100.
     */
    private int unreadCount = 0;

    /**
     * expiredLock guards expiredTokens and expiredTokenSeq. Each expired-alarm request appends the
     * current sequence number, and the token is removed either by the timeout or by
     * consumeExpiredToken.
     */
    private ReentrantLock expiredLock = new ReentrantLock();
    private List<Integer> expiredTokens = new ArrayList<>();
    private int expiredTokenSeq = 0;

    /**
     * Full-size overlay with usage hints, created only while the tip has not been dismissed.
     * isTipShowing reports on it.
     */
    private BaseLayout instantTipPanel = null;
    /**
     * Shared by the back area, the clear-all button and the read-all button. It dispatches on the
     * view ids that buildHeader and buildFooter assign from the action constants.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case CLOSE_FUNC_MENU_ACTION:
                    slideOut();
                    break;
                case CLEAR_ALL_ACTION:
                    confirmClearAll();
                    break;
                case MARK_ALL_READ_ACTION:
                    markAllRead();
                    break;
            }
        }
    };

    /**
     * One callback instance serves every face and plate detail. Binding a new message overwrites
     * the ids it compares against, so image results that arrive for an earlier message no longer
     * match and are dropped.
     */
    FaceImageCallback faceImageCallback = new FaceImageCallback();

    /**
     * Only stores references and creates the handler. No child views exist until updateMessages is
     * called.
     */
    public PushMessageLayout(Context context, MainViewActivity activity) {
        super(context, activity);

        this.context = context;
        this.activity = activity;
        messages = new ArrayList<PushMessageInfo>();

        // Forwards every message to dispatchMessage so that all the adapter and counter updates
        // triggered by the mutating methods happen in one place.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                PushMessageLayout.this.dispatchMessage(msg);
            }
        };

        // Prevent touch events from propagating to activity.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * REFRESH_MSG reloads the adapter, ADD_MSG refreshes the counters, EXPIRED_QUERY_TIMEOUT ends
     * the expired query with a toast, and UPDATE_MSG does a counter refresh, a slider close and a
     * reload. Unknown codes are ignored.
     */
    private void dispatchMessage(Message msg) {
        if (msg.what == REFRESH_MSG) {
            adapter.setItems(messages);
        } else if (msg.what == ADD_MSG) {
            // arg1 holds the unread count captured when the message was sent, not a value re-read
            // at handling time.
            updateUnreadCount(msg.arg1);
        } else if (msg.what == EXPIRED_QUERY_TIMEOUT) {
            // Posted by the 20 second timeout in requestExpiredMessage. It hides the progress
            // shown there.
            messageDialog.dismissProgress();
            showToast(context, getResources().getString(R.string.Query_Data_Timeout));
        } else if (msg.what == UPDATE_MSG) {
            // Sent after a removal. Closing the open slider first keeps a swiped row from staying
            // open on a position that now holds a different message.
            updateUnreadCount(msg.arg1);

            if (listView != null) {
                listView.closeSlider();
            }

            adapter.setItems(messages);
        }
    }
    /**
     * 根据messagelist更新界面
     * @function updateMessages
     * @param messageList
     */
    public void updateMessages(List<PushMessageInfo> messageList) {
        // Requires layout params to be set already, because getLayoutParams() is dereferenced
        // directly.
        layoutWidth = getLayoutParams().width;
        layoutHeight = getLayoutParams().height;
        // A null list keeps the current messages, which lets the method rebuild the views without
        // changing the data.
        if (messageList != null) {
            messages.clear();
            messages.addAll(messageList);
        }

        // The unread count is recomputed from isRead flags rather than trusted from before. For
        // example, five messages with two unread give 2.
        unreadCount = 0;
        int cnt = messages.size();
        for (int i = 0; i < cnt; i++) {
            if (!messages.get(i).isRead) {
                unreadCount++;
            }
        }

        // Scales Dimens values in proportion to screen height against 1136. For example, with
        // screenHeight 2272 and a dimen of 88 the result is 2272*88/1136 = 176.
        buttonSize = AppConfig.screenHeight * Dimens.dimenLowA / 1136;
        itemHeight = AppConfig.screenHeight * Dimens.dimenG / 1136;

        // Build panels
        rootPanel = addLayout(context, this, layoutWidth, layoutHeight, 0, 0, 1);
        rootPanel.setBackgroundColor(getResources().getColor(R.color.common_background));

        // Order matters: updateUnreadCount writes countView from the header and both footer
        // buttons, so all three builders must run before it.
        buildHeader();
        buildList();
        buildFooter();
        updateUnreadCount(unreadCount);
        
        // Added last so the overlay sits above the header, list and footer inside rootPanel.
        showInstantTip();
    }

    /**
     * Header strip one buttonSize tall with a back area on the left, a centred title and a
     * right-aligned "unread/total" counter.
     */
    private void buildHeader() {
        int panelWidth = layoutWidth;
        int panelHeight = buttonSize;

        int textSize = AppConfig.screenHeight * Dimens.dimenLowX / 1136;
        int textLeft = AppConfig.screenWidth * Dimens.dimenLowAa / 640;
        // Centres the icon vertically. For example, a panel 88 tall with textSize 40 gives a top
        // of 24.
        int textTop = (panelHeight - textSize) / 2;

        titlePanel = addLayout(context, rootPanel, panelWidth, panelHeight, 0, 0, 1);
        titlePanel.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));

        // The tappable back area is the icon width plus textLeft on both sides, so the click
        // target is wider than the icon itself.
        AbsoluteLayout backLayout = addLayout(context, titlePanel, textSize + textLeft * 2,
                panelHeight, 0, 0);
        TextView backContent = addTextView(context, backLayout, "", textSize, textSize, textLeft,
                textTop, 1);
        backContent.setBackgroundResource(R.drawable.returnbtn_white);

        backLayout.setId(CLOSE_FUNC_MENU_ACTION);
        backLayout.setOnClickListener(actionClickListener);

        // The title spans the full header width and is centred over it, independent of the back
        // area.
        titleView = addTextView(getContext(), titlePanel, getResources().getString(R.string.Help_Sence_Msg),
                getResources().getColor(R.color.common_title_text), AppConfig.titleTextSize,
                Gravity.CENTER, panelWidth, panelHeight, 0, 0, 1);
        // Placed textLeft from the left, textLeft*2 narrower than the panel and right-aligned, so
        // it ends textLeft from the right edge. Its initial text is replaced by updateUnreadCount.
        countView = addTextView(getContext(), titlePanel, getResources().getString(R.string.Help_Sence_Msg),
                getResources().getColor(R.color.common_title_text), AppConfig.smallTextSize,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT, panelWidth - textLeft * 2, panelHeight, textLeft,
                0, 1);
    }
    /**
     * 构建listview
     * @function buildList
     */
    private void buildList() {
        // Fills the space between header and footer with the sliding list, backed by the adapter.
        int panelWidth = layoutWidth;

        int padding10 = AppConfig.screenWidth * Dimens.dimenLowH / 640;
        // Subtracts the header and footer (buttonSize each) and a padding gap on each side. For
        // example, 1000 - 88*2 - 10*2 = 804, with the top at 88 + 10 = 98.
        int panelheight = layoutHeight - buttonSize * 2 - padding10 * 2;
        listPanel = addLayout(context, rootPanel, panelWidth, panelheight, 0, buttonSize + padding10,
                1);
        listPanel.setBackgroundColor(getContext().getResources().getColor(R.color.common_background));

        // The adapter receives the messages list, the row size and this layout as the target for
        // item actions that reach onItemAction.
        adapter = new PushMessageAdapter(context, messages, panelWidth, itemHeight, this);

        // Add a list
        int listHeight = panelheight;
        listView = new PushSliderList(context);
        listPanel.addView(listView, new AbsoluteLayout.LayoutParams(panelWidth, listHeight, 0, 0));
        listView.setDividerHeight(1);
        listView.setCacheColorHint(0);
        listView.setAdapter(adapter);

        // Every scroll-state change redraws all visible rows through notifyDataSetChanged.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        // A plain row tap is treated as ITEM_CONNECT, which marks the message read and opens the
        // detail dialog. The id is read by position from messages.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemAction(view, position, ITEM_CONNECT,
                        messages.get(position).msgId);
            }
        });
    }

    /**
     * Footer strip at the bottom with a top rule, two halves holding the clear-all and read-all
     * icons, and a vertical rule between them.
     */
    private void buildFooter() {
        int panelWidth = layoutWidth;
        int panelHeight = buttonSize;

        int padding10 = AppConfig.screenWidth * Dimens.dimenLowH / 640;
        // This local buttonSize is the icon size and shadows the field. The field still sets the
        // footer height through panelHeight.
        int buttonSize = AppConfig.screenHeight * Dimens.dimenLowV / 1136;

        // Placed so that its bottom edge meets the bottom of the layout (y = layoutHeight -
        // panelHeight).
        footerPanel = addLayout(context, rootPanel, panelWidth, panelHeight, 0, layoutHeight -
                panelHeight, 1);
        footerPanel.setBackgroundColor(getResources().getColor(R.color.common_list_bg));

        // Add a line at top of the bottom panel
        addTextView(context, footerPanel, "", panelWidth, 1, 0, 0, 1)
                .setBackgroundColor(context.getResources().getColor(R.color.common_line));

        // Add two buttons
        BaseLayout clearAllPanel = addLayout(context, footerPanel, panelWidth / 2, panelHeight - 1,
                0, 1);

        // Centred in its half. For example, a width of 720 and an icon of 60 give x = (360 - 60)/2
        // = 150, and a panel of 88 gives y = (88 - 60)/2 = 14.
        clearAllButton = addButton(context, clearAllPanel, "", buttonSize, buttonSize,
                (panelWidth / 2 - buttonSize) / 2, (panelHeight - buttonSize) / 2,
                1);
        clearAllButton.setId(CLEAR_ALL_ACTION);
        clearAllButton.setOnClickListener(actionClickListener);
        clearAllButton.setBackgroundResource(R.drawable.push_message_clear_all_selector);

        // The right half starts at panelWidth/2 and centres the read-all icon with the same
        // formula.
        BaseLayout readAllPanel = addLayout(context, footerPanel, panelWidth / 2, panelHeight - 1,
                panelWidth / 2, 1);
        readAllButton = addButton(context, readAllPanel, "", buttonSize, buttonSize,
                (panelWidth / 2 - buttonSize) / 2, (panelHeight - buttonSize) / 2,
                1);
        readAllButton.setId(MARK_ALL_READ_ACTION);
        readAllButton.setOnClickListener(actionClickListener);
        readAllButton.setBackgroundResource(R.drawable.push_message_read_all_selector);

        // Add a line
        addTextView(context, footerPanel, "", 1, panelHeight - padding10 * 2, panelWidth / 2, padding10,
                1)
                .setBackgroundColor(getResources().getColor(R.color.common_line));
    }

    /**
     * Builds the detail dialog once and keeps it for reuse. All four content/action variants are
     * created up front, and bindMessageView chooses which pair is visible.
     */
    public void showMessageDialog(PushMessageInfo info) {
        if (detailDialog == null) {

            int layoutPadding = AppConfig.screenWidth * Dimens.dimenLowAa / 640;
            // The dialog is narrower than the layout by three paddings. This local width sizes
            // every row and action strip inside it.
            int layoutWidth = (this.layoutWidth - layoutPadding * 3);
            int layoutHeight = this.layoutHeight;
            int contentHeight = AppConfig.screenHeight * Dimens.dimenLowAs / 1136;
            int actionHeight = AppConfig.screenHeight * Dimens.dimenLowA / 1136;
            int buttonHeight = AppConfig.screenHeight * Dimens.dimenLowA / 1136;
            int contentMargin = AppConfig.screenHeight * Dimens.dimenLowC / 1136;
            int buttonIconSize = AppConfig.screenHeight * Dimens.dimenR / 1136;
            int separatorSize = AppConfig.screenHeight * Dimens.dimenLowAr / 1136;

            // 创建对话框
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            // Large centred text that shows the alarm description or the expired-alarm heading.
            detailView = addTextView(context, layout, "", layoutWidth, contentHeight, 0, 0,
                    0);
            detailView.setGravity(Gravity.CENTER);
            detailView.setTextColor(context.getResources().getColor(R.color.common_text));
            detailView.setBackgroundResource(R.drawable.push_msg_detail_background);
            detailView.setTextSize(AppConfig.largeTextSize);

            // 添加normal_content
            normalContent = (ConstraintLayout)LayoutInflater.from(context)
                    .inflate(R.layout.push_msg_normal_content_view, layout, false);
            normalTitleView = normalContent.findViewById(R.id.push_msg_normal_title);
            normalTimeView = normalContent.findViewById(R.id.push_msg_normal_time);
            layout.addView(normalContent);

            // 添加face_content
            faceContent = (ConstraintLayout) LayoutInflater.from(context)
                    .inflate(R.layout.push_msg_face_content_view, layout, false);
            faceImage = faceContent.findViewById(R.id.push_msg_face_img);
            faceTitleView = faceContent.findViewById(R.id.push_msg_face_title);
            faceGroupView = faceContent.findViewById(R.id.push_msg_face_group);
            faceUserView = faceContent.findViewById(R.id.push_msg_face_user);
            faceTimeView = faceContent.findViewById(R.id.push_msg_face_time);
            targetImage = faceContent.findViewById(R.id.push_msg_target_img);
            temperatureContainer = faceContent.findViewById(R.id.push_msg_temperature_container);
            temperatureIcon = faceContent.findViewById(R.id.push_msg_temperature_img);
            temperatureView = faceContent.findViewById(R.id.push_msg_temperature);
            maskView = faceContent.findViewById(R.id.push_msg_face_mask);
            layout.addView(faceContent);

            // 加入plate_content
            plateContent = (ConstraintLayout) LayoutInflater.from(context)
                    .inflate(R.layout.push_msg_plate_content_view, layout, false);
            // The plate layout is looked up with the same id names as the face layout, resolved
            // inside plateContent, so they refer to plate-view children.
            plateTitleView = plateContent.findViewById(R.id.push_msg_face_title);
            plateUserView = plateContent.findViewById(R.id.push_msg_face_user);
            plateGroupView = plateContent.findViewById(R.id.push_msg_face_group);
            plateTimeView = plateContent.findViewById(R.id.push_msg_face_time);
            layout.addView(plateContent);

            addTextView(context, layout, "", layoutWidth, 1, 0, 0, 0)
                    .setBackgroundColor(context.getResources().getColor(R.color.common_line));
            // Horizontal container for the four action rows. Only one row is shown per message, so
            // each row takes the full width.
            LinearLayout actionLayout = addLinearLayout(context, layout, layoutWidth, actionHeight);
            actionLayout.setOrientation(LinearLayout.HORIZONTAL);

            normalActions = addLinearLayout(context, actionLayout, layoutWidth, actionHeight);
            normalActions.setOrientation(LinearLayout.HORIZONTAL);

            int buttonWidth = layoutWidth / 4 - 3;// 减去3 是为了平衡分割线占的宽度，但是这样四个按钮实际上不在屏幕中间，若整个label内分割单元，则可以把width/4-3 改为width/4
            // One layout-params object vertically centres all three separators of this row:
            // topMargin = (actionHeight - separatorSize)/2.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, separatorSize);
            lp.topMargin = (actionHeight - separatorSize) / 2;
            LinearLayout borderL = addLinearLayout(context, normalActions, buttonWidth,
                    buttonHeight);
            borderL.setOrientation(LinearLayout.HORIZONTAL);
            borderL.setGravity(Gravity.CENTER);
            // Each dialog button dismisses the dialog first and then acts on selectedMessage.
            // Player buttons pass a mode string to openPlayer only when the activity exists.
            Button live = addButton(context, borderL, "", buttonIconSize,
                    buttonIconSize, 0, 0, 0);
            live.setBackgroundResource(R.drawable.push_message_live_selector);
            live.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    detailDialog.dismiss();
                    if (mainActivity != null) {
                        mainActivity.openPlayer("LP", selectedMessage);
                    }

                }
            });
            TextView divideLine = addTextView(context, normalActions, "", 1,
                    separatorSize, 0, 0, 0);
            divideLine.setLayoutParams(lp);
            divideLine.setBackgroundColor(context.getResources().getColor(R.color.common_line));

            LinearLayout playBackL = addLinearLayout(context, normalActions, buttonWidth,
                    buttonHeight);
            playBackL.setOrientation(LinearLayout.HORIZONTAL);
            playBackL.setGravity(Gravity.CENTER);
            Button btPlayback = addButton(context, playBackL, "", buttonIconSize, buttonIconSize,
                    0, 0, 0);
            btPlayback.setBackgroundResource(R.drawable.push_message_playback_selector);
            btPlayback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                    if (mainActivity != null) {
                        mainActivity.openPlayer("PB", selectedMessage);
                    }

                }
            });
            TextView lineTwo = addTextView(context, normalActions, "", 1,
                    separatorSize, 0, 0, 0);
            lineTwo.setLayoutParams(lp);
            lineTwo.setBackgroundColor(context.getResources().getColor(R.color.common_line));

            LinearLayout manuI = addLinearLayout(context, normalActions, buttonWidth,
                    buttonHeight);
            manuI.setOrientation(LinearLayout.HORIZONTAL);
            manuI.setGravity(Gravity.CENTER);
            Button tvManual = addButton(context, manuI, "", buttonIconSize, buttonIconSize,
                    0, 0, 0);
            tvManual.setBackgroundResource(R.drawable.push_message_manual_dialog_selector);
            tvManual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                    if (mainActivity != null) {
                        mainActivity.openPlayer("MA", selectedMessage);
                    }

                }
            });
            TextView lineThree = addTextView(context, normalActions, "", 1,
                    separatorSize, 0, 0, 0);
            lineThree.setLayoutParams(lp);
            lineThree.setBackgroundColor(context.getResources().getColor(R.color.common_line));

            LinearLayout delete = addLinearLayout(context, normalActions, buttonWidth,
                    buttonHeight);
            delete.setOrientation(LinearLayout.HORIZONTAL);
            delete.setGravity(Gravity.CENTER);
            Button btDelete = addButton(context, delete, "", buttonIconSize,
                    buttonIconSize, 0, 0, 0);
            btDelete.setBackgroundResource(R.drawable.push_message_delete_dialog_selector);
            // Deletion goes through removeMessage, which also updates the counters and tells the
            // activity.
            btDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                    removeMessage(selectedMessage);
                }
            });
            // Row for expired-alarm messages with two half-width buttons. Subtracting 1 makes room
            // for the single 1-pixel separator.
            expiredActions = addLinearLayout(context, actionLayout, layoutWidth, actionHeight);
            expiredActions.setOrientation(LinearLayout.HORIZONTAL);

            int expiredBtnWidth = layoutWidth / 2 - 1;
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(1, separatorSize);
            lp2.topMargin = lp.topMargin;
            LinearLayout expiredGetL = addLinearLayout(context, expiredActions, expiredBtnWidth,
                    buttonHeight);
            expiredGetL.setOrientation(LinearLayout.HORIZONTAL);
            expiredGetL.setGravity(Gravity.CENTER);
            Button btGetExpired = addButton(context, expiredGetL, "", buttonIconSize,
                    buttonIconSize, 0, 0, 0);
            btGetExpired.setBackgroundResource(R.drawable.push_message_get_expired_selector);
            // Starts the expired-alarm query for the selected message. The result comes back
            // through consumeExpiredToken and onExpiredMessageResult.
            btGetExpired.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    detailDialog.dismiss();
                    LogFacade.info("operation---> PushMessageLayout   get expired msg");
                    requestExpiredMessage(selectedMessage);
                }
            });
            TextView lineFour = addTextView(context, expiredActions, "", 1,
                    separatorSize, 0, 0, 0);
            lineFour.setLayoutParams(lp2);
            lineFour.setBackgroundColor(context.getResources().getColor(R.color.common_line));

            LinearLayout expiredDeleteL = addLinearLayout(context, expiredActions,
                    expiredBtnWidth, buttonHeight);
            expiredDeleteL.setOrientation(LinearLayout.HORIZONTAL);
            expiredDeleteL.setGravity(Gravity.CENTER);
            Button expiredDelete = addButton(context, expiredDeleteL, "", buttonIconSize,
                    buttonIconSize, 0, 0, 0);
            expiredDelete.setBackgroundResource(R.drawable.push_message_delete_dialog_selector);
            expiredDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogFacade.info("operation---> PushMessageLayout   delete expired msg");
                    detailDialog.dismiss();
                    removeMessage(selectedMessage);
                }
            });

            // Row for face, temperature and mask messages: live, playback, share and delete, using
            // the same quarter width as the normal row.
            faceActions = addLinearLayout(context, actionLayout, layoutWidth, actionHeight);
            faceActions.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(1, separatorSize);
            lp3.topMargin = lp2.topMargin;
            LinearLayout liveFaceL = addLinearLayout(context, faceActions, buttonWidth,
                    buttonHeight);
            liveFaceL.setOrientation(LinearLayout.HORIZONTAL);
            liveFaceL.setGravity(Gravity.CENTER);
            Button liveFace = addButton(context, liveFaceL, "", buttonIconSize,
                    buttonIconSize, 0, 0, 0);
            liveFace.setBackgroundResource(R.drawable.push_message_live_selector);
            liveFace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    detailDialog.dismiss();
                    if (mainActivity != null) {
                        mainActivity.openPlayer("LP", selectedMessage);
                    }

                }
            });
            TextView lineFive = addTextView(context, faceActions, "", 1,
                    separatorSize, 0, 0, 0);
            lineFive.setLayoutParams(lp3);
            lineFive.setBackgroundColor(context.getResources().getColor(R.color.common_line));

            LinearLayout playBackFaceL = addLinearLayout(context, faceActions, buttonWidth,
                    buttonHeight);
            playBackFaceL.setOrientation(LinearLayout.HORIZONTAL);
            playBackFaceL.setGravity(Gravity.CENTER);
            Button playBackFace = addButton(context, playBackFaceL, "", buttonIconSize, buttonIconSize,
                    0, 0, 0);
            playBackFace.setBackgroundResource(R.drawable.push_message_playback_selector);
            playBackFace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                    if (mainActivity != null) {
                        mainActivity.openPlayer("PB", selectedMessage);
                    }

                }
            });
            TextView lineSix = addTextView(context, faceActions, "", 1,
                    separatorSize, 0, 0, 0);
            lineSix.setLayoutParams(lp3);
            lineSix.setBackgroundColor(context.getResources().getColor(R.color.common_line));

            LinearLayout faceShare = addLinearLayout(context, faceActions, buttonWidth,
                    buttonHeight);
            faceShare.setOrientation(LinearLayout.HORIZONTAL);
            faceShare.setGravity(Gravity.CENTER);
            // Kept in a field because bindFaceMessage disables it until the face image has loaded,
            // and the image callback enables it.
            shareButton = addButton(context, faceShare, "", buttonIconSize, buttonIconSize,
                    0, 0, 0);
            shareButton.setBackgroundResource(R.drawable.push_message_share_selector);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                    shareFaceImage();
                }
            });
            TextView lineSeven = addTextView(context, faceActions, "", 1,
                    separatorSize, 0, 0, 0);
            lineSeven.setLayoutParams(lp3);
            lineSeven.setBackgroundColor(context.getResources().getColor(R.color.common_line));

            LinearLayout faceDelete = addLinearLayout(context, faceActions, buttonWidth,
                    buttonHeight);
            faceDelete.setOrientation(LinearLayout.HORIZONTAL);
            faceDelete.setGravity(Gravity.CENTER);
            Button expiredFaceDeleteBt = addButton(context, faceDelete, "", buttonIconSize,
                    buttonIconSize, 0, 0, 0);
            expiredFaceDeleteBt.setBackgroundResource(R.drawable.push_message_delete_dialog_selector);
            expiredFaceDeleteBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                    removeMessage(selectedMessage);
                }
            });
            // Row for plate messages with three buttons. Subtracting 2 leaves room for the two
            // separators.
            plateActions = addLinearLayout(context, actionLayout, layoutWidth, actionHeight);
            plateActions.setOrientation(LinearLayout.HORIZONTAL);

            int plateBtnWidth = layoutWidth / 3 - 2;
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(1, separatorSize);
            lp4.topMargin = lp3.topMargin;
            LinearLayout liveFaceL2 = addLinearLayout(context, plateActions, plateBtnWidth,
                    buttonHeight);
            liveFaceL2.setOrientation(LinearLayout.HORIZONTAL);
            liveFaceL2.setGravity(Gravity.CENTER);
            Button liveFace2 = addButton(context, liveFaceL2, "", buttonIconSize,
                    buttonIconSize, 0, 0, 0);
            liveFace2.setBackgroundResource(R.drawable.push_message_live_selector);
            liveFace2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    detailDialog.dismiss();
                    if (mainActivity != null) {
                        mainActivity.openPlayer("LP", selectedMessage);
                    }

                }
            });
            TextView lineFive2 = addTextView(context, plateActions, "", 1,
                    separatorSize, 0, 0, 0);
            lineFive2.setLayoutParams(lp4);
            lineFive2.setBackgroundColor(context.getResources().getColor(R.color.common_line));

            LinearLayout playBackFaceL2 = addLinearLayout(context, plateActions, plateBtnWidth,
                    buttonHeight);
            playBackFaceL2.setOrientation(LinearLayout.HORIZONTAL);
            playBackFaceL2.setGravity(Gravity.CENTER);
            Button playBackFace2 = addButton(context, playBackFaceL2, "", buttonIconSize,
                    buttonIconSize, 0, 0, 0);
            playBackFace2.setBackgroundResource(R.drawable.push_message_playback_selector);
            playBackFace2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                    if (mainActivity != null) {
                        mainActivity.openPlayer("PB", selectedMessage);
                    }

                }
            });
            TextView lineSix2 = addTextView(context, plateActions, "", 1,
                    separatorSize, 0, 0, 0);
            lineSix2.setLayoutParams(lp4);
            lineSix2.setBackgroundColor(context.getResources().getColor(R.color.common_line));

            LinearLayout faceDelete2 = addLinearLayout(context, plateActions, plateBtnWidth,
                    buttonHeight);
            faceDelete2.setOrientation(LinearLayout.HORIZONTAL);
            faceDelete2.setGravity(Gravity.CENTER);
            Button expiredFaceDeleteBt2 = addButton(context, faceDelete2, "", buttonIconSize,
                    buttonIconSize, 0, 0, 0);
            expiredFaceDeleteBt2.setBackgroundResource(R.drawable.push_message_delete_dialog_selector);
            expiredFaceDeleteBt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailDialog.dismiss();
                    removeMessage(selectedMessage);
                }
            });
            // 创建对话框Dialog部分
            detailDialog = new Dialog(getContext(), R.style.TimeDialog);
            detailDialog.setContentView(layout);
            detailDialog.setCancelable(true);
            detailDialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams params = detailDialog.getWindow().getAttributes();
            // Width is fixed to the computed content width and height wraps the content, so the
            // visible variant sets the dialog height.
            params.width = layoutWidth;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            detailDialog.getWindow().setAttributes(params);

            // 显示对话框
            detailDialog.show();
            detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
        // bindMessageView returns false and dismisses when an expired message lacks the fields it
        // needs, so the dialog stays hidden in that case.
        if (bindMessageView(info)) {
            detailDialog.show();
        }
    }

    @Override
    public void onDialogConfirm(int action) {
        if (action == CONFIRM_CLEAR_ALL_ACTION) {
            LogFacade.info("operation---> PushMessageLayout  delete all");
            // The activity is told to clear first, then the local list is emptied under the lock
            // and the counters are zeroed before a list refresh is posted.
            mainActivity.clearAll();
            listLock.lock();
            messages.clear();
            listLock.unlock();

            unreadCount = 0;
            updateUnreadCount(unreadCount);

            handler.sendEmptyMessage(REFRESH_MSG);
        }
    }

    /**
     * Plays the exit animation and then switches the activity to another view. The allowClick flag
     * blocks a second exit, or other clicks, while the animation runs.
     */
    private void slideOut() {
        if (!mainActivity.allowClick)
            return;

        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.right_out_for_view);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mainActivity.allowClick = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The switch is posted rather than run inside the animation callback. It dismisses
                // any open dialog and re-enables clicks once the view has been switched.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (detailDialog != null && detailDialog.isShowing()) {
                            detailDialog.dismiss();
                        }

                        if (mainActivity != null) {
                            mainActivity.switchView("", 2);
                            mainActivity.allowClick = true;
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }
    /**
     * 删除消息
     * @function removeMessage
     * @param messageInfo
     */
    public void removeMessage(PushMessageInfo messageInfo) {
        if (messageInfo == null) {
            return;
        }

        listLock.lock();
        int cnt = messages.size();
        for (int i = 0; i < cnt; i++) {
            PushMessageInfo message = messages.get(i);
            if (message.msgId.equals(messageInfo.msgId)) {
                if (!message.isRead) {
                    unreadCount--;
                }

                messages.remove(i);
                if (mainActivity != null) {
                    mainActivity.deleteMessage(message.msgId);
                }

                break;
            }
        }
        listLock.unlock();

        // Posted even when no entry matched, so the counters and list still refresh and any open
        // slider closes.
        Message msg = handler.obtainMessage();
        msg.what = UPDATE_MSG;
        msg.arg1 = unreadCount;
        handler.sendMessage(msg);
    }

    /**
     * Opens the confirmation prompt only when there is something to clear. The count is read under
     * the lock, so an empty list never prompts.
     */
    private void confirmClearAll() {
        listLock.lock();
        int cnt = messages.size();
        listLock.unlock();

        if (cnt == 0) {
            return;
        }

        if (messageDialog != null) {
            messageDialog.showPromptOkCancel(
                    getResources().getString(R.string.PushMessage_Clear_All_Tip), CONFIRM_CLEAR_ALL_ACTION);
        }
    }

    /**
     * Does nothing when nothing is unread. Otherwise it asks the activity to mark everything read,
     * zeroes the local counter and posts a list refresh.
     */
    private void markAllRead() {
        LogFacade.info("operation---> PushMessageLayout  read all");
        if (unreadCount == 0) {
            return;
        }

        if (mainActivity != null) {
            mainActivity.markAllRead();
        }

        unreadCount = 0;
        updateUnreadCount(unreadCount);

        if (mainActivity != null) {
            mainActivity.updateUnreadCount(unreadCount);
        }

        handler.sendEmptyMessage(REFRESH_MSG);
    }
    /**
     * 消息置为已读
     * @function markMessageRead
     * @param  msgId
     */
    public void markMessageRead(String msgId) {
        listLock.lock();
        int cnt = messages.size();
        for (int i = 0; i < cnt; i++) {
            PushMessageInfo message = messages.get(i);

            if (message.msgId.equals(msgId)) {
                // Set readed
                if (!message.isRead) {
                    message.isRead = true;

                    unreadCount--;
                    messages.set(i, message);
                }

                break;
            }
        }
        listLock.unlock();

        // Refresh list
        updateUnreadCount(unreadCount);
        handler.sendEmptyMessage(REFRESH_MSG);
    }

    /**
     * Posts a refresh and tells the activity the message was read. The isRead flag itself is set
     * by the caller.
     */
    private void markReadAndNotify(PushMessageInfo message) {
        if (message == null) {
            return;
        }

        handler.sendEmptyMessage(REFRESH_MSG);
        if (mainActivity != null) {
            mainActivity.notifyRead(message.msgId);
        }
    }
    
    /**
     * 新增消息
     * @function  addMessage
     * @param  message
     * **/
    public void addMessage(PushMessageInfo message) {
        listLock.lock();
        int cnt = messages.size();
        // 达到100个，则移除最后一个
        if (cnt >= 100) {
            // Remove the last one
            final PushMessageInfo last = messages.get(cnt - 1);
            if (!last.isRead) {
                unreadCount--;
            }

            // If it's selected dismiss it
            if (selectedMessage != null && selectedMessage.msgId.equals(last.msgId)) {
                if (detailDialog != null) {
                    detailDialog.dismiss();
                }
            }

            messages.remove(cnt - 1);
        }

        // Add the message to list
        int position = findInsertIndex(message.pushMsgTime);

        // An index of 100 or more would mean the new message is older than everything kept, so it
        // is not stored.
        if (position < 100) {//插入位置超出100条时不新增
            messages.add(position, message);
        }
        // Update the unread count
        unreadCount++;
        if (unreadCount > 100) {
            unreadCount = 100;
        }
        listLock.unlock();

        // REFRESH_MSG is queued before ADD_MSG, so the adapter has the new list when the counters
        // update.
        handler.sendEmptyMessage(REFRESH_MSG);

        // Update unread count
        Message msg = handler.obtainMessage();
        msg.what = ADD_MSG;
        msg.arg1 = unreadCount;
        handler.sendMessage(msg);
    }

    /**
     * Returns the index before the first message that is strictly older than the given time, which
     * keeps the list newest first. Times are parsed with the pattern yyyy-MM-dd HH:mm:ss.
     */
    private int findInsertIndex(String time) {
        SimpleDateFormat fmt = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
        long longTime = 0;
        try {
            // If the new time cannot be parsed it stays 0, no stored time after the epoch is
            // earlier than that, and the message goes to the end.
            longTime = fmt.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long existTime = 0;
        int cnt = messages.size();
        for (int i = 0; i < cnt; i++) {
            PushMessageInfo message = messages.get(i);
            if (message != null) {
                try {
                    // A stored entry whose time cannot be parsed counts as 0, so a parsable new
                    // message is placed before it.
                    existTime = fmt.parse(message.pushMsgTime).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    existTime = 0;
                }

                // Strict comparison puts equal times after the existing ones. For example, with
                // [10:05, 10:03, 10:01] a new 10:03 gets index 2.
                if (existTime < longTime) {
                    return i;
                }
            }
        }

        // No older entry found, so the message is appended. An empty list gives 0.
        return cnt;
    }

    @Override
    public void onItemAction(View view, int position, int action, String messageId) {
        // Set readed
        listLock.lock();
        int cnt = messages.size();
        PushMessageInfo message = null;
        for (int i = 0; i < cnt; i++) {
            PushMessageInfo item = messages.get(i);
            // The message is looked up by msgId under the lock. When no entry matches, message
            // stays null and markReadAndNotify returns early.
            if (item.msgId.equals(messageId)) {
                message = item;
                if (!message.isRead) {
                    message.isRead = true;

                    unreadCount--;
                    messages.set(position, message);
                }

                break;
            }
        }
        listLock.unlock();
        updateUnreadCount(unreadCount);

        markReadAndNotify(message);

        // Dispatch the item action
        if (action == ITEM_LIVE_PLAYER) {
            LogFacade.info("operation---> PushMessageLayout   to  live");
            if (mainActivity != null) {
                mainActivity.openPlayer("LP", message);
            }
        } else if (action == ITEM_PLAY_BACK) {
            LogFacade.info("operation---> PushMessageLayout   to  playback");
            if (mainActivity != null) {
                mainActivity.openPlayer("PB", message);
            }
        } else if (action == ITEM_CONNECT) {
            LogFacade.info("operation---> PushMessageLayout   to  connect");
            showMessageDialog(message);
        } else if (action == ITEM_DELETE) {
            LogFacade.info("operation---> PushMessageLayout   to  delete");
            removeMessage(message);
        }

    }

    /**
     * 根据消息更新UI内容，针对不同pushmsgsubtype 选择更新相应的layout
     * @function bindMessageView
     * @param  message
     * @return boolean
     */
    private boolean bindMessageView(PushMessageInfo message) {
        selectedMessage = message;
        normalActions.setVisibility(View.GONE);
        faceActions.setVisibility(View.GONE);
        plateActions.setVisibility(View.GONE);
        expiredActions.setVisibility(View.GONE);
        normalContent.setVisibility(View.GONE);
        faceContent.setVisibility(View.GONE);
        plateContent.setVisibility(View.GONE);

        if (message.pushMsgSubType.equals("expiredAlarmMsg")) {
            // An expired message needs at least three relation entries (two times and a third
            // value). Otherwise the dialog is closed, an error toast is shown and false is
            // returned.
            if (message.relationVideoChannels.size() < 3) {
                detailDialog.dismiss();
                showToast(getContext(), getResources().getString(R.string.PushMessage_Msg_Is_Error));
                return false;
            }

            expiredActions.setVisibility(View.VISIBLE);
            normalContent.setVisibility(View.VISIBLE);

            detailView.setText(getResources().getString(R.string.PushMessage_Expired_Alarm_Msg));

            // Four format arguments: the device name, entries 0 and 1 converted to local time and
            // formatted, and entry 2 as it stands.
            String expiredMessage = AppConfig.format(getResources()
                            .getString(R.string.PushMessage_Expired_Detail), message.devName,
                    TimeFormatter.formatDateTime(context, Clock.toLocalTime(message.relationVideoChannels.get(0))),
                    TimeFormatter.formatDateTime(context, Clock.toLocalTime(message.relationVideoChannels.get(1))),
                    message.relationVideoChannels.get(2));

            normalTitleView.setText(expiredMessage);
        } else if (message.pushMsgSubType.equals("FaceMatch")) {
            faceActions.setVisibility(View.VISIBLE);
            faceContent.setVisibility(View.VISIBLE);
            bindFaceMessage(message);
        } else if (message.pushMsgSubType.equals("VehiclePlateMatch")) {
            plateActions.setVisibility(View.VISIBLE);
            plateContent.setVisibility(View.VISIBLE);
            bindPlateMessage(message);
        } else if (message.pushMsgSubType.equals("temperature")) {
            faceActions.setVisibility(View.VISIBLE);
            faceContent.setVisibility(View.VISIBLE);

            bindFaceMessage(message);
        } else if (message.pushMsgSubType.equals("mask")) {
            faceActions.setVisibility(View.VISIBLE);
            faceContent.setVisibility(View.VISIBLE);

            bindFaceMessage(message);
        } else {
            // Any other subtype uses the normal layout, with the alarm description in the detail
            // text and a "label:title" line in the title view.
            normalActions.setVisibility(View.VISIBLE);
            normalContent.setVisibility(View.VISIBLE);
            String des = PushMessageUtils.getAlarmDescription(context, message.pushMsgSubType.trim(),
                    message.pushMsgDes, message.relationVideoChannels);
            String title = PushMessageUtils.buildTitle(context, message);
            if (message.pushMsgSubType.equals("expiredAlarmMsg")) {
                title = message.devName;
            }
            detailView.setText(des);
            normalTitleView.setText(AppConfig.format
                    ("%s:%s",
                            getResources().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel),
                            title));
        }

        // The time is written to the normal time view for every subtype that reaches here,
        // although it is only visible when normal content is shown.
        normalTimeView.setText(TimeFormatter.formatDateTime(context, Clock.toLocalTime(message.pushMsgTime)));

        return true;
    }

    /**
     * Fills the face content from relation entries and starts image fetches when the device is
     * online. Results arrive later through faceImageCallback and applyGroupInfo.
     */
    private void bindFaceMessage(PushMessageInfo message) {
        String des = PushMessageUtils.getAlarmDescription(context, message.pushMsgSubType.trim(),
                message.pushMsgDes, message.relationVideoChannels);
        detailView.setText(des);

        String title = PushMessageUtils.buildTitle(context, message);

        faceTitleView.setText(AppConfig.format("%s:%s",
                getResources().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel), title));

        // Update face info
        final boolean isMatches = message.relationVideoChannels.size() >= 13
                ? message.relationVideoChannels.get(12).equals("success") : false;
        DeviceInfo device = AppConfig.deviceManager.findDeviceBySerial(message.devSN, message.devName);
        boolean isOnline = false;

        // Images are requested only from a device that is found, online and has a client.
        // Otherwise placeholders remain and the group line stays hidden.
        if (device != null && device.online && device.client != null) {

            // For a match, entry 8 is stored as the requested pic id. applyGroupInfo later
            // compares group ids against it.
            if (isMatches && message.relationVideoChannels.size() >= 9) {
                device.client.resetFaceState();
                faceImageCallback.setRequestedPicId(message.relationVideoChannels.get(8));
            }

            requestFaceImage(device.client, message);

            if (isMatches) {
                requestTargetImage(device.client, message);
            }

            isOnline = true;
        }

        // Entry 11 is the name line. For an unmatched face the text set below replaces it, so the
        // order of these two steps matters.
        if (message.relationVideoChannels.size() >= 12) {
            faceUserView.setText(AppConfig.format("%s:%s",
                    getContext().getResources().getString(R.string.FaceFeature_Name),
                    message.relationVideoChannels.get(11)));
        }

        if (!isMatches) {
            faceUserView.setText(getContext().getString(R.string.Live_FaceFeature_Stranger));
        }

        // The group line appears only for an online match and starts empty until applyGroupInfo
        // fills it.
        faceGroupView.setVisibility(isMatches && isOnline ? View.VISIBLE : View.GONE);
        faceGroupView.setText("");

        faceTimeView.setText(TimeFormatter.formatDateTime(context, Clock.toLocalTime(message.pushMsgTime)));

        // Both images show the default picture and sharing is disabled until onImageLoaded
        // delivers the real face image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.push_msg_face_match_defalut);

        faceImage.setImageBitmap(bitmap);
        shareButton.setEnabled(false);

        targetImage.setVisibility(isMatches ? View.VISIBLE : View.GONE);
        targetImage.setImageBitmap(bitmap);
        
        String temperature = "";
        int isNormal = 0;
        final int hasTemperature;
        String face_mask_str = "";
        int isMaskMode = 0;
        final boolean WearMask;

        // Entry 13 is split on underscores: field 1 gives hasTemperature, field 2 isNormal, field
        // 3 the temperature text and field 5 the mask mode. For example, "a_1_1_36.5_b_2" gives 1,
        // 1, "36.5", 2, and a mask mode of 2 means the mask is worn.
        if (message.relationVideoChannels.size() >= 14) {
            String temp = message.relationVideoChannels.get(13);
            String[] split = temp.split("_");
            hasTemperature = Integer.parseInt(split[1]);
            isNormal = Integer.parseInt(split[2]);
            temperature = split[3];
            isMaskMode = Integer.parseInt(split[5]);
            WearMask = Integer.parseInt(split[5]) == 2 ? true : false;
            face_mask_str = AppConfig.format("%s:%s",
                    getResources().getString(R.string.Wear_Mask),
                    WearMask ? getResources().getString(R.string.ShowMessage_Yes) :
                            getResources().getString(R.string.ShowMessage_No));
        } else {
            hasTemperature = 0;
            WearMask = false;
        }

        // The temperature block is hidden when there is no temperature, and the mask line is
        // hidden when the mask mode is 0. Both default to 0 when entry 13 is missing.
        temperatureContainer.setVisibility(View.VISIBLE);
        if (hasTemperature == 0) {
            temperatureContainer.setVisibility(View.GONE);
        }
        maskView.setVisibility(View.VISIBLE);
        if (isMaskMode == 0) {
            maskView.setVisibility(View.GONE);
        }
        // isNormal controls both the icon and the selected state of the temperature text, so
        // drawable selectors can style it.
        temperatureIcon.setVisibility(isNormal != 0 ? View.VISIBLE : View.GONE);
        temperatureView.setSelected(isNormal != 0);
        temperatureView.setText(temperature);
        maskView.setText(face_mask_str);
        // The mask line is red whenever no mask is reported, including when the line is hidden.
        if (!WearMask) {
            maskView.setTextColor(Color.RED);
        } else {
            maskView.setTextColor(getResources().getColor(R.color.dropview_text));
        }
        
    }
    /**
     * 车牌配置
     * @function bindPlateMessage
     * @param   message
     */
    private void bindPlateMessage(PushMessageInfo message) {
        String des = PushMessageUtils.getAlarmDescription(context, message.pushMsgSubType.trim(),
                message.pushMsgDes, message.relationVideoChannels);
        detailView.setText(des);

        String title = PushMessageUtils.buildTitle(context, message);

        plateTitleView.setText(AppConfig.format("%s:%s",
                getResources().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel), title));

        // Update plate info
        boolean isOnline = false;

        // The requested pic id is stored only with at least nine entries, an online device with a
        // client, and a non-empty entry 8.
        if (message.relationVideoChannels.size() >= 9) {
            DeviceInfo device = AppConfig.deviceManager.findDeviceBySerial(message.devSN, message.devName);
            if (device != null && device.online && device.client != null) {
                String plateId = message.relationVideoChannels.get(8);
                if (!TextUtils.isEmpty(plateId)) {
                    device.client.resetPlateState();
                    faceImageCallback.setRequestedPicId(plateId);
                    isOnline = true;
                }
            }
        }

        // Entry 3 is the plate number.
        if (message.relationVideoChannels.size() >= 4) {
            plateUserView.setText(AppConfig.format("%s:%s",
                    getContext().getResources().getString(R.string.Face_Plate_Number),
                    message.relationVideoChannels.get(3)));
        }

        // Without an online lookup the group line shows the stranger-plate label. Otherwise it
        // keeps its text until applyFavoriteGroup sets it.
        if (!isOnline) {
            plateGroupView.setText(getContext().getString(R.string.Face_Strange_Plate));
        }

        plateTimeView.setText(TimeFormatter.formatDateTime(context, Clock.toLocalTime(message.pushMsgTime)));
    }
    /**
     * 更新消息未读数目
     * @function updateUnreadCount
     * @param  count
     */
    private void updateUnreadCount(int count) {
        listLock.lock();
        int cnt = messages.size();
        listLock.unlock();

        countView.setText(AppConfig.format("%d/%d", count, cnt));
        readAllButton.setEnabled(count != 0);
        clearAllButton.setEnabled(cnt != 0);

        if (mainActivity != null) {
            mainActivity.updateUnreadCount(count);
        }
    }

    @Override
    public void onBackPressed() {
        slideOut();
    }

    @Override
    public void onViewHidden() {
        dismissAll();
    }

    /**
     * Queues a token, starts a 20 second timeout, shows progress and sends the query to the
     * activity using relation entries 0 and 1. A null message does nothing.
     */
    private void requestExpiredMessage(PushMessageInfo message) {
        if (message == null) {
            return;
        }

        // Add a token
        expiredLock.lock();
        expiredTokenSeq++;
        // Wraps before overflow. For example, if the sequence is MAX_VALUE - 1, the increment
        // gives MAX_VALUE, which resets it to 0, and token 0 is queued.
        if (expiredTokenSeq >= Integer.MAX_VALUE) {
            expiredTokenSeq = 0;
        }

        // Add it to queue to valid
        expiredTokens.add(expiredTokenSeq);
        expiredLock.unlock();

        // Start timeout check
        CheckTimeoutManager.INSTANCE.startCheckTimeOut(20000L, new CheckTimeoutManager.TimeoutCallback() {

            @Override
            public void onTimeout() {
                expiredLock.lock();
                if (expiredTokens.size() > 0) {
                    expiredTokens.remove(0);
                }

                expiredLock.unlock();
                handler.sendEmptyMessage(EXPIRED_QUERY_TIMEOUT);
            }
        });

        selectedMessage = message;

        messageDialog.showProgressMessage(getResources().getString(R.string.PushMessage_Getting_Expired_Alarm_Msg));

        // Send to server
        if (mainActivity != null) {
            mainActivity.requestExpiredAlarm(message.devSN, message.devName, message.relationVideoChannels.get(0),
                    message.relationVideoChannels.get(1));
        }
    }

    /**
     * Ends the progress. On errorCode 0 it shows the server text, or a default success text when
     * that text is null; any other code shows the failure text.
     */
    public void onExpiredMessageResult(int errorCode, String message) {
        messageDialog.dismissProgress();

        if (errorCode == 0) {
            if (message == null) {
                showToast(context, getResources().getString(R.string.PushMessage_Get_Expired_Alarm_Msg_Succ));
            } else {
                showToast(context, message);
            }
        } else {
            showToast(context, getResources().getString(R.string.PushMessage_Get_Expired_Alarm_Msg_Failed));
        }
    }

    /**
     * Succeeds only when the newest queued token equals the current sequence, that is, when it
     * belongs to the latest request. It then removes the token and stops the timeout. For example,
     * with tokens [1, 2] and sequence 2 the first call returns true and a second call returns
     * false.
     */
    public boolean consumeExpiredToken() {
        boolean ok = false;

        expiredLock.lock();
        int cnt = expiredTokens.size();
        if (cnt > 0) {
            int token = expiredTokens.get(cnt - 1);

            if (expiredTokenSeq == token) {
                expiredTokens.remove(cnt - 1);
                CheckTimeoutManager.INSTANCE.stopCheckTimeOut();

                ok = true;
            }
        }
        expiredLock.unlock();

        return ok;
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        listLock.lock();
        // A copy is required because updateMessages clears messages before addAll, so passing
        // messages itself would empty it.
        ArrayList<PushMessageInfo> dupMsgs = new ArrayList<PushMessageInfo>();
        for (PushMessageInfo msg : messages) {
            dupMsgs.add(msg);
        }
        listLock.unlock();

        updateMessages(dupMsgs);

        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
            // Setting the dialog to null forces showMessageDialog to build it again with the new
            // layout width.
            detailDialog = null;
            showMessageDialog(selectedMessage);
        }
    }

    public PushMessageInfo getSelectMessage() {
        return selectedMessage;
    }

    /**
     * Shows the hint overlay unless tips are turned off or blocked, or the preference says it was
     * already dismissed.
     */
    private void showInstantTip() {
        if (AppConfig.instantTipDisabled) {
            return;
        }

        if (AppConfig.isTipBlocked()) {
           return;
        }
        
        String prefsName = getResources().getString(R.string.app_name) + AppConfig.prefsSuffix;
        SharedPreferences sp = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The stored string "true" marks the tip as dismissed. Any other value, or none, shows it.
        String tip_push = sp.getString("Instant_message", "");
        if (tip_push == null || !tip_push.equals("true")) {
            int textHeight = AppConfig.screenHeight * Dimens.dimenP / 1136;
            int knowWidth = layoutWidth * 2 / 5;
            int offset = AppConfig.screenWidth * Dimens.dimenLowAa / 640;
            instantTipPanel = addLayout(getContext(), rootPanel, layoutWidth, layoutHeight, 0, 0);
            instantTipPanel.setBackgroundResource(R.drawable.instant_listener_notifications);
            // The empty click listener consumes taps so the list beneath the overlay cannot be
            // used while the tip is shown.
            instantTipPanel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {}
            });

            // Hint texts are placed at fixed multiples of buttonSize and offset, so they line up
            // with the header, the rows and the footer beneath them.
            TextView top = addTextView(getContext(), instantTipPanel, "", layoutWidth / 2, textHeight, offset * 10,
                    (int) (buttonSize * 0.3), 1);
            top.setTextSize(AppConfig.smallTextSize);
            top.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
            top.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            TextView rightTop = addTextView(getContext(), instantTipPanel, "",
                    (int) (layoutWidth * 0.75), textHeight * 3, offset * 3, (int) (buttonSize * 3.6), 1);
            rightTop.setTextSize(AppConfig.smallTextSize);
            rightTop.setText(getResources().getString(R.string.Notify_Msg_Delete_Single_Msg));
            rightTop.setGravity(Gravity.RIGHT | Gravity.TOP);

            TextView right = addTextView(getContext(), instantTipPanel, "", layoutWidth - offset * 2, textHeight * 2,
                    offset, (int) (buttonSize * 7.5), 1);
            right.setTextSize(AppConfig.smallTextSize);
            right.setText(getResources().getString(R.string.Notify_Msg_Click_Check_Detailed_Msg));
            right.setGravity(Gravity.RIGHT | Gravity.TOP);

            TextView rightBottom = addTextView(getContext(), instantTipPanel, "", (int) (layoutWidth * 0.75),
                    textHeight * 2, offset * 5, (int) (buttonSize * 8.5), 1);
            rightBottom.setTextSize(AppConfig.smallTextSize);
            rightBottom.setText(getResources().getString(R.string.Notify_Msg_Delete_All_Msg));
            rightBottom.setGravity(Gravity.LEFT | Gravity.BOTTOM);

            TextView bottom = addTextView(getContext(), instantTipPanel, "", (int) (layoutWidth * 0.6), textHeight * 2,
                    (int) (layoutWidth * 0.3), (int) (buttonSize * 9.7), 1);
            bottom.setTextSize(AppConfig.smallTextSize);
            bottom.setText(getResources().getString(R.string.Notify_Msg_Sign_All_Msg_Readed));
            bottom.setGravity(Gravity.RIGHT | Gravity.BOTTOM);

            // The confirm button is centred horizontally, two button heights above the bottom. It
            // hides the overlay and records the dismissal.
            Button button = addButton(getContext(), instantTipPanel, getResources().getString(R.string.Instant_Konw),
                    knowWidth, buttonSize, (layoutWidth - knowWidth) / 2, layoutHeight - buttonSize * 2, 1);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(0xFFFFFFFF);
            button.setTextSize(AppConfig.largeTextSize);
            button.setBackgroundResource(R.drawable.background_whitecolorbox_click);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (instantTipPanel != null) {
                        instantTipPanel.setVisibility(View.INVISIBLE);
                    }

                    saveTipDismissed();
                }
            });
        }
    }

    /**
     * Stores "true" under the same key showInstantTip reads, so the overlay is not created again
     * on later builds.
     */
    private void saveTipDismissed() {
        String prefsName = getResources().getString(R.string.app_name) + AppConfig.prefsSuffix;
        SharedPreferences sp = getContext()
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Instant_message", "true");
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }

    /**
     * Closes the detail dialog if it is showing and asks messageDialog to dismiss its input.
     */
    public void dismissAll() {
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
        }

        messageDialog.dismissInput();
    }

    @Override
    public boolean isTipShowing() {
        return instantTipPanel != null && instantTipPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Fills the face group line from a group query result. Item ids are compared with the recorded
     * requested pic id, and every match writes the line.
     */
    public void applyGroupInfo(XmlUtils.GroupQueryResult result) {
        if (result == null) {
            return;
        }

        for (XmlUtils.GroupQueryResult.GroupItem item : result.items) {
            // Braces are stripped from both sides, so "{abc}" and "abc" compare equal.
            String groupId = item.id.replace("{", "").replace("}", "");
            String picId = faceImageCallback.getRequestedPicId().replace("{", "")
                    .replace("}", "");
            if (groupId.equals(picId)) {
                // Matches
                String groupName = item.remark;
                if (TextUtils.isEmpty(groupName)) {
                    groupName = PushMessageUtils.getAccessTypeLabel(getContext(), item.status);
                }

                faceGroupView.setText(AppConfig.format("%s:%s",
                        getResources().getString(R.string.Group), groupName));
            }
        }
    }

    /**
     * Receives face and target image loads. A result is applied only when its picId equals the id
     * recorded for the message currently bound.
     */
    class FaceImageCallback implements FaceCallbacks.ImageLoadListener {
        private String facePicId = "";
        private String targetPicId = "";

        private FaceImageCallback() {
        }

        void setFacePicId(String id) {
            facePicId = id;
        }

        void setTargetPicId(String id) {
            targetPicId = id;
        }

        /**
         * Set by the face and plate binders and read by applyGroupInfo and applyFavoriteGroup. It
         * starts empty.
         */
        private String requestedPicId = "";

        public void setRequestedPicId(String id) {
            requestedPicId = id;
        }

        public String getRequestedPicId() {
            return requestedPicId;
        }

        /**
         * Work is posted to the handler before any view is touched. Non-zero results and missing
         * data are ignored, which leaves the placeholders in place.
         */
        @Override
        public void onImageLoaded(final int result, final String picId,
                                  final FaceData.PictureResult pictureResult) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (result != 0) {
                        return;
                    }

                    if (pictureResult == null || pictureResult.data == null) {
                        return;
                    }

                    // A face image also enables sharing. A target image only replaces the target
                    // picture.
                    if (facePicId.equals(picId)) {
                        // It's face image
                        Bitmap bitmap = BitmapFactory.decodeByteArray(pictureResult.data,
                                0, pictureResult.data.length);
                        faceImage.setImageBitmap(bitmap);
                        shareButton.setEnabled(true);
                    }else if (targetPicId.equals(picId)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(pictureResult.data,
                                0, pictureResult.data.length);
                        targetImage.setImageBitmap(bitmap);
                    }
                }
            });
        }

        @Override
        public void onImageProgress(int curLen, String picId, int len) {


        }

    }

    /**
     * Requests the face picture using entries 3, 2 and 5. The same three values, formatted as
     * "picId=…,chlId=…,frameTime=…", become the id that onImageLoaded compares against.
     */
    private void requestFaceImage(ServerClient client, PushMessageInfo message) {
        String faceTaskId = AppConfig.format("picId=%s,chlId=%s,frameTime=%s",
                message.relationVideoChannels.get(3), message.relationVideoChannels.get(2),
                message.relationVideoChannels.get(5));
        faceImageCallback.setFacePicId(faceTaskId);

        client.fetchFaceImage(message.relationVideoChannels.get(3),
                message.relationVideoChannels.get(2), message.relationVideoChannels.get(5),
                faceImageCallback);
    }

    /**
     * Needs at least ten entries, because entry 9 identifies the target picture.
     */
    private void requestTargetImage(ServerClient client, PushMessageInfo message) {
        // The target picture id is the 10th entry (index 9).
        if (message.relationVideoChannels.size() < 10) {
            return;
        }

        // The task id comes from ChannelId and is recorded before the fetch so the callback can
        // recognise the result.
        String targetTaskId = ChannelId.getInstance().getId();
        faceImageCallback.setTargetPicId(targetTaskId);

        client.fetchTargetImage(message.relationVideoChannels.get(9), targetTaskId,
                faceImageCallback);
    }

    /**
     * Saves the face image currently shown to a timestamped PNG under the app folder and opens the
     * share view on that file.
     */
    private void shareFaceImage() {
        faceImage.setDrawingCacheEnabled(true);
        // The drawing cache is copied before it is turned off, so the saved bitmap does not depend
        // on that cache.
        Bitmap bmp = Bitmap.createBitmap(faceImage.getDrawingCache());
        faceImage.setDrawingCacheEnabled(false);
        if (bmp == null) {
            return;
        }

        // Determine the file name
        SimpleDateFormat fmt = AppConfig.getDateFormat("yyyy-MM-dd HH:mm:ss");
        // The file name is the current time in the pattern yyyy-MM-dd HH:mm:ss followed by
        // "_faceMatch.png", stored under the faceMatch subfolder.
        String fileName = fmt.format(new Date(System.currentTimeMillis())) + "_faceMatch.png";
        String pathName = AppConfig.storageDir + "/" + AppConfig.appFolder
                + "/faceMatch/"+fileName;

        // The directory is ensured before saving, and the share view opens the saved path.
        AppConfig.ensureDirectory(pathName);
        AppConfig.saveBitmap(bmp, pathName);

        ShareFileView view = new ShareFileView(getContext(), rootPanel);
        view.openImage(pathName);
    }

    /**
     * Fills the plate group line from favourite groups whose id, with braces stripped, equals the
     * requested pic id. A null list does nothing.
     */
    public void applyFavoriteGroup(List<FaceData.FavoriteGroup> groups) {
        if (groups == null) {
            return;
        }

        for (FaceData.FavoriteGroup group : groups) {
            String groupId = group.groupId.replace("{", "").replace("}", "");
            String picId = faceImageCallback.getRequestedPicId().replace("{", "").replace("}", "");
            if (groupId.equals(picId)) {
                plateGroupView.setText(AppConfig.format("%s:%s",
                        getResources().getString(R.string.Favorite_Group_Format), group.groupName));
            }
        }
    }

}
