/*
 * RecyclerView holder for a selectable file-manager section header. It keeps the title text and
 * the select-all icon, which are looked up once in the constructor.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import video.dvc.connect.R;

public class SelectableViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;

    public ImageView selectAllIcon;

    public SelectableViewHolder(View view) {
        super(view);
        titleText = (TextView) view.findViewById(R.id.tv_file_manager_item_title);
        selectAllIcon = (ImageView) view.findViewById(R.id.iv_file_manager_select_all);
    }
}
