/*
 * Builds a full-screen debug page on an absolutely positioned BaseLayout. The page has a title bar
 * with a back button, a row whose button deliberately throws, and a hidden list for choosing a NAT
 * traversal mode. buildViews lays out every view, fills items from SharedPreferences through
 * buildItems, and hands the list to NatModelAdapter. Tapping an unselected row's toggle calls
 * selectModel, which stores that row's mode value, marks only that row selected and pushes the
 * list back into the adapter. The back button only forwards to the CloseListener given to
 * setCallback.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;

import java.util.ArrayList;
import java.util.List;

import video.dvc.connect.R;

public class DebugView extends BaseLayout {

    /**
     * Width and height read from this view's own layout params in buildViews; rows and the
     * adapter's row views use savedWidth, while the title bar uses the full screen width.
     */
    private int savedWidth;
    private int savedHeight;

    private ListView listView;
    private NatModelAdapter adapter;
    /**
     * Backing list for the mode rows. A row's position is the index passed to selectModel and the
     * toggle's view id, while NatModelItem.value is the stored mode, so position 0 holds value 5.
     */
    private List<NatModelItem> items = new ArrayList<>();

    private CloseListener closeListener;

    // NAT 透传模式配置
    static class NatModelItem {
        private String label; // 显示的字段
        private int value; // 对应的模式值
        /**
         * Set only on the row whose value matches the stored mode; values are unique and
         * selectModel sets exactly one row, so at most one row is true.
         */
        private boolean selected;

        public NatModelItem(String label, int value, boolean selected) {
            this.label = label;
            this.value = value;
            this.selected = selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Unset fields fall back to an empty label, value 0 and not selected; value 0 is also the
         * UDP row's mode, so a builder without setValue yields a UDP-valued item.
         */
        public static class Builder {
            private String label = "";
            private int value;
            private boolean selected;

            public Builder setLabel(String label) {
                this.label = label;
                return this;
            }

            public Builder setValue(int value) {
                this.value = value;
                return this;
            }

            public Builder setSelected(boolean selected) {
                this.selected = selected;
                return this;
            }

            public NatModelItem build() {
                return new NatModelItem(label, value, selected);
            }
        }
    }

    public DebugView(Context context, MainViewActivity UIContext) {
        super(context, UIContext);
    }

    public void setCallback(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Reads getLayoutParams(), so layout params must be assigned before this runs or the call
     * throws a NullPointerException. Rows are topHeight tall and stacked by adding topHeight to
     * top: the title at 0, the crash row at topHeight, the hidden label at 2×topHeight and the
     * hidden list at 3×topHeight. It also calls buildItems, which appends to items, so each call
     * adds six more rows.
     */
    public void buildViews() {
        savedWidth = getLayoutParams().width;
        savedHeight = getLayoutParams().height;
        int left, top, width, height;

        // Scales the 88-unit row height from the 1136-tall reference grid to the real screen,
        // multiplying before dividing so integer division keeps precision; a 1920-pixel-tall
        // screen gives 1920*88/1136 = 148.
        int topHeight = AppConfig.screenHeight * Dimens.dimenLowA / 1136;
        left = 0;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //base view 接住点击，防穿透

        //top  title && close
        top = 0;
        width = AppConfig.screenWidth;
        TextView about = addTextView(getContext(), this, "Debug", width, topHeight, left, top, 1);
        about.setTextSize(AppConfig.titleTextSize);
        about.setTextColor(getResources().getColor(R.color.common_title_text));
        about.setGravity(Gravity.CENTER);
        about.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));

        // The back button's side is 46 reference units scaled by screen height, so it stays 46
        // pixels on a 1136-tall screen.
        int closeW = Dimens.dimenQ * AppConfig.screenHeight / 1136;
        addActionButton(getContext(), this, R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, -1, false, new ButtonClickListener() {
            @Override
            public void onSelectionChanged(View v, boolean isDown) {
                // Any call into this listener closes the page, whatever isDown is.
                onBackPressed();
            }
        }, (AppConfig.screenWidth * Dimens.dimenLowAa / 640) * 2 + closeW, closeW, topHeight, closeW, left, top);

        top = top + topHeight;
        // Rows below the title use this view's own width rather than the screen width.
        width = savedWidth;
        TextView triggerCrash = addTextView(getContext(), this, "触发Crash事件", width, topHeight, left, top, 1);

        triggerCrash.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
        triggerCrash.setTextColor(getResources().getColor(R.color.common_text));
        // Left padding is the 20-unit margin scaled by screen width, for example 1080*20/640 = 33
        // pixels after truncation.
        triggerCrash.setPadding(AppConfig.screenWidth * Dimens.dimenLowAa / 640, -1, 0, -1);
        triggerCrash.setTextSize(AppConfig.itemTextSize);
        triggerCrash.setGravity(Gravity.CENTER_VERTICAL);

        height = AppConfig.screenHeight * Dimens.dimenS / 1136;
        width = AppConfig.screenWidth * Dimens.dimenLowQ / 640;
        // Right-aligns the button one margin in from the row's right edge and centres it
        // vertically in the row. On a 1136-tall screen the row is 88 and the button 54 tall, so it
        // sits (88-54)/2 = 17 pixels below the row top.
        Button remoteReplayEnable = addButton(getContext(), this, "触发", width, height, (savedWidth - width - AppConfig.screenWidth * Dimens.dimenLowAa / 640), top + (topHeight - height) / 2, 1);
        remoteReplayEnable.setGravity(Gravity.CENTER);
        remoteReplayEnable.setTextSize(AppConfig.secondaryTextSize);
        remoteReplayEnable.setBackgroundResource(R.drawable.camera_radio_click);
        remoteReplayEnable.setTextColor(getResources().getColorStateList(R.color.camera_radio_text_click));
        remoteReplayEnable.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws an ArithmeticException out of this click handler; nothing here catches
                // it.
                triggerCrash();
            }
        });

        top = top + topHeight;
        TextView logLevel = addTextView(getContext(), this, "", savedWidth, topHeight, left, top, 1);
        logLevel.setText("传输模式");
        logLevel.setTextSize(AppConfig.secondaryTextSize);
        logLevel.setTextColor(getResources().getColor(R.color.common_text_hint));
        logLevel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        logLevel.setPadding(AppConfig.screenWidth * Dimens.dimenLowAa / 640, -1, 0, -1);
        // The mode section's label is created but starts hidden.
        logLevel.setVisibility(View.GONE);


        // The list wraps its content height and stays hidden until something sets it VISIBLE, yet
        // it still receives the adapter below.
        height = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
        width = savedWidth;
        top = top + topHeight;
        listView = addListView(getContext(), this, width, height, left, top, 1);
        // A cache colour hint of 0 is transparent, and a divider height of 0 leaves separation to
        // the divider each row draws itself.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setVisibility(View.GONE);

        // items must be filled before the adapter is made, because the adapter copies the list in
        // its constructor.
        buildItems();
        adapter = new NatModelAdapter(items);
        listView.setAdapter(adapter);
    }

    /**
     * Adds the six modes in a fixed display order, marking each selected when its value equals the
     * stored mode; a stored value outside 0–5 leaves every row unselected.
     */
    private void buildItems() {
        int option = loadNatModel();
        // 自动
        {
            NatModelItem item = new NatModelItem.Builder()
                    .setLabel("自动")
                    .setValue(5)
                    .setSelected(option == 5)
                    .build();
            items.add(item);
        }
        // UDP
        {
            NatModelItem item = new NatModelItem.Builder()
                    .setLabel("UDP")
                    .setValue(0)
                    .setSelected(option == 0)
                    .build();
            items.add(item);
        }
        // 转发
        {
            NatModelItem item = new NatModelItem.Builder()
                    .setLabel("转发")
                    .setValue(1)
                    .setSelected(option == 1)
                    .build();
            items.add(item);
        }
        // 局域网TCP
        {
            NatModelItem item = new NatModelItem.Builder()
                    .setLabel("局域网TCP")
                    .setValue(2)
                    .setSelected(option == 2)
                    .build();
            items.add(item);
        }
        // 局域网搜索
        {
            NatModelItem item = new NatModelItem.Builder()
                    .setLabel("局域网搜索")
                    .setValue(3)
                    .setSelected(option == 3)
                    .build();
            items.add(item);
        }
        // UPNP
        {
            NatModelItem item = new NatModelItem.Builder()
                    .setLabel("UPNP")
                    .setValue(4)
                    .setSelected(option == 4)
                    .build();
            items.add(item);
        }
    }

    // get debug options

    private int loadNatModel() {
        SharedPreferences preferences = getContext().getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        // Falls back to 5, the value of the 自动 row, when the key has never been written.
        return preferences.getInt("Debug_NatTraversalModel", 5);
    }

    private void saveNatModel(int natModel) {
        SharedPreferences preferences = getContext().getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Debug_NatTraversalModel", natModel);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following loadNatModel already sees the new value.
        editor.apply();
    }

    private void triggerCrash() {
        int a = 1;
        int b = 0;
        // Integer division by zero throws ArithmeticException here, so the println below never
        // runs.
        int res = a / b;
        System.out.println("crash event " + res);
    }

    /**
     * selected is the tapped toggle's state before the tap, read from its tag. Only a tap on an
     * unselected row changes anything: it saves that row's value and clears every other row. The
     * rows therefore act like radio buttons, and an already selected row cannot be turned off.
     * Example: tapping row 2 (转发) stores 1. The adapter is refreshed either way.
     */
    private void selectModel(int index, boolean selected) {
        if (!selected) {
            // save option
            NatModelItem mi;
            int mCount = items.size();
            for (int i = 0; i < mCount; i++) {
                mi = items.get(i);
                if (i == index) {
                    saveNatModel(mi.value);
                    mi.setSelected(true);
                } else {
                    mi.setSelected(false);
                }
                items.set(i, mi);
            }
        }
        if (adapter != null) {
            // Gives the adapter a fresh copy of the list and triggers a redraw; the null check
            // covers a call made before buildViews created the adapter.
            adapter.setItems(items);
        }
    }

    @Override
    public void onBackPressed() {
        if (closeListener != null) {
            closeListener.onClosed();
        }
    }

    /**
     * Keeps its own copy of the list for getCount and getItem, but getView reads the outer items.
     * After setItems both hold the same item objects in the same order, so the copy only decides
     * how many rows are shown.
     */
    class NatModelAdapter extends BaseAdapter {

        private List<NatModelItem> items;

        public NatModelAdapter(List<NatModelItem> items) {
            this.items = new ArrayList<NatModelItem>();
            this.items.clear();
            this.items.addAll(items);
        }

        public void setItems(List<NatModelItem> items) {
            this.items.clear();
            this.items.addAll(items);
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
            // The row position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View resultView;
            ViewHolder viewHolder;
            // A new row is built only when no recycled view is offered; a recycled row reuses its
            // children through the ViewHolder stored in its tag.
            if (view == null) {
                viewHolder = new ViewHolder();

                int startX, startY;
                BaseLayout item = new BaseLayout(getContext());
                // The row is savedWidth wide and 88 reference units tall, placed at 0,0 inside the
                // list cell.
                item.setLayoutParams(new AbsoluteLayout.LayoutParams(savedWidth, Dimens.dimenLowA * AppConfig.screenHeight / 1136, 0, 0));
                item.setBackgroundColor(getResources().getColor(R.color.common_list_bg));

                startY = 0;

                startX = AppConfig.screenWidth * Dimens.dimenLowAa / 640;
                // Placeholder text from a string resource; the item label replaces it each time
                // the row is bound.
                viewHolder.title = addTextView(getContext(), item, getResources().getString(R.string.About_User_Experience), savedWidth - startX * 3, Dimens.dimenLowA * AppConfig.screenHeight / 1136, startX, startY, 1);
                viewHolder.title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                viewHolder.title.setTextColor(getResources().getColor(R.color.common_text));
                viewHolder.title.setTextSize(AppConfig.itemTextSize);

                // The toggle is right-aligned one margin in from the edge and vertically centred.
                // On a 640×1136 screen with a 640-wide view it is 92 wide and 52 tall, at x =
                // 640-20-92 = 528 and y = (88-52)/2 = 18. Its width is scaled by screen height,
                // not width.
                startX = savedWidth - AppConfig.screenWidth * Dimens.dimenLowAa / 640 - Dimens.dimenLowQ * AppConfig.screenHeight / 1136;
                startY = (Dimens.dimenLowA * AppConfig.screenHeight / 1136 - Dimens.dimenLowP * AppConfig.screenHeight / 1136) / 2;
                viewHolder.toggle = addTextView(getContext(), item, "", Dimens.dimenLowQ * AppConfig.screenHeight / 1136, Dimens.dimenLowP * AppConfig.screenHeight / 1136, startX, startY, 1);
                viewHolder.toggle.setBackgroundResource(R.drawable.switch_selector);
                // This initial tag is overwritten on every bind below, so the click handler always
                // sees the row's current selected state.
                viewHolder.toggle.setTag(Boolean.valueOf(AppConfig.defaultSwitchState));
                viewHolder.toggle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag holds the row's selected flag and the view id holds its
                        // position. Both are set when the row is bound, so a recycled toggle
                        // reports the row it currently shows.
                        boolean isSelected = (Boolean) view.getTag();
                        selectModel(view.getId(), isSelected);
                    }
                });

                // A one-pixel divider on the row's last pixel line, inset one margin from each
                // side.
                startY = Dimens.dimenLowA * AppConfig.screenHeight / 1136 - 1;
                startX = AppConfig.screenWidth * Dimens.dimenLowAa / 640;
                viewHolder.divider = addTextView(getContext(), item, "", savedWidth - startX * 2, 1, startX, startY, 1);
                viewHolder.divider.setBackgroundColor(getResources().getColor(R.color.common_line));
                item.setTag(viewHolder);
                resultView = item;
            } else {
                resultView = view;
                viewHolder = (ViewHolder) view.getTag();
            }

            // Bound from the outer items list by position.
            NatModelItem m = DebugView.this.items.get(i);
            viewHolder.title.setText(m.label);
            viewHolder.toggle.setSelected(m.selected);
            viewHolder.toggle.setTag(Boolean.valueOf(m.selected));
            viewHolder.toggle.setId(i);
            // Hides the divider on the last row so the list ends without a trailing line.
            if (i == (getCount() - 1)) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            return resultView;
        }

        class ViewHolder {
            public TextView title;
            public TextView toggle;
            public TextView divider;
        }

    }

    /**
     * onBackPressed calls onClosed only when a listener has been set.
     */
    public interface CloseListener {
        void onClosed();
    }
}
