package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import video.dvc.connect.R;

/**
 * An on/off control in one of two styles: STYLE_CHECK is a check box followed by its label,
 * STYLE_TOGGLE is a sliding switch drawn as the whole view. A tap flips the state and tells the
 * SwitchListener; setChecked changes the state without telling it. setEnabled2(false) locks the
 * control and shows its disabled look.
 */
public class SwitchView extends TextView implements View.OnClickListener {
    public static final int STYLE_CHECK = 0;
    public static final int STYLE_TOGGLE = 1;

    private int style = STYLE_TOGGLE;
    private boolean checked = false;
    private boolean locked = false;
    private SwitchListener listener = null;

    public SwitchView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setSingleLine();
        setOnClickListener(this);
        refresh();
    }

    /**
     * label is shown beside the check box of STYLE_CHECK; a toggle has no label. A null label
     * shows none.
     */
    public void configure(String label, int style) {
        this.style = style;
        setText(style == STYLE_CHECK && label != null ? label : "");
        refresh();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setEnabled2(boolean enabled) {
        locked = !enabled;
        refresh();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refresh();
    }

    public void setLabelGravity(int gravity) {
        setGravity(gravity);
    }

    public void setSwitchListener(SwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (locked || !isEnabled()) {
            return;
        }
        checked = !checked;
        refresh();
        if (listener != null) {
            listener.onSwitchChanged(this, getId(), checked);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    private void refresh() {
        boolean disabled = locked || !isEnabled();
        if (style == STYLE_TOGGLE) {
            setCompoundDrawables(null, null, null, null);
            int res;
            if (disabled) {
                res = checked ? R.drawable.switch_on_disabled : R.drawable.switchbtndisableleft;
            } else {
                res = checked ? R.drawable.switch_open : R.drawable.switch_close;
            }
            setBackgroundResource(res);
        } else {
            setBackgroundColor(0);
            Drawable box = getResources().getDrawable(checked ? R.drawable.checked_on : R.drawable.checked_off);
            // The box is a square as high as the view.
            int size = getHeight() > 0 ? getHeight() : (getLayoutParams() != null ? getLayoutParams().height : 0);
            if (size > 0) {
                box.setBounds(0, 0, size, size);
                setCompoundDrawables(box, null, null, null);
                setCompoundDrawablePadding(size / 3);
            }
            setAlpha(disabled ? 0.5f : 1.0f);
        }
    }
}
