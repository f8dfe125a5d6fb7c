package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker of three scrolling wheels (year, month, day), half a screen wide, placed at a
 * position of an AbsoluteLayout. It starts at today.
 */
public class ScrollHandle extends LinearLayout {

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public ScrollHandle(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        yearPicker = addPicker(context, year - 20, year, year);
        monthPicker = addPicker(context, 1, 12, today.get(Calendar.MONTH) + 1);
        dayPicker = addPicker(context, 1, 31, today.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        updateDayRange();
    }

    private NumberPicker addPicker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    /**
     * The day wheel ends at the last day of the chosen month.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void attachTo(AbsoluteLayout parent, int x, int y) {
        parent.addView(this, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, x, y));
    }

    /**
     * Moves the picker to x, y of its AbsoluteLayout, half of the current screen width wide.
     */
    public void setOffset(int x, int y) {
        setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT, x, y));
    }

    /**
     * The chosen day as "yyyy-MM-dd", so that dates compare as strings.
     */
    public String getDate() {
        return String.format(Locale.US, "%04d-%02d-%02d", yearPicker.getValue(), monthPicker.getValue(),
                dayPicker.getValue());
    }
}
