/*
 * Builds and shows a confirmation dialog that cannot be cancelled. It holds a picture, a message,
 * and side-by-side cancel and confirm buttons, sized from the caller's width and height.
 * showDialog lays out the views, closes any dialog already open through dismissDialog, shows the
 * new one and then calls startCountdown. The countdown keeps the confirm button disabled for ten
 * seconds while its label counts down. The dialog and the countdown subscription are held in
 * fields shared by dismissDialog, both button handlers and the countdown observer, and the chosen
 * button is reported through ConfirmListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import video.dvc.connect.R;

/**
 * 确认询问框视图
 * 显示询问对话框，包含消息内容和取消/确认按钮
 */
public class ConfirmDialogView extends BaseLayout {

    /**
     * Set by the observer's onSubscribe; disposing it stops the countdown ticks, which both
     * dismissDialog and the cancel button do before closing the dialog.
     */
    private Disposable countdownSubscription;                                                  //倒计时订阅
    private int enabledTextColor;                                                       //按钮可用状态的文字颜色
    private int disabledTextColor;                                                      //按钮禁用状态的文字颜色
    /**
     * Loaded in showDialog before startCountdown runs, because every tick and the completion
     * handler rebuild the button label from it.
     */
    private String confirmText;                                                         //确认按钮文本
    private TextView confirmButton;                                                     //确认按钮
    /**
     * Null when no dialog is open; each close path resets it to null after dismissing.
     */
    private AlertDialog dialog;                                                         //对话框实例
    private Context context;                                                            //上下文

    public ConfirmDialogView(Context context, MainViewActivity owner) {
        super(context, owner);
        this.context = context;
    }

    //关闭对话框
    public void dismissDialog() {
        // Stop the countdown first so no further tick writes to the confirm button after the
        // dialog is gone.
        if (countdownSubscription != null && !countdownSubscription.isDisposed()) {
            countdownSubscription.dispose();
        }
        // Calling this when nothing is open does nothing, because both checks fall through.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    //显示对话框
    public void showDialog(final ConfirmListener listener, int width, int height, String message) {
        // Sizes are scaled by screenHeight / 1136; for example a screen height of 2272 doubles the
        // Dimens value, so a value of 88 gives 176 pixels.
        int buttonHeight = (AppConfig.screenHeight * Dimens.dialogButtonHeight) / 1136;
        int margin = (AppConfig.screenHeight * Dimens.dialogMargin) / 1136;
        //横屏时使用屏幕宽度计算按钮高度
        if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the button height is scaled by the screen width instead, while the
            // margin keeps its height-based value.
            buttonHeight = (AppConfig.screenWidth * Dimens.dialogButtonHeight) / 1136;
        }

        //构建对话框布局
        LinearLayout container = new LinearLayout(context);
        container.setBackgroundResource(R.drawable.background_promp_box);
        container.setOrientation(LinearLayout.VERTICAL);

        //图片内容区域
        LinearLayout imageArea = new LinearLayout(context);
        imageArea.setOrientation(LinearLayout.VERTICAL);
        // The picture area is the dialog width minus a margin on each side, and 1/2.5 of the width
        // tall; a width of 500 gives an area of 500 - 2 * margin by 200.
        LinearLayout.LayoutParams areaParams = new LinearLayout.LayoutParams(width - margin * 2, (int)(width / 2.5));
        areaParams.topMargin = margin;
        areaParams.leftMargin = margin;
        container.addView(imageArea, areaParams);

        //提示图片
        ImageView tipImage = new ImageView(context);
        tipImage.setBackgroundResource(R.drawable.promp_box_promp);
        tipImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tipImage.setScaleType(ImageView.ScaleType.CENTER);
        tipImage.setBackgroundResource(R.drawable.over_client_tip);
        imageArea.addView(tipImage);

        //消息文本
        TextView messageText = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Half the margin above and below keeps the message close to the picture and to the button
        // row.
        messageText.setPadding(margin, margin / 2, margin, margin / 2);
        messageText.setLayoutParams(textParams);
        messageText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        messageText.setTextSize(AppConfig.dialogTextSize);
        messageText.setText(message);
        messageText.setTextColor(context.getResources().getColor(R.color.showmessage_text));
        container.addView(messageText);

        //按钮区域
        LinearLayout buttonArea = new LinearLayout(context);
        buttonArea.setLayoutParams(new LinearLayout.LayoutParams(width, buttonHeight));
        buttonArea.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(buttonArea);

        //取消按钮
        TextView cancelButton = new TextView(context);
        // Each button takes half the dialog width, so the two fill the button row exactly.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(width / 2, buttonHeight);
        cancelButton.setLayoutParams(cancelParams);
        cancelButton.setText(context.getResources().getString(R.string.Free_Version_Alert_Cancel));
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(context.getResources().getColor(R.color.promp_box_button_text));
        cancelButton.setTextSize(AppConfig.dialogTextSize);
        cancelButton.setBackgroundResource(R.drawable.promp_box_left_btn_click);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel works during the countdown, so the countdown is disposed here before the
                // dialog closes.
                if (countdownSubscription != null && !countdownSubscription.isDisposed()) {
                    countdownSubscription.dispose();
                }
                dialog.dismiss();
                dialog = null;
                // The listener is optional; with null the dialog simply closes.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        buttonArea.addView(cancelButton);

        //倒计时配置
        int countdownSeconds = 10;
        confirmText = context.getResources().getString(R.string.Configure_Alarm_Trigger_OK);
        disabledTextColor = context.getResources().getColor(R.color.common_text_right);
        enabledTextColor = context.getResources().getColor(R.color.promp_box_button_text);

        //确认按钮
        confirmButton = new TextView(context);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(width / 2, buttonHeight);
        confirmButton.setLayoutParams(confirmParams);
        // The first label shows the confirm text with (10), matching the ten seconds
        // startCountdown uses, so the first tick one second later continues at 9.
        confirmButton.setText(AppConfig.format("%s(%d)", confirmText, countdownSeconds));
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextColor(enabledTextColor);
        confirmButton.setTextSize(AppConfig.dialogTextSize);
        confirmButton.setBackgroundResource(R.drawable.promp_box_right_btn_click);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only after the countdown completes, because the button stays disabled
                // until then.
                dialog.dismiss();
                dialog = null;
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        buttonArea.addView(confirmButton);

        //按钮分隔线
        TextView divider = new TextView(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.common_line));
        // A one-pixel line four fifths of the button height, centered vertically in the row.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, buttonHeight * 4 / 5);
        // Added after both buttons, the divider would sit at the row's right edge; a left margin
        // of minus half the width pulls it back onto the boundary between them, e.g. x = 300 for a
        // width of 600.
        dividerParams.leftMargin = -width / 2;
        dividerParams.gravity = Gravity.CENTER;
        buttonArea.addView(divider, dividerParams);

