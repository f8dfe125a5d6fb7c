/*
 * Shows an advanced search panel with two date pickers, a device list with checkable entries, and
 * search and album buttons, and reports the outcome through a SearchResultListener. onCreateView
 * builds the view only once and caches it in rootView: it binds the views, then sets the
 * listeners, then creates the adapter. A search click checks that the start date is not after the
 * end date and that at least one device is checked, and only then passes the adapter's filtered
 * groups to onSearch. An album click or any finger lift on the root view calls onReset.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import video.dvc.connect.R;

public class AdvanceSearchFragment extends Fragment implements View.OnClickListener {
    private TextView searchText;

    private TextView albumText;

    private ListView listView;

    private View rootView;

    private AbsoluteLayout dateContainer;

    private ScrollHandle startPicker;

    private ScrollHandle endPicker;

    /**
     * Starts as a no-op so the callbacks can run before setListener is called; setListener ignores
     * null, so this field is never null.
     */
    private SearchResultListener listener = new SearchResultListener.NoOpSearchResultListener();

    private SearchDevicesAdapter adapter;

    public static AdvanceSearchFragment newInstance() {
        return new AdvanceSearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view survives across calls, so a fragment that returns to the screen reuses the same
        // view and its wiring. bindViews must run first because setListeners and setupAdapter use
        // the fields it fills.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.search_advance_fragment, container, false);
            bindViews(rootView);
            setListeners();
            setupAdapter();
        }

        return rootView;
    }

    private void setupAdapter() {
        // The device list is read once, when the adapter is created.
        adapter = new SearchDevicesAdapter(getContext(), LocalFileHelper.getDevices());
        listView.setAdapter(adapter);
    }

    /**
     * adjustBottomHeight reads the rootView field, not this parameter, so the field must already
     * be set before this method is called.
     */
    public void bindViews(View rootView) {
        searchText = (TextView) rootView.findViewById(R.id.tv_advance_search);
        albumText = (TextView) rootView.findViewById(R.id.tv_advance_albumn);
        listView = (ListView) rootView.findViewById(R.id.lv_search_device_list);

        boolean landscape = false;
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            landscape = true;
        }
        adjustBottomHeight(landscape);

        dateContainer = (AbsoluteLayout) rootView.findViewById(R.id.al_date_container);
        // The start picker sits at the left edge and the end picker at half the screen width, for
        // example x = 540 on a screen 1080 pixels wide.
        startPicker = new ScrollHandle(getContext());
        startPicker.attachTo(dateContainer, 0, 0);

        endPicker = new ScrollHandle(getContext());
        endPicker.attachTo(dateContainer, AppConfig.screenWidth / 2, 0);
    }

    private void setListeners() {
        searchText.setOnClickListener(this);
        albumText.setOnClickListener(this);

        // Returning true consumes every touch on the root view, so touches do not fall through to
        // views behind it. Only ACTION_UP triggers a reset.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        listener.onReset();
                        break;

                    default:
                        break;
                }

                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == searchText) {
            String startDate = startPicker.getDate();
            String endDate = endPicker.getDate();

            // This is a lexicographic String comparison of the pickers' date text. If start sorts
            // after end, it shows an error and does not search.
            if (startDate.compareTo(endDate) > 0) {
                ToastUtil.show(getContext(),
                        getContext().getResources().getString(R.string.FileManager_Selected_Time_Error));
                return;
            }

            // Searching needs at least one checked device.
            if (!adapter.hasChecked()) {
                ToastUtil.show(getContext(),
                        getContext().getResources().getString(R.string.FileManager_Selected_Service_Error));
                return;
            }

            ArrayList<FileGroup> fileGroups = adapter.filterByDateRange(startDate, endDate);
            listener.onSearch(fileGroups);
        } else if (view == albumText) {
            ToastUtil.showAlbumTip(getActivity());
            listener.onReset();
        }
    }

    /**
     * Called from outside the fragment when the orientation changes. It recomputes the bottom
     * height and puts the pickers back at 0 and half the current screen width.
     */
    public void onOrientationChanged(boolean landscape, Configuration newConfig) {
        adjustBottomHeight(landscape);

        startPicker.setOffset(0, 0);
        endPicker.setOffset(AppConfig.screenWidth / 2, 0);
    }

    /**
     * In landscape the height is the screen height minus 44dp. In portrait it is 60% of the screen
     * height, for example 1920 × 0.6 = 1152 pixels.
     */
    private void adjustBottomHeight(boolean landscape) {
        View bottomView = rootView.findViewById(R.id.ll_advance_search_bottom);
        ViewGroup.LayoutParams params = bottomView.getLayoutParams();
        if (landscape) {
            int navigationHeight = DisplayUtil.dp2px(44.0f);
            params.height = AppConfig.screenHeight - navigationHeight;
        } else {
            params.height = (int) (AppConfig.screenHeight * 0.6f);
        }

        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomView.setLayoutParams(params);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * A null argument keeps the current listener.
     */
    public void setListener(SearchResultListener listener) {
        if (null != listener) {
            this.listener = listener;
        }
    }

    /**
     * onSearch receives the date-filtered file groups, and onReset signals that the search panel
     * should be dismissed or cleared.
     */
    public interface SearchResultListener {
        void onSearch(ArrayList<FileGroup> result);

        void onReset();

        class NoOpSearchResultListener implements SearchResultListener {
            @Override
            public void onSearch(ArrayList<FileGroup> result) {}

            @Override
            public void onReset() {}
        }
    }
}
