package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A rounded rectangle with a stroke, a fill (with alpha) and optional centred text. Used as a
 * button and as the frame behind drop-down lists. With touch feedback on, the fill darkens while
 * pressed.
 */
public class ButtonView extends TextView {
    private int strokeColor = Color.TRANSPARENT;
    private int fillColor = Color.WHITE;
    private int fillAlpha = 255;
    private int radius = 0;
    private boolean touchFeedback = false;
    private final int strokeWidth;

    public ButtonView(Context context) {
        super(context);
        strokeWidth = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    /**
     * Frame only: stroke colour, fill colour, fill alpha (0-255) and corner radius in pixels.
     */
    public void setStyle(int strokeColor, int fillColor, int fillAlpha, int radius) {
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.fillAlpha = fillAlpha;
        this.radius = radius;
        applyBackground();
    }

    /**
     * A filled button with text; strokeColor draws the border.
     */
    public void setStyle(int fillColor, String text, int textColor, float textSize, int strokeColor,
                         int fillAlpha, int radius) {
        setText(text);
        setTextColor(textColor);
        setTextSize(textSize);
        setStyle(strokeColor, fillColor, fillAlpha, radius);
    }

    /**
     * A bordered button with text.
     */
    public void setStyle(int strokeColor, int fillColor, String text, int textColor, float textSize,
                         int radius, int fillAlpha) {
        setText(text);
        setTextColor(textColor);
        setTextSize(textSize);
        setStyle(strokeColor, fillColor, fillAlpha, radius);
    }

    /**
     * Turns the pressed-state feedback on or off; with it on the view also takes clicks.
     */
    public void setTouch(boolean enabled) {
        touchFeedback = enabled;
        setClickable(enabled);
        applyBackground();
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    private void applyBackground() {
        GradientDrawable normal = createShape(fillColor);
        if (!touchFeedback) {
            setBackground(normal);
            return;
        }
        // Pressed: the same shape with the fill 20% darker.
        int pressedFill = Color.rgb(Color.red(fillColor) * 4 / 5, Color.green(fillColor) * 4 / 5,
                Color.blue(fillColor) * 4 / 5);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, createShape(pressedFill));
        states.addState(new int[]{}, normal);
        setBackground(states);
    }

    private GradientDrawable createShape(int fill) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        shape.setColor(Color.argb(fillAlpha, Color.red(fill), Color.green(fill), Color.blue(fill)));
        shape.setStroke(strokeWidth, strokeColor);
        return shape;
    }
}
