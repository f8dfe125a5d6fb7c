package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import video.dvc.connect.R;

/**
 * The tip over the video area of remote playback that asks the user to choose channels; tapping
 * it opens the channel selection.
 */
public class TipView extends TextView {

    public TipView(Context context) {
        super(context);
    }

    public void init() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.argb(128, 0, 0, 0));
        setText(R.string.Help_Man_Sel_Channel);
    }
}
