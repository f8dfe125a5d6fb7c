/*
 * RecyclerView holder for a search-result section header; its title view is looked up once in the
 * constructor.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import video.dvc.connect.R;

public class SearchTitleViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;

    public SearchTitleViewHolder(View view) {
        super(view);
        titleText = (TextView) view.findViewById(R.id.tv_search_item_title);
    }
}