        //创建并显示对话框
        dismissDialog();
        // dismissDialog ran just before, so a dialog left over from an earlier call, and its
        // countdown, is closed before this field is overwritten.
        dialog = new AlertDialog.Builder(context).create();
        // Back presses and outside touches are ignored, so the dialog closes only through the two
        // buttons or dismissDialog.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(width, height);
        }
        dialog.show();
        // The container is set after show() so it replaces the alert layout that show() installs.
        dialog.setContentView(container);

        //启动倒计时
        startCountdown();
    }
    
    /**
     * 启动倒计时
     */
    private void startCountdown() {
        // Emits ticks 0 to 9, one per second; the map turns them into 9 down to 0, so over ten
        // seconds the label reads 9, 8, ... 0, then onComplete restores the plain confirm text.
        long seconds = 10L;
        Observable.interval(1L, TimeUnit.SECONDS).take(seconds).map(new Function<Long, Long>() {
            @Override
            public Long apply(Long aLong) {
                return (10 - 1) - aLong;
            }
        }).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                // Disabled as soon as the chain is subscribed, before the first tick arrives.
                confirmButton.setEnabled(false);
                confirmButton.setTextColor(disabledTextColor);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Stored so dismissDialog and the cancel button can stop the countdown early.
                countdownSubscription = disposable;
            }

            @Override
            public void onNext(Long aLong) {
                // observeOn moves ticks to the Android main thread, so the label can be set
                // directly here.
                confirmButton.setText(AppConfig.format("%s(%d)", confirmText, aLong));
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {
                // After the last tick the count is dropped from the label and the button is
                // re-enabled with the normal text color.
                confirmButton.setText(confirmText);
                confirmButton.setTextColor(enabledTextColor);
                confirmButton.setEnabled(true);
            }
        });
    }

    /**
     * 确认询问框监听器
     */
    public interface ConfirmListener {
        /**
         * Called after the confirm button closes the dialog, which can only happen once the
         * countdown has finished.
         */
        void onConfirm();
        /**
         * Called after the cancel button has stopped the countdown and closed the dialog.
         */
        void onCancel();
    }
}
