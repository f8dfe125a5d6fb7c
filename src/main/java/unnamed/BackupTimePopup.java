/*
 * Shows a start and an end time of day on two TimeWheelPicker instances inside a PopupWindow. When
 * the user confirms, it reports both as seconds since midnight to a TimeSelectListener. The
 * constructor inflates the content, builds and styles both pickers, creates the window and wires
 * the buttons, in that order. setTimeRange fills the pickers from epoch-second timestamps in local
 * time, and show places the window at absolute coordinates. On confirm, the end must not be before
 * the start and the span must be 5 to 1800 seconds; only then is the listener called and the
 * window dismissed.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldevo.timelib.WheelView;

import java.util.Calendar;
import java.util.Date;

import video.dvc.connect.R;

/**
 * Owns one PopupWindow whose content is built once in the constructor; show and dismiss can be
 * called repeatedly on the same instance.
 */
public class BackupTimePopup {

    private View contentView;
    private PopupWindow popupWindow;
    private TimeWheelPicker startTimeWheel;
    private TimeWheelPicker endTimeWheel;
    private TextView cancelButton;
    private TextView okButton;
    private TimeSelectListener listener;

    public BackupTimePopup(Context context, ViewGroup parent, int width, int height){
        initView(context, parent, width, height);
    }

    private void initView(Context context, ViewGroup parent, int width, int height){
        contentView = LayoutInflater.from(context).inflate(R.layout.playback_backup_time_view, parent, false);
        // The same width and height are given to the PopupWindow in createPopup, so the content
        // and the window share one size.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        ConstraintLayout startTimeWheelRoot = contentView.findViewById(R.id.clStartTimeControl);
        // The dimension is truncated to whole pixels by the int cast; the three ids name the hour,
        // minute and second wheels inside clStartTimeControl.
        startTimeWheel = new TimeWheelPicker(startTimeWheelRoot, (int) context.getResources().getDimension(R.dimen.text_size_32px),
                R.id.wvStartTimeHour, R.id.wvStartTimeMin, R.id.wvStartTimeSec);//加载TimePicker构造函数 加载参数
        // Empty strings rather than null, because TimeWheelPicker.setLabels turns a null into "H",
        // "M" or "S".
        startTimeWheel.setLabels("", "", "");
        // With cyclic off, each wheel stops at its first and last values instead of wrapping.
        startTimeWheel.setCyclic(false);

        // Styling can only follow construction, because each TimeWheelPicker setter applies its
        // value straight to wheels found in the picker's constructor.
        startTimeWheel.setDividerColor(context.getResources().getColor(R.color.common_line));
        startTimeWheel.setDividerType(WheelView.DividerType.FILL);
        startTimeWheel.setLineSpacingMultiplier(2.0f);
        startTimeWheel.setTextColorOut(context.getResources().getColor(R.color.search_text_hint));
        startTimeWheel.setTextColorCenter(context.getResources().getColor(R.color.promp_box_button_text));
        startTimeWheel.setTouchEnabled(false);

        ConstraintLayout endTimeWheelRoot = contentView.findViewById(R.id.clEndTimeControl);
        // Built and styled the same way as the start picker, but over the end wheels in
        // clEndTimeControl.
        endTimeWheel = new TimeWheelPicker(endTimeWheelRoot, (int) context.getResources().getDimension(R.dimen.text_size_32px),
                R.id.wvEndTimeHour, R.id.wvEndTimeMin, R.id.wvEndTimeSec);//加载TimePicker构造函数 加载参数
        endTimeWheel.setLabels("", "", "");
        endTimeWheel.setCyclic(false);

        endTimeWheel.setDividerColor(context.getResources().getColor(R.color.common_line));
        endTimeWheel.setDividerType(WheelView.DividerType.FILL);
        endTimeWheel.setLineSpacingMultiplier(2.0f);
        endTimeWheel.setTextColorOut(context.getResources().getColor(R.color.search_text_hint));
        endTimeWheel.setTextColorCenter(context.getResources().getColor(R.color.promp_box_button_text));
        endTimeWheel.setTouchEnabled(false);

        cancelButton = contentView.findViewById(R.id.tvCancel);
        okButton = contentView.findViewById(R.id.tvOk);

        // createPopup needs the finished contentView, and setListeners needs the cancel and ok
        // buttons looked up above.
        createPopup(width, height);
        setListeners();
    }

    private void setListeners(){
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费点击事件
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the window without calling the listener.
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定备份时间
                int startSeconds = startTimeWheel.getTimeSeconds();
                // Both values are seconds since midnight, e.g. 10:15:30 gives 10*3600 + 15*60 + 30
                // = 36930.
                int endSeconds = endTimeWheel.getTimeSeconds();

                // Equal times pass this check but are rejected below as shorter than 5 seconds.
                if(startSeconds > endSeconds){
                    // 结束时间小于开始时间
                    ToastUtil.show(contentView.getContext(), contentView.getContext().getString(R.string.FileManager_Selected_Time_Error));
                    return;
                }

                // 处理30分钟时长
                int seconds = endSeconds - startSeconds;
                // Example: a start of 36930 and an end of 38730 give 1800, which is still
                // accepted; an end of 38731 gives 1801 and shows the error.
                if(seconds > 1800){
                    // 录制时间大于30分钟
                    ToastUtil.show(contentView.getContext(), contentView.getContext().getString(R.string.Backup_Up_Time_Error));
                    return;
                }
                // Example: 36930 to 36934 is 4 seconds and is refused; 36930 to 36935 passes.
                if(seconds < 5){
                    // 录制时间小于5秒
                    ToastUtil.show(contentView.getContext(), contentView.getContext().getString(R.string.Backup_Min_Time_Error));
                    return;
                }
                // After a valid selection the popup closes even with no listener set; after any
                // error above it stays open.
                if(listener != null){
                    listener.onTimeSelected(startSeconds, endSeconds);
                }
                dismiss();
            }
        });
    }

    private void createPopup(int width, int height){
        popupWindow = new PopupWindow(contentView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // With a background set, outside touches enabled and focus on, a tap outside the window or
        // the back key closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
    }

    /**
     * Both arguments are Unix times in seconds, multiplied by 1000 for Date and read in the
     * device's default time zone. Only hour, minute and second are kept, so values on different
     * days are later compared by clock time alone.
     */
    public void setTimeRange(long startTime, long endTime){
        Date date = new Date(startTime * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        startTimeWheel.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        startTimeWheel.setMinute(calendar.get(Calendar.MINUTE));
        startTimeWheel.setSecond(calendar.get(Calendar.SECOND));

        date = new Date(endTime * 1000);
        calendar = Calendar.getInstance();
        calendar.setTime(date);

        endTimeWheel.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        endTimeWheel.setMinute(calendar.get(Calendar.MINUTE));
        endTimeWheel.setSecond(calendar.get(Calendar.SECOND));

    }

    public void dismiss(){
        if(popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * With Gravity.NO_GRAVITY, parentX and parentY place the window's top-left corner in screen
     * coordinates; parent only supplies the window to attach to.
     */
    public void show(View parent, int parentX, int parentY){
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, parentX, parentY);
    }

    public void setOnTimeSelectedListener(TimeSelectListener listener){
        this.listener = listener;
    }

    public boolean isShowing() {
        if(popupWindow != null){
            return popupWindow.isShowing();
        }else{
            return false;
        }
    }

    /**
     * Both values are seconds since midnight, and the caller is only invoked when endTime -
     * startTime lies between 5 and 1800.
     */
    public interface TimeSelectListener{
        void onTimeSelected(int startTime, int endTime);
    }
}
