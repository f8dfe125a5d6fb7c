package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * A content uri for one of the app's files, for intents that hand the file to another app. The
 * provider is declared in the manifest with the authority "<package>.fileprovider".
 */
public class FileUriHelper {

    /**
     * mimeType names the kind of file the caller hands on; the provider answers the type from the
     * file name.
     */
    public static Uri getUriForFile(Context context, String mimeType, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
