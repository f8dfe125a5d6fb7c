/*
 * Shows alarm outputs as a list and turns user actions into XML fragments that go to an
 * AlarmOutListener. setData must run first: it works out the sizes, copies the items, and builds
 * the ListView, adapter, clear button and divider. Later calls to setData only move those views.
 * The view and its adapter each keep their own copy of the items, and a row toggle writes to both
 * by position. Renaming takes three steps: beginRename opens input dialog 7, onDialogConfirm sends
 * the new name, and commitName applies it locally. nvrState chooses between one toggle per row
 * plus a clear-all button, or separate trigger and clear buttons per row.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import video.dvc.connect.R;

public class AlarmOutView extends BaseLayout {
    /**
     * The view's own copy of the items. The clear button and the renaming steps read and change
     * this list.
     */
    private ArrayList<AlarmOutItem> items;
    /**
     * width and height are the sizes last passed to setData. The loading overlay and the list
     * height use them.
     */
    private int height;
    private int width;

    /**
     * These pixel sizes are filled in by updateLayout from the screen size each time setData runs.
     */
    private int rowHeight;
    private int dividerHeight;
    private int margin;
    private int buttonWidth;
    private int buttonHeight;
    private int listWidth;
    private int bottomHeight;

    private ListView listView;
    private AlarmOutAdapter adapter;
    private Button clearButton;
    ImageView divider;

    interface AlarmOutListener {
        void onTriggerClicked(int index);
        void onClearClicked(int index);
        void onSwitchChanged(String xml);
        void onEditItem(String id);
        void onNameChanged(String xml);
    }

    private AlarmOutListener listener;

    /**
     * The text last confirmed in dialog 7. commitName joins it to prefix to form the new name.
     */
    private String editedName = "";
    /**
     * The part of the selected item's name that comes before the string given to beginRename. It
     * is kept when the item is renamed.
     */
    private String prefix = "";
    /**
     * Rows show their edit container only when mode is 10.
     */
    private int mode = 0;
    private boolean nvrState = true;
    /**
     * The position of the row whose edit container was last tapped. It chooses the item that is
     * renamed.
     */
    private int selectedIndex = 0;

    public AlarmOutView(Context context) {
        super(context);
    }

    /**
     * Each size is a reference value scaled by screen size over 1136 (or 640 for button width).
     * For example, in portrait with screenHeight 2272, rowHeight is 48*2272/1136 = 96. Landscape
     * swaps screenWidth and screenHeight in every formula except margin.
     */
    private void updateLayout() {
        Configuration configuration = getContext().getResources().getConfiguration();
        int horizontal = configuration.orientation;
        if (horizontal == Configuration.ORIENTATION_PORTRAIT) {
            // vertical
            listWidth = AppConfig.screenHeight * Dimens.dimenLowA / 1136;
            dividerHeight = 1;
            margin = AppConfig.screenHeight * Dimens.dimenLowAa / 1136;
            buttonWidth = 120 * AppConfig.screenWidth / 640;
            buttonHeight = 70 * AppConfig.screenHeight / 1136;
            bottomHeight = AppConfig.screenHeight * Dimens.dimenLowB / 1136;
            rowHeight = 48 * AppConfig.screenHeight / 1136;

        }else {
            listWidth = AppConfig.screenWidth * Dimens.dimenLowA / 1136;
            dividerHeight = 1;
            margin = AppConfig.screenHeight * Dimens.dimenLowAa / 1136;
            buttonWidth = 120 * AppConfig.screenHeight / 640;
            buttonHeight = 70 * AppConfig.screenWidth / 1136;
            bottomHeight = AppConfig.screenWidth * Dimens.dimenLowB / 1136;
            rowHeight = 48 * AppConfig.screenWidth / 1136;
        }
    }

    /**
     * A null items list gives an empty internal list. The adapter also accepts null and simply
     * starts empty.
     */
    public void setData(int width, int height, ArrayList<AlarmOutItem> items) {
        this.width = width;
        this.height = height;
        updateLayout();

        this.items = new ArrayList<>();
        if (items != null) {
            this.items.addAll(items);
        }

        if (listView == null) {
            listView = new ListView(getContext());
            // The list fills the area above a bottom strip that is bottomHeight tall.
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, this.height - bottomHeight, 0, 0);
            addView(listView, layoutParams);
            adapter = new AlarmOutAdapter(items);
            listView.setAdapter(adapter);
            listView.setCacheColorHint(0);
            listView.setDivider(null);
            listView.setSelector(R.drawable.info_listview_shape);
            listView.setVerticalScrollBarEnabled(true);
            listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // The clear button fills the bottom strip, and the divider line sits along the top
            // edge of that strip.
            clearButton = addButton(getContext(), this, getResources().getString(R.string.NO_Use_Clear), width, bottomHeight, 0, this.height - bottomHeight, 1);
            clearButton.setGravity(Gravity.CENTER);
            clearButton.setTextColor(getResources().getColor(R.color.common_text));
            clearButton.setTextSize(AppConfig.textSize);
            clearButton.setBackgroundResource(R.drawable.alarmout_btn_click);
            divider = addImageView(getContext(), this, 0, width, dividerHeight, 0, this.height - bottomHeight, 1);
            divider.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AlarmOutView.this.items == null) { return ;}
                    // Nothing is sent or refreshed when no item is enabled.
                    if (!allUnchecked()) {
                        String xml = "";
                        // Each enabled item is switched off locally and gets its own message with
                        // switch set to false. For example, if items 2 and 5 are enabled,
                        // onSwitchChanged is called twice, once for each.
                        for (int i = 0; i < AlarmOutView.this.items.size(); ++i) {
                            if (AlarmOutView.this.items.get(i).enabled) {
                                AlarmOutView.this.items.get(i).enabled = false;
                                xml += AppConfig.format("<content><switch>%s</switch><alarmOutIds type=\"list\">", false);
                                xml += AppConfig.format("<item id=\"%s\">%s</item></alarmOutIds></content>", AlarmOutView.this.items.get(i).id, AlarmOutView.this.items.get(i).name);
                                if (listener != null) {
                                    listener.onSwitchChanged(xml);
                                    xml = "";
                                }
                            }
                        }

                        // The adapter is given the changed list so that the rows redraw as
                        // switched off.
                        adapter.setItems(AlarmOutView.this.items);
                    }
                }
            });
        }else {
            // On later calls, the existing views are only moved and resized to the new width and
            // height.
            listView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, this.height - bottomHeight, 0, 0));
            clearButton.setLayoutParams(new AbsoluteLayout.LayoutParams(width, bottomHeight, 0, this.height - bottomHeight));
            divider.setLayoutParams(new AbsoluteLayout.LayoutParams(width, dividerHeight, 0, this.height - bottomHeight));
            // A null list leaves the adapter's rows unchanged, even though this.items was reset to
            // empty above.
            if (items != null) {
                adapter.setItems(items);
            }
        }
    }

    /**
     * Returns true for an empty list.
     */
    private boolean allUnchecked() {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).enabled) {
                return false;
            }
        }
        return true;
    }

    public void setShown(boolean shown) {
        if (shown) {
            showLoading(getContext(), this, width, height, 0, 0);
        }else {
            hideLoading(this);
        }
    }

    /**
     * When nvrState is false, the clear button and divider are hidden and the list takes the full
     * height. Rows read nvrState the next time they are drawn.
     */
    public void setNvrState(boolean state) {
        this.nvrState = state;
        clearButton.setVisibility(nvrState ? VISIBLE : INVISIBLE);
        divider.setVisibility(nvrState ? VISIBLE : INVISIBLE);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)listView.getLayoutParams();
        params.height = nvrState ? height - bottomHeight : height;
        listView.setLayoutParams(params);
    }
    /**
     * A null list keeps both copies unchanged, but the adapter is still told to refresh.
     */
    public void updateItems(ArrayList<AlarmOutItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        adapter.setItems(items);
    }
    public void setListener(AlarmOutListener listener) {
        this.listener = listener;
    }

    /**
     * Handles dialog 7, the rename dialog opened by beginRename. Empty input shows a tip and
     * leaves the dialog open. Otherwise the dialog closes, and onNameChanged gets XML with the
     * HTML-encoded name, but only if prefix plus the input differs from the current name. The
     * local name is not changed here.
     */
    @Override
    public void onDialogConfirm(int id) {
        super.onDialogConfirm(id);
        switch (id) {
            case 7:
                editedName = messageDialog.getInputText();
                if (editedName.equals("")) {
                    Toast.makeText(getContext(), getResources().getString(R.string.Edit_Name_Tip), Toast.LENGTH_SHORT).show();
                }else {
                    messageDialog.dismissInput();
                    AlarmOutItem item = items.get(selectedIndex);
                    if (!item.name.equals(prefix + editedName)) {
                        String xml = AppConfig.format("<content><id>%s</id><name>%s</name></content>", item.id, TextUtils.htmlEncode(editedName));
                        if (listener != null) {
                            listener.onNameChanged(xml);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Writes prefix plus editedName into the selected item and refreshes the rows. For example,
     * with the name "Out-Door" and beginRename("Door"), prefix is "Out-"; if the input is "Gate",
     * the name becomes "Out-Gate".
     */
    public void commitName() {
        AlarmOutItem item = items.get(selectedIndex);
        if (!item.name.equals(prefix + editedName)) {
            item.name = prefix + editedName;
            adapter.setItems(items);
        }
    }

    /**
     * The selected item's name must contain the given prefix. If it does not, indexOf returns -1
     * and substring throws StringIndexOutOfBoundsException.
     */
    public void beginRename(String prefix) {
        messageDialog.showInputDialog(prefix, 7, getResources().getString(R.string.Configure_PTZ_Advanced_Cruise_Table_Modify) + getResources().getString(R.string.Configure_PTZ_Advanced_Preset_Name), getResources().getString(R.string.Configure_PTZ_Advanced_Cruise_Table_Modify) + getResources().getString(R.string.Configure_PTZ_Advanced_Preset_Name), 32);
        AlarmOutItem item = items.get(selectedIndex);
        int index = item.name.indexOf(prefix);
        this.prefix = item.name.substring(0, index);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Keeps its own copy of the items, filled from the constructor argument and replaced by
     * setItems.
     */
    class AlarmOutAdapter extends BaseAdapter {
        private ArrayList<AlarmOutItem> items = new ArrayList<AlarmOutItem>();
        private String filter = "";

        public AlarmOutAdapter(ArrayList<AlarmOutItem> oriItems) {
            if (oriItems != null) {
                items.addAll(oriItems);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        class ViewHolder {
            TextView title;
            TextView nvrTrigger;
            TextView triggerButton;
            TextView clearButton;
            ConstraintLayout editContainer;
        }


        /**
         * Rows are reused through a ViewHolder stored as the view's tag, so the views are looked
         * up only once for each inflated row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.manual_alarm_item_view, parent, false);
                holder.title = view.findViewById(R.id.tvTitle);
                holder.nvrTrigger = view.findViewById(R.id.tvNvrTrigger);
                holder.editContainer = view.findViewById(R.id.clEditContainer);
                holder.triggerButton = view.findViewById(R.id.tvTrigger);
                holder.clearButton = view.findViewById(R.id.tvClear);

                view.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            holder.title.setText(items.get(position).name);
            // Enabled rows show the clear drawable, a selected toggle and the highlight title
            // color.
            holder.nvrTrigger.setBackgroundResource(items.get(position).enabled ? R.drawable.manual_alarm_clear_selector : R.drawable.manual_alarm_trigger_selector);
            holder.title.setTextColor(items.get(position).enabled ? getContext().getResources().getColor(R.color.common_button_click) : getResources().getColor(R.color.common_text));
            holder.nvrTrigger.setSelected(items.get(position).enabled);
            // The toggle flips enabled in the adapter's copy and copies the new value into the
            // view's list at the same position, which assumes both lists share the same order. It
            // then sends XML with the new switch state.
            holder.nvrTrigger.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmOutAdapter.this.items.get(position).enabled = !AlarmOutAdapter.this.items.get(position).enabled;
                    AlarmOutView.this.items.get(position).enabled = AlarmOutAdapter.this.items.get(position).enabled;
                    String xml = AppConfig.format("<content><switch>%s</switch><alarmOutIds type=\"list\"><item id=\"%s\">%s</item></alarmOutIds></content>", AlarmOutAdapter.this.items.get(position).enabled, AlarmOutAdapter.this.items.get(position).id, AlarmOutAdapter.this.items.get(position).name);
                    if (listener != null) {
                        listener.onSwitchChanged(xml);
                    }
                    notifyDataSetChanged();
                }
            });

            // The row position is stored as the view id, so the click handlers read it back with
            // v.getId().
            holder.editContainer.setId(position);
            holder.editContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = v.getId();
                    if (listener != null) {
                        listener.onEditItem(items.get(position).id);
                    }
                }
            });

            // The edit container is shown only in mode 10.
            if(mode == 10) {
                holder.editContainer.setVisibility(View.VISIBLE);
            }else {
                holder.editContainer.setVisibility(View.GONE);
            }

            holder.triggerButton.setId(position);
            holder.triggerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTriggerClicked(v.getId());
                    }
                }
            });

            holder.clearButton.setId(position);
            holder.clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClearClicked(v.getId());
                    }
                }
            });

            // When nvrState is true, only the single toggle is shown. When it is false, the
            // trigger and clear buttons are shown instead, and they report the row position.
            holder.nvrTrigger.setVisibility(nvrState ? View.VISIBLE : View.GONE);
            holder.triggerButton.setVisibility(nvrState ? View.GONE : View.VISIBLE);
            holder.clearButton.setVisibility(nvrState ? View.GONE: View.VISIBLE);
            return view;
        }

        /**
         * A null list keeps the current rows but still triggers a refresh.
         */
        public void setItems(ArrayList<AlarmOutItem> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }
}
