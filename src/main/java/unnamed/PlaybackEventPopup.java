/*
 * Shows a popup list of event types, each with a color, a label and a checkbox, and turns the
 * chosen set into an integer mask for a PlaybackEventCallback. The popup owns the EventItem list,
 * and the EventAdapter keeps its own list of the same item objects, so each selection change is
 * followed by replaceItems to redraw. OK ORs the values of the selected items into a mask and
 * reports it; applyFilter goes the other way and marks items from a mask. The window is created
 * lazily on the first showAtLocation and reused after that.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldevo.skin.ClickImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.MessageHandler.MessageCallback;
import unnamed.PlaybackEventFilter.PlaybackEventCallback;
import video.dvc.connect.R;

public class PlaybackEventPopup {

    private Context context;
    private int width;
    private int height;
    private PopupWindow popupWindow;

    /**
     * Receives the mask from OK, plus an onChanged call from OK, from Cancel and on each close of
     * the window.
     */
    private PlaybackEventCallback listener = null;
    private ConstraintLayout rootView;
    private ListView eventListView;
    private ClickImageView selectAllView;
    private TextView selectAllText;
    private TextView cancelText;
    private TextView okText;
    private EventAdapter adapter;

    /**
     * Parallel arrays filled by loadEventTypes. Index i of each array describes the same event
     * type.
     */
    private int[] eventTypeValues;
    private int[] eventColors;
    private String[] eventNames;
    /**
     * Selection state owned by the popup. The adapter receives a copy of this list on each
     * replaceItems.
     */
    private List<EventItem> items = new ArrayList<>();

    /**
     * Its callback ignores messages. applyFilter uses it only to post the adapter refresh.
     */
    private MessageHandler handler = new MessageHandler(new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {

        }
    });

    /**
     * Builds the views and items immediately. The window itself is not created until
     * showAtLocation.
     */
    public PlaybackEventPopup(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
        setupViews();
    }

    private void setupViews() {

        // Must run before the adapter is built, because EventAdapter copies the items in its
        // constructor.
        this.loadEventTypes();

        int oWidth = width;
        int oHeight = height;
        // Inflated without a parent, so the layout params are set explicitly from the requested
        // size.
        rootView = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.playback_event_view, null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(oWidth, oHeight));
        // Setting an empty listener makes the root clickable, so taps on blank parts of the panel
        // are consumed here.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        this.eventListView = rootView.findViewById(R.id.playback_event_list_view);
        this.adapter = new EventAdapter(items);
        eventListView.setAdapter(adapter);

        selectAllView = rootView.findViewById(R.id.playback_event_select_all);
        cancelText = rootView.findViewById(R.id.tvCancel);
        okText = rootView.findViewById(R.id.tvOk);
        selectAllText = rootView.findViewById(R.id.tvSelAll);

        // loadEventTypes starts every item selected, so the select-all controls also start
        // selected, with the unselect-all label.
        selectAllView.select();
        selectAllText.setText(context.getString(R.string.Playback_Event_UnSel_All));
        selectAllText.setSelected(true);
        bindListeners();
    }

    /**
     * Resizes the panel now, and the window too if it already exists. Otherwise createPopup picks
     * up the new size later.
     */
    public void setSize(int oWidth, int oHeight) {

        this.width = oWidth;
        this.height = oHeight;

        rootView.setLayoutParams(new LinearLayout.LayoutParams(this.width, this.height));

        if (this.popupWindow != null) {
            this.popupWindow.setWidth(this.width);
            this.popupWindow.setHeight(this.height);
        }
    }

    private void bindListeners() {

        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions outside the list are ignored.
                if (position >= 0 && position < items.size()) {

                    EventItem item = items.get(position);
                    // Flips the clicked item and redraws, then syncs both select-all controls with
                    // the result.
                    item.setSelected(!item.isSelected());
                    items.set(position, item);

                    adapter.replaceItems(items);
                    updateSelectAllState();
                }
            }
        });

        // Applies the checkbox's new state to every item and redraws the list.
        selectAllView.setOnSelectListener(new ClickImageView.OnSelectListener() {
            @Override
            public void onSelect(View view, boolean selected) {
                for (int i = 0; i < items.size(); i++) {
                    EventItem item = items.get(i);
                    item.setSelected(selected);
                    items.set(i, item);
                }

                adapter.replaceItems(items);
            }
        });

        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text control keeps its own selected flag. Selecting shows the unselect-all
                // label, clearing shows the select-all label, and the new flag is applied to every
                // item.
                boolean currentSelected = selectAllText.isSelected();
                boolean newSelected = !currentSelected;
                selectAllText.setSelected(newSelected);

                if (newSelected) {
                    selectAllText.setText(context.getString(R.string.Playback_Event_UnSel_All));
                } else {
                    selectAllText.setText(context.getString(R.string.Help_Live_Select_All));
                }

                for (int i = 0; i < items.size(); i++) {
                    EventItem item = items.get(i);
                    item.setSelected(newSelected);
                    items.set(i, item);
                }

                adapter.replaceItems(items);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel reports no mask. Item selections changed while the popup was open stay in
                // the list for the next showing.
                if (listener != null) {
                    listener.onChanged();
                }

                dismiss();
            }
        });

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: if only the items with values 1 and 4 are selected, mask becomes 1 | 4
                // = 5.
                int mask = 0;
                boolean allSelected = true;
                for (int i = 0; i < items.size(); i++) {
                    EventItem item = items.get(i);
                    if (item.isSelected()) {
                        mask |= item.getValue();
                    } else {
                        allSelected = false;
                    }
                }

                // No selection and full selection both report -1, the all-bits mask, which
                // applyFilter treats as selecting every item.
                if (mask == 0) {
                    mask = -1;
                }

                if (allSelected) {
                    mask = -1;
                }

                // Without a listener, the selection is only kept in the list and the popup still
                // closes.
                if (listener != null) {
                    listener.onSelected(mask);
                    listener.onChanged();
                }

                dismiss();
            }
        });
    }

    /**
     * The select-all state is on only when no item is unselected. An empty list counts as all
     * selected.
     */
    private void updateSelectAllState() {

        boolean allSelected = true;
        for (int i = 0; i < items.size(); i++) {
            EventItem item = items.get(i);
            if (!item.isSelected()) {
                allSelected = false;
            }
        }

        if (allSelected) {
            selectAllText.setText(context.getString(R.string.Playback_Event_UnSel_All));
            selectAllText.setSelected(true);
            selectAllView.select();
        } else {
            selectAllText.setText(context.getString(R.string.Help_Live_Select_All));
            selectAllText.setSelected(false);
            selectAllView.unselect();
        }
    }

    public void setListener(PlaybackEventCallback listener) {
        this.listener = listener;
    }

    interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * An item is selected when all of its bits are set in mask, so -1 selects every item. Example:
     * with mask 5, an item of value 4 gives 4 & 5 = 4 and is selected, while an item of value 8
     * gives 0 and is cleared.
     */
    public void applyFilter(int mask) {

        for (int i = 0; i < items.size(); i++) {
            EventItem item = items.get(i);

            if ((item.getValue() & mask) == item.getValue()) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
            items.set(i, item);
        }

        // The select-all controls follow mask == -1 rather than the resulting item states.
        if (mask == -1) {
            selectAllText.setText(context.getString(R.string.Playback_Event_UnSel_All));
            selectAllText.setSelected(true);
            selectAllView.select();
        } else {
            selectAllText.setText(context.getString(R.string.Help_Live_Select_All));
            selectAllText.setSelected(false);
            selectAllView.unselect();
        }

        // The item states change at once, but the adapter redraw is posted through the handler to
        // run later.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.replaceItems(items);
            }
        });

    }

    /**
     * ListView adapter over its own list of references to the popup's EventItem objects.
     */
    class EventAdapter extends BaseAdapter {

        List<EventItem> items = new ArrayList<>();
        private OnItemClickListener itemClickListener;

        public EventAdapter(List<EventItem> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        /**
         * Replaces the list contents and tells the ListView to redraw.
         */
        public void replaceItems(List<EventItem> newData) {
            this.items.clear();
            this.items.addAll(newData);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored in their tag. Only new rows inflate the
            // layout and look up their views.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.playback_event_item_view, null);
                holder = new ViewHolder();
                holder.colorView = view.findViewById(R.id.playback_event_item_color);
                holder.valueView = view.findViewById(R.id.playback_event_item_value);
                holder.selectView = view.findViewById(R.id.playback_event_item_select);
                view.setTag(holder);
            }

            holder = (ViewHolder) view.getTag();

            EventItem item = items.get(position);
            holder.colorView.setBackgroundColor(item.getColor());
            holder.valueView.setText(item.getLabel());

            // The checkbox is set from the item flag on every bind, because a recycled row still
            // shows the previous row's state.
            if (item.selected) {
                holder.selectView.select();
            } else {
                holder.selectView.unselect();
            }

            // Listeners are set again on every bind because they capture this call's position. Row
            // taps and checkbox taps both report that position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            holder.selectView.setOnSelectListener(new ClickImageView.OnSelectListener() {
                @Override
                public void onSelect(View view, boolean currentSelected) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            return view;
        }

        public void setItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        class ViewHolder {
            public TextView colorView;
            public TextView valueView;
            public ClickImageView selectView;
        }
    }

    /**
     * Builds one EventItem per entry in eventTypeValues, taking the name and color from the same
     * index. eventNames and eventColors therefore need at least as many entries.
     */
    private void loadEventTypes() {
        eventTypeValues = new int[]{
                36864, 4194304, 1024, 1574912, 2573056, 1, 8, 4, 8192, 2
        };

        eventNames = new String[]{
                context.getString(R.string.AI_Event_Human_Face),
                context.getString(R.string.AI_Event_License_Plate),
                context.getString(R.string.AI_Event_Line_Crossing),
                context.getString(R.string.AI_Event_Intrusion),
                context.getString(R.string.AI_Event_Others),
                context.getResources().getString(R.string.Configure_NVMS_Basic_Manaul),
                context.getResources().getString(R.string.No_Use_Sensor),
                context.getResources().getString(R.string.No_Use_Motion_Alarm),
                "POS",
                context.getResources().getString(R.string.Information_Schedule)
        };

        eventColors = new int[]{
                Color.rgb(0, 204, 255),
                Color.rgb(0, 128, 0),
                Color.rgb(255, 0, 255),
                Color.rgb(255, 255, 0),
                Color.rgb(102, 255, 255),
                Color.rgb(0, 255, 0),
                Color.rgb(255, 0, 0),
                Color.rgb(255, 147, 38),
                Color.rgb(131, 0, 255),
                Color.rgb(0, 102, 255)
        };

        // Every item is created selected, which matches the select-all controls set up in
        // setupViews.
        int size = eventTypeValues.length;
        for (int i = 0; i < size; i++) {
            EventItem item = new EventItem.EventItemBuilder()
                    .setColor(eventColors[i])
                    .setLabel(eventNames[i])
                    .setSelected(true)
                    .setValue(eventTypeValues[i])
                    .build();
            items.add(item);
        }
    }

    /**
     * Called once, from showAtLocation. The background drawable, together with outside touch and
     * focus, lets a tap outside the panel or the back key close the window.
     */
    private void createPopup() {
        popupWindow = new PopupWindow(rootView);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(0);
        popupWindow.setFocusable(true);
        // Reports onChanged on every close, whether it comes from a button, an outside tap or the
        // system.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
    }

    /**
     * Returns false until the first show has created the window.
     */
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Creates the window on first use. Later calls reuse it with its current content and size.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (popupWindow == null) {
            createPopup();
        }
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Does nothing before the first show.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Data for one row. Only the selected flag can change after construction.
     */
    static class EventItem {
        private int color;
        private int value;
        private boolean selected;
        private String label;

        public EventItem(int color, int value, boolean selected, String label) {
            this.color = color;
            this.value = value;
            this.selected = selected;
            this.label = label;
        }

        public int getColor() {
            return color;
        }

        public int getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Fluent builder. Fields that are never set keep Java defaults (0, false, null).
         */
        static class EventItemBuilder {
            private int color;
            private int value;
            private boolean selected;
            private String label;

            public EventItemBuilder setColor(int color) {
                this.color = color;
                return this;
            }

            public EventItemBuilder setValue(int value) {
                this.value = value;
                return this;
            }

            public EventItemBuilder setSelected(boolean selected) {
                this.selected = selected;
                return this;
            }

            public EventItemBuilder setLabel(String label) {
                this.label = label;
                return this;
            }

            public EventItem build() {
                return new EventItem(this.color, this.value, this.selected, this.label);
            }
        }
    }

}
