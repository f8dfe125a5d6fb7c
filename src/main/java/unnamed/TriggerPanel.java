/*
 * Drives a control panel with on and off buttons, two radio texts and several labels, and forwards
 * button actions to an OnVideoControlListener. setCurDeviceItem shapes the panel by device type
 * and sets hasDevice, which decides between the listener's device control methods and its plain
 * control methods. onSelectionChanged stores the chosen view id in selectedId, which onToggled
 * later passes along. The radio texts carry their selected state as Boolean tags, updated by
 * setRadioState.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import video.dvc.connect.R;

public class TriggerPanel extends BaseLayout implements ButtonClickListener,
        ClickCallback
{
    /**
     * Passes null to the superclass constructor.
     */
    protected TriggerPanel()
    {
        super(null);
    }

    private ActionButton onButton;
    private ActionButton offButton;
    LiveVideoView2 subPanel;
    private BaseLayout contentPanel;
    private TextView titleText;
    private TextView leftLabel;
    private TextView rightLabel;

    private TextView headerLabel;
    private TextView onRadioText;
    private TextView offRadioText;

    private TextView infoLabel;
    private TextView valueLabel;
    private DeviceInfo currentDevice;
    private int selectedId;
    private boolean hasDevice;
    private int margin;
    private int innerGap;
    private int titleHeight;
    private OnVideoControlListener listener;
    private int panelHeight;
    private int panelWidth;
    private int fullWidth;
    private boolean isNonIpAddress;
    private boolean isFullScreen;

    /**
     * isOff selects the off radio, and each text's tag holds whether it is selected. The listener
     * hears of the change only when fromUser is false, so setCurDeviceItem, which passes true,
     * syncs the display without a callback.
     */
    private void setRadioState(boolean isOff, boolean fromUser)
    {
        onRadioText.setTag(!isOff);

        offRadioText.setTag(isOff);

        if (isOff)
        {
            onRadioText
                    .setBackgroundResource(R.drawable.camera_radio_unselected);
            onRadioText
                    .setTextColor(this.getResources().getColor(R.color.common_text));
            offRadioText
                    .setBackgroundResource(R.drawable.camera_radio_selected);
            offRadioText.setTextColor(this.getResources().getColor(
                    R.color.common_button_click));
        }
        else
        {
            onRadioText.setBackgroundResource(R.drawable.camera_radio_selected);
            onRadioText.setTextColor(this.getResources().getColor(
                    R.color.common_button_click));
            offRadioText
                    .setBackgroundResource(R.drawable.camera_radio_unselected);
            offRadioText
                    .setTextColor(this.getResources().getColor(R.color.common_text));
        }
        if ((listener != null) && !fromUser)
        {
            listener.onRadioChanged(isOff);
        }
    }

    /**
     * hasDevice chooses onDeviceControl or onControl; both get selectedId from the last
     * onSelectionChanged, or 0 after resetSelection. Nothing happens without a listener.
     */
    @Override
    public void onToggled(boolean isSystemButton, boolean bool)
    {
        if (listener != null)
        {
            if (hasDevice)
            {
                listener.onDeviceControl(isSystemButton, selectedId, bool);
            }
            else
            {
                listener.onControl(isSystemButton, selectedId, bool);
            }
        }
    }

    /**
     * Same routing as onToggled, applied to the stop calls.
     */
    @Override
    public void onReset()
    {
        if (listener != null)
        {
            if (hasDevice)
            {
                listener.stopDeviceControl();
            }
            else
            {
                listener.stopControl();
            }
        }
    }

    @Override
    public void onItemClick(int id)
    {

    }

    /**
     * Resets the sub panel to index 0 when one is attached.
     */
    public void refreshSubPanel(int deviceId)
    {
        if (subPanel != null)
        {
            subPanel.setSelectedIndex(0);
        }
    }

    public void setCurDeviceItem(DeviceInfo deviceInfo)
    {
        currentDevice = deviceInfo;

        // Type 7 shows every control and sets hasDevice; type 10 hides everything but onButton,
        // which grows, and clears hasDevice; other types leave the layout and hasDevice as they
        // were.
        if (currentDevice.deviceType == 7)
        {
            contentPanel.setVisibility(View.VISIBLE);
            headerLabel.setVisibility(View.VISIBLE);
            onRadioText.setVisibility(VISIBLE);
            offRadioText.setVisibility(VISIBLE);
            infoLabel.setVisibility(VISIBLE);
            valueLabel.setVisibility(VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            offButton.setVisibility(View.VISIBLE);
            onButton.setBounds(fullWidth / 2, margin, innerGap,
                    margin, 0, panelHeight - titleHeight * 2
                            - innerGap);

            // A non-empty address with no dot counts as a non-IP address: the side labels hide and
            // the title spans fullWidth instead of half of it.
            if (!currentDevice.address.equals("")
                    && currentDevice.address.indexOf(".") == -1)
            {
                leftLabel.setVisibility(android.view.View.INVISIBLE);
                rightLabel.setVisibility(android.view.View.INVISIBLE);
                titleText.setLayoutParams(new AbsoluteLayout.LayoutParams(fullWidth,
                        titleHeight, 0, panelHeight - titleHeight * 2));
                isNonIpAddress = true;
            }
            else
            {
                leftLabel.setVisibility(android.view.View.VISIBLE);
                rightLabel.setVisibility(android.view.View.VISIBLE);
                titleText.setLayoutParams(new AbsoluteLayout.LayoutParams(fullWidth / 2,
                        titleHeight, 0, panelHeight - titleHeight * 2));
                isNonIpAddress = false;
            }
            hasDevice = true;
        }
        else if (currentDevice.deviceType == 10)
        {
            headerLabel.setVisibility(View.INVISIBLE);
            onRadioText.setVisibility(View.INVISIBLE);
            offRadioText.setVisibility(View.INVISIBLE);
            rightLabel.setVisibility(View.INVISIBLE);
            infoLabel.setVisibility(View.INVISIBLE);
            valueLabel.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.INVISIBLE);
            leftLabel.setVisibility(View.INVISIBLE);
            offButton.setVisibility(View.INVISIBLE);
            // onButton takes half the available width less margins; for example, fullWidth 600 and
            // margin 10 give (600 - 20) / 2 = 290, and the height is (panelHeight - titleHeight -
            // 2 × margin) / 2.
            if (isFullScreen)
            {
                onButton.setBounds(margin * 2, margin, margin * 2, margin,
                        (fullWidth - margin * 2) / 2,
                        (panelHeight - titleHeight - margin * 2) / 2);
            }
            else
            {
                onButton.setBounds(margin * 2, margin, margin * 2, margin,
                        (panelWidth - margin * 2) / 2,
                        (panelHeight - titleHeight - margin * 2) / 2);
            }
            hasDevice = false;
        }

        if (subPanel != null)
        {
            subPanel.setCurDeviceItem(deviceInfo);
        }

        // Radio state follows the client's secondary mode; passing true suppresses the listener
        // callback.
        if (deviceInfo.client != null)
        {
            setRadioState(deviceInfo.client.isSecondaryMode(), true);
        }
    }

    public void clearSubPanel()
    {
        if (subPanel != null)
        {
            subPanel.clear();
        }
    }

    /**
     * selectedId is stored before the switch, so onToggled uses it even for ids other than 0 and
     * 1, which leave the button states unchanged.
     */
    @Override
    public void onSelectionChanged(View view, boolean bool)
    {
        selectedId = view.getId();
        switch (selectedId)
        {
            case 0:
                onButton.setClickState(true);
                offButton.setClickState(false);
                break;
            case 1:
                onButton.setClickState(false);
                offButton.setClickState(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTouch(MotionEvent event)
    {

    }

    /**
     * Returns to defaults: on button active, selectedId 0, hasDevice true and the content panel
     * hidden.
     */
    public void resetSelection()
    {
        onButton.setClickState(true);
        offButton.setClickState(false);

        selectedId = 0;

        // hasDevice true routes later actions to the device control methods until setCurDeviceItem
        // clears it for type 10.
        hasDevice = true;

        contentPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLongPress(int deviceId)
    {

    }

    @Override
    public void onIndexChanged(int deviceId)
    {

    }
}
