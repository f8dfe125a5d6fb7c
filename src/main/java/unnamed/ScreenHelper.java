package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import video.dvc.connect.R;

/**
 * A hint laid over the top of the screen while a gesture runs (a channel or device being dragged
 * onto the video windows). It takes no touches, so the gesture goes on under it.
 */
public class ScreenHelper {
    private TextView hintView = null;

    public void show(Context context) {
        if (!(context instanceof Activity) || hintView != null) {
            return;
        }
        hintView = new TextView(context);
        hintView.setText(context.getString(R.string.Guide_Gesture_Tip));
        hintView.setTextColor(Color.WHITE);
        hintView.setGravity(Gravity.CENTER);
        hintView.setBackgroundColor(0x99000000);
        int height = Dimens.itemHeight * AppConfig.screenHeight / 1136;
        ((Activity) context).addContentView(hintView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void dismiss() {
        if (hintView == null) {
            return;
        }
        if (hintView.getParent() instanceof ViewGroup) {
            ((ViewGroup) hintView.getParent()).removeView(hintView);
        }
        hintView = null;
    }
}
