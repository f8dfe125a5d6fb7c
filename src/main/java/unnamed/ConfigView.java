package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.AbsoluteLayout;

/**
 * A settings panel laid over a share screen (ShareFileView holds one while it is open). The panel
 * tells its Listener when it closes itself.
 */
public abstract class ConfigView extends AbsoluteLayout {

    public interface Listener {
        void dismissConfig();
    }

    /**
     * What the panel reports back to the screen that opened it.
     */
    public interface Callback {
        void onProgress(int percent);
    }

    public ConfigView(Context context) {
        super(context);
    }

    public abstract void onConfigChanged(Configuration newConfig);

    public abstract void dismiss();

    /**
     * True when the panel shows its first level, where back closes the whole panel.
     */
    public abstract boolean getConfigureViewState();

    public abstract void onBack();

    public abstract void setCallBack(Callback callBack);
}
