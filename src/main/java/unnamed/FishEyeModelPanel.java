/*
 * Shows a panel for choosing one of five fish-eye display modes and for toggling auto cruise, with
 * a title bar and a close bar at the bottom. buildViews creates each button at an absolute
 * position computed from the panel's layout params. updateLayout recomputes the same positions
 * after the size changes, reusing the button, title and footer sizes already set. One click
 * listener handles the buttons by view id: mode buttons store the mode and call refreshModel,
 * which redraws the selection, the cruise button and the title, while the cruise button flips
 * autoCruise. Each clicked id, close included, is then passed to the ModelListener.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;

import video.dvc.connect.R;

/**
 * 鱼眼模式选择面板
 * 包含球形、柱形、墙形、圆形、全景等模式选择
 * 以及自动巡航开关
 */
public class FishEyeModelPanel extends BaseLayout {

    /**
     * Both sizes are read from this panel's own layout params, which must be set before buildViews
     * or updateLayout runs.
     */
    private int viewWidth;                                                      //视图宽度
    private int viewHeight;                                                     //视图高度
    private BaseLayout container;                                               //容器面板
    private TextView ballButton;                                                //球形模式按钮
    private TextView cylinderButton;                                            //柱形模式按钮
    private TextView squareButton;                                              //墙形模式按钮
    private TextView sphereButton;                                              //圆形模式按钮
    private TextView vrButton;                                                  //全景模式按钮
    private TextView cruiseButton;                                              //自动巡航按钮
    private TextView titleText;                                                 //标题文本
    private TextView closeButton;                                               //关闭按钮
    private TextView topDivider;                                                //顶部分隔线
    private TextView bottomDivider;                                             //底部分隔线

    /**
     * These values double as the view ids set on the buttons, so the click handler can switch on
     * v.getId().
     */
    private final int noneId         = 0;                                       //无选择ID
    private final int ballId         = 1;                                       //球形模式ID
    private final int cylinderId     = 2;                                       //柱形模式ID
    private final int squareId       = 3;                                       //墙形模式ID
    private final int sphereId       = 4;                                       //圆形模式ID
    private final int vrId           = 5;                                       //全景模式ID
    private final int cruiseId       = 6;                                       //自动巡航ID
    private final int closeId        = 7;                                       //关闭按钮ID

    /**
     * Starts as the ball mode; setModel changes it without going through the click listener, so no
     * callback fires.
     */
    private int model                = ballId;                                  //当前模式
    /**
     * Starts on, but the cruise button shows it only after updateCruiseState, which buildViews
     * calls last.
     */
    private boolean autoCruise       = true;                                    //是否自动巡航
    private ModelListener listener;                                             //模式选择监听器

    // 按钮点击监听器
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // After the switch the id is reported to the listener in every case, including close
            // and unknown ids, which fall to default.
            int id = v.getId();
            switch (id) {
                case ballId:
                    clearSelection();
                    model = id;
                    refreshModel();
                    break;
                case cylinderId:
                    LogFacade.info("operation--->FishModel:Cylinder");
                    clearSelection();
                    model = id;
                    refreshModel();
                    break;
                case squareId:
                    LogFacade.info("operation--->FishModel:Cylinder");
                    clearSelection();
                    model = id;
                    refreshModel();
                    break;
                case sphereId:
                    LogFacade.info("operation--->FishModel:Sphere");
                    clearSelection();
                    model = id;
                    refreshModel();
                    break;
                case vrId:
                    LogFacade.info("operation--->FishModel:VR");
                    // No clearSelection here, but refreshModel clears each mode button itself
                    // before marking the new one.
                    model = id;
                    refreshModel();
                    break;
                case cruiseId:
                    LogFacade.info("operation--->FishModel:Recycle");
                    // Toggling leaves the mode unchanged; only the cruise button's selected state
                    // is refreshed.
                    autoCruise = !autoCruise;
                    updateCruiseState();
                    break;
                default:
                    break;
            }

