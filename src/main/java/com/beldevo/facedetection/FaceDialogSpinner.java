/*
 * A settings row that opens a dialog at the bottom of the screen, listing ConfigEntry values in
 * one of three modes. In single choice, tapping a row leaves only that entry enabled, shows its
 * title in the row, notifies ItemCallback and closes the dialog. In multiple choice, rows and a
 * select-all box toggle the shared entries directly, and the label is rebuilt when the dialog
 * closes. In OK-button mode the adapter edits copies, and OK writes them back. Callers run
 * configure, then initViews, then setValues before showing, since these create the sizes, views,
 * dialog and adapter.
 */
package com.beldevo.facedetection;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AppConfig;
import unnamed.BaseLayout;
import unnamed.ConfigEntry;
import unnamed.Dimens;

import video.dvc.connect.R;

public class FaceDialogSpinner extends BaseLayout {

  /**
   * In OK-button mode the adapter holds its own copies of the entries, so toggles stay pending
   * until OK. Otherwise its rows are the same ConfigEntry objects as values.
   */
  class ItemAdapter extends BaseAdapter {
    class ViewHolder {
      TextView titleView;
      CheckBox checkBox;
    }

    private ArrayList<ConfigEntry> items = null;

    /**
     * The mode flag is read only here, so setMultipleChoiceWithOKBtn must be called before
     * setValues for the copies to be made. The copy keeps title, priority and enabled.
     */
    public ItemAdapter(ArrayList<ConfigEntry> values) {
      if (values == null) {
        return;
      }
      items = new ArrayList<ConfigEntry>();
      if (multipleChoiceWithOkBtn) {
        for(int i=0 ; i<values.size() ; ++i) {
          ConfigEntry configEntry = new ConfigEntry();
          configEntry.title = values.get(i).title;
          configEntry.priority = values.get(i).priority;
          configEntry.enabled = values.get(i).enabled;
          items.add(configEntry);
        }
      } else {
        items.addAll(values);
      }
    }

    /**
     * Runs each time the dialog opens. In OK-button mode it resets the copies' enabled flags from
     * the outer values field, not from the argument, and so drops toggles left over from an
     * earlier opening. It skips the reset when the sizes differ. In the other modes it refills the
     * list from the argument.
     */
    public void updateItems(ArrayList<ConfigEntry> values) {
      if (values == null) {
        return;
      }
      if (multipleChoiceWithOkBtn) {
        if (FaceDialogSpinner.this.values.size() == items.size()) {
          for (int i=0 ; i<items.size() ; ++i) {
            items.get(i).enabled = FaceDialogSpinner.this.values.get(i).enabled;
          }
        }
      } else {
        items.clear();
        items.addAll(values);
      }
      notifyDataSetChanged();
    }

    public ArrayList<ConfigEntry> getItems() {
      return items;
    }

    @Override
    public int getCount() {
          return items.size();
      }

