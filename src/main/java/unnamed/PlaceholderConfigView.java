package unnamed;

import android.content.Context;

/**
 * Page 102, opened directly for a family-10 device when AppConfig.configTarget is set: a title
 * bar with its back button and no settings of its own.
 */
public class PlaceholderConfigView extends DeviceSettingsView {

    public PlaceholderConfigView(Context context, String title) {
        super(context, title);
    }

    @Override
    public void onLayoutDone() {
        hideActions();
    }
}
