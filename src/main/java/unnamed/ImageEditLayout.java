/*
 * Builds and runs an Android image-editing screen on AbsoluteLayout, placing every view by hand
 * from pixel sizes worked out from the screen size. setBitmap loads a file, shrinks it to at most
 * 1620 pixels a side and passes it to the editor view and the GPU preview. relayoutAll re-places
 * the title bar, the bottom panel and the tools of the active mode, while the back key and dialog
 * callbacks leave tools, open prompts and save the result as a PNG. All size fields are written by
 * computeLayoutMetrics and read by every layout method, so it must run before them; relayoutAll
 * calls it first. Soft-keyboard heights are measured through a global-layout listener and a
 * one-shot timer, which both post message 1111 to handler.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.image.edit.ImageEditorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * 图片编辑主界面
 */
@TargetApi(12)
public class ImageEditLayout extends BaseView implements View.OnClickListener {
    /**
     * Input method manager used to hide the soft keyboard; it can still be null when
     * dismissOverlay runs, which then fetches it from the context.
     */
    protected InputMethodManager iMe;

    private ActionButton titleBarSlot;//输入层标题栏中的第一个按钮
    private ActionButton secondaryBarSlot;

    private TextView titleLabel;
    private TextView titleView;
    private AbsoluteLayout overlayLayout;
    private AbsoluteLayout overlayTitleLayout;
    /**
     * Receives the saved flag through notifySaveResult; a null listener means the result is not
     * reported.
     */
    public ImageEditLayout.EditLayoutListener editorCallback;
    /**
     * Told the new path after an overwrite save whose file exists afterwards.
     */
    ImagePathCallback pathCallback;
    private AbsoluteLayout sidePanel;
    private AbsoluteLayout bottomToolPanel;
    /**
     * Keyboard height last measured in portrait, 0 until the layout listener sees one.
     * onConfigChanged uses this field, or the landscape one, to decide whether it must measure
     * again.
     */
    private int portraitKeyboardHeight;
    private GPUImageView gpuImageView;
    private ActionButton rightSlot;
    /**
     * Becomes true after a save whose output file exists; notifySaveResult reports it.
     */
    private boolean imageSaved;
    private ActionButton leftSlot;
    private ActionButton sliderSlot1;
    private ActionButton sliderSlot2;
    private ActionButton sliderSlot3;
    private ActionButton sliderSlot4;
    private ActionButton sliderSlot5;
    private ActionButton hueSlot;
    private ActionButton contrastSlot;
    private ActionButton brightnessSlot;
    private ActionButton saturationSlot;
    /**
     * Active tool mode. 0 is the main screen that onBackPressed and updateTopBar treat specially;
     * relayoutAll picks extra layout for 5, 6, 7, 8 and 9, and slideOutGroup uses a shorter slide
     * for 8.
     */
    private int currentMode;
    private ActionButton rotateSlot;
    private ActionButton toolSlot5;
    private ActionButton toolSlot4;
    private ActionButton toolSlot3;
    private ActionButton toolSlot1;
    private ActionButton toolSlot2;
    private ActionButton curveSlot1;
    private ActionButton curveSlot2;
    private ActionButton curveSlot3;
    /**
     * Set from the configuration in onConfigChanged; it picks the branch of every layout method.
     */
    private boolean portrait;
    private TextView bottomLabel;
    private TextView sideLabel;
    private ImageView dividerBottom;
    private ImageView dividerRight;
    private ImageView dividerTop;
    private ImageView dividerLeft;
    private ActionButton flipVerticalSlot;
    private ActionButton flipHorizontalSlot;
    private EditText inputEditText;
    /**
     * Path of the loaded image, set by setBitmap and replaced by saveBitmap with the path that was
     * written.
     */
    private String imagePath;
    private ActionButton overlaySlot2;
    private ActionButton overlaySlot1;
    /**
     * The defaults for brightness, hue, contrast, saturation and rotation are reset to 50, 180,
     * 50, 50 and 0 by resetEditor when the GPU preview was showing.
     */
    private int defaultBrightness;
    private int defaultHue;
    private int defaultContrast;
    private int defaultSaturation;
    private int defaultRotation;
    private ActionButton overlaySlot0;
    private ActionButton primarySlot;
    private ActionButton overlaySlot3;
    /**
     * Size of the bitmap last passed to layoutImage, after any downscaling.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Created and registered only once, in addLayoutListener.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private int landscapeKeyboardHeight;
    /**
     * One-shot keyboard poll. startPollTimer and dismissOverlay set or clear the timer and its
     * task together.
     */
    private Timer pollTimer;
    private TimerTask pollTask;
    /**
     * Receives message 1111 from the layout listener and from the poll task, which runs on the
     * Timer thread.
     */
    Handler handler;

    public void setImageEditLayoutListener(ImageEditLayout.EditLayoutListener listener) {
        editorCallback = listener;
    }

