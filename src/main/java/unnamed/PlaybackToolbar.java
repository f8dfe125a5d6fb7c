/*
 * Inflates a toolbar with three actions (alarm, close all and talk) into a given parent layout and
 * reports taps through ActionListener.onAction with types 1, 2 and 3. Each action has a background
 * frame and an icon that map to the same type, and the talk icon reports through its own callback
 * instead of a click listener. showItem and hideItem toggle single actions by type, showItem also
 * reveals and raises the parent, and hide and setPosition act on the parent as a whole.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beldevo.skin.SelectImageView;

import video.dvc.connect.R;

public class PlaybackToolbar implements View.OnClickListener{

    private BaseLayout parentView;
    public interface ActionListener {
        void onAction(View view, int type);
    }

    private final FrameLayout alarmBg;
    private final ImageView alarmSrc;
    private final FrameLayout closeAllBg;
    private final ImageView closeAllSrc;
    private final FrameLayout talkBg;
    private final SelectImageView talkSrc;
    /**
     * Starts as a no-op so onClick never needs a null check; setListener ignores null and keeps
     * the current listener.
     */
    private ActionListener listener = new ActionListener() {
        @Override
        public void onAction(View view, int type) {

        }
    };
    private Context context;

    public PlaybackToolbar(BaseLayout parentView) {
        context = parentView.getContext();
        // The inflated toolbar fills the parent, so the parent's size set by setPosition decides
        // the toolbar's size.
        View childView = View.inflate(context, R.layout.add_land_left_on_vedio_layout, null);

        alarmBg = (FrameLayout) childView.findViewById(R.id.fl_alarm_bg);
        alarmSrc = (ImageView) childView.findViewById(R.id.iv_alarm_src);
        closeAllBg = (FrameLayout) childView.findViewById(R.id.fl_close_all_channel_bg);
        closeAllSrc = (ImageView) childView.findViewById(R.id.iv_close_all_channel_src);
        talkBg = (FrameLayout) childView.findViewById(R.id.fl_channel_talk_bg);
        talkSrc = (SelectImageView) childView.findViewById(R.id.iv_channel_talk_src);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        childView.setLayoutParams(lp);
        parentView.addView(childView);
        this.parentView = parentView;

        // 初始化监听器，对三个按钮加监听
        this.alarmSrc.setOnClickListener(this);
        this.alarmBg.setOnClickListener(this);
        this.closeAllSrc.setOnClickListener(this);
        this.closeAllBg.setOnClickListener(this);
        this.talkBg.setOnClickListener(this);
        // The talk icon gets a callback instead of an OnClickListener; only onItemClick does
        // anything.
        this.talkSrc.setCallback(new ClickCallback() {

            @Override
            public void onToggled(boolean beforeTalkState, boolean afterTalkState) {
            }

            @Override
            public void onReset() {
            }

            @Override
            public void onLongPress(int id) {

            }

            @Override
            public void onItemClick(int id) {
                // A click on the talk icon is re-sent as a click on talkBg, so it produces type 3
                // like the frame.
                if(R.id.iv_channel_talk_src == id){
                    PlaybackToolbar.this.onClick(PlaybackToolbar.this.talkBg);
                }
            }

            @Override
            public void onIndexChanged(int index) {
            }

            @Override
            public void onTouch(MotionEvent event) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views that are not one of the six known buttons produce no callback.
        if (view == this.alarmBg || view == this.alarmSrc) {// 报警
            this.listener.onAction(view, 1);
        }else if (view == this.closeAllBg || view == this.closeAllSrc) {// 关闭
            this.listener.onAction(view, 2);
        } else if (view == this.talkBg || view == this.talkSrc) {// 对话
            this.listener.onAction(view, 3);
        }
    }

    public void setListener(ActionListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * A type other than 1 to 3 changes no button but still reveals and raises the parent.
     */
    public void showItem(int type) {
        switch (type) {
            case 1:

                this.alarmBg.setVisibility(View.VISIBLE);
                break;
            case 2:

                this.closeAllBg.setVisibility(View.VISIBLE);
                break;
            case 3:

                this.talkBg.setVisibility(View.VISIBLE);
                break;
        }

        // 竖屏时不显示全部关闭的按钮
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            this.closeAllBg.setVisibility(View.GONE);
        }

        this.parentView.setVisibility(View.VISIBLE);
        this.parentView.bringToFront();
    }

    // 隐藏按钮
    public void hideItem(int type) {
        switch (type) {
            case 1:

                this.alarmBg.setVisibility(View.GONE);
                break;
            case 2:

                this.closeAllBg.setVisibility(View.GONE);
                break;
            case 3:

                this.talkBg.setVisibility(View.GONE);
                break;
        }
    }

    public void setTalkState(boolean state) {
        this.talkSrc.setSelectedState(state);
    }

    public void hide() {
        // 关闭
        this.parentView.setVisibility(View.GONE);
    }

    public void setPosition(Point size, int top) {
        // size.x is the width and size.y the height, with the left edge at 0 and the top at the
        // given offset.
        BaseLayout.setViewLayout(parentView, size.x, size.y, 0, top);
    }
}
