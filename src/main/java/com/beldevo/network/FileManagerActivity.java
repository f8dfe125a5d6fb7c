/*
 * Shows local image and video files in a grid and lets the user select and delete them. onCreate
 * inflates the layout, then runs findViews, initData and setListeners in that order. initData
 * builds the adapter that setListeners and updateGridColumns need, and findViews supplies the
 * views both use. The screen has a normal mode and an edit mode, told apart only by whether the
 * select button is visible; showEditMode and showNormalMode switch the title icon, the buttons and
 * the adapter's select mode together. A registered receiver keeps the list in step with files
 * added or deleted elsewhere, and onDestroy unregisters it and clears the file cache.
 */
package com.beldevo.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.skin.ClickImageView;

import unnamed.GestureLockView;
import unnamed.AppConfig;
import unnamed.BaseActivity;
import unnamed.FileManagerAdapter;
import unnamed.GridSpanSizeLookup;
import unnamed.LocalFileHelper;
import unnamed.ReceiverRegistry;
import unnamed.ListUtils;
import unnamed.ToastUtil;
import unnamed.DialogCallback;
import unnamed.PromptDialog;

import video.dvc.connect.R;

/**
 * 本地文件管理
 *
 */
public class FileManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Opens this screen for a result and passes requestCode in the "codeKey" extra, which
     * handleBack later sends back as the result code; a null activity does nothing.
     */
    public static void start(Activity currentActivity, int requestCode) {
        if (currentActivity != null) {
            Intent intentMainAct = new Intent(currentActivity, FileManagerActivity.class);
            intentMainAct.putExtra("codeKey", requestCode);
            currentActivity.startActivityForResult(intentMainAct, requestCode);
        }
    }

    private CommonTitleView titleView;
    private ImageView editButton;
    private ImageView searchButton;
    private ClickImageView selectButton;
    private FrameLayout deleteParent;
    private RecyclerView recyclerView;
    private FileManagerAdapter adapter;

    /**
     * Result code sent back on exit; it stays -1 when the launching intent carries no "codeKey"
     * extra.
     */
    private int requestCode = -1;
    /**
     * Kept so that onDestroy can unregister the same receiver.
     */
    private BroadcastReceiver fileChangeReceiver = null;
    /**
     * Confirmation shown before deleting selected files; its listener deletes only for button id
     * 10.
     */
    public PromptDialog confirmDialog = null;
    /**
     * Root of the inflated layout, kept so gesture lock overlays can be added to it and removed
     * from it.
     */
    private FrameLayout rootLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        refreshScreenState();
        if (AppConfig.landscapeMode) {
            setScreenOrientation(6);
        }
        // The view is inflated with no parent and stored, so addLockView and removeLockView work
        // on the same root that becomes the content view.
        rootLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.file_manager_layout, null);
        setContentView(rootLayout);
        // The order matters: initData needs recyclerView from findViews, and setListeners calls
        // methods on the adapter that initData creates.
        findViews();
        initData();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshScreenState();
    }

    @Override
    public void addLockView(GestureLockView gestureLockView) {
        // The overlay is added as the last child of the root FrameLayout, so it draws above the
        // file grid.
        rootLayout.addView(gestureLockView);
    }

    @Override
    public void removeLockView(GestureLockView gestureLockView) {
        rootLayout.removeView(gestureLockView);
    }

    private void initData() {
        Intent intentMainAct = getIntent();
        requestCode = intentMainAct.getIntExtra("codeKey", -1);
        // Files are loaded from the root path once at creation; later additions reload the whole
        // list through the "add.img.video" broadcast.
        adapter = new FileManagerAdapter(this, LocalFileHelper.loadFiles(LocalFileHelper.getRootPath()));
        // Three columns in landscape and two in portrait, the same rule onOrientationChanged
        // applies later; the adapter already exists here, so the guard in updateGridColumns
        // passes.
        if (AppConfig.landscapeMode) {
            updateGridColumns(3);
        } else {
            updateGridColumns(2);
        }
        recyclerView.setAdapter(adapter);

        // Handles two actions: a delete removes the single item named by the "imgPath" extra, and
        // an add reloads the full list from the root path.
        fileChangeReceiver = ReceiverRegistry.register(new String[]{"delete.img.video",
                "add.img.video"}, new ReceiverRegistry.Listener() {
            @Override
            public void onReceive(Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (!ListUtils.isEmpty(action)) {
                        if ("delete.img.video".equals(action)) {
                            String imgPath = intent.getStringExtra("imgPath");
                            // After one item is removed, updateEditMode leaves edit mode if that
                            // emptied the list.
                            adapter.removeItem(imgPath);
                            updateEditMode();
                        } else if ("add.img.video".equals(action)) {
                            adapter.setGroups(LocalFileHelper.loadFiles(LocalFileHelper.getRootPath()));
                        }
                    }
                }
            }
        });
        confirmDialog = new PromptDialog(this, new DialogCallback.DialogResultListener() {
            @Override
            public void onDialogResult(int buttonId) {
                // 10 is the dialog id passed to confirmDialog.showPromptIcon in onClick, so only that
                // dialog deletes.
                if (buttonId == 10) {
                    // Checked items are deleted first, then updateEditMode returns to normal mode
                    // if nothing is left.
                    adapter.deleteSelected();
                    updateEditMode();
                }
            }
        });
    }

    /**
     * Acts only in edit mode, which is shown by the visible select button. It returns to normal
     * mode once the list is empty.
     */
    private void updateEditMode() {
        if (selectButton.getVisibility() == View.VISIBLE) {
            if (adapter.isEmpty()) {
                showNormalMode();
            }
        }
    }

    private void findViews() {
        titleView = (CommonTitleView) findViewById(R.id.ctv_file_manager_titleView);
        editButton = (ImageView) findViewById(R.id.iv_file_manager_edit);
        searchButton = (ImageView) findViewById(R.id.iv_file_manager_search);
        selectButton = (ClickImageView) findViewById(R.id.iv_file_manager_select);
        deleteParent = (FrameLayout) findViewById(R.id.fl_delete_parent);
        // The delete bar starts hidden because the screen opens in normal mode.
        deleteParent.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.rv_file_manager_list);
    }

    private void setListeners() {
        deleteParent.setOnClickListener(this);
        editButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        selectButton.setOnSelectListener(new ClickImageView.OnSelectListener() {
            @Override
            public void onSelect(View clickView, boolean isCheck) {
                // Each tap toggles select-all on the adapter, whatever the isCheck value.
                adapter.toggleSelectAll();
            }
        });
        titleView.setOnCustomListener(new CommonTitleView.TitleClickListener() {
            @Override
            public void onLeftClick(View view) {
                handleBack();
            }
        });
        adapter.setSelectionListener(new FileManagerAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean isFromUser) {
                // The select button shows as checked only when a user action left every item
                // selected; any other change, including ones not made by the user, unchecks it.
                if (isFromUser && adapter.isAllSelected()) {
                    selectButton.select();
                } else {
                    selectButton.unselect();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Edit enters edit mode; search logs a click event and opens SearchFileActivity; delete
        // asks for confirmation only when something is checked and otherwise shows a toast.
        if (v == editButton) {
            showEditMode();
        } else if (v == searchButton) {
            BurialPointUtil.getInstance().sendClickEventMenuFileSearch();
            SearchFileActivity.start(this);
        } else if (v == deleteParent) {
            if (adapter.hasChecked()) {
                confirmDialog.showPromptIcon(getResources().getString(R.string.ServerList_Confirm_Delete), 10, -1);
            } else {
                ToastUtil.show(this, getResources().getString(R.string.FileManager_Delete_No_Selected));
            }
        }
    }

    private void showNormalMode() {
        // Normal mode shows the back arrow, edit and search; it hides select and delete and turns
        // off selection in the adapter.
        titleView.setLeftDrawable(R.drawable.common_return_arrow_selector);
        selectButton.setVisibility(View.GONE);
        deleteParent.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        adapter.setSelectMode(false);
    }

    private void showEditMode() {
        // Edit mode shows a close icon and resets the select button to unchecked, so it starts
        // each edit session cleared.
        titleView.setLeftDrawable(R.drawable.search_close_selector);
        selectButton.setVisibility(View.VISIBLE);
        selectButton.unselect();
        deleteParent.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        adapter.setSelectMode(true);
    }

    @Override
    public boolean handleBack() {
        // In edit mode, back clears every selection and returns to normal mode instead of leaving.
        // Otherwise it finishes with requestCode as the result code and no data intent. It returns
        // true in both cases, so the back event is always consumed.
        if (selectButton.getVisibility() == View.VISIBLE) {
            adapter.selectAll(false);
            showNormalMode();
        } else {
            setResult(requestCode);
            finish();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onOrientationChanged(boolean isLandscape, Configuration newConfig) {
        super.onOrientationChanged(isLandscape, newConfig);
        // Same column rule as initData: 3 in landscape, 2 in portrait.
        if (isLandscape) {
            updateGridColumns(3);
        } else {
            updateGridColumns(2);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters once and nulls the field, so a repeated call skips this step.
        if (fileChangeReceiver != null) {
            ReceiverRegistry.unregister(fileChangeReceiver);
            fileChangeReceiver = null;
        }
        // The file cache and activity resources are released before super.onDestroy runs.
        LocalFileHelper.clearCache();
        releaseActivity();
        super.onDestroy();
    }

    /**
     * Does nothing until both the adapter and the RecyclerView exist. It builds a new
     * GridLayoutManager on each call instead of changing the span count of the current one.
     */
    private void updateGridColumns(int columns) {
        if (adapter != null && recyclerView != null) {
            // 按新的方向刷新布局管理器
            GridLayoutManager gridLayoutM = new GridLayoutManager(this, columns);
            // The span lookup receives this adapter and this manager, so it is rebuilt together
            // with each new manager.
            gridLayoutM.setSpanSizeLookup(new GridSpanSizeLookup(adapter, gridLayoutM));
            recyclerView.setLayoutManager(gridLayoutM);
        }
    }
}
