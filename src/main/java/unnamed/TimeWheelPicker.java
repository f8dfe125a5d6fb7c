/*
 * Drives three WheelView instances, found by id under a root view, as an hour (0 to 23), minute (0
 * to 59) and second (0 to 59) picker, and reads them back as seconds since midnight. The
 * constructor finds the wheels and sets them to 00:00:00. That is why every styling setter can
 * push its value to the wheels at once; each setter also keeps the value in a field.
 * setCurrentTime finds the wheels again and rebuilds their adapters and selections, while
 * getTimeSeconds combines the three current items.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;

import com.beldevo.timelib.WheelView;

public class TimeWheelPicker {

    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView secondWheel;


    /**
     * Chooses the setup path in setCurrentTime and turns setLabels into a no-op when true; it
     * starts false.
     */
    private boolean labelsHidden = false;
    private TimeChangeListener itemSelectedListener;
    private View rootView;

    /**
     * Kept so that every setCurrentTime call can find the wheels again under rootView.
     */
    private int hourWheelId;
    private int minuteWheelId;
    private int secondWheelId;

    private int textSize;

    /**
     * Each styling field holds the last value passed to its setter, which the matching apply
     * method copies onto the wheels.
     */
    private int textColorOut;
    private int textColorCenter;
    private int dividerColor;
    private WheelView.DividerType dividerType;
    private float lineSpacing;

    public TimeWheelPicker(View rootView, int textSize, int hourWheelId, int minuteWheelId, int secondWheelId){
        this.rootView = rootView;
        this.textSize = textSize;
        this.hourWheelId = hourWheelId;
        this.minuteWheelId = minuteWheelId;
        this.secondWheelId = secondWheelId;

        // Runs before any setter, so the three wheel fields are non-null for all later calls.
        setCurrentTime(0, 0, 0);
    }

    /**
     * Arguments are item indices, and each adapter starts at 0, so the index equals the value,
     * e.g. setCurrentTime(9, 5, 0) selects hour 9, minute 5, second 0.
     */
    public void setCurrentTime(final int hour, final int minute, final int second){
        if(labelsHidden){
            setupWheels(hour, minute, second);
        }else{
            setupWheelsWithDefaults(hour, minute, second);
        }
    }

    private void setupWheels(final int hour, final int minute, final int second){
        hourWheel = rootView.findViewById(hourWheelId);
        // 24 items whose index equals their value, which getTimeSeconds relies on.
        hourWheel.setAdapter(new NumericWheelAdapter(0,23));
        hourWheel.setCurrentItem(hour);
        hourWheel.setGravity(Gravity.CENTER);

        minuteWheel = rootView.findViewById(minuteWheelId);
        minuteWheel.setAdapter(new NumericWheelAdapter(0,59));
        minuteWheel.setCurrentItem(minute);
        minuteWheel.setGravity(Gravity.CENTER);

        secondWheel = rootView.findViewById(secondWheelId);
        secondWheel.setAdapter(new NumericWheelAdapter(0,59));
        secondWheel.setCurrentItem(second);
        secondWheel.setGravity(Gravity.CENTER);

        // Wired only after all three wheels exist; each wheel triggers the same onTimeChanged,
        // whichever one moved.
        attachSelectionListener(hourWheel);
        attachSelectionListener(minuteWheel);
        attachSelectionListener(secondWheel);

        hourWheel.setVisibility(View.VISIBLE);
        minuteWheel.setVisibility(View.VISIBLE);
        secondWheel.setVisibility(View.VISIBLE);

        // Of the stored styling values, only textSize is pushed again here; the others are applied
        // only by their setters.
        applyTextSize();
    }

    private void setupWheelsWithDefaults(final int hour, final int minute, final int second){
        // Same steps as setupWheels; the branch in setCurrentTime only decides which of the two
        // runs.
        hourWheel = rootView.findViewById(hourWheelId);
        hourWheel.setAdapter(new NumericWheelAdapter(0,23));
        hourWheel.setCurrentItem(hour);
        hourWheel.setGravity(Gravity.CENTER);

        minuteWheel = rootView.findViewById(minuteWheelId);
        minuteWheel.setAdapter(new NumericWheelAdapter(0,59));
        minuteWheel.setCurrentItem(minute);
        minuteWheel.setGravity(Gravity.CENTER);

        secondWheel = rootView.findViewById(secondWheelId);
        secondWheel.setAdapter(new NumericWheelAdapter(0,59));
        secondWheel.setCurrentItem(second);
        secondWheel.setGravity(Gravity.CENTER);

        attachSelectionListener(hourWheel);
        attachSelectionListener(minuteWheel);
        attachSelectionListener(secondWheel);

        hourWheel.setVisibility(View.VISIBLE);
        minuteWheel.setVisibility(View.VISIBLE);
        secondWheel.setVisibility(View.VISIBLE);

        applyTextSize();
    }

    private void attachSelectionListener(WheelView wheelView){
        // Checked at setup time, so a listener that is null when the wheels are set up is never
        // wired to them.
        if(itemSelectedListener != null) {
            wheelView.setOnItemSelectedListener(new WheelItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    itemSelectedListener.onTimeChanged();
                }
            });
        }
    }

    private void applyTextSize(){
        hourWheel.setTextSize(textSize);
        minuteWheel.setTextSize(textSize);
        secondWheel.setTextSize(textSize);
    }

    private void applyTextColorOut(){
        hourWheel.setTextColorOut(textColorOut);
        minuteWheel.setTextColorOut(textColorOut);
        secondWheel.setTextColorOut(textColorOut);
    }

    private void applyTextColorCenter(){
        hourWheel.setTextColorCenter(textColorCenter);
        minuteWheel.setTextColorCenter(textColorCenter);
        secondWheel.setTextColorCenter(textColorCenter);
    }

    private void applyDividerColor(){
        hourWheel.setDividerColor(dividerColor);
        minuteWheel.setDividerColor(dividerColor);
    }

    private void applyDividerType(){
        hourWheel.setDividerType(dividerType);
        minuteWheel.setDividerType(dividerType);
        secondWheel.setDividerType(dividerType);
    }

    private void applyLineSpacing(){
        hourWheel.setLineSpacingMultiplier(lineSpacing);
        minuteWheel.setLineSpacingMultiplier(lineSpacing);
        secondWheel.setLineSpacingMultiplier(lineSpacing);
    }


    public void setLabels(String hour, String min, String sec){
        // Returns without touching the wheels while labelsHidden is true.
        if (labelsHidden)return;

        // A null argument falls back to "H", "M" or "S"; an empty string is applied as given.
        if (hour != null){
            hourWheel.setLabel(hour);
        }else {
            hourWheel.setLabel("H");//添加文字
        }

        if (min != null){
            minuteWheel.setLabel(min);
        }else {
            minuteWheel.setLabel("M");
        }

        if (sec != null){
            secondWheel.setLabel(sec);
        }else {
            secondWheel.setLabel("S");
        }
    }

    public void setCyclic(boolean cyclic) {
        hourWheel.setCyclic(cyclic);
        minuteWheel.setCyclic(cyclic);
        secondWheel.setCyclic(cyclic);
    }

    /**
     * Example: items 1, 2 and 3 give 1*3600 + 2*60 + 3 = 3723; the largest selection, 23:59:59,
     * gives 86399.
     */
    public int getTimeSeconds(){
        return (hourWheel.getCurrentItem() * 3600) + (minuteWheel.getCurrentItem() * 60) + secondWheel.getCurrentItem();
    }

    /**
     * Takes an item index, which equals the hour because the adapter starts at 0; minute and
     * second work the same way.
     */
    public void setHour(int hour){
        hourWheel.setCurrentItem(hour);
    }
    public void setMinute(int minute){
        minuteWheel.setCurrentItem(minute);
    }
    public void setSecond(int second){
        secondWheel.setCurrentItem(second);
    }

    /**
     * Stores the value, then copies it onto all three wheels straight away.
     */
    public void setLineSpacingMultiplier(float lineSpacing){
        this.lineSpacing = lineSpacing;
        applyLineSpacing();
    }


    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        applyDividerColor();
    }

    public void setDividerType(WheelView.DividerType dividerType) {
        this.dividerType = dividerType;
        applyDividerType();
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        applyTextColorCenter();
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        applyTextColorOut();
    }

    /**
     * Passed straight to all three wheels; BackupTimePopup calls it with false on both of its
     * pickers.
     */
    public void setTouchEnabled(boolean touched){
        hourWheel.setTouchEnabled(touched);
        minuteWheel.setTouchEnabled(touched);
        secondWheel.setTouchEnabled(touched);
    }
}
