/*
 * RecyclerView holder for a file-manager item. It looks up the date label, thumbnail, play overlay
 * and selection icon once in the constructor, so binding code can use these public fields instead
 * of calling findViewById again.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import video.dvc.connect.R;

public class FileViewHolder extends RecyclerView.ViewHolder {
    public TextView dateText;

    public ImageView imageView;

    public ImageView playIcon;

    public ImageView selectIcon;

    public FileViewHolder(View view) {
        super(view);
        initViews();
    }

    private void initViews() {
        dateText = (TextView) itemView.findViewById(R.id.tv_file_manager_date);
        imageView = (ImageView) itemView.findViewById(R.id.iv_file_manager_img);
        playIcon = (ImageView) itemView.findViewById(R.id.iv_file_manager_play);
        selectIcon = (ImageView) itemView.findViewById(R.id.iv_file_manager_img_select);
    }
}
