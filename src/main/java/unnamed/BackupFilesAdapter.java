/*
 * Shows backup files in a RecyclerView, followed by one fixed explanation row, and keeps the file
 * rows ordered by record status. setItems copies and sorts the data. The mark methods then change
 * one file's status by identifier: those for complete and error re-sort the whole list, while the
 * others refresh one row in place. File rows receive the listener held at the moment they are
 * created, so setListener must be called before rows are built for them to report to it.
 */
package unnamed;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.PlaybackRecords.RecordStatus;
import video.dvc.connect.R;

public class BackupFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BackupFile> items = new ArrayList<>();
    private Context context;
    private BackupFilesListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflater context is taken from the first parent and reused later for binding.
        if (context == null) {
            context = parent.getContext();
        }

        // View type 1 is the footer row chosen by getItemViewType. Every other position is a file
        // row.
        if (1 == viewType) {
            ExplainViewHolder holder = new ExplainViewHolder(LayoutInflater.from(context).inflate(R.layout.playback_backup_files_explain_view, parent, false));
            return holder;
        } else {
            BackupFileViewHolder holder = new BackupFileViewHolder(LayoutInflater.from(context).inflate(R.layout.playback_backup_files_item_view, parent, false), listener);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The footer holder has nothing to bind. Exceptions thrown while binding a file row are
        // printed and swallowed, so the remaining rows still bind.
        if (holder instanceof BackupFileViewHolder) {
            BackupFileViewHolder backupHolder = (BackupFileViewHolder) holder;
            BackupFile file = getItemAt(position);
            if (file != null) {
                try {
                    backupHolder.bind(context, file, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so the count is at least 1 even when there are no files.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        int count = getItemCount();
        // Example: with 3 files the count is 4, so position 3 is the footer.
        if (position == count - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    private BackupFile getItemAt(int i) {

        if (i >= 0 && i < items.size()) {
            return items.get(i);
        }
        return null;
    }

    /**
     * Copies the caller's entries into the adapter's own list before sorting.
     */
    public void setItems(List<BackupFile> data) {
        items.clear();
        items.addAll(data);
        items = sortItems(items);
        notifyDataSetChanged();
    }

    private List<BackupFile> sortItems(List<BackupFile> source) {

        Collections.sort(source, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                int result = compareFiles((BackupFile) o, (BackupFile) t1);
                return result;
            }

            public int compareFiles(BackupFile o, BackupFile t1) {

                // A null file or null status compares as equal to anything.
                if (o == null || o.recordStatus == null) {
                    return 0;
                }

                if (t1 == null || t1.recordStatus == null) {
                    return 0;
                }

                // Lower priority values come first. Within one priority, error and complete files
                // go newest first (createTime 200 before 100), and all others go oldest first (100
                // before 200).
                if (o.recordStatus.priority == t1.recordStatus.priority) {
                    if (o.recordStatus == RecordStatus.RecordErr || o.recordStatus == RecordStatus.RecordComplete) {
                        return Long.compare(t1.createTime, o.createTime);
                    }
                    return Long.compare(o.createTime, t1.createTime);
                } else {
                    return o.recordStatus.priority - t1.recordStatus.priority;
                }
            }
        });

        return source;
    }

    public void setListener(BackupFilesListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first file with this identifier changes. The list is re-sorted and fully refreshed
     * even if no file matched.
     */
    public void markRecordComplete(String key) {

        int count = items.size();
        for (int i = 0; i < count; i++) {
            BackupFile file = items.get(i);
            if (file.identifier.equals(key)) {
                file.recordStatus = RecordStatus.RecordComplete;
                break;
            }
        }
        items = sortItems(items);
        notifyDataSetChanged();
    }

    /**
     * Redraws the row at its current index without re-sorting, so the file keeps its position even
     * if its new status has a different priority.
     */
    public void markRecording(String key) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            BackupFile file = items.get(i);
            if (file.identifier.equals(key)) {
                file.recordStatus = RecordStatus.Recording;
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void markRecordWait(String key) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            BackupFile file = items.get(i);
            if (file.identifier.equals(key)) {
                file.recordStatus = RecordStatus.RecordWait;
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void markRecordPause(String key) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            BackupFile file = items.get(i);
            if (file.identifier.equals(key)) {
                file.recordStatus = RecordStatus.RecordPause;
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void markRecordErr(String key) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            BackupFile file = items.get(i);
            if (file.identifier.equals(key)) {
                file.recordStatus = RecordStatus.RecordErr;
                break;
            }
        }
        items = sortItems(items);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first match and does not re-sort. The footer stays last because its
     * position is derived from the count.
     */
    public void removeItem(String key) {

        int count = items.size();
        for (int i = 0; i < count; i++) {
            BackupFile file = items.get(i);
            if (file.identifier.equals(key)) {
                items.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Stores the progress on the file and redraws only that row.
     */
    public void setProgress(String key, int progress) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            BackupFile file = items.get(i);
            if (file.identifier.equals(key)) {
                file.progress = progress;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Callbacks from file rows. The adapter only passes this listener on to each
     * BackupFileViewHolder.
     */
    public interface BackupFilesListener {
        void onItemClick(BackupFile file, int action);

        void onItemLongClick(BackupFile file, int index);

        void onItemAction(BackupFile file, int index);
    }

}
