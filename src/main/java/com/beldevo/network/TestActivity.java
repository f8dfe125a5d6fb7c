/*
 * Builds a screen entirely in code on an AbsoluteLayout: a white full-screen root with one
 * inflated panel sized to half the screen width and half the screen height, then a 44dp-high
 * bottom bar added whenever a landscape change is reported.
 */
package com.beldevo.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;

import unnamed.AppConfig;
import unnamed.BaseActivity;
import unnamed.DisplayUtil;

import video.dvc.connect.R;

public class TestActivity extends BaseActivity {
	private AbsoluteLayout contentLayout = null;

	public static void launch(Context context) {

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is built only while contentLayout is still null.
		if (contentLayout == null) {
			contentLayout = new AbsoluteLayout(this);
			contentLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
			AbsoluteLayout.LayoutParams contentLayoutParams = new AbsoluteLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
			contentLayout.setLayoutParams(contentLayoutParams);

			View addVideoLayout = View.inflate(this,
					R.layout.add_land_left_on_vedio_layout, null);
			AbsoluteLayout.LayoutParams addVideoParams = new AbsoluteLayout.LayoutParams(
					AppConfig.screenWidth / 2, AppConfig.screenHeight / 2,
					0, AppConfig.screenWidth / 2);
			addVideoLayout.setLayoutParams(addVideoParams);
			contentLayout.addView(addVideoLayout);

			setContentView(contentLayout);
		}
	}

	@Override
	public void onOrientationChanged(boolean landScape, Configuration orientation) {
		// Each landscape report inflates and adds another bar; the bar's top is screenHeight minus
		// 100dp in pixels, e.g. 1080 - 300 = 780 when 100dp converts to 300px.
		if (landScape) {
			View bottomLayout = View.inflate(this,
					R.layout.main_landscape_bottom_layout, null);
			AbsoluteLayout.LayoutParams bottomParams = new AbsoluteLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 44),
					0, AppConfig.screenHeight - DisplayUtil.dip2px(this, 100));
			bottomLayout.setLayoutParams(bottomParams);
			contentLayout.addView(bottomLayout);
		}
	}
}
