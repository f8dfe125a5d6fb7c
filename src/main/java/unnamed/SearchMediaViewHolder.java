/*
 * RecyclerView holder for a search-result media item. Its constructor looks up the date label,
 * thumbnail and play overlay once, and binding code uses them through public fields.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import video.dvc.connect.R;

public class SearchMediaViewHolder extends RecyclerView.ViewHolder {
    public TextView dateText;

    public ImageView imageView;

    public ImageView playIcon;

    public SearchMediaViewHolder(View view) {
        super(view);
        initViews();
    }

    private void initViews() {
        dateText = (TextView) itemView.findViewById(R.id.tv_search_date);
        imageView = (ImageView) itemView.findViewById(R.id.iv_search_img);
        playIcon = (ImageView) itemView.findViewById(R.id.iv_search_play);
    }
}
