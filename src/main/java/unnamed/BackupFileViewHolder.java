/*
 * Builds and fills one row of a RecyclerView backup list. The constructor puts a vertical pair of
 * text views and a trailing action label into the row view it is given, which must be a ViewGroup.
 * bind then writes a task's name, time span and progress into them and wires the taps to the
 * listener. A running or waiting task sends the action tap to onItemAction, any other task not yet
 * complete sends it to onItemClick, and a completed task gets no action.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the backup list: the task's name, its time span and state, and a button that stops a
 * running or waiting task and starts a paused or failed one. A long press on the row deletes the
 * task.
 */
public class BackupFileViewHolder extends RecyclerView.ViewHolder {

    private final BackupFilesAdapter.BackupFilesListener listener;
    private final TextView nameView;
    private final TextView infoView;
    private final TextView actionView;

    public BackupFileViewHolder(View itemView, BackupFilesAdapter.BackupFilesListener listener) {
        super(itemView);
        this.listener = listener;
        Context context = itemView.getContext();
        // The cast throws if itemView is not a ViewGroup; only a LinearLayout is switched to
        // horizontal, though LinearLayout params are used for both children either way.
        ViewGroup row = (ViewGroup) itemView;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        nameView = new TextView(context);
        nameView.setTextColor(Color.BLACK);
        infoView = new TextView(context);
        infoView.setTextColor(Color.GRAY);
        texts.addView(nameView);
        texts.addView(infoView);
        actionView = new TextView(context);
        actionView.setPadding(30, 20, 30, 20);
        if (row instanceof LinearLayout) {
            ((LinearLayout) row).setOrientation(LinearLayout.HORIZONTAL);
        }
        // Zero width with weight 1 lets the texts take all the width the action label leaves.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(actionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bind(Context context, final BackupFile file, final int position) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        nameView.setText(file.fileName);
        // startTime and endTime are seconds and are turned into milliseconds, so 60 becomes 60000
        // ms; the end shows only the time of day.
        String span = format.format(new Date(file.startTime * 1000L)) + " - " + timeFormat.format(new Date(file.endTime * 1000L));
        String state;
        final boolean running = file.recordStatus == PlaybackRecords.RecordStatus.Recording
                || file.recordStatus == PlaybackRecords.RecordStatus.RecordWait;
        switch (file.recordStatus) {
            case Recording:
                state = file.progress + "%";
                break;
            case RecordComplete:
                state = "100%";
                break;
            case RecordErr:
                state = "!";
                break;
            // Covers RecordWait and any other status, shown as progress followed by "||".
            default:
                state = file.progress + "% ||";
                break;
        }
        infoView.setText(span + "   " + state);
        boolean done = file.recordStatus == PlaybackRecords.RecordStatus.RecordComplete;
        // A square when running or waiting, a triangle otherwise, and blank when complete.
        actionView.setText(done ? "" : (running ? "\u25A0" : "\u25B6"));
        // Setting null on completed rows clears a listener left by a recycled row that held
        // another task.
        actionView.setOnClickListener(done ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (running) {
                    listener.onItemAction(file, position);
                } else {
                    listener.onItemClick(file, position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(file, position);
                }
                // Returning true consumes the long press even when there is no listener.
                return true;
            }
        });
    }
}
