/*
 * Shows one device's alarm outputs as a list and turns taps into calls on the
 * OnAlarmActionListener the host sets; the view sends nothing to the device by itself. The host
 * supplies rows through setAlarmStatusList or setAlarmStatusListOnlyData, and flags through
 * setDeviceType and setNvrState, each of which redraws the rows. Renaming takes three steps. A
 * row's edit area remembers the item and opens the input dialog. onDialogConfirm sends the new
 * name through onEditParam. The host then calls onParamEdited once the device accepts the name,
 * and only then does the row change. Multi-output commands are built by switchXml.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import video.dvc.connect.R;

/**
 * The alarm outputs of one device, shown by ManualAlarmPopupWindow. In the NVR state a row has one
 * switch, otherwise a trigger and a clear button; the bottom button switches every output off.
 * Devices of type 10 and 11 take XML commands and can rename an output.
 */
public class AlarmListView extends BaseLayout {
    /**
     * Dialog id handed to the input dialog, so that onDialogConfirm can tell the rename dialog
     * apart from other dialogs of BaseLayout.
     */
    private static final int DIALOG_RENAME = 7;

    interface OnAlarmActionListener {
        void onAlarmOutOff(int position);

        void onEditParam(String config);

        void onSetStatus(String status);

        void onAlarmOutToggled(int position, boolean isArming);

        void onSendCommand(String config);
    }

    private OnAlarmActionListener listener;
    /**
     * Never null, because setAlarmStatusListOnlyData swaps a null for an empty list; the adapter
     * reads this field directly on every redraw.
     */
    private ArrayList<AlarmItem> items = new ArrayList<AlarmItem>();
    private final ListView listView;
    private final Button clearButton;
    private final AlarmAdapter adapter = new AlarmAdapter();
    private int deviceType = 0;
    private boolean nvrState = true;
    // the output being renamed and its new name, applied once the device accepts the edit
    private AlarmItem editedItem = null;
    private String editedName = "";

