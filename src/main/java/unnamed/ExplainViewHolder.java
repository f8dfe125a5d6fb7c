/*
 * Plain holder for the explanation row that BackupFilesAdapter places after all files.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class ExplainViewHolder extends RecyclerView.ViewHolder {
    public ExplainViewHolder(View itemView) {
        super(itemView);
    }
}
