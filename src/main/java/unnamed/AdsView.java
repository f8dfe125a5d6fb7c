/*
 * Shows a full-screen ad as an image, a GIF or a web page, with a skip button in the top right.
 * startCountdown ticks the skip label down each second on the main thread and ends the ad at zero.
 * Tapping skip, pressing back on a web ad, or reaching zero all go through finishAd, which
 * destroys the web view, cancels the countdown and fires SkipCallback. Tapping an image with a
 * link cancels the countdown and replaces everything with an in-view browser page.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.GifView;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import video.dvc.connect.R;

//显示广告信息
public class AdsView extends BaseLayout {
    private ImageView adImage = null;
    private GifView gifView = null;
    private WebView webView = null;
    /**
     * Created by buildSkipLayout, so showAd must have built a layout before startCountdown updates
     * it.
     */
    private TextView skipText = null;
    private Context context;
    private Disposable disposable;//消息流程管理
    /**
     * Notified once the ad should be dismissed, whether by skip, timeout or back.
     */
    private SkipCallback callback;

    public interface SkipCallback {
        public void onSkip();
    }

    public AdsView(Context context, MainViewActivity parentActivity) {
        super(context, parentActivity);
        this.context = context;
    }

    public void setCallback(SkipCallback listener) {
        this.callback = listener;
    }

    /**
     * resFile is the local path used for image and GIF ads. adUrl is loaded directly for html ads
     * and opened on click for images. The view argument is not read here.
     */
    public void showAd(View view, String resType, String resFile, String adUrl, int skipTime) {
        setBackgroundColor(context.getResources().getColor(R.color.common_title_bg));
        RelativeLayout layout = null;
        if (resType.equals("png") || resType.equals("bmp") || resType.equals("jpg")) {
            layout = buildImageLayout(resFile, adUrl);
        } else if (resType.equals("gif")) {
            layout = buildGifLayout(resFile);
        } else if (resType.equals("html")) {
            layout = buildWebLayout(adUrl);
        }

        // An unrecognised type adds nothing, not even the skip button.
        if (layout == null) {
            return;
        }
        RelativeLayout skipLayout = buildSkipLayout(skipTime);
        layout.addView(skipLayout);
        // -1 is MATCH_PARENT for both dimensions.
        addView(layout, new RelativeLayout.LayoutParams(-1, -1));
    }

    /**
     * The bitmap is scaled to this view's own layout params, so they must be set before showAd.
     */
    private RelativeLayout buildImageLayout(String imageUrl, final String url) {
        RelativeLayout imageLayout = new RelativeLayout(context);
        adImage = new ImageView(context);
        adImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Bitmap bitmap = decodeScaledBitmap(imageUrl, this.getLayoutParams().width, this.getLayoutParams().height);
        adImage.setImageBitmap(bitmap);
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        adImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no link the tap is ignored. Otherwise the ad gives way to the browser page.
                if (TextUtils.isEmpty(url)) return;
                adImage.setVisibility(View.GONE);
                showWebPage(url);
            }
        });
        imageLayout.addView(adImage);
        return imageLayout;
    }

    private RelativeLayout buildGifLayout(final String gifUrl) {
        RelativeLayout layout = new RelativeLayout(context);
        gifView = new GifView(context);
        layout.addView(gifView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gifView.setGifPath(gifUrl);
        gifView.play();
        return layout;
    }

    private RelativeLayout buildWebLayout(final String url) {
        RelativeLayout layout = new RelativeLayout(context);
        webView = new WebView(context);
        layout.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            // Followed links load in the same WebView rather than an external browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        //缩小至屏幕大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.loadUrl(url);
        return layout;
    }

    //创建跳过广告展示控件
    private RelativeLayout buildSkipLayout(int skipTime) {
        int screenWidth = getLayoutParams().width;
        int screenHeight = getLayoutParams().height;
        // Sizes scale from a 640x1136 reference screen. The width keeps a 266:76 shape, so a
        // height of 38 gives a width of 133.
        int skipHeight = ((Dimens.dimenLowAY * screenHeight / 1136));
        int skipWidth = ((skipHeight * 266 / 76));
        int dp5 = ((Dimens.dimenLowAa * screenWidth / 640));
        RelativeLayout skipLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, skipHeight);
        // Pushes the skip row down by one button height from the top.
        layoutParams.topMargin = skipHeight;
        skipLayout.setLayoutParams(layoutParams);
        skipText = new TextView(context);
        skipText.setBackgroundResource(R.drawable.ad_skip_selector);
        skipText.setGravity(Gravity.CENTER);
        skipText.setTextColor(getResources().getColorStateList(R.color.ad_skip_color_selector));
        skipText.setTextSize(AppConfig.TEXT_SIZE_MIDDLE_SIZE_SP);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(skipWidth, skipHeight);
        // Places the button at the right edge with a dp5 gap.
        rightParams.leftMargin = screenWidth - skipWidth - dp5;
        rightParams.rightMargin = dp5;
        skipLayout.addView(skipText, rightParams);
        String text = context.getResources().getString(R.string.Guide_Skip) + " " + String.valueOf(skipTime);
        skipText.setText(text);
        skipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops a later tick from calling finishAd a second time.
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
                finishAd();
            }
        });
        return skipLayout;
    }

    /**
     * Replaces the ad with a page that has a header: back button, page title and load progress.
     * The countdown is cancelled so the ad does not close while the page is open.
     */
    private void showWebPage(String url) {
        int screenWidth = getLayoutParams().width;
        int screenHeight = getLayoutParams().height;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        removeAllViews();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Header and button sizes scale from the same 640x1136 reference. nTop centres the button
        // vertically in the header.
        final int webHeadHeight = (Dimens.dimenLowA * screenHeight / 1136);
        int buttonSize = Dimens.dimenLowX * screenHeight / 1136;
        int spacing = Dimens.dimenLowAa * screenWidth / 640;
        int nTop = (webHeadHeight - buttonSize) / 2;
        final BaseLayout webHeadLayout = new BaseLayout(context);
        webHeadLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, webHeadHeight, 0, 0));
        webHeadLayout.setBackgroundColor(getResources().getColor(R.color.common_title_bg));

        layout.addView(webHeadLayout);
        BaseLayout backLayout = addLayout(getContext(), webHeadLayout, buttonSize + spacing * 2, webHeadHeight, 0, 0);
        TextView backButton = addButton(getContext(), backLayout, "", buttonSize, buttonSize, spacing,
                nTop, 1);
        backButton.setBackgroundResource(R.drawable.return_selector);
        // Destroys the page's WebView and dismisses through the callback directly, without calling
        // destroyAd.
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.destroy();
                if (callback != null) {
                    callback.onSkip();
                }
            }

        });
        final TextView textView = addTextView(getContext(), webHeadLayout, "", getResources().getColor(
                R.color.common_title_text), AppConfig.TEXT_SIZE_TITLE_SIZE_SP, Gravity.CENTER, -1, webHeadHeight, 0, 0, 1);
        final ProgressBar progressBar = new ProgressBar(getContext(), null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        Drawable myDrawable = getResources().getDrawable(R.drawable.progress_style);
        progressBar.setProgressDrawable(myDrawable);
        // A 4 px bar along the bottom edge of the header.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4, 0, webHeadHeight - 4));
        webHeadLayout.addView(progressBar);

        webView = new WebView(context);
        layout.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                textView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Hidden once loading reaches 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        //缩小至屏幕大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.loadUrl(url);
    }


    //缩小图片源文件到活动指定的大小，以节省内存
    @SuppressWarnings("deprecation")
    public Bitmap decodeScaledBitmap(String imagePath, int screenWidth, int screenHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Two decodes: the first, with bounds only, reads the image size without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        // The sample size computed next is outWidth / screenWidth + 1. Example: a 1080-wide image
        // on a 720-wide view gives 2, so it is decoded at half size, while any image narrower than
        // the view gives 1. screenWidth must not be zero.
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        options.inSampleSize = options.outWidth / screenWidth + 1;
        options.outWidth = screenWidth;
        options.outHeight = screenHeight;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * guideMills is the number of one-second ticks. The first tick comes after one second, so the
     * label set by buildSkipLayout shows until then. Call after showAd has created skipText.
     */
    public void startCountdown(final int guideMills) {
        LogFacade.info("start count down");
        Observable.interval(1, TimeUnit.SECONDS)
                .take(guideMills)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) {
                        // Converts the tick index to seconds left. Example: for 5, ticks 0 to 4
                        // show 4, 3, 2, 1, 0.
                        return guideMills - 1 - aLong;
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so the skip button, showWebPage and destroyAd can cancel the
                        // countdown.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        String text = context.getResources().getString(R.string.Guide_Skip) + " " + aLong;
                        skipText.setText(text);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs after the last tick, or at once when guideMills is 0, and dismisses
                        // the ad.
                        LogFacade.info("onComplete");
                        String text = context.getResources().getString(R.string.Guide_Skip) + " " + String.valueOf(0);
                        skipText.setText(text);
                        finishAd();
                    }
                });
    }

    /**
     * Releases the web view and countdown before telling the callback, so the owner can remove
     * this view straight away.
     */
    private void finishAd() {
        destroyAd();
        if (callback != null) {
            callback.onSkip();
        }
    }

    /**
     * Repeated calls do nothing more, since webView is nulled and a disposed countdown is skipped.
     */
    public void destroyAd() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Back only dismisses when a WebView is shown, meaning an html ad. Image and GIF ads ignore
     * it.
     */
    @Override
    public void onBackPressed() {
        if (webView == null) return;
        finishAd();
    }
}