            // Called after the internal state is updated, so the listener can read getModel and
            // getCruised for the new values.
            if (listener != null) {
                listener.onModelSelected(id);
            }
        }
    };

    public FishEyeModelPanel(Context context, MainViewActivity view) {
        super(context, view);
    }

    public void setCallback(ModelListener callback) {
        listener = callback;
    }

    public void buildViews() {
        // getLayoutParams must be non-null here, so the panel has to be given layout params before
        // this call.
        viewWidth = getLayoutParams().width;
        viewHeight = getLayoutParams().height;

        //计算各元素的尺寸和间距
        int titleHeight   = (AppConfig.screenHeight * Dimens.titleBarHeight)/1136;
        int footHeight  = (AppConfig.screenHeight * Dimens.bottomBarHeight) / 1136;
        int buttonSize  = (AppConfig.screenWidth * Dimens.fishEyeButtonSize) / 640;
        // Four buttons share a row with five equal gaps; with a width of 640 and a button size of
        // 100 the gap is 48 and the buttons start at x = 48, 196, 344 and 492.
        int space       = (viewWidth - buttonSize * 4) / (4 + 1);               //按钮水平间距
        // The height left after the title bar, footer and two button rows is split into three
        // gaps: above the first row, between the rows and below the second.
        int middle      = (viewHeight - titleHeight - footHeight - buttonSize * 2) / (2 + 1); //按钮垂直间距

        //构建容器
        container = addLayout(getContext(), this, viewWidth, viewHeight, 0, 0);
        container.setBackgroundColor(getResources().getColor(R.color.camera_configure_background));
        // Consumes taps on the empty background so they do not reach views behind the panel.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //吃掉点击事件，不进行处理
            }
        });

        //构建文本框等元素
        titleText = addTextView(getContext(), container, "", getResources().getColor(R.color.camera_configure_text), AppConfig.titleTextSize, Gravity.CENTER,
                viewWidth, titleHeight, 0, 0, 1);
        titleText.setBackgroundColor(getResources().getColor(R.color.camera_configure_title_background));

        // A one-pixel line right under the title bar.
        topDivider = addTextView(getContext(), container, "", viewWidth, 1, 0, titleHeight, 1);
        topDivider.setBackgroundColor(getResources().getColor(R.color.common_line));

        //第一排按钮
        int baseY = titleHeight + middle + 0;
        ballButton = addTextView(getContext(), container, "", buttonSize, buttonSize, buttonSize * 0 + space * 1, baseY, 1);
        ballButton.setId(ballId);
        ballButton.setOnClickListener(clickListener);
        ballButton.setBackgroundResource(R.drawable.fish_eye_ball_selector);

        cylinderButton = addTextView(getContext(), container, "", buttonSize, buttonSize, buttonSize * 1 + space * 2, baseY, 1);
        cylinderButton.setId(cylinderId);
        cylinderButton.setOnClickListener(clickListener);
        cylinderButton.setBackgroundResource(R.drawable.fish_eye_cylinder_selector);

        squareButton = addTextView(getContext(), container, "", buttonSize, buttonSize, buttonSize * 2 + space * 3, baseY, 1);
        squareButton.setId(squareId);
        squareButton.setOnClickListener(clickListener);
        squareButton.setBackgroundResource(R.drawable.fish_eye_square_selector);

        sphereButton = addTextView(getContext(), container, "", buttonSize, buttonSize, buttonSize * 3 + space * 4, baseY, 1);
        sphereButton.setId(sphereId);
        sphereButton.setOnClickListener(clickListener);
        sphereButton.setBackgroundResource(R.drawable.fish_eye_sphere_selector);

        //第二排按钮
        int lineSpacing = (viewWidth - buttonSize * 2) / (2 + 1);
        // The second row has only two buttons, so the width splits into three gaps; with 640 and
        // 100 the gap is 146 and the buttons sit at x = 146 and 392. The row starts one gap plus
        // one button height below the first.
        baseY += (middle + buttonSize);
        vrButton = addTextView(getContext(), container, "", buttonSize, buttonSize, buttonSize * 0 + lineSpacing * 1, baseY, 1);
        vrButton.setId(vrId);
        vrButton.setOnClickListener(clickListener);
        vrButton.setBackgroundResource(R.drawable.fish_eye_vr_selector);

        cruiseButton = addTextView(getContext(), container, "", buttonSize, buttonSize, buttonSize * 1 + lineSpacing * 2, baseY, 1);
        cruiseButton.setId(cruiseId);
        cruiseButton.setOnClickListener(clickListener);
        cruiseButton.setBackgroundResource(R.drawable.fish_eye_cruise_selector);

        //底部分隔线和关闭按钮
        bottomDivider = addTextView(getContext(), container, "", viewWidth, 1, 0, viewHeight - footHeight - 1, 1);
        // Drawn one pixel above the footer so it marks the top edge of the close bar.
        bottomDivider.setBackgroundColor(getResources().getColor(R.color.common_line));
        closeButton = addTextView(getContext(), container, getResources().getString(R.string.PushConfig_Closed), getResources().getColor(R.color.camera_configure_text),
                AppConfig.footerTextSize, Gravity.CENTER, viewWidth, footHeight, 0, viewHeight - footHeight, 1);
        // The close id has no case in the click switch; it only reaches the listener, which can
        // recognise it with isCloseId.
        closeButton.setId(closeId);
        closeButton.setOnClickListener(clickListener);
        closeButton.setBackgroundResource(R.drawable.cfg_ipc_btn_click);

        // Only the cruise state is applied here; the selected mode button and the title appear
        // once setModel or a click calls refreshModel.
        updateCruiseState();
    }

    //更新布局
    public void updateLayout() {
        // Must run after buildViews, because it reads sizes from the views buildViews created and
        // only moves them.
        viewWidth = getLayoutParams().width;
        viewHeight = getLayoutParams().height;

        //计算各元素的尺寸和间距
        int buttonSize = ballButton.getLayoutParams().width;
        // Button, title and footer sizes are read back from the existing views, so they stay as
        // built and only the gaps change with the new panel size.
        int titleHeight   = titleText.getLayoutParams().height;
        int footHeight = closeButton.getLayoutParams().height;
        int space = (viewWidth - buttonSize * 4) / (4 + 1);
        int middle = (viewHeight - titleHeight - footHeight - buttonSize * 2) / (2 + 1);

        //更新容器
        container.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, 0, 0));

        //更新文本框等元素
        titleText.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, titleHeight, 0, 0));
        topDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, 1, 0, titleHeight));

        //更新第一排按钮
        int baseY = titleHeight + middle + 0;
        ballButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, buttonSize * 0 + space * 1, baseY));
        cylinderButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, buttonSize * 1 + space * 2, baseY));
        squareButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, buttonSize * 2 + space * 3, baseY));
        sphereButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, buttonSize * 3 + space * 4, baseY));

        //更新第二排按钮
        int lineSpace = (viewWidth - buttonSize * 2) / (2 + 1);
        baseY += (middle + buttonSize);
        vrButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, buttonSize * 0 + lineSpace * 1, baseY));
        cruiseButton.setLayoutParams(new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, buttonSize * 1 + lineSpace * 2, baseY));

        //更新关闭按钮和分隔线
        closeButton.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, footHeight, 0, viewHeight - footHeight));
        bottomDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth, 1, 0, viewHeight - footHeight - 1));
    }

    //清除选择状态
    private void clearSelection() {
        // The cruise button is left out because its selected state follows autoCruise, not the
        // mode.
        ballButton.setSelected(false);
        cylinderButton.setSelected(false);
        squareButton.setSelected(false);
        sphereButton.setSelected(false);
        vrButton.setSelected(false);
    }

    //刷新模式选择
    private void refreshModel() {
        // Clearing first leaves at most one mode button selected.
        clearSelection();

        //VR模式禁用自动巡航
        if (model == vrId) {
            // In VR mode the cruise button is disabled but keeps its selected state; leaving VR
            // re-enables it and reapplies autoCruise.
            cruiseButton.setEnabled(false);
        } else {
            cruiseButton.setEnabled(true);
            updateCruiseState();
        }

        //设置选中状态
        if (model == ballId) {
            ballButton.setSelected(true);
        } else if (model == cylinderId) {
            cylinderButton.setSelected(true);
        } else if (model == squareId) {
            squareButton.setSelected(true);
        } else if (model == sphereId) {
            sphereButton.setSelected(true);
        } else if (model == vrId) {
            vrButton.setSelected(true);
        }

        updateModelTitle();
    }

    //更新模式标题
    private void updateModelTitle() {
        // A model value outside the five mode ids leaves the title empty.
        String title = "";
        if (model == ballId) {
            title = getResources().getString(R.string.Fish_Eye_Model_Ball);
        } else if (model == cylinderId) {
            title = getResources().getString(R.string.Fish_Eye_Model_Cylinder);
        } else if (model == squareId) {
            title = getResources().getString(R.string.Fish_Eye_Model_Sphere);
        } else if (model == sphereId) {
            title = getResources().getString(R.string.Fish_Eye_Model_Square);
        } else if (model == vrId) {
            title = getResources().getString(R.string.Fish_Eye_Model_VR);
        }
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    //更新巡航状态
    private void updateCruiseState() {
        // Does nothing while no mode is chosen, leaving the cruise button as it was.
        if (model == noneId) {
            return;
        }
        cruiseButton.setSelected(autoCruise);
    }

    /**
     * Takes one of the mode ids and refreshes the buttons and the title without calling the
     * listener; buildViews must have run, because refreshModel touches the buttons.
     */
    public void setModel(int model) {
        this.model = model;
        refreshModel();
    }

    public int getModel() {
        return model;
    }

    /**
     * Updates the cruise button without notifying the listener.
     */
    public void setAutoCruise(boolean cruise) {
        autoCruise = cruise;
        updateCruiseState();
    }

    public boolean getCruised() {
        return autoCruise;
    }

    /**
     * These helpers let the listener classify the id it receives without access to the private id
     * constants.
     */
    public boolean isCloseId(int id) {
        return id == closeId;
    }

    public boolean isCruiseId(int id) {
        return id == cruiseId;
    }

    public boolean isVrId(int id) {
        return id == vrId;
    }

    /**
     * Receives the id of each button tapped on the panel, after the panel has updated its own
     * state.
     */
    public interface ModelListener {
        void onModelSelected(int id);
    }
}
