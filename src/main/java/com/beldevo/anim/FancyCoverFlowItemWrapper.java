/*
 * Shows one child view through an offscreen bitmap, so it can be drawn with a color-matrix
 * saturation filter and, when reflection is on, with a flipped, faded copy below it. onMeasure
 * sets scale, which both sizes the child and places the reflection. onLayout allocates the bitmap
 * and its canvas before dispatchDraw paints into them. dispatchDraw then copies the bitmap to the
 * screen through paint.
 */
package com.beldevo.anim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A wrapper <code>ViewGroup</code> around the child view in a CoverFlow.
 * <p>
 * The <code>FancyCoverFlowItemWrapper</code> draws the child into a bitmap and
 * applies the {@link android.graphics.ColorMatrix} saturation when drawing it.
 */
class FancyCoverFlowItemWrapper extends ViewGroup {

	// Bitmap the child is drawn into
	private Bitmap childBitmap;
	/**
	 * Carries the saturation color filter used when the child bitmap reaches the screen.
	 */
	private Paint paint;
	private Canvas bitmapCanvas;
	private ColorMatrix colorMatrix;
	private float saturation;

	// Reflection
	private boolean reflectionEnabled = false;
	/**
	 * Fraction of the wrapper's height given to the reflection strip.
	 */
	private float reflectionRatio;
	private int reflectionGap;
	/**
	 * Share of the wrapper's height left for the child; it is 1 when reflection is off.
	 */
	private float scale;

	/**
	 * The constructor.
	 */
	public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	/**
	 * The constructor.
	 */
	public FancyCoverFlowItemWrapper(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		colorMatrix = new ColorMatrix();
		// The saturation field starts at 0f, so passing 1.0f passes the inequality check and
		// builds the first (identity) filter.
		setSaturation(1.0f);
	}

	/**
	 * Updates the color filter when the saturation changes.
	 */
	public void setSaturation(float saturation) {
		// Repeating the same value skips rebuilding the filter.
		if (saturation != this.saturation) {
			this.saturation = saturation;
			colorMatrix.setSaturation(saturation);
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChild();
		if (reflectionEnabled) {
			// Only the width is scaled; the height keeps the full space, and the extra rows hold
			// the reflection.
			setMeasuredDimension((int) (getMeasuredWidth() * scale),
					getMeasuredHeight());
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// An unchanged layout keeps the child's position and the bitmap.
		if (!changed)
			return;

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		// The bitmap is reused while its size matches and is replaced with a new bitmap and canvas
		// when the size changes.
		if (childBitmap == null || childBitmap.getWidth() != width
				|| childBitmap.getHeight() != height) {
			childBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmapCanvas = new Canvas(childBitmap);
		}

		View child = getChildAt(0);
		int childWidth = child.getMeasuredWidth();
		int childHeight = child.getMeasuredHeight();
		// Centers the child horizontally: width 100 and child 60 give the span 20..80.
		int childLeft = (width - childWidth) / 2;

		child.layout(childLeft, 0, width - childLeft, childHeight);
	}

	@SuppressLint("NewApi")
	@Override
	protected void dispatchDraw(Canvas canvas) {
		View child = getChildAt(0);
		if (child != null) {
			if (Build.VERSION.SDK_INT >= 11) {
				// From API 11 the bitmap is repainted only when the child is dirty; otherwise the
				// last rendering is shown again.
				if (child.isDirty()) {
					child.draw(bitmapCanvas);

					if (reflectionEnabled) {
						drawReflection();
					}
				}
			} else {
				child.draw(bitmapCanvas);
			}

			// The child paints at its own origin inside the bitmap, so the bitmap is shifted to
			// center it.
			canvas.drawBitmap(childBitmap, (getWidth() - child.getWidth()) / 2,
					0, paint);

		}
	}

	private void measureChild() {
		View child = getChildAt(0);

		if (child != null) {
			final int height = getMeasuredHeight();
			if (reflectionEnabled) {
				// With height 200, reflectionRatio 0.25 and reflectionGap 4, scale = (150 - 4) /
				// 200 = 0.73.
				scale = ((1f - reflectionRatio) * height - reflectionGap)
						/ height;
			} else {
				scale = 1f;
			}

			int newHeight = (int) (height * scale);
			int newWidth = (int) (getMeasuredWidth() * scale);

			// AT_MOST lets the child measure smaller than the scaled box.
			int heightSpec = MeasureSpec.makeMeasureSpec(newHeight,
					MeasureSpec.AT_MOST);
			int widthSpec = MeasureSpec.makeMeasureSpec(newWidth,
					MeasureSpec.AT_MOST);

			child.measure(widthSpec, heightSpec);
		}
	}

	private void drawReflection() {
		int width = childBitmap.getWidth();
		int height = childBitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(1, -1);
		// With the numbers above, s = 146 and r = 200 - 146 - 4 = 50, so rows 96..146 are flipped
		// and drawn starting at y = 150.
		int s = (int) (height * scale);
		int r = height - s - reflectionGap;
		Bitmap reflectionBitmap = Bitmap.createBitmap(childBitmap, 0, s - r,
				width, r, matrix, true);
		bitmapCanvas
				.drawBitmap(reflectionBitmap, 0, s + reflectionGap, null);

		// Apply gradient manually
		Paint shader = new Paint();
		LinearGradient gradient = new LinearGradient(0,
				height * reflectionRatio + reflectionGap, 0, height,
				0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		shader.setShader(gradient);
		// DST_IN keeps the pixels already drawn but scales their alpha by the gradient's alpha,
		// fading the copy downward.
		shader.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		bitmapCanvas.drawRect(0, height * (1f - reflectionRatio), width,
				height, shader);
	}

}
