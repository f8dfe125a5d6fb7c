package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import video.dvc.connect.R;

/**
 * The size slider of the image editor's tool panels. While it is dragged, its value is shown in a
 * box beside the thumb, in the editor layout it is bound to; setLayout gives its place in its tool
 * panel and its place on the screen, by which the box is placed.
 */
public class SeekPanel extends PlaybackSeekBar implements PlaybackSeekBar.SeekListener {
    private ImageEditLayout host;
    private TextView valueBox;
    private boolean horizontal = true;
    private int screenX;
    private int screenY;

    public SeekPanel(Context context) {
        super(context, R.drawable.camera_thumb, 0, 0, true);
        setRemoteRecTouched(this);
    }

    public void setLayout(int w, int h, int x, int y, boolean portrait, int screenX, int screenY) {
        setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
        horizontal = portrait;
        this.screenX = screenX;
        this.screenY = screenY;
        int thickness = portrait ? h : w;
        setHorizontal(portrait, thickness, thickness);
    }

    /**
     * Shows the value box in host from now on; a box still shown is taken away.
     */
    public void bindTo(ImageEditLayout host) {
        hideValue();
        this.host = host;
    }

    @Override
    public void onPreview(int value) {
        if (host == null) {
            return;
        }
        if (valueBox == null) {
            valueBox = new TextView(getContext());
            valueBox.setGravity(Gravity.CENTER);
            valueBox.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
            valueBox.setTextColor(getResources().getColor(R.color.common_title_text));
            host.addView(valueBox);
        }
        valueBox.setText(String.valueOf(value));
        // A horizontal slider has its box above the thumb, a vertical one (minimum at the bottom)
        // left of it.
        int size = horizontal ? getHeight() : getWidth();
        int along = value * ((horizontal ? getWidth() : getHeight()) - size) / getMax();
        valueBox.setLayoutParams(horizontal
                ? new AbsoluteLayout.LayoutParams(size, size, screenX + along, screenY - size)
                : new AbsoluteLayout.LayoutParams(size, size, screenX - size, screenY + getHeight() - size - along));
    }

    @Override
    public void onValueChanged(int value) {
        hideValue();
    }

    private void hideValue() {
        if (valueBox != null) {
            host.removeView(valueBox);
            valueBox = null;
        }
    }
}
