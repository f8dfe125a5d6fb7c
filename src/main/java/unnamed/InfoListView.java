/*
 * Shows a white list whose rows display each InfoItem's text with a right arrow and a bottom
 * divider line. setItems styles the list and installs an adapter over the given items. The adapter
 * scales its row sizes once from a 640x1136 design to the screen. It builds each row from a
 * BaseLayout and reuses rows through a view-holder stored in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import video.dvc.connect.R;

public class InfoListView extends ListView {
	public InfoListView(Context context) {
		super(context);
	}
    
	/**
	 * Rows appear only after this call, since the adapter is created here; each call replaces the
	 * previous adapter and keeps the caller's list reference rather than a copy.
	 */
	public void setItems(Context context, ArrayList<InfoItem> items) {
		// A transparent cache hint plus a disabled scrolling cache stop the list from painting a
		// solid cached color behind rows while scrolling.
		setCacheColorHint(0);
		setScrollingCacheEnabled(false);
		setBackgroundColor(Color.WHITE);
        // Built-in dividers are off because each row draws its own divider image.
        setDividerHeight(0);

        setSelector(R.drawable.info_listview_shape);


		InfoListAdapter adapter = new InfoListAdapter(context, items);
		setAdapter(adapter);
	}
	
	class InfoListAdapter extends BaseAdapter {
		private Context context;
        private int rowHeight;
		private int textWidth;
        private int dividerHeight;
        private int padding;
		private ArrayList<InfoItem> items;
		
		public InfoListAdapter(Context context, ArrayList<InfoItem> items) {
			this.items = items;
			this.context = context;
            computeSizes();
		}
		
		// scale the dimensions from the 640x1136 design size to the screen
		private void computeSizes() {
            // Multiplying before dividing keeps integer precision: a design value of 100 on a
            // 1280-high screen gives 100*1280/1136 = 112, while dividing first would give
            // 100*(1280/1136) = 100.
            rowHeight = Dimens.dimenLowE * AppConfig.screenHeight / 1136;
            textWidth =  Dimens.dimenLowAa * AppConfig.screenWidth / 640;
            // The divider stays one pixel thick on every screen and is not scaled.
            dividerHeight = 1;
            padding = Dimens.dimenLowK * AppConfig.screenWidth / 640;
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
			// The id is just the position, so ids change whenever the list order changes.
			return position;
		}

        @Override
        public View getView(final int position,  View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder = null;
            View button = convertView;
            final InfoItem itemData = items.get(position);
            if (button == null) {
                // The row width comes from the parent's declared layout width, not its measured
                // width.
                int width = parent.getLayoutParams().width;

                viewHolder = new ItemViewHolder();

                BaseLayout layout = new BaseLayout(context);
                layout.setBackgroundResource(R.drawable.cfg_btn_click);
                AbsListView.LayoutParams absListViewLP = new AbsListView.LayoutParams(width, rowHeight);
                layout.setLayoutParams(absListViewLP);

                viewHolder.title = layout.addTextView(context, layout,
                        "", context.getResources().getColor(R.color.common_text),
                        AppConfig.defaultTextSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                        width, rowHeight, textWidth, 0, 1);
                // The vertical offset (rowHeight-padding)/2 centers a padding-high image: with
                // rowHeight 100 and padding 20 it gives 40.
                viewHolder.arrow = layout.addImageView(context, layout, R.drawable.arrow_right,
                        padding, padding,
                        width - textWidth - padding, (rowHeight-padding)/2, 1);

                // The divider sits on the row's bottom line at y = rowHeight - dividerHeight.
                viewHolder.divider = layout.addImageView(context, layout, 0,
                        width, dividerHeight, 0, rowHeight-dividerHeight, 1);

                // The divider color is set only when a row is built, and not for the last
                // position. The reuse branch below does not revisit it.
                if(position != items.size() - 1){
                    viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.common_line));
                }

                button = layout;

                // Storing the holder in the tag lets recycled rows skip rebuilding their child
                // views.
                button.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) button.getTag();
            }
            // Only the title is rebound for each position; the arrow and divider keep their built
            // state.
            viewHolder.title.setText(itemData.text);
            return button;
        }

        class ItemViewHolder {
            TextView title;
            ImageView arrow;
            ImageView divider;
        } ;
	}
}