    public AlarmListView(Context context) {
        super(context);
        listView = addListView(context, this, 0, 0, 0, 0, 1);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        clearButton = addButton(context, this, getResources().getString(R.string.NO_Use_Clear), 0, 0, 0, 0, 1);
        clearButton.setTextColor(getResources().getColor(R.color.common_text));
        clearButton.setBackgroundResource(R.drawable.alarmout_btn_click);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent for an empty list; otherwise one command names every output with
                // switch false.
                if (listener != null && !items.isEmpty()) {
                    listener.onSetStatus(switchXml(items, false));
                }
            }
        });
    }

    public void setOnAlarmActionListener(OnAlarmActionListener listener) {
        this.listener = listener;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        adapter.notifyDataSetChanged();
    }

    /** Lays the list out in width x height, the clear button at the bottom; items may be null. */
    public void setViewSize(int width, int height, ArrayList<AlarmItem> items) {
        // The bottom button height scales Dimens.dimenLowB by screenHeight over 1136. For example,
        // dimenLowB 88 with screenHeight 2272 gives 176 pixels, and the list takes the remaining
        // height above it.
        int bottomHeight = AppConfig.screenHeight * Dimens.dimenLowB / 1136;
        setViewLayout(listView, width, height - bottomHeight, 0, 0);
        setViewLayout(clearButton, width, bottomHeight, 0, height - bottomHeight);
        if (items != null) {
            setAlarmStatusList(items);
        }
    }

    public void setNvrState(boolean nvrState) {
        this.nvrState = nvrState;
        adapter.notifyDataSetChanged();
    }

    /** A new list: shown from its top. */
    public void setAlarmStatusList(ArrayList<AlarmItem> items) {
        setAlarmStatusListOnlyData(items);
        listView.setSelection(0);
    }

    /** New data for the rows, keeping the scroll position. */
    public void setAlarmStatusListOnlyData(ArrayList<AlarmItem> items) {
        // The caller's list is kept by reference, not copied, so later changes the caller makes to
        // it appear on the next redraw.
        this.items = items == null ? new ArrayList<AlarmItem>() : items;
        adapter.notifyDataSetChanged();
    }

    /** The device's answer to a command: 0 succeeded. */
    public void showEditResult(int result) {
        // Any result other than 0 shows the failure toast; item states are left as they are either
        // way.
        adapter.notifyDataSetChanged();
        showToast(getContext(), getResources().getString(result == 0 ? R.string.Configure_Save_Succeed : R.string.Configure_Save_Failed));
    }

    /** The device accepted the rename: the row gets the new name. */
    public void onParamEdited() {
        // Only a confirmed rename sets editedItem, and clearing it here means a repeated
        // acceptance changes nothing.
        if (editedItem != null) {
            editedItem.name = editedName;
            editedItem = null;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDialogConfirm(int id) {
        super.onDialogConfirm(id);
        // The base class handles its own dialog work first; other dialog ids, or a confirm with no
        // row chosen, stop here.
        if (id != DIALOG_RENAME || editedItem == null) {
            return;
        }
        editedName = messageDialog.getInputText();
        // An empty name keeps the input open with a hint; only a non-empty name dismisses it and
        // is sent.
        if (editedName.equals("")) {
            showToast(getContext(), getResources().getString(R.string.Edit_Name_Tip));
            return;
        }
        messageDialog.dismissInput();
        if (listener != null) {
            // The name is HTML-encoded so that characters such as < or & cannot break the XML. The
            // row keeps its old name until onParamEdited.
            listener.onEditParam(AppConfig.format("<content><id>%s</id><name>%s</name></content>", editedItem.id, TextUtils.htmlEncode(editedName)));
        }
    }

    private static String switchXml(ArrayList<AlarmItem> list, boolean on) {
        // A boolean formatted with %s prints true or false. For example, one output with id 3
        // named Door and on false gives <content><switch>false</switch><alarmOutIds
        // type="list"><item id="3">Door</item></alarmOutIds></content>.
        String xml = AppConfig.format("<content><switch>%s</switch><alarmOutIds type=\"list\">", on);
        for (AlarmItem item : list) {
            xml += AppConfig.format("<item id=\"%s\">%s</item>", item.id, TextUtils.htmlEncode(item.name));
        }
        return xml + "</alarmOutIds></content>";
    }

    class AlarmAdapter extends BaseAdapter {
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every text, visibility and listener is set again on each call;
            // otherwise a reused view would keep the previous row's handlers.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.manual_alarm_item_view, parent, false);
            final AlarmItem item = items.get(position);
            // Any non-zero state counts as on, which picks the highlighted title colour and the
            // clear-style toggle.
            final boolean on = item.state != 0;
            final boolean xmlDevice = deviceType == 10 || deviceType == 11;
            TextView title = view.findViewById(R.id.tvTitle);
            title.setText(item.name);
            title.setTextColor(getResources().getColor(on ? R.color.common_button_click : R.color.common_text));

            View toggle = view.findViewById(R.id.tvNvrTrigger);
            toggle.setBackgroundResource(on ? R.drawable.manual_alarm_clear_selector : R.drawable.manual_alarm_trigger_selector);
            // In the NVR state only this single toggle shows; the trigger and clear buttons below
            // are shown in the opposite case.
            toggle.setVisibility(nvrState ? View.VISIBLE : View.GONE);
            toggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    // The item's state flips before the command goes out, so the row redraws in
                    // its new look at once, without waiting for a reply.
                    item.state = on ? 0 : 1;
                    ArrayList<AlarmItem> one = new ArrayList<AlarmItem>();
                    one.add(item);
                    if (xmlDevice) {
                        // Devices 10 and 11 get an XML command for this one output with the new
                        // switch value. Other devices get the position and the state before the
                        // tap, which is true when the output is being switched off.
                        listener.onSendCommand(switchXml(one, !on));
                    } else {
                        listener.onAlarmOutToggled(position, on);
                    }
                    notifyDataSetChanged();
                }
            });

            View trigger = view.findViewById(R.id.tvTrigger);
            trigger.setVisibility(nvrState ? View.GONE : View.VISIBLE);
            trigger.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The trigger always reports false as the second argument and leaves
                        // item.state unchanged locally.
                        listener.onAlarmOutToggled(position, false);
                    }
                }
            });
            View clear = view.findViewById(R.id.tvClear);
            clear.setVisibility(nvrState ? View.GONE : View.VISIBLE);
            clear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAlarmOutOff(position);
                    }
                }
            });

            View edit = view.findViewById(R.id.clEditContainer);
            // The edit area appears only for devices 10 and 11, the ones that take XML commands.
            edit.setVisibility(xmlDevice ? View.VISIBLE : View.GONE);
            edit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is remembered before the dialog opens, because the confirm arrives
                    // later in onDialogConfirm and must know which output to rename.
                    editedItem = item;
                    String text = getResources().getString(R.string.Configure_PTZ_Advanced_Cruise_Table_Modify)
                            + getResources().getString(R.string.Configure_PTZ_Advanced_Preset_Name);
                    messageDialog.showInputDialog(item.name, DIALOG_RENAME, text, text, 32);
                }
            });
            return view;
        }
    }
}