    @Override
    public Object getItem(int position) {
          return items.get(position);
      }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.face_dialog_item_view, parent, false);
        holder.titleView = (TextView) convertView.findViewById(R.id.tvFaceDialogItemTitle);
        holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbFaceDialogItemBox);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      // For a position outside the list, the row is returned without content or listeners.
      if (position > items.size() - 1 || position < 0) {
        return convertView;
      }

      // The listener is set again on each bind so that a recycled row captures its current
      // position.
      holder.checkBox.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // 多选
          toggleItem(position);
          notifyDataSetChanged();
        }
      });

      if (multipleChoice || multipleChoiceWithOkBtn){
        holder.titleView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
        holder.checkBox.setVisibility(View.VISIBLE);
      } else {
        holder.titleView.setGravity(Gravity.CENTER);
        holder.checkBox.setVisibility(View.GONE);
      }

      ConfigEntry item = items.get(position);
      holder.titleView.setText(item.title);

      if (item.enabled) {
        holder.checkBox.setChecked(true);
        holder.titleView.setTextColor(getResources().getColor(R.color.common_button_click));
      } else {
        holder.checkBox.setChecked(false);
        holder.titleView.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
      }

      // The row and checkbox ids are set to the position, and the row click handler reads them
      // back with view.getId() to find the entry.
      convertView.setId(position);
      holder.checkBox.setId(position);

      // In single choice, the title colour follows selectedIndex rather than enabled and overrides
      // the colour set just above.
      if (!multipleChoice && !multipleChoiceWithOkBtn){
        if (selectedIndex == position){
          holder.titleView.setTextColor(getResources().getColor(R.color.common_button_click));
        }else{
          holder.titleView.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
        }
      }

      convertView.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          // selectedIndex is updated in every mode, so getSelectedValue reports the last tapped
          // row even in multiple choice.
          selectedIndex = view.getId();
          if (!multipleChoice && !multipleChoiceWithOkBtn) {
            if (itemAdapter != null) {
              ConfigEntry item;
              // Every entry is cleared first, so exactly one ends up enabled. In this mode the
              // entries are shared with values, so getSelectedItem then returns the tapped one.
              for (Iterator<ConfigEntry> iterator = items.iterator(); iterator.hasNext(); ) {
                iterator.next().enabled = false;
              }

              item = items.get(view.getId());
              if (item != null) {
                setSelectedText(item.title);
                item.enabled =true;
              }

              // onItemSelected runs before the dialog closes and gets the position and the dataId
              // from configure; onItemClick runs after it closes and gets only the position.
              if (itemCallback != null) {
                itemCallback.onItemSelected(
                FaceDialogSpinner.this, itemAdapter, view.getId(), dataId);
              }

              if (dialog != null) {
                dialog.dismiss();
              }

              if (itemCallback != null) {
                  itemCallback.onItemClick(view.getId());
              }

              if (showNameSelect) {
                  setTitleHighlighted(true);
              }
            }
          } else {
              toggleItem(position);
          }
          notifyDataSetChanged();
        }
      });

      return convertView;
    }
    /**
     * Flips one entry and keeps the select-all box in step. Disabling any entry unchecks the box.
     * The box is checked only when every entry is enabled after the flip: with three entries, two
     * of them enabled, enabling the third checks it. Positions past the end are ignored.
     */
    private void toggleItem(int position) {
      if (items == null || position>= items.size()) {
          return;
      }
      items.get(position).enabled = !items.get(position).enabled;
      if (!items.get(position).enabled) {
          selectAllBox.setChecked(false);
      } else {
          boolean isAllSelect = true;
          for (int i=0 ; i<items.size() ; ++i) {
              if (!items.get(i).enabled) {
                  isAllSelect = false;
              }
          }
          if (isAllSelect) {
            selectAllBox.setChecked(true);
          }
      }
    }
  }

  public interface BaseClickCallback {
    public void onBaseClick();
  }

  public interface ItemCallback {
    public void onItemSelected(FaceDialogSpinner view, BaseAdapter adapter, int index, int id);
    public void onItemClick(int index);
  }

  /**
   * Stored by setOnShowPopupWindowListener; it declares no methods.
   */
  public interface ShowPopupListener {
  }
  final int dialogType = 4097;
  private boolean enabled = true;
  private boolean visible = true;
  private Context context;

  private AlertDialog dialog;
  /**
   * -1 means nothing is chosen. getSelectedValue then returns -1 and getSelectedIndex returns 0.
   */
  private int selectedIndex = -1;
  int topMargin = 0;
  int itemCount = 4;
  private int width = 0;
  private int height = 0;
  private String dialogTitle = "";
  private String baseTitle = "";
  private int spacing = 0;

  private TextView baseTitleView = null;
  private ConstraintLayout baseView = null;
  private TextView selectedTextView = null;
  private TextView arrowView = null;

  private LinearLayout dialogView;
  private ItemAdapter itemAdapter;
  private ListView listView;

  private int textPadding;
  private ArrayList<ConfigEntry> values;
  /**
   * rowHeight, dialogWidth and maxHeight are set by updateSizes for the current orientation.
   */
  private int rowHeight = 0;
  private int dialogWidth = 0;
  private int maxHeight = 0;
  private boolean highlightEnabled = false;
  private int dataId = 0;
  private ItemCallback itemCallback;
  private BaseClickCallback baseClickCallback;
  private boolean multipleChoice = false;
  private boolean multipleChoiceWithOkBtn = false;
  private ShowPopupListener popupListener;
  private int bottomOffset = 0;
  private CheckBox selectAllBox = null;
  private TextView okButton = null;
  private TextView dialogTitleView = null;
  private boolean showNameSelect = true;

  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      if(enabled && dialog != null && !dialog.isShowing()) {
        showDialog();
        if(baseClickCallback != null) {
          baseClickCallback.onBaseClick();
        }
      }
    }
  };

  public void setItemCount(int count) {
    this.itemCount = count;
  }

  /**
   * 更新选择标签
   */
  public void updateSelectionLabel() {
    // 更新选择的标签文本
    String selectionLabel = "";
    // Builds the row text from values. When every entry is enabled it shows one resource string,
    // and when none is, another. Otherwise it joins the enabled titles with commas in list order:
    // A and C enabled out of A, B, C gives "A,C". A null or empty list shows the no-channel
    // string. The select-all box is checked only when all are enabled, so createDialogView must
    // already have run.
    boolean isAllSelected = true;
    boolean isAllUnselected = true;
    if(this.values != null && this.values.size() > 0) {
      for(int i = 0; i < this.values.size(); i++) {
        ConfigEntry configEntry = this.values.get(i);
        if(!configEntry.enabled) {
          isAllSelected = false;
          continue;
        }
        if(selectionLabel.equals("")) {
          selectionLabel = selectionLabel + configEntry.title;
          isAllUnselected = false;
        }else {
          selectionLabel = selectionLabel + "," + configEntry.title;
          isAllUnselected = false;
        }
      }

      // 更新标签, 设置选中标签的文本
      if(isAllSelected){
        setSelectedText(getResources().getString(R.string.UIPushConfigureView_Open_All));
        selectAllBox.setChecked(true);
      }else if (isAllUnselected){
        setSelectedText(getResources().getString(R.string.UIPushConfigureView_Close_All));
        selectAllBox.setChecked(false);
      }else {
        setSelectedText(selectionLabel);
        selectAllBox.setChecked(false);
      }
    } else {
      setSelectedText(getResources().getString(R.string.Push_Configure_No_Channel));
      selectAllBox.setChecked(false);
    }
  }

  /**
   * @param multipleChoice 多选Select_All按钮
   * */
  public void setMultipleChoice(boolean multipleChoice){
    // Must run after initViews, since it uses dialogTitleView and selectAllBox. The dismiss
    // listener that rebuilds the label is installed only if the dialog already exists.
    this.multipleChoice = multipleChoice;

    if(this.multipleChoice){
      dialogTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      dialogTitleView.setPadding(textPadding, 0, 0, 0);
      selectAllBox.setVisibility(VISIBLE);

      if(dialog != null){
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            updateSelectionLabel();
          }
        });
      }
    }else{
      selectAllBox.setVisibility(GONE);
    }
  }

  /**
   * @param multipleChoiceWithOkBtn 多选Ok按钮
   * */
  public void setMultipleChoiceWithOKBtn(boolean multipleChoiceWithOkBtn){
    // Its empty dismiss listener replaces any listener set by setMultipleChoice. Closing without
    // OK therefore leaves values and the label as they were. Call this before setValues so the
    // adapter makes copies.
    this.multipleChoiceWithOkBtn = multipleChoiceWithOkBtn;
    if(this.multipleChoiceWithOkBtn){
      dialogTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      dialogTitleView.setPadding(textPadding, 0, 0, 0);
      okButton.setVisibility(VISIBLE);
      if(dialog != null){
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
          }
        });
      }
    }else{
      okButton.setVisibility(GONE);
    }
  }

  /**
   * Sets both the look and whether a tap on the row opens the dialog, since the row's click
   * handler checks enabled.
   */
  public void setViewClickable(boolean clickable){
    this.enabled = clickable;
    if(enabled) {
      baseView.setBackgroundResource(R.drawable.cfg_btn_click);
      baseTitleView.setTextColor(getResources().getColor(R.color.common_text));
      selectedTextView.setTextColor(getResources().getColor(R.color.common_text_right));
      arrowView.setEnabled(true);

    }else {
      baseView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
      baseTitleView.setTextColor(getResources().getColor(R.color.common_text_right));
      selectedTextView.setTextColor(getResources().getColor(R.color.common_text_right));
      arrowView.setEnabled(false);
    }
  }

  /**
   * 根据横竖屏更新设备尺寸
   */
  private void updateSizes() {
    // Width and height come from this view's layout params, which must be set before configure.
    // Landscape scales padding and spacing by screenHeight/640 and makes the dialog four fifths of
    // screenHeight wide: with screenHeight 1080 that is 864 pixels. Portrait scales by
    // screenWidth/640 and uses the full screen width.
    width = getLayoutParams().width;
    height = getLayoutParams().height;
    Configuration configuration = context.getResources().getConfiguration();
    if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      topMargin = 20 * AppConfig.screenWidth / 1136;
      textPadding = Dimens.dimenLowAd * AppConfig.screenHeight / 640;
      spacing = Dimens.dimenLowK * AppConfig.screenHeight / 640;
      rowHeight = getResources().getDimensionPixelSize(R.dimen.screen_size_88px);

            dialogWidth = AppConfig.screenHeight * 4 / 5;
            maxHeight = rowHeight * 9;
            bottomOffset = Dimens.dimenK * AppConfig.screenWidth / 1136;
        } else {
            topMargin = 20 * AppConfig.screenHeight / 1136;
            textPadding = Dimens.dimenLowAa * AppConfig.screenWidth / 640;
            spacing = Dimens.dimenLowK * AppConfig.screenWidth / 640;
            rowHeight = getResources().getDimensionPixelSize(R.dimen.screen_size_88px);

            dialogWidth = AppConfig.screenWidth;
            maxHeight = rowHeight * 9;
            bottomOffset = Dimens.dimenK * AppConfig.screenHeight / 1136;
        }
    }

    /**
     * 设置数据
     */
    public void configure(String baseTitle, String dialogTitle, boolean enableHighlight, int id){
      // updateSizes runs here, so configure must come before initViews, which lays out the row
      // from width, height, spacing and textPadding.
      updateSizes();
      this.dialogTitle = dialogTitle;
      this.baseTitle = baseTitle;
      this.highlightEnabled = enableHighlight;
      this.dataId = id;
    }

    public void initViews() {
      createBaseView();
      createDialogView();
    }

    /**
     * Has an effect only if highlighting was enabled in configure and the row view exists.
     */
    public void setTitleHighlighted(boolean highlighted) {
      if (baseTitleView != null) {
        if (highlightEnabled) {
          if (highlighted) {
            baseTitleView.setTextColor(getResources().getColor(R.color.common_button_click));
          } else {
            baseTitleView.setTextColor(getResources().getColor(R.color.common_text));
          }
        }
      }
    }

    /**
     * 创建视图
     */
    private void createBaseView() {
        baseView = (ConstraintLayout)LayoutInflater.from(getContext()).inflate(R.layout.face_dialog_base_view, this, false);
        // The row view fills this layout's width and height, starting at its top-left corner.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
        addView(baseView, params);
        baseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(enabled && dialog != null && !dialog.isShowing()) {
                    showDialog();
                    if(baseClickCallback != null) {
                        baseClickCallback.onBaseClick();
                    }
                }
            }
        });

        baseTitleView = baseView.findViewById(R.id.tvFaceDialogBaseTitle);
        baseTitleView.setTextSize(AppConfig.titleTextSize);
        baseTitleView.setText(baseTitle);

        selectedTextView = baseView.findViewById(R.id.tvFaceDialogBaseSelText);
        selectedTextView.setTextSize(AppConfig.selectedTextSize);
        arrowView = addTextView(getContext(), baseView, "", spacing, spacing, width-textPadding-spacing, (height-spacing)/2, 1);
        arrowView.setEnabled(true);
    }

    public void setSelectedText(String text) {
        selectedTextView.setText(text);
    }

    public void setSelection(final int index) {
         listView.setSelection(index);
    }

    /**
     * The adapter is refreshed from values before showing. Content and window attributes are set
     * after show(), once the window exists. The height is up to eight item rows plus one extra
     * row: 12 values with rowHeight 88 gives 9 × 88 = 792 pixels. Needs setValues first, since it
     * reads values.size().
     */
    public void showDialog() {
        itemAdapter.updateItems(values);

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dialogWidth;
        int itemCount = Math.min(8, values.size());
        params.height = (itemCount * rowHeight) + rowHeight;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
    }

    private void createDialogView() {
        dialogView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.face_dialog_view, this, false);
        dialogTitleView = dialogView.findViewById(R.id.tvFaceDialogTitle);
        dialogTitleView.setText(dialogTitle);

        // The select-all box starts hidden; setMultipleChoice shows it.
        selectAllBox = dialogView.findViewById(R.id.cbFaceDialogBox);
        selectAllBox.setChecked(false);
        selectAllBox.setVisibility(GONE);
        selectAllBox.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            boolean isChecked = selectAllBox.isChecked();
            isChecked = !isChecked;
            selectAllBox.setChecked(isChecked);
            // Writes the box's final state into every entry of values, then redraws the rows.
            if (values != null) {
              for (int i=0 ; i<values.size() ; ++i) {
                values.get(i).enabled = isChecked;
              }
            }
            itemAdapter.notifyDataSetChanged();
          }
        });

        okButton = dialogView.findViewById(R.id.tvFaceDialogOk);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no copy is enabled, OK treats that as "all" and enables every value.
                // Otherwise the copies' flags are written back by index, but only when the sizes
                // match. In both cases the label is rebuilt and the dialog closed.
                boolean isSelected = false;
                ArrayList<ConfigEntry> temptList = itemAdapter.getItems();
                for (int i=0 ; i<temptList.size() ; ++i) {
                    if (temptList.get(i).enabled) {
                        isSelected = true;
                        break;
                    }
                }

                if (isSelected) {
                    if (values.size() == temptList.size()) {
                        for (int i = 0; i < temptList.size(); ++i) {
                            values.get(i).enabled = temptList.get(i).enabled;
                        }
                    }
                } else {
                    for (int i = 0; i < values.size(); ++i) {
                        values.get(i).enabled = true;
                    }
                }
                updateSelectionLabel();
                dialog.dismiss();
            }
        });

        listView = dialogView.findViewById(R.id.lvFaceDialogContent);

        // The dialog is created empty; showDialog sets dialogView as its content each time it
        // opens.
        dialog = new AlertDialog.Builder(getContext()).create();
    }

    public void setItemInterface(ItemCallback callback) {
        itemCallback = callback;
    }

    public void setBaseClickCallback(BaseClickCallback callback) { baseClickCallback = callback;}

    /**
     * Returns -1 when nothing is selected, the selected entry's priority when the index is in
     * range, and 0 when the index is past the end of the list.
     */
    public int getSelectedValue() {
        if(selectedIndex < 0) {
            return -1;
        }
        if(values != null && values.size() > selectedIndex) {
            return values.get(selectedIndex).priority;
        }
        return 0;
    }

    public int getSelectedIndex() {
        if(selectedIndex < 0){
            return 0;
        }else {
            return selectedIndex;
        }
    }

    /**
     * Finds the first entry whose priority equals value, scrolls the list to it, selects it and
     * shows its title. With priorities 10, 20, 30, a value of 20 gives selectedIndex 1. A value of
     * -1 shows a fixed string and leaves selectedIndex alone. When nothing matches, the selection
     * and the text are cleared.
     */
    public void selectByValue(int value) {
        if(values == null) {
            return;
        }
        if(value == -1) {
            selectedTextView.setText(getResources().getString(R.string.Local_GesturePsw_Null));
        } else {
            for(int i = 0; i < values.size(); i++) {
                ConfigEntry configEntry = values.get(i);
                if(configEntry.priority == value) {
                    listView.setSelection(i);
                    selectedIndex = i;
                    if(selectedTextView != null) {
                        selectedTextView.setText(configEntry.title);
                    }
                    return;
                }
            }
            selectedIndex = -1;
            if(selectedTextView != null) {
                selectedTextView.setText("");
            }
        }
    }

    public void dismissDialog() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public BaseAdapter getAdapter() {
        if(itemAdapter != null) {
            return itemAdapter;
        }
        return null;
    }

    public void setValues(ArrayList<ConfigEntry> configurations) {
        // A new adapter is built on every call, so the mode flags must be set beforehand. In the
        // modes without copies, values and the adapter rows are the same objects.
        values = configurations;
        itemAdapter = new ItemAdapter(values);
        listView.setAdapter(itemAdapter);
    }

    public ArrayList<ConfigEntry> getValues(){
        return values;
    }

  /**
   * 选择的番号
   * @return ConfigEntry 返回默认为空
   */
    public ConfigEntry getSelectedItem() {
      // Returns the first enabled entry, or null when the list is null, empty or has no enabled
      // entry.
      if (values != null && values.size() > 0) {
          for (ConfigEntry configEntry : values) {
            if (configEntry.enabled) {
              return configEntry;
            }
          }
      }
     return null;
  }

    public void setOnShowPopupWindowListener(ShowPopupListener listener) {
        this.popupListener = listener;
    }

    /**
     * 选择条目后是否高亮标题
     */
    public void setIsShowNameSelect(boolean isShowName) {
       this.showNameSelect = isShowName;
    }

  public FaceDialogSpinner(Context c) {
    super(c);
    // Only stores the context; the views are built later by initViews.
    context = c;
  }

  public FaceDialogSpinner(Context c, AttributeSet attrs) {
    super(c);
    context = c;
  }
}
