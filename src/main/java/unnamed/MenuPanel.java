package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The item bar of a picture settings tab: one icon per setting, in a row under the video
 * (compact) or in a column beside it. A tap on an enabled item selects it and reports its id to
 * the callback's selectMenu. A disabled item shows its disabled icon and takes no taps; an item
 * that is not visible is left out.
 */
public class MenuPanel extends LinearLayout {

    /**
     * The panel's listener: selectMenu for a tapped item of the bar, onMenuSelected for a tapped
     * tab button (ControlPanel).
     */
    public interface Callback {
        void onMenuSelected(int menuId);

        void selectMenu(int menuId);
    }

    public static class MenuItem {
        private int iconRes;
        private int iconOnRes;
        private int disabledIconRes;
        private int itemId;
        private boolean disabled = false;
        private boolean visible = true;

        public void setIconRes(int res) {
            iconRes = res;
        }

        public void setIconOnRes(int res) {
            iconOnRes = res;
        }

        public void setDisabledIconRes(int res) {
            disabledIconRes = res;
        }

        public void setItemId(int id) {
            itemId = id;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    private final int iconSize;
    private Callback callback = null;
    private final ArrayList<MenuItem> items = new ArrayList<MenuItem>();
    private int selectedId = -1;

    public MenuPanel(Context context, int iconSize) {
        super(context);
        this.iconSize = iconSize;
    }

    /**
     * Starts as a row; the layout params must be set before.
     */
    public void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Rebuilds the icons for the screen's new orientation: a column in landscape, a row else.
     */
    public void applyOrientation(boolean landscape) {
        setOrientation(landscape ? VERTICAL : HORIZONTAL);
        refresh();
    }

    /**
     * A compact bar lays its items out in a row, a full one in a column.
     */
    public void setCompact(boolean compact) {
        setOrientation(compact ? HORIZONTAL : VERTICAL);
        refresh();
    }

    /**
     * Shows the items and selects the first one that can be used.
     */
    public void setItems(List<MenuItem> newItems) {
        items.clear();
        items.addAll(newItems);
        selectedId = -1;
        for (MenuItem item : items) {
            if (item.visible && !item.disabled) {
                selectedId = item.itemId;
                break;
            }
        }
        refresh();
    }

    public void setItemEnabled(int itemId, boolean enabled) {
        for (MenuItem item : items) {
            if (item.itemId == itemId) {
                item.disabled = !enabled;
            }
        }
        refresh();
    }

    public void setSelectedItem(int itemId) {
        selectedId = itemId;
        refresh();
    }

    public void clearSelection() {
        selectedId = -1;
        refresh();
    }

    private void refresh() {
        removeAllViews();
        for (final MenuItem item : items) {
            if (!item.visible) {
                continue;
            }
            FrameLayout cell = new FrameLayout(getContext());
            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (item.disabled) {
                icon.setImageResource(item.disabledIconRes);
            } else {
                icon.setImageResource(item.itemId == selectedId ? item.iconOnRes : item.iconRes);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedItem(item.itemId);
                        if (callback != null) {
                            callback.selectMenu(item.itemId);
                        }
                    }
                });
            }
            cell.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
            // the cells share the bar's length equally
            if (getOrientation() == VERTICAL) {
                addView(cell, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
            } else {
                addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            }
        }
    }
}