    /**
     * Size of the pixel memory, taken from the best call the running API level offers. On 19 and
     * up getAllocationByteCount also counts a reused larger buffer; below 12 it falls back to
     * rowBytes times height. For example, a 100x50 ARGB_8888 bitmap has 400 row bytes, giving
     * 20000.
     */
    @SuppressLint("NewApi")
    public int getBitmapByteCount(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= 19) {
            return bitmap.getAllocationByteCount();
        }

        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }

        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Loads the file at imgPath into both the editor view and the GPU preview. If either side is
     * over 1620 pixels, it first scales both sides by the smaller of the two ratios, so the longer
     * side becomes 1620 and the aspect ratio is kept. Either way hideLoading runs afterwards, also
     * when the file cannot be opened.
     */
    public void setBitmap(String imgPath) {
        imagePath = imgPath;
        try {
            Bitmap source = BitmapFactory.decodeStream(new FileInputStream(imgPath));
            if (source.getWidth() > 1620 || source.getHeight() > 1620) {
                //需要对图片进行缩放处理
                float scale, scaleHeight, scaleWidth;
                scaleWidth = (float) 1620 / source.getWidth();
                scaleHeight = (float) 1620 / source.getHeight();
                // The smaller ratio wins. For a 3240x2000 image, scaleWidth is 0.5 and scaleHeight
                // is 0.81, so the scale is 0.5 and the result is 1620x1000.
                scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

                // 取得想要缩放的matrix参数
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                // 得到新的图片
                int newWidth, newHeight;
                // These sizes only feed the log; createBitmap works out the output size from the
                // matrix itself.
                newWidth = (int) (source.getWidth() * scale);
                newHeight = (int) (source.getHeight() * scale);
                LogFacade.info(newWidth + ";" + newHeight + "scale:" + scale);
                Bitmap bm = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                imageEditor.setBitmap(bm);
                layoutImage(bm);
                LogFacade.info("bitmap1 size:" + getBitmapByteCount(bm) + ";bitmap size:" + getBitmapByteCount(source));
                // The full-size source is recycled once its scaled copy has been handed to both
                // views, freeing its pixel memory.
                source.recycle();
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // This second ARGB_8888 decode is used only in the size comparison logged below;
                // the views get source.
                Bitmap orgImage = BitmapFactory.decodeFile(imgPath, options);

                imageEditor.setBitmap(source);
                layoutImage(source);
                LogFacade.info("bitmap size:" + getBitmapByteCount(source) + ";option bitmap size:" + getBitmapByteCount(orgImage));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        hideLoading(this);
    }

    /**
     * Fits the bitmap into the preview area without changing its aspect ratio and centres it. In
     * portrait the area is the full width by screen height minus four title-bar heights, shifted
     * down by one title bar. In landscape it is the width minus three title-bar heights by the
     * height minus one. Example for portrait 1080x1920 with topBarHeight 120 and a 1620x1000
     * image: scale is min(0.667, 1.44), giving 1080x666 at x 0, y (1440-666)/2+120 = 507.
     */
    private void layoutImage(Bitmap bm) {
        gpuImageView.requestRender();
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();
        if (portrait) {
            float scale = Math.min(((float) AppConfig.screenWidth) / imageWidth, ((float) (AppConfig.screenHeight - 4 * topBarHeight)) / imageHeight);

            int newWidth, newHeight;
            newWidth = (int) (imageWidth * scale);
            newHeight = (int) (imageHeight * scale);
            gpuImageView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    newWidth, newHeight, (AppConfig.screenWidth - newWidth) / 2,
                    (AppConfig.screenHeight - 4 * topBarHeight - newHeight) / 2 + topBarHeight));
        } else {
            float scale = Math.min(((float) (AppConfig.screenWidth - 3 * topBarHeight)) / imageWidth, ((float) (AppConfig.screenHeight - topBarHeight)) / imageHeight);

            int newWidth, newHeight;
            newWidth = (int) (imageWidth * scale);
            newHeight = (int) (imageHeight * scale);
            gpuImageView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    newWidth, newHeight, (AppConfig.screenWidth - 3 * topBarHeight - newWidth) / 2,
                    (AppConfig.screenHeight - topBarHeight - newHeight) / 2 + topBarHeight));
        }

        // The image is set after the view's size, so the preview starts with the fitted bounds.
        gpuImageView.setImage(bm);
    }

    /**
     * Turns Dimens design values into pixels. The 1136 reference is scaled against screenWidth in
     * landscape and screenHeight in portrait, and the 640 reference against the other side.
     * Multiplying before dividing keeps integer precision: a value of 88 on a 2272-pixel side
     * becomes 176. Landscape takes the title height from Dimens.titleHeight, while portrait takes
     * it from Dimens.barHeight. bottomBarHeight is written only in the portrait branch.
     */
    public void computeLayoutMetrics() {
        Configuration config = getContext().getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topBarHeight = Dimens.titleHeight * AppConfig.screenWidth / 1136;
            toolbarHeight = Dimens.bottomBarHeight * AppConfig.screenWidth / 1136;
            barSize = Dimens.barHeight * AppConfig.screenWidth / 1136;
            titleButtonSize = Dimens.iconSize * AppConfig.screenWidth / 1136;
            boxSize = Dimens.iconSize * AppConfig.screenWidth / 1136;
            padding = Dimens.margin * AppConfig.screenHeight / 640;
            lineThickness = 1;
            panelWidth = toolbarHeight + 2 * barSize;
            contentHeight = AppConfig.screenHeight - topBarHeight;
            // The side panel is split into five equal cells. firstItemOffset centres a box of
            // boxSize plus 2*padding in the first cell: with itemSpacing 200, boxSize 80 and
            // padding 10 it is (200-100)/2 = 50.
            itemSpacing = contentHeight / 5;
            firstItemOffset = (itemSpacing - (boxSize + 2 * padding)) / 2;
            canvasWidth = AppConfig.screenWidth - panelWidth;
            canvasAreaWidth = canvasWidth;
            canvasAreaHeight = canvasHeight = AppConfig.screenHeight;
            // Length of the adjust seek bar: six sevenths of the panel's long side.
            panelHeight = (AppConfig.screenHeight - topBarHeight) * 6 / 7;
            seekBarWidth = Dimens.thumbSize * AppConfig.screenWidth / 1136;
            seekBarHeight = Dimens.seekBarHeight * AppConfig.screenWidth / 1136;
            shadowWidth = Dimens.shadowWidth * AppConfig.screenWidth / 1136;
        } else {
            topBarHeight = Dimens.barHeight * AppConfig.screenHeight / 1136;
            toolbarHeight = Dimens.bottomBarHeight * AppConfig.screenHeight / 1136;
            barSize = Dimens.barHeight * AppConfig.screenHeight / 1136;
            titleButtonSize = Dimens.titleButtonSize * AppConfig.screenHeight / 1136;
            boxSize = Dimens.iconSize * AppConfig.screenHeight / 1136;
            padding = Dimens.margin * AppConfig.screenWidth / 640;
            lineThickness = 1;
            itemSpacing = AppConfig.screenWidth / 5;
            firstItemOffset = (itemSpacing - (boxSize + 2 * padding)) / 2;
            panelWidth = AppConfig.screenWidth;
            contentHeight = toolbarHeight + barSize;
            // Tool modes use a taller bottom area of one toolbar plus two bars. That makes
            // canvasAreaHeight smaller than canvasHeight, which subtracts only one toolbar plus
            // one bar.
            bottomBarHeight = toolbarHeight + 2 * barSize;
            canvasHeight = AppConfig.screenHeight - contentHeight - topBarHeight;
            canvasAreaWidth = canvasWidth = AppConfig.screenWidth;
            canvasAreaHeight = AppConfig.screenHeight - bottomBarHeight - topBarHeight;
            panelHeight = AppConfig.screenWidth * 6 / 7;
            seekBarWidth = Dimens.thumbSize * AppConfig.screenHeight / 1136;
            seekBarHeight = Dimens.seekBarHeight * AppConfig.screenHeight / 1136;
            shadowWidth = Dimens.shadowWidth * AppConfig.screenHeight / 1136;
        }
    }

    /**
     * Styles and places the title row. In portrait it spans the screen and shows the screen title;
     * in landscape it covers only the side panel and its text is cleared in mode 0. The return
     * button sits at the left edge of the title, and the save button always ends at the right
     * screen edge.
     */
    private void updateTopBar() {
        if (portrait) {
            titleLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, topBarHeight, 0, 0));
            titleLabel.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.common_title_bg));
            titleLabel.setTextColor(getResources().getColor(video.dvc.connect.R.color.common_title_text));
            titleLabel.setText(getContext().getResources().getString(video.dvc.connect.R.string.Picture_Editing));

            returnButton.setButtonLayout(video.dvc.connect.R.drawable.returnbtn_white, video.dvc.connect.R.drawable.returnbtn_clicked, 0,
                    titleButtonSize + 2 * padding, titleButtonSize, topBarHeight, titleButtonSize, 0, 0);
            saveButton.setButtonLayout(video.dvc.connect.R.drawable.configure_save, video.dvc.connect.R.drawable.configure_save_click, 0,
                    titleButtonSize + 2 * padding, titleButtonSize, topBarHeight, titleButtonSize, AppConfig.screenWidth - (titleButtonSize + 2 * padding), 0);
        } else {
            LogFacade.info("updateTopParams:bPortrait:" + portrait);
            titleLabel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, topBarHeight, AppConfig.screenWidth - panelWidth, 0));
            titleLabel.setBackgroundColor(getContext().getResources().getColor(video.dvc.connect.R.color.dialogSpinner_title_bg));
            titleLabel.setTextColor(getResources().getColor(video.dvc.connect.R.color.common_text));
            if (currentMode == 0) {
                titleLabel.setText("");
            }

            returnButton.setButtonLayout(video.dvc.connect.R.drawable.videocut_return_black, video.dvc.connect.R.drawable.returnbtn_clicked, 0,
                    titleButtonSize + 2 * padding, titleButtonSize, topBarHeight, titleButtonSize, AppConfig.screenWidth - panelWidth, 0);
            saveButton.setButtonLayout(video.dvc.connect.R.drawable.videocut_save_black, video.dvc.connect.R.drawable.configure_save_click, 0,
                    titleButtonSize + 2 * padding, titleButtonSize, topBarHeight, titleButtonSize, AppConfig.screenWidth - (titleButtonSize + 2 * padding), 0);
        }
    }

    /**
     * Recomputes the metrics first, because every layout step below reads them. It then sizes the
     * editor's display area, the title bar and the base panel, and finally the tool panel of the
     * active mode. In portrait, modes 0 and 8 get the taller canvas, and other modes get
     * canvasArea, which leaves room for the two-bar tool area.
     */
    private void relayoutAll() {
        computeLayoutMetrics();
        if (portrait) {
            switch (currentMode) {
                case 0:
                case 8:
                    imageEditor.setDisplayArea(canvasWidth, canvasHeight, 0, topBarHeight, portrait);
                    break;
                default:
                    imageEditor.setDisplayArea(canvasAreaWidth, canvasAreaHeight, 0, topBarHeight, portrait);
                    break;
            }
        } else {
            imageEditor.setDisplayArea(canvasAreaWidth, canvasAreaHeight, 0, 0, portrait);
        }
        updateTopBar();
        layoutBottomPanels();
        // Modes not listed here, including 0, need only the base panel.
        switch (currentMode) {
            case 5:
                layoutSplitTool();
                break;
            case 9:
                layoutAdjustTool();
                break;
            case 6:
                layoutCurveTool();
                break;
            case 7:
                layoutCurveSlots();
                break;
            case 8:
                layoutFourSlots();
                break;
            default:
                break;
        }
    }

    /**
     * Lays out the base panel that holds the left and right slots and five slider slots. In
     * portrait it sits at the bottom of the screen and the landscape-only labels are hidden. In
     * landscape it is a column on the right, with a shadow strip and a vertical divider label.
     */
    private void layoutBottomPanels() {
        if (portrait) {
            if (sideLabel != null)
                sideLabel.setVisibility(INVISIBLE);
            if (bottomLabel != null)
                bottomLabel.setVisibility(INVISIBLE);
            sidePanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth,
                    contentHeight, 0, AppConfig.screenHeight - contentHeight));

            leftSlot.setBounds(boxSize + 2 * padding, boxSize, topBarHeight, boxSize,
                    (AppConfig.screenWidth / 2 - boxSize - 2 * padding) / 2, 0);
            rightSlot.setBounds(boxSize + 2 * padding, boxSize, topBarHeight, boxSize,
                    AppConfig.screenWidth / 2 + (AppConfig.screenWidth / 2 - boxSize - 2 * padding) / 2, 0);
            dividerTop.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, lineThickness,
                    0, topBarHeight - lineThickness));

            // Each slider slot moves one itemSpacing further, filling the five cells in order.
            int beginPos = firstItemOffset;
            sliderSlot1.setBounds(boxSize + 2 * padding, boxSize, toolbarHeight, boxSize, beginPos, topBarHeight);
            beginPos += itemSpacing;
            sliderSlot2.setBounds(boxSize + 2 * padding, boxSize, toolbarHeight, boxSize, beginPos, topBarHeight);
            beginPos += itemSpacing;
            sliderSlot3.setBounds(boxSize + 2 * padding, boxSize, toolbarHeight, boxSize, beginPos, topBarHeight);
            beginPos += itemSpacing;
            sliderSlot4.setBounds(boxSize + 2 * padding, boxSize, toolbarHeight, boxSize, beginPos, topBarHeight);
            beginPos += itemSpacing;
            sliderSlot5.setBounds(boxSize + 2 * padding, boxSize, toolbarHeight, boxSize, beginPos, topBarHeight);

        } else {
            // Both labels are created on the first landscape layout and only made visible again on
            // later rotations, so repeated rotation does not add duplicates.
            if (bottomLabel == null) {
                bottomLabel = addTextView(getContext(), this, "", shadowWidth, AppConfig.screenHeight, AppConfig.screenWidth - shadowWidth
                        - panelWidth, 0, 1);
                bottomLabel.setBackgroundResource(video.dvc.connect.R.drawable.shadow_line_left);
            } else
                bottomLabel.setVisibility(VISIBLE);

            sidePanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth,
                    contentHeight, AppConfig.screenWidth - panelWidth, topBarHeight));
            if (sideLabel == null) {
                sideLabel = addTextView(getContext(), sidePanel, "", 1,
                        contentHeight - 2 * padding, barSize - 1, padding, 1);
                sideLabel.setBackgroundColor(getResources().getColor(video.dvc.connect.R.color.common_line));
            } else
                sideLabel.setVisibility(VISIBLE);

            leftSlot.setBounds(topBarHeight, boxSize, boxSize + 2 * padding, boxSize, barSize,
                    (contentHeight / 2 - boxSize - 2 * padding) / 2);
            rightSlot.setBounds(topBarHeight, boxSize, boxSize + 2 * padding, boxSize, barSize,
                    contentHeight / 2 + (panelWidth / 2 - boxSize - 2 * padding) / 2);
            dividerTop.setLayoutParams(new AbsoluteLayout.LayoutParams(1, contentHeight - 2 * padding,
                    barSize * 2, padding));

            int beginPos = firstItemOffset;

            sliderSlot1.setBounds(toolbarHeight, boxSize, boxSize + 2 * padding, boxSize, barSize * 2, beginPos);
            beginPos += itemSpacing;
            sliderSlot2.setBounds(toolbarHeight, boxSize, boxSize + 2 * padding, boxSize, barSize * 2, beginPos);
            beginPos += itemSpacing;
            sliderSlot3.setBounds(toolbarHeight, boxSize, boxSize + 2 * padding, boxSize, barSize * 2, beginPos);
            beginPos += itemSpacing;
            sliderSlot4.setBounds(toolbarHeight, boxSize, boxSize + 2 * padding, boxSize, barSize * 2, beginPos);
            beginPos += itemSpacing;
            sliderSlot5.setBounds(toolbarHeight, boxSize, boxSize + 2 * padding, boxSize, barSize * 2, beginPos);

        }
    }

    /**
     * Places the four colour-adjust slots in four equal cells of the panel's long side, with
     * topPadding centring each box in its cell. For panelWidth 1080 the cell is 270; with a
     * 100-pixel box the padding is 85, so the slots start at 85, 355, 625 and 895. The right
     * divider is shown only in landscape. The slider row goes at barSize in portrait and at
     * 2*barSize in landscape.
     */
    private void layoutFourSlots() {
        int slotSize;
        int topPadding;

        if (portrait) {
            slotSize = panelWidth / 4;
            topPadding = (slotSize - (boxSize + 2 * padding)) / 2;

            bottomToolPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, contentHeight, 0, AppConfig.screenHeight
                    - contentHeight));
            dividerRight.setVisibility(INVISIBLE);

            hueSlot.setBounds(boxSize + 2 * padding, boxSize, barSize, boxSize, topPadding, 0);
            saturationSlot.setBounds(boxSize + 2 * padding, boxSize, barSize, boxSize, topPadding + slotSize, 0);
            brightnessSlot.setBounds(boxSize + 2 * padding, boxSize, barSize, boxSize, topPadding + 2 * slotSize, 0);
            contrastSlot.setBounds(boxSize + 2 * padding, boxSize, barSize, boxSize, topPadding + 3 * slotSize, 0);

            // This mode puts the slider row one bar down, while the other tool modes put it two
            // bars down.
            layoutSliderSlots(barSize);
        } else {
            slotSize = contentHeight / 4;
            topPadding = (slotSize - (boxSize + 2 * padding)) / 2;

            bottomToolPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, contentHeight, AppConfig.screenWidth - panelWidth,
                    topBarHeight));
            dividerRight.setVisibility(VISIBLE);

            dividerRight.setLayoutParams(new AbsoluteLayout.LayoutParams(1, contentHeight - 2 * padding,
                    barSize - 1, padding));

            hueSlot.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize, topPadding);
            saturationSlot.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize, topPadding + slotSize);
            brightnessSlot.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize, topPadding + 2 * slotSize);
            contrastSlot.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize, topPadding + 3 * slotSize);

            layoutSliderSlots(2 * barSize);
        }
    }

    /**
     * Places a seek panel in the first bar and, in the second bar, a rotate slot next to a colour
     * panel two thirds of the remaining length. The three gaps are equal. For example, with
     * panelWidth 1080 and boxSize 80, splitWidth is 1000*2/3 = 666 and each gap is (1080-666-80)/3
     * = 111. The rotate slot then starts at 111 minus padding and the colour panel at 1080-111-666
     * = 303.
     */
    private void layoutSplitTool() {
        if (portrait) {
            int splitWidth = (panelWidth - boxSize) * 2 / 3;
            bottomToolPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, bottomBarHeight, 0, AppConfig.screenHeight - bottomBarHeight));
            seekPanel.setLayout(panelWidth - 2 * firstItemOffset, barSize - 2 * padding, firstItemOffset, padding, portrait, firstItemOffset, AppConfig.screenHeight - bottomBarHeight
                    + padding);

            rotateSlot.setBounds(boxSize + 2 * padding, boxSize, barSize, boxSize, (panelWidth - splitWidth
                    - boxSize) / 3 - padding, barSize);

            colorPanel.setLayout(splitWidth, barSize, panelWidth - (panelWidth - splitWidth
                    - boxSize) / 3 - splitWidth, barSize, portrait);

            dividerBottom.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, lineThickness, 0, barSize));
        } else {
            int splitHeight = (contentHeight - boxSize) * 2 / 3;
            bottomToolPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, contentHeight, AppConfig.screenWidth - panelWidth,
                    topBarHeight));
            seekPanel.setLayout(barSize - 2 * padding, contentHeight - 2 * firstItemOffset, padding, firstItemOffset,
                    portrait, AppConfig.screenWidth - panelWidth + padding, firstItemOffset
                            + topBarHeight);

            rotateSlot.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize,
                    (contentHeight - splitHeight - boxSize) / 3 - padding);

            colorPanel.setLayout(barSize, splitHeight, barSize, contentHeight - (contentHeight - splitHeight - boxSize) / 3
                    - splitHeight, portrait);

            dividerBottom.setLayoutParams(new AbsoluteLayout.LayoutParams(lineThickness, contentHeight - 2 * padding,
                    barSize, padding));
        }
        // The slider row sits after the two tool bars in both orientations.
        layoutSliderSlots(2 * barSize);
    }

    /**
     * Places the horizontal and vertical flip slots centred in the two halves of the second bar. A
     * colour panel two thirds of the screen's length is centred in the first bar, with a divider
     * between the two bars.
     */
    private void layoutCurveTool() {

        if (portrait) {
            bottomToolPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, bottomBarHeight, 0, AppConfig.screenHeight - bottomBarHeight));

            flipHorizontalSlot.setBounds(boxSize + 2 * padding, boxSize, barSize, boxSize,
                    (panelWidth / 2 - (2 * padding + boxSize)) / 2, barSize);
            flipVerticalSlot.setBounds(boxSize + 2 * padding, boxSize, barSize, boxSize,
                    panelWidth / 2 + (panelWidth / 2 - (2 * padding + boxSize)) / 2, barSize);

            dividerBottom.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, lineThickness, 0, barSize));
            colorPanel.setLayout(AppConfig.screenWidth * 2 / 3, barSize, (panelWidth - AppConfig.screenWidth * 2 / 3) / 2, 0, portrait);

        } else {
            bottomToolPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, contentHeight, AppConfig.screenWidth - panelWidth,
                    topBarHeight));

            flipHorizontalSlot.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize,
                    (contentHeight / 2 - (2 * padding + boxSize)) / 2);
            flipVerticalSlot.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize,
                    contentHeight / 2 + (contentHeight / 2 - (2 * padding + boxSize)) / 2);

            dividerBottom.setLayoutParams(new AbsoluteLayout.LayoutParams(lineThickness, contentHeight - 2 * padding,
                    barSize - 1, padding));
            colorPanel.setLayout(barSize, (AppConfig.screenHeight - topBarHeight) * 2 / 3, 0,
                    (contentHeight - (AppConfig.screenHeight - topBarHeight) * 2 / 3) / 2, portrait);

        }
        layoutSliderSlots(2 * barSize);
    }

    /**
     * Lays out the adjust tool: a centred seek bar panelHeight long in the first bar and five tool
     * slots one itemSpacing apart in the second. It also re-fits the GPU preview to the space
     * left. The bitmap size comes from the editor's bitmap copy, so it matches the image being
     * edited.
     */
    private void layoutAdjustTool() {
        int verticalBias = firstItemOffset;
        int bw = ((Bitmap) imageEditor.getBitmapCopy()).getWidth();
        int bh = ((Bitmap) imageEditor.getBitmapCopy()).getHeight();
        if (portrait) {
            bottomToolPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, bottomBarHeight, 0, AppConfig.screenHeight - bottomBarHeight));
            // The bar is centred across the panel: with panelWidth 1080 and panelHeight 925, x is
            // (1080-925)/2 = 77, and y centres it vertically in one title-bar height.
            adjustPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelHeight, seekBarHeight, (panelWidth - panelHeight) / 2, (topBarHeight - seekBarHeight) / 2));
            adjustPanel.setHorizontal(portrait, seekBarWidth, seekBarHeight);

            dividerBottom.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, lineThickness, 0, topBarHeight));
            toolSlot1.setBounds(boxSize + 2 * padding, boxSize, topBarHeight, boxSize, verticalBias, barSize);
            verticalBias += itemSpacing;
            toolSlot2.setBounds(boxSize + 2 * padding, boxSize, topBarHeight, boxSize, verticalBias, barSize);
            verticalBias += itemSpacing;
            toolSlot3.setBounds(boxSize + 2 * padding, boxSize, topBarHeight, boxSize, verticalBias, barSize);
            verticalBias += itemSpacing;
            toolSlot4.setBounds(boxSize + 2 * padding, boxSize, topBarHeight, boxSize, verticalBias, barSize);
            verticalBias += itemSpacing;
            toolSlot5.setBounds(boxSize + 2 * padding, boxSize, topBarHeight, boxSize, verticalBias, barSize);

            // Scaling uses the same area as layoutImage, but the image is centred vertically
            // between the title bar and the bottom tool area.
            float scale = Math.min(((float) AppConfig.screenWidth) / bw, ((float) (AppConfig.screenHeight - 4 * topBarHeight)) / bh);

            int newWidth, newHeight;
            newWidth = (int) (bw * scale);
            newHeight = (int) (bh * scale);
            gpuImageView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    newWidth, newHeight, (AppConfig.screenWidth - newWidth) / 2,
                    topBarHeight + (AppConfig.screenHeight - topBarHeight - bottomBarHeight - newHeight) / 2));
        } else {
            bottomToolPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, contentHeight, AppConfig.screenWidth - panelWidth, topBarHeight));
            adjustPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(seekBarHeight, panelHeight, (barSize - seekBarHeight) / 2, (contentHeight - panelHeight) / 2));
            adjustPanel.setHorizontal(portrait, seekBarWidth, boxSize);

            dividerBottom.setLayoutParams(new AbsoluteLayout.LayoutParams(1, contentHeight - 2 * padding, barSize - 1, padding));
            toolSlot1.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize, verticalBias);
            verticalBias += itemSpacing;
            toolSlot2.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize, verticalBias);
            verticalBias += itemSpacing;
            toolSlot3.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize, verticalBias);
            verticalBias += itemSpacing;
            toolSlot4.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize, verticalBias);
            verticalBias += itemSpacing;
            toolSlot5.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize, verticalBias);

            // In landscape the image is fitted to the canvas area and centred left of the side
            // panel.
            float scale = Math.min(((float) canvasAreaWidth) / bw, ((float) canvasAreaHeight) / bh);

            int newWidth, newHeight;
            newWidth = (int) (bw * scale);
            newHeight = (int) (bh * scale);
            gpuImageView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    newWidth, newHeight, (AppConfig.screenWidth - panelWidth - newWidth) / 2,
                    (AppConfig.screenHeight - newHeight) / 2));
        }
        layoutSliderSlots(2 * barSize);
    }

    /**
     * Places a seek panel in the first bar and three curve slots in the second. The slots sit in
     * cells 0, 2 and 4 of the five-cell grid, because each step adds two itemSpacing.
     */
    private void layoutCurveSlots() {
        if (portrait) {
            bottomToolPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, bottomBarHeight, 0, AppConfig.screenHeight - bottomBarHeight));
            seekPanel.setLayout(panelWidth - 2 * firstItemOffset, barSize - 2 * padding, firstItemOffset,
                    padding, portrait, firstItemOffset, AppConfig.screenHeight
                            - bottomBarHeight + padding);

            dividerBottom.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, lineThickness, 0, barSize));
            int beginPos = firstItemOffset;
            curveSlot1.setBounds(boxSize + 2 * padding, boxSize, barSize, boxSize, beginPos, barSize);
            beginPos += 2 * itemSpacing;
            curveSlot2.setBounds(boxSize + 2 * padding, boxSize, barSize, boxSize, beginPos, barSize);
            beginPos += 2 * itemSpacing;
            curveSlot3.setBounds(boxSize + 2 * padding, boxSize, barSize, boxSize, beginPos, barSize);

        } else {//横屏
            bottomToolPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, contentHeight, AppConfig.screenWidth - panelWidth,
                    topBarHeight));
            seekPanel.setLayout(barSize - 2 * padding, contentHeight - 2 * firstItemOffset, padding,
                    firstItemOffset, portrait, AppConfig.screenWidth - panelWidth + padding, firstItemOffset
                            + topBarHeight);

            dividerBottom.setLayoutParams(new AbsoluteLayout.LayoutParams(lineThickness, contentHeight - 2 * padding,
                    barSize, padding));

            int beginPos = firstItemOffset;
            curveSlot1.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize, beginPos);
            beginPos += 2 * itemSpacing;
            curveSlot2.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize, beginPos);
            beginPos += 2 * itemSpacing;
            curveSlot3.setBounds(barSize, boxSize, boxSize + 2 * padding, boxSize, barSize, beginPos);
        }
        layoutSliderSlots(2 * barSize);
    }

    /**
     * Stops the keyboard poll, hides the soft keyboard and removes the text overlay. The input
     * manager is fetched lazily because it may still be null here. After this call overlayLayout
     * is null, which onBackPressed and onConfigChanged use to tell whether the overlay is
     * open.
     */
    private void dismissOverlay() {
        if (pollTimer != null) {
            pollTimer.cancel();
            // startPollTimer always creates the timer and its task together, so the task is
            // non-null whenever the timer is.
            pollTask.cancel();
            pollTimer = null;
            pollTask = null;
        }
        if (iMe == null) {
            iMe = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        if (iMe.isActive()) {
            iMe.hideSoftInputFromWindow(this.getWindowToken(), 0);
        }
        if (overlayLayout != null) {
            overlayLayout.removeAllViews();
            this.removeView(overlayLayout);
            overlayLayout = null;
        }
    }

    /**
     * Lays out the bottom slot row. slotTopY is a y offset in portrait and an x offset in
     * landscape. With hasExtraTools, five slots fill cells 0 to 4 in the order primary, overlay0,
     * overlay2, overlay3, overlay1. Without it, only primary, overlay2 and overlay1 are placed, in
     * cells 0, 2 and 4. A one-pixel divider is drawn along the row's leading edge.
     */
    private void layoutSliderSlots(int slotTopY) {
        int startPos = firstItemOffset;
        if (portrait) {
            primarySlot.setBounds(boxSize + 2 * padding, boxSize, toolbarHeight, boxSize, startPos, slotTopY);
            if (hasExtraTools) {
                startPos += itemSpacing;
                overlaySlot0.setBounds(boxSize + 2 * padding, boxSize, toolbarHeight, boxSize, startPos, slotTopY);
                startPos += itemSpacing;
                overlaySlot2.setBounds(boxSize + 2 * padding, boxSize, toolbarHeight, boxSize, startPos, slotTopY);
                startPos += itemSpacing;
                overlaySlot3.setBounds(boxSize + 2 * padding, boxSize, toolbarHeight, boxSize, startPos, slotTopY);
                startPos += itemSpacing;
                overlaySlot1.setBounds(boxSize + 2 * padding, boxSize, toolbarHeight, boxSize, startPos, slotTopY);
            } else {
                startPos += 2 * itemSpacing;
                overlaySlot2.setBounds(boxSize + 2 * padding, boxSize, toolbarHeight, boxSize, startPos, slotTopY);
                startPos += 2 * itemSpacing;
                overlaySlot1.setBounds(boxSize + 2 * padding, boxSize, toolbarHeight, boxSize, startPos, slotTopY);
            }
            dividerLeft.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, lineThickness, 0, slotTopY));
        } else {
            primarySlot.setBounds(toolbarHeight, boxSize, boxSize + 2 * padding, boxSize, slotTopY, startPos);
            if (hasExtraTools) {
                startPos += itemSpacing;
                overlaySlot0.setBounds(toolbarHeight, boxSize, boxSize + 2 * padding, boxSize, slotTopY, startPos);
                startPos += itemSpacing;
                overlaySlot2.setBounds(toolbarHeight, boxSize, boxSize + 2 * padding, boxSize, slotTopY, startPos);
                startPos += itemSpacing;
                overlaySlot3.setBounds(toolbarHeight, boxSize, boxSize + 2 * padding, boxSize, slotTopY, startPos);
                startPos += itemSpacing;
                overlaySlot1.setBounds(toolbarHeight, boxSize, boxSize + 2 * padding, boxSize, slotTopY, startPos);
            } else {
                startPos += 2 * itemSpacing;
                overlaySlot2.setBounds(toolbarHeight, boxSize, boxSize + 2 * padding, boxSize, slotTopY, startPos);
                startPos += 2 * itemSpacing;
                overlaySlot1.setBounds(toolbarHeight, boxSize, boxSize + 2 * padding, boxSize, slotTopY, startPos);
            }
            dividerLeft.setLayoutParams(new AbsoluteLayout.LayoutParams(1, contentHeight - 2 * padding, slotTopY, padding));
        }
    }

    /**
     * Single callback that reports whether the image was saved when the screen is left.
     */
    public interface EditLayoutListener {
        public void onSaveResult(boolean bSaved);
    }

    /**
     * Every view using this listener must carry an Integer tag, because the tag is unboxed to pick
     * the action. Tag 10 clears the text input.
     */
    @Override
    public void onClick(View v) {
        int id = (Integer) v.getTag();
        switch (id) {
            case 10:
                inputEditText.setText("");
                break;
            default:
                break;
        }
    }

    protected ImageEditLayout() {
        super(null);

    }

    /**
     * Stores the new orientation and lays everything out again. If the text overlay is open and
     * the keyboard height for this orientation is already known, it resizes for the keyboard at
     * once. Otherwise it installs the layout listener and the poll timer so the height is measured
     * first.
     */
    @Override
    public void onConfigChanged(Configuration newConfig) {
        portrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        relayoutAll();
        LogFacade.logObject("onBaseConfigurationChanged ;time:" + System.currentTimeMillis());
        if (overlayLayout != null) {
            if ((portrait && portraitKeyboardHeight > 0) || (!portrait && landscapeKeyboardHeight > 0)) {
                relayoutForKeyboard();
            } else {
                addLayoutListener();
                startPollTimer();
            }
        }
    }

    /**
     * Replaces any pending poll with one that runs once after 500 ms. If either orientation's
     * keyboard height is still 0, it posts message 1111 through the handler, because the task runs
     * on the Timer thread, and then clears both fields. When both heights are known, the fields
     * are left as they are.
     */
    private void startPollTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTask.cancel();
        }

        pollTimer = new Timer();
        pollTask = new TimerTask() {
            @Override
            public void run() {
                if (portraitKeyboardHeight == 0 || landscapeKeyboardHeight == 0) {
                    handler.sendEmptyMessage(1111);
                    pollTimer.cancel();
                    pollTask.cancel();
                    pollTimer = null;
                    pollTask = null;
                }
            }
        };
        pollTimer.schedule(pollTask, 500);
    }

    /**
     * Only passes the call on to the base class.
     */
    @Override
    public void release() {
        super.release();
    }

    /**
     * Slides the tool panel out in 300 ms: down in portrait, right in landscape. It moves
     * 2*topBarHeight in mode 8 and 3*topBarHeight otherwise; coming from resetEditor the mode is
     * already 0, so the slide is three bar heights. When the animation ends, bottomToolPanel is
     * the view removed, whatever group was animated.
     */
    private void slideOutGroup(ViewGroup group) {
        int layoutHeight;
        if (currentMode == 8) {
            layoutHeight = 2 * topBarHeight;
        } else {
            layoutHeight = 3 * topBarHeight;
        }
        group.clearAnimation();
        TranslateAnimation ta;
        if (portrait)
            ta = new TranslateAnimation(0, 0, 0, layoutHeight);
        else
            ta = new TranslateAnimation(0, layoutHeight, 0, 0);

        ta.setDuration(300);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to the handler so it happens after the animation callback
                // returns, not inside it. The null check stops a second posted removal from
                // failing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bottomToolPanel != null) {
                            bottomToolPanel.removeAllViews();
                            ImageEditLayout.this.removeView(bottomToolPanel);
                            bottomToolPanel = null;
                        }
                    }
                });
            }
        });
        group.startAnimation(ta);
    }

    @Override
    public void onDialogConfirm(int actionType) {
        super.onDialogConfirm(actionType);
        switch (actionType) {
            // Action 15 is the one requested by the leave-without-saving confirmation in
            // onBackPressed. It reports the save state to the listener.
            case 15:
                notifySaveResult();
                break;
            // Confirming the dialog with action 16 overwrites the original file, while cancelling
            // it (see onDialogCancel) saves a new file beside it.
            case 16://覆盖保存
                saveBitmap(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogCancel(int message) {
        super.onDialogCancel(message);
        if (message == 16) {//另存为
            saveBitmap(false);
        }
    }

    /**
     * Builds a new path in the same directory as imagePath, named from the date and time strings
     * joined with dashes and ending in ".png". If imagePath is empty it returns an empty string.
     * If imagePath has no slash, lastIndexOf gives -1, so only the bare file name is returned.
     */
    private String getNewFileUrl() {
        String newImagePath = "";
        if (!imagePath.equals("")) {
            String newUUID = AppConfig.getDateString("-") + "-" + AppConfig.getTimeString("-");
            newUUID += ".png";
            newImagePath = imagePath.substring(0, imagePath.lastIndexOf("/") + 1) + newUUID;
        }
        return newImagePath;
    }

    /**
     * Writes the editor's bitmap copy as a PNG, either over the original or to a new file, and
     * asks the media scanner to index it. After an overwrite that changed the name, the old file
     * is announced to the scanner and deleted, and pathCallback gets the new path. If opening or
     * writing the file throws, the rest is skipped and imageSaved keeps its value.
     */
    private void saveBitmap(boolean override) {

        imageEditor.setEnabled(true);
        String oldFileUrl = imagePath;
        if (override) {
            // replace changes every ".bmp" in the path: "/x/p.bmp" becomes "/x/p.png", while a
            // path that is already ".png" stays the same and is overwritten in place.
            imagePath = oldFileUrl.replace(".bmp", ".png");
        } else {
            imagePath = getNewFileUrl();
        }
        File file = new File(imagePath);
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);

            Bitmap bitmap = (Bitmap) imageEditor.getBitmapCopy();
            LogFacade.info("save:" + getBitmapByteCount(bitmap));
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            // 刷新相册
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            getContext().sendBroadcast(intent);

            // The success toast and the saved flag depend only on the file existing after the
            // write.
            if (file.exists()) {
                if (override) {
                    if (!oldFileUrl.equals(imagePath) && !TextUtils.isEmpty(oldFileUrl)) {//如果路径不同，删除原来的文件
                        Intent intent0 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File oldFile = new File(oldFileUrl);
                        uri = Uri.fromFile(oldFile);
                        intent0.setData(uri);
                        mainActivity.sendBroadcast(intent0);

                        oldFile.delete();
                    }
                    pathCallback.onImagePathChanged(imagePath);
                }
                showToast(getContext(),
                        getContext().getResources().getString(video.dvc.connect.R.string.Configure_Save_Succeed));
                imageSaved = true;
            } else {
                showToast(getContext(),
                        getContext().getResources().getString(video.dvc.connect.R.string.Configure_Save_Failed));
            }
            // The saved bitmap becomes the editor's new original, so later resets return to the
            // saved state.
            imageEditor.setOriginaBitmap(bitmap);
            imageEditor.refresh();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void notifySaveResult() {
        if (editorCallback != null) {
            editorCallback.onSaveResult(imageSaved);
        }
    }

    /**
     * Leaves a tool mode for the main screen. It rebinds the seek panel, sets mode 0, restores the
     * title and buttons and clears the editor's edits. If the GPU preview was showing, it also
     * resets the adjustment defaults and switches back to the editor view. Finally it slides the
     * tool panel out.
     */
    private void resetEditor() {
        if (seekPanel != null)
            seekPanel.bindTo(this);
        currentMode = 0;

        if (portrait) {
            titleLabel.setText(getContext().getResources().getString(video.dvc.connect.R.string.Picture_Editing));
        } else
            titleLabel.setText("");
        saveButton.setVisibility(VISIBLE);
        returnButton.setVisibility(VISIBLE);
        if (gpuImageView.getVisibility() == View.VISIBLE) {
            defaultBrightness = 50;
            defaultHue = 180;
            defaultContrast = 50;
            defaultSaturation = 50;
            defaultRotation = 0;
            imageEditor.setVisibility(VISIBLE);
            gpuImageView.setVisibility(INVISIBLE);
        }
        imageEditor.resetEdits();
        if (portrait)
            imageEditor.setLayoutParams(new AbsoluteLayout.LayoutParams(canvasWidth, canvasHeight, 0, topBarHeight));

        // Queued on the editor view, so it runs after this method returns and after the new layout
        // parameters have been applied.
        imageEditor.post(new EditorTask(imageEditor, canvasWidth, canvasHeight));
        slideOutGroup(bottomToolPanel);
    }

    /**
     * On the main screen, back either shows the leave-without-saving prompt or reports the result
     * directly, depending on whether leftSlot is enabled. If the dialog is null while leftSlot is
     * enabled, nothing happens. In a tool mode, back first closes an open text overlay, and only
     * otherwise returns to the main screen.
     */
    @Override
    public void onBackPressed() {
        if (currentMode == 0) {
            if (messageDialog != null && leftSlot.getEnabled()) {
                messageDialog.showPromptOkCancel(getContext().getResources().getString(video.dvc.connect.R.string.ImageEdit_Save_Warning), 15);
            } else if (!leftSlot.getEnabled()) {
                notifySaveResult();
            }
        } else if (overlayLayout != null) {
            dismissOverlay();
        } else {
            resetEditor();
        }
    }

    /**
     * Pixel metrics written by computeLayoutMetrics and read by all layout methods. Their values
     * are only valid for the orientation they were last computed in.
     */
    private int topBarHeight;
    private int titleButtonSize;
    private int toolbarHeight;
    private int barSize;
    private int boxSize;
    private int padding;
    private int lineThickness;
    private int panelWidth;
    private int panelHeight;
    private int seekBarWidth;
    private int seekBarHeight;
    private int shadowWidth;
    private int itemSpacing;
    private int firstItemOffset;
    private int canvasAreaWidth;
    private int canvasAreaHeight;
    private int contentHeight;
    private int bottomBarHeight;
    private int canvasWidth;
    private int canvasHeight;
    private PlaybackSeekBar adjustPanel;
    /**
     * Decides whether layoutSliderSlots places five slots or three.
     */
    private boolean hasExtraTools;
    private ImageEditorView imageEditor;
    private SeekPanel seekPanel;
    private ColorPanel colorPanel;
    private ActionButton returnButton;
    private ActionButton saveButton;

    /**
     * Registers, only once, a listener that measures the soft keyboard on every global layout. It
     * stores the height for the current orientation and posts message 1111; a difference of 0 or
     * less is ignored.
     */
    private void addLayoutListener() {
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    // r receives the part of the window that is still visible above the soft keyboard
                    mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                    // The keyboard height is the root height minus the visible frame minus the
                    // status bar. For a root of 1920, a visible frame from 0 to 1100 and a
                    // 60-pixel status bar, it is 1920-1100-60 = 760.
                    int heightDiff = mainActivity.getWindow().getDecorView().getRootView().getHeight() - (r.bottom - r.top) - AppConfig.statusBarHeight;
                    if (heightDiff > 0) {
                        if (portrait)
                            portraitKeyboardHeight = heightDiff;
                        else {
                            landscapeKeyboardHeight = heightDiff;
                        }
                        handler.sendEmptyMessage(1111);
                    }
                }
            };
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Resizes the text overlay for the measured keyboard. overlayLayout must be non-null, which
     * onConfigChanged checks before calling. The edit box fills the space between the title bar
     * and the keyboard: 1920-120-760 = 1040 pixels for the numbers above. The title text is
     * centred between the left and right slots.
     */
    private void relayoutForKeyboard() {
        int keyboardHeight = portrait ? portraitKeyboardHeight : landscapeKeyboardHeight;
        overlayLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth,
                AppConfig.screenHeight, 0, 0));
        inputEditText.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight - topBarHeight - keyboardHeight,
                0, topBarHeight));
        overlayTitleLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth,
                topBarHeight, 0, 0));
        titleBarSlot.setBounds(boxSize + padding * 2, boxSize, topBarHeight, boxSize, padding,
                0);
        titleView.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth
                - (boxSize + padding * 3) * 2, topBarHeight, boxSize + padding * 3, 0));
        titleBarSlot.setBounds(boxSize + padding * 2, boxSize, topBarHeight, boxSize, padding,
                0);
        secondaryBarSlot.setBounds(boxSize + padding * 2, boxSize, topBarHeight, boxSize, AppConfig.screenWidth
                - boxSize - padding * 3, 0);
    }
}
