/*
 * Builds an ACTION_SEND intent from the Builder's values and shows it inside the system chooser.
 * The Builder only collects the type, stream Uri, text and title; build() copies them into a new
 * intent once, so changing the Builder afterwards does not change a ShareIntent already built.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A share through the system chooser (ACTION_SEND) of one file or of a text.
 */
public class ShareIntent {

    private final Context context;
    private final Intent intent;
    private final String title;

    private ShareIntent(Builder builder) {
        context = builder.context;
        title = builder.title;
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType(builder.type);
        if (builder.uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, builder.uri);
            // Lets the receiving app read the content Uri; the flag is only added when a Uri was
            // given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (builder.text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, builder.text);
        }
    }

    public void show() {
        Intent chooser = Intent.createChooser(intent, title);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static class Builder {
        private final Context context;
        private String type = "*/*";
        private Uri uri;
        private String text;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareIntent build() {
            return new ShareIntent(this);
        }
    }
}
