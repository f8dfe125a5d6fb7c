package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A tab button of the picture settings panel: an icon centred in the button, shown in its "on"
 * form while the tab is selected. A tap on an enabled button reports the button's id to the
 * listener's onMenuSelected.
 */
public class ControlPanel extends FrameLayout {
    private final ImageView icon;
    private final int iconRes;
    private final int iconOnRes;
    private boolean active = false;

    public ControlPanel(Context context, final MenuPanel.Callback listener, int iconRes, int iconOnRes, int iconSize,
                        boolean selected) {
        super(context);
        this.iconRes = iconRes;
        this.iconOnRes = iconOnRes;
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        setButtonSelected(selected);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEnabled() && listener != null) {
                    listener.onMenuSelected(getId());
                }
            }
        });
    }

    public void setButtonSelected(boolean selected) {
        active = selected;
        icon.setImageResource(selected ? iconOnRes : iconRes);
    }

    /**
     * True while the tab is selected.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Shows another icon (e.g. the disabled one) until the next setButtonSelected.
     */
    public void setIconRes(int res) {
        icon.setImageResource(res);
    }

    /**
     * The size of the icon.
     */
    public void setRadius(int size) {
        icon.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }
}
