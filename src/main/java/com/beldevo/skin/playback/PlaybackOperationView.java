/*
 * Row of five equal-width text buttons for remote playback, built by init. Each button's state
 * lives in states (0 normal, 1 active, 2 disabled), and applyState maps it to the enabled flag,
 * colour and text size. The owner drives the states through the setters, and taps flow through
 * onButton to the Callback. States set before init are kept and shown once init creates the
 * buttons.
 */
package com.beldevo.skin.playback;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import video.dvc.connect.R;

/**
 * The button row of remote playback: channel selection, audio, window layout, record types and
 * date. Each button has a state: 0 normal, 1 active (its panel is open, audio is on), 2 disabled.
 * A tap on an enabled button marks it active (audio excepted, which the owner sets) and tells the
 * callback.
 */
public class PlaybackOperationView extends LinearLayout {

    public interface Callback {
        void onDeviceSelect();

        void onAudio();

        void onDivisionMode(View view);

        void onRecordingType();

        void onDateChange();
    }

    /**
     * Indices into buttons, states and the label array of init, in that order.
     */
    private static final int DEVICE = 0;
    private static final int AUDIO = 1;
    private static final int MODE = 2;
    private static final int EVENT = 3;
    private static final int CALENDAR = 4;

    /**
     * Null until init runs; applyState skips missing buttons, so the setters can be called
     * earlier.
     */
    private final TextView[] buttons = new TextView[5];
    private final int[] states = new int[5];
    private Callback callback;
    /**
     * Selects 12 sp text when true and 10 sp when false.
     */
    private boolean fullMode = true;

    public PlaybackOperationView(Context context) {
        super(context);
    }

    /** Builds the buttons. */
    public void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The label order must match the index constants, since index i both picks the label and
        // is handed to onButton.
        int[] labels = {R.string.Help_Man_Sel_Channel, R.string.Configure_Record_RB_Audio,
                R.string.Help_Live_Channel_Display_Mode, R.string.Remote_Playback_Select_Record_Type_Btn,
                R.string.Help_Man_Sel_Date};
        for (int i = 0; i < buttons.length; i++) {
            // Copied into a final local so each listener keeps its own index.
            final int index = i;
            TextView button = new TextView(getContext());
            button.setText(labels[i]);
            button.setGravity(Gravity.CENTER);
            button.setMaxLines(2);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButton(index, view);
                }
            });
            buttons[i] = button;
            // Zero width with weight 1 gives every button an equal share of the row.
            addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            // Shows any state stored before init.
            applyState(i);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Taps on a disabled button, or with no callback, do nothing. Every button except audio turns
     * active before its callback; the owner sets the audio state from onAudio. Nothing here
     * returns a button to 0, so the owner resets it through the setters.
     */
    private void onButton(int index, View view) {
        if (states[index] == 2 || callback == null) {
            return;
        }
        if (index != AUDIO) {
            setState(index, 1);
        }
        switch (index) {
            case DEVICE:
                callback.onDeviceSelect();
                break;
            case AUDIO:
                callback.onAudio();
                break;
            case MODE:
                // The tapped button view itself is handed on.
                callback.onDivisionMode(view);
                break;
            case EVENT:
                callback.onRecordingType();
                break;
            // Reached only by index CALENDAR.
            default:
                callback.onDateChange();
                break;
        }
    }

    private void setState(int index, int state) {
        states[index] = state;
        applyState(index);
    }

    private void applyState(int index) {
        TextView button = buttons[index];
        if (button == null) {
            return;
        }
        int state = states[index];
        button.setEnabled(state != 2);
        // Disabled is light grey and active is blue; any other value, 0 included, is dark grey.
        button.setTextColor(state == 2 ? Color.LTGRAY : (state == 1 ? Color.rgb(0, 102, 255) : Color.DKGRAY));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, fullMode ? 12 : 10);
    }

    /**
     * state is 0, 1 or 2 as kept in states; 2 also disables the button so it ignores taps.
     */
    public void setDeviceState(int state) {
        setState(DEVICE, state);
    }

    public void setAudioState(int state) {
        setState(AUDIO, state);
    }

    public void setModeState(int state) {
        setState(MODE, state);
    }

    public void setEventState(int state) {
        setState(EVENT, state);
    }

    public void setCalendarState(int state) {
        setState(CALENDAR, state);
    }

    /** Whether the record type button can be used. */
    public boolean getEventEnable() {
        // True for states 0 and 1.
        return states[EVENT] != 2;
    }

    /** Full width (portrait) or the compact row of the landscape layout. */
    public void setFullMode(boolean fullMode) {
        // Reapplies every button so the new text size takes effect at once.
        this.fullMode = fullMode;
        for (int i = 0; i < buttons.length; i++) {
            applyState(i);
        }
    }
}
