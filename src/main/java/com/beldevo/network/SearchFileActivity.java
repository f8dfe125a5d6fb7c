/*
 * Runs a screen for searching the locally stored photos and videos and showing the matches as
 * grouped items in a grid. Typing in the keyword box re-filters the local file list on every
 * change, and the search button opens an advanced search fragment that later returns its own
 * groups to the same adapter. The fragment is added once and then only shown or hidden, and both
 * the back handling and its callbacks depend on that visibility. A registered receiver removes
 * deleted files from the adapter, and onDestroy unregisters it and clears the file cache.
 */
package com.beldevo.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldevo.feedback.BurialPointUtil;

import java.util.ArrayList;

import unnamed.AdvanceSearchFragment;
import unnamed.AppConfig;
import unnamed.BaseActivity;
import unnamed.ListUtils;
import unnamed.Clock;
import unnamed.FileGroup;
import unnamed.GestureLockView;
import unnamed.GridSpanSizeLookup;
import unnamed.LogFacade;
import unnamed.MediaItem;
import unnamed.ReceiverRegistry;
import unnamed.SearchFileAdapter;
import unnamed.LocalFileHelper;
import androidx.fragment.app.FragmentTransaction;

import video.dvc.connect.R;

public class SearchFileActivity extends BaseActivity implements
		View.OnClickListener {
	private SearchFileAdapter adapter;
	private ImageView closeButton, clearButton, searchButton;
	private EditText keywordEdit;
	private BroadcastReceiver receiver = null;
	private RecyclerView resultList;
	/**
	 * Created together with the activity; it is added on the first search-button tap and
	 * afterwards only shown or hidden, never removed.
	 */
	private AdvanceSearchFragment advanceFragment = AdvanceSearchFragment
			.newInstance();
	private FrameLayout rootLayout;

	public static void start(Context context) {
		// A null context is ignored and nothing is started.
		if (context != null) {
			Intent intent = new Intent(context, SearchFileActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupWindow();
		refreshScreenState();
		if (AppConfig.isTablet) {
			// Tablets turn to sensor landscape (6) before the layout is inflated.
			setScreenOrientation(6);
		}
		rootLayout = (FrameLayout) getLayoutInflater().inflate(
				R.layout.search_file_layout, null);
		setContentView(rootLayout);
		// bindViews must run before setListeners and initList, because both use the views it looks
		// up, and setSpanCount does nothing until resultList is set.
		bindViews();
		setListeners();
		initList();
	}

	@Override
	public void addLockView(GestureLockView gestureLockView) {
		rootLayout.addView(gestureLockView);
	}

	@Override
	public void removeLockView(GestureLockView gestureLockView) {
		rootLayout.removeView(gestureLockView);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshScreenState();
	}

	private void initList() {
		adapter = new SearchFileAdapter(SearchFileActivity.this);
		if (AppConfig.isTablet) {
			setSpanCount(3);
		} else {
			setSpanCount(2);
		}
		resultList.setAdapter(adapter);

		// Listens for "delete.img.video" so a file deleted on another screen is removed from the
		// results by its path; the returned receiver is kept so onDestroy can unregister it.
		receiver = ReceiverRegistry.register("delete.img.video",
				new ReceiverRegistry.Listener() {
					@Override
					public void onReceive(Intent intent) {
						if (intent != null) {
							String action = intent.getAction();
							if ("delete.img.video".equals(action)) {
								String imgPath = intent.getStringExtra("imgPath");
								adapter.removeItem(imgPath);
							}
						}
					}
				});

	}

	private void bindViews() {
		closeButton = (ImageView) findViewById(R.id.iv_close);
		keywordEdit = (EditText) findViewById(R.id.et_keyword);
		// The hint shows today's date in the app's date format.
		keywordEdit.setHint(Clock.currentTime(AppConfig.getDateFormat("yyyy MM dd")));
		resultList = (RecyclerView) findViewById(R.id.rv_search_list);
		clearButton = (ImageView) findViewById(R.id.iv_search_clear);
		searchButton = (ImageView) findViewById(R.id.iv_search_right);
	}

	private void setListeners() {
		closeButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		keywordEdit.addTextChangedListener(new TextWatcher() {
			// Kept across text changes so a one-character addition can narrow the previous result
			// set instead of rescanning every file.
			private ArrayList<MediaItem> matches = new ArrayList<MediaItem>();

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (ListUtils.isEmpty(s.toString())) {
					clearButton.setVisibility(View.GONE);
					adapter.clear();
				} else {
					clearButton.setVisibility(View.VISIBLE);
					// split(" ") drops trailing empty strings, so "cat " still gives one keyword;
					// typing "d" after it gives ["cat", "d"] with count 1, and the previous
					// matches are then filtered by "d" alone.
					String[] inputs = s.toString().split(" ");
					LogFacade.logObject("====inputs.length = "
							+ inputs.length);
					if (inputs.length == 1) {
						matches = LocalFileHelper.filterByKeyword(LocalFileHelper.loadAll(),
								inputs[0]);
					} else if (count == 1) {
						// a single character was typed: narrow the previous matches by the last keyword
						if (!ListUtils.isEmpty(matches)) {
							matches = LocalFileHelper.filterByKeyword(matches,
									inputs[inputs.length - 1]);
						}
					} else {
						// Deletions, pastes and replacements (count not 1) rebuild the results
						// from all files, requiring every keyword to match.
						matches.clear();
						matches.addAll(LocalFileHelper.filterByKeywords(
								LocalFileHelper.loadAll(), inputs));
					}
					adapter.setGroups(LocalFileHelper.toGroups(matches));
				}
				LogFacade.info("operation--->Search edit:" + s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The search key only hides the keyboard, because results are already updated
				// while typing; true consumes it, and any other action returns false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					ListUtils.hideKeyboard(keywordEdit);
					return true;
				}
				return false;
			}

		});
		keywordEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					BurialPointUtil.getInstance().sendClickEventMenuFileSearch();
				}
				// Returning false lets the EditText still process the touch, so it keeps focus and
				// cursor handling.
				return false;
			}
		});
		advanceFragment.setListener(new AdvanceSearchFragment.SearchResultListener() {
			@Override
			public void onSearch(ArrayList<FileGroup> groups) {
				// Advanced results replace the keyword results, and the toggle then hides the
				// fragment when it is showing.
				adapter.setGroups(groups);
				toggleAdvanceFragment();
			}

			@Override
			public void onReset() {
				toggleAdvanceFragment();
			}
		});
	}

	private void showAdvanceSearch() {
		if (isFinishing()) {
			return;
		}
		// Committing a fragment transaction on a finishing or destroyed activity is avoided;
		// isDestroyed exists only from API 17, so older devices check isFinishing alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
			return;
		}
		if (!advanceFragment.isAdded()) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// The first add leaves the fragment visible; later taps go to toggleAdvanceFragment
			// instead.
			transaction.add(R.id.fl_advance_search_container, advanceFragment);
			transaction.commit();
		} else {
			toggleAdvanceFragment();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == clearButton) {
			keywordEdit.setText("");
		} else if (v == closeButton) {
			handleBack();
		} else if (v == searchButton) {
			BurialPointUtil.getInstance().sendClickEventMenuFileAdvSearch();
			ListUtils.hideKeyboard(keywordEdit);
			showAdvanceSearch();
		}
	}

	@Override
	public boolean handleBack() {
		// With the fragment absent or hidden, back closes the screen; when it is showing, back
		// only hides it. Both branches return true.
		if (advanceFragment.isHidden() || !advanceFragment.isAdded()) {
			ListUtils.hideKeyboard(keywordEdit);
			finish();
		} else {
			toggleAdvanceFragment();
		}
		return true;
	}

	private void toggleAdvanceFragment() {
		LogFacade.logObject("advanceSearchFragment.isHidden() "
				+ advanceFragment.isHidden());
		// Flips visibility according to the current state, so callers need not know whether it is
		// shown.
		if (advanceFragment.isHidden()) {
			getSupportFragmentManager().beginTransaction().show(advanceFragment).commit();

		} else {
			getSupportFragmentManager().beginTransaction().hide(advanceFragment).commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK is handled; the resolved path is opened in the big
		// image viewer.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			String imgPath = AppConfig.getPathFromUri(this, uri);
			if (!ListUtils.isEmpty(imgPath)) {
				// The name is the text after the last '/', e.g. "/sdcard/DCIM/a.jpg" gives
				// "a.jpg"; a path with no '/' gives the whole string, because lastIndexOf returns
				// -1.
				String name = imgPath.substring(imgPath.lastIndexOf("/") + 1);
				BigImageActivity.startImage(this, imgPath, name, true);
			}
		}
	}

	@Override
	public void onOrientationChanged(boolean isLand,
			Configuration newConfig) {
		super.onOrientationChanged(isLand, newConfig);
		// Landscape uses 3 columns and portrait 2, matching the tablet and phone choice made in
		// initList.
		if (isLand) {
			setSpanCount(3);
		} else {
			setSpanCount(2);
		}

		if (advanceFragment != null) {
			// The fragment is told about the change only after it has been added to the activity.
			if (advanceFragment.isAdded()) {
				advanceFragment.onOrientationChanged(isLand, newConfig);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The null check and reset to null make a second unregister impossible.
		if (receiver != null) {
			ReceiverRegistry.unregister(receiver);
			receiver = null;
		}
		LocalFileHelper.clearCache();
		releaseActivity();
		super.onDestroy();
	}

	private void setSpanCount(int spanCount) {
		// Calls made before initList has set the adapter do nothing; each call builds a new
		// GridLayoutManager whose span lookup reads the adapter, so grouped items can take
		// different widths.
		if (adapter != null && resultList != null) {
			GridLayoutManager gridLayoutManager = new GridLayoutManager(this,
					spanCount);
			gridLayoutManager
					.setSpanSizeLookup(new GridSpanSizeLookup(adapter,
							gridLayoutManager));
			resultList.setLayoutManager(gridLayoutManager);
		}
	}
}
