/*
 * Android view that shares files, images and links through other activities and keeps a
 * translucent black overlay on the parent layout, hidden when the config panel closes or fadeOut
 * ends. openFile chooses the share path by file extension; .avi paths must first pass
 * FileTransfer.prepare. The transfer's callbacks post progress and errors to messageDialog through
 * handler and hand the finished file to openFile. Confirm and cancel events from messageDialog
 * with IDs 12288 and 12289 start, cancel and release the transfer. openImage and shareText instead
 * pass paths and text to WXEntryActivity through startChooser.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.beldevo.superliveplus.wxapi.WXEntryActivity;

import java.io.File;

import video.dvc.connect.R;

@SuppressLint("NewApi")
public class ShareFileView extends BaseView implements ConfigView.Listener {

    private ConfigView configView = null;
    ImageView imageView;
    private FileTransfer transfer = null;
    /**
     * Created with the constructing thread's Looper, so posted runnables run on that thread; the
     * transfer callbacks use it for every messageDialog update.
     */
    private Handler handler = new Handler();

    private ViewGroup parentLayout;

    private Context context;
    public ShareFileView(Context context, ViewGroup parentLayout) {
        super(context);

        this.parentLayout = parentLayout;
        imageView = new ImageView(context);
        // Width and height of -1 are MATCH_PARENT, so the overlay covers the whole parent from its
        // top-left corner.
        imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
        imageView.setBackgroundColor(0xff000000);
        // Background alpha 100 of 255 makes the black fill translucent; the overlay starts hidden.
        imageView.getBackground().setAlpha(100);
        imageView.setVisibility(View.INVISIBLE);
        this.parentLayout.addView(imageView);
        this.context = context;
        // Every transfer event is routed to TransferCallback, an inner class that reaches this
        // view's dialog, handler and openFile.
        transfer = new FileTransfer(new TransferCallback());
    }

    public void openFile(String path) {
        // The flag is set for every path, even when the .avi branch shows nothing because prepare
        // returns false.
        AppConfig.pendingShare = true;
        // lastIndexOf != -1 tests whether the text occurs anywhere in the path, not only at its
        // end: "clip.avi.tmp" also takes this branch.
        if (path.lastIndexOf(".avi")!=-1) {
            if (transfer.prepare(path)) {

                new ShareIntent.Builder(context)
                        .setType("video/*")
                        .setUri(FileUriHelper.getUriForFile(context, "video/*", new File(path)))
                        .setTitle(context.getResources().getString(R.string.Help_Live_Enter_Image_View))
                        .build()
                        .show();
            }
        }else if(path.lastIndexOf(".mp4") != -1){
            new ShareIntent.Builder(context)
                    .setType("video/*")
                    .setUri(FileUriHelper.getUriForFile(context, "video/*", new File(path)))
                    .setTitle(context.getResources().getString(R.string.Help_Live_Enter_Image_View))
                    .build()
                    .show();
        }else{
            // Paths matching neither video extension are treated as images and first resolved
            // through the shared file manager.
            String filepath = AppConfig.fileManager.resolvePath(getContext(), path, true);
            new ShareIntent.Builder(context)
                    .setType("image/*")
                    .setUri(FileUriHelper.getUriForFile(context, "image/*", new File(filepath)))
                    .setTitle(context.getResources().getString(R.string.Help_Live_Enter_Image_View))
                    .build()
                    .show();
        }
    }

    /**
     * ConfigView.Listener callback: drops the panel reference, hides the overlay and resets the
     * shared file manager.
     */
    @Override
    public void dismissConfig() {
        configView = null;
        imageView.setVisibility(INVISIBLE);
        AppConfig.fileManager.reset();
    }

    public boolean isConfigVisible() {
        if (configView != null && configView.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }

    /**
     * The app's share chooser (WXEntryActivity) offers the image to its share targets.
     */
    @SuppressLint("NewApi")
    public void openImage(String path) {
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.putExtra("share_type", 1);
        intent.putExtra("share_image_path", path);
        startChooser(intent);
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        super.onConfigChanged(newConfig);
        if (configView != null) {
            configView.onConfigChanged(newConfig);
        }
    }

    /**
     * Unlike dismissConfig, this dismisses the panel itself and leaves the file manager alone;
     * with no panel open it only hides the overlay.
     */
    public void closeConfig() {
        if (configView != null) {
            configView.dismiss();
            configView = null;
        }
        if (imageView != null)
            imageView.setVisibility(INVISIBLE);
    }

    public void onBack() {
        // A panel whose getConfigureViewState is false handles the back press itself; otherwise
        // back closes the panel and overlay.
        if (configView != null && !configView.getConfigureViewState()) {
            configView.onBack();
        } else {
            closeConfig();
        }
    }

    /**
     * The app's share chooser (WXEntryActivity) offers the link to its share targets; the text
     * sent is description followed by webUrl.
     */
    public void shareText(String title, String description, String webUrl, String imageUrl) {
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.putExtra("share_type", 2);
        intent.putExtra("share_title", title);
        intent.putExtra("share_description", description);
        intent.putExtra("share_url", webUrl);
        intent.putExtra("share_image_path", imageUrl);
        startChooser(intent);
    }

    private void startChooser(Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    AlphaAnimation fadeAnimation;

    public void fadeOut() {
        // The 200 ms fade from opaque to transparent is built once and reused; its end hides the
        // overlay.
        if (fadeAnimation == null) {
            fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeAnimation.setDuration(200);
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageView.setVisibility(INVISIBLE);
                }
            });
        }

        // Clearing first restarts the fade if one is still running.
        imageView.clearAnimation();
        imageView.startAnimation(fadeAnimation);

    }

    public void setCallBack(ConfigView.Callback callBack) {
        if (configView != null) {
            configView.setCallBack(callBack);
        }
    }

    @Override
    public void onDialogCancel(int eventID) {
        super.onDialogCancel(eventID);

        // Cancelling dialog 12289 stops the transfer and shows the timed progress message under ID
        // 12288.
        if (eventID == 12289) {
            transfer.cancel();
            messageDialog.showTimedMessage(
                    getResources().getString(R.string.Share_File_Transing_File_Progress), 12288, R.drawable.progressbar1);

        }
    }

    @Override
    public void onDialogConfirm(int eventID) {
        super.onDialogConfirm(eventID);

        // Confirming 12288 starts the transfer and shows an OK prompt under 12289, whose confirm
        // later cancels and releases it.
        if (eventID == 12288) {
            transfer.start();
            messageDialog.showPromptOk(
                    getResources().getString(R.string.FaceFeature_Save_Feature_Tip), 12289);

        } else if (eventID == 12289) {
            if (transfer != null) {
                transfer.cancel();
                transfer.release();
            }
        }
    }

    class TransferCallback implements FileTransfer.Listener {

        private TransferCallback() {
        }

        @Override
        public void onTransferDone(final String file) {
            // openFile runs directly on the calling thread; only the dialog dismissal is posted to
            // handler.
            openFile(file);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    messageDialog.dismissMessage();
                }
            });
        }

        @Override
        public void onTransferFailed(final int errorCode, final String file) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String sMessage = errorMessage(errorCode);
                    messageDialog.dismissMessage();
                    messageDialog.updateMessage(sMessage);

                }
            });
            // After posting the error, the file named by the transfer is deleted if it exists.
            File f = new File(file);
            if (f.exists()) {
                f.delete();
            }
        }

        @Override
        public void onTransferProgress(final int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Example: progress 42 shows the progress text followed by 42%.
                    messageDialog.updateMessage(
                            getResources().getString(R.string.Share_File_Transing_File_Progress) + progress + "%");
                }
            });
        }

        @Override
        public void onTransferStart() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    messageDialog.showTimedMessage(
                            getResources().getString(R.string.Share_File_Transing_File_Progress), 12288, R.drawable.progressbar1);
                }
            });
        }

        @Override
        public void deleteFile(String path) {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
        }

        /**
         * Maps transfer error codes to string resources; 4096 and 4097 share one message, and any
         * other code yields an empty string.
         */
        private String errorMessage(int errorCode) {
            LogFacade.trace("errorCode = " + errorCode);
            String strMessage = "";
            if (errorCode == 4101) {
                strMessage = getResources().getString(R.string.Share_File_Trans_File_Failed);
            } else if ((errorCode == 4096) ||
                    (errorCode == 4097)) {
                strMessage = getResources().getString(R.string.Share_File_Encode_Or_Decode_Init_Failed);
            } else if (errorCode == 4098) {
                strMessage = getResources().getString(R.string.Playback_Open_File_Fail);
            } else if (errorCode == 4099) {
                strMessage = getResources().getString(R.string.Share_File_Restore_File_Failed);
            } else if (errorCode == 4104) {
                strMessage = getResources().getString(R.string.Share_File_Create_File_Failed);
            }
            return strMessage;
        }

    }

}
