/*
 * Shows a list of backup files inside a caller-supplied parent and passes user taps out through
 * one BackupFilesListener. The constructor inflates the layout, attaches it to the parent, and
 * wires the back button and the BackupFilesAdapter callbacks. Because of that, the row-update
 * methods can be used right after construction. Callers push row state in by identifier (waiting,
 * recording, paused, failed, complete, progress, removed), and each of those methods hands the
 * change to one adapter call. Callbacks reach the listener only after setListener has run, and
 * only while its soft reference still holds the listener.
 */
package unnamed;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.List;

import video.dvc.connect.R;

/**
 * Overlay panel that inflates its layout into the given parent at construction. dismiss takes it
 * out again.
 */
public class BackupFilesView {

    private Context context;
    /**
     * Kept so that dismiss removes rootView from the same parent it was added to in initView.
     */
    private ViewGroup parentGroup;
    private View rootView;
    private TextView backButton;
    private RecyclerView filesList;
    private BackupFilesAdapter filesAdapter;

    /**
     * Null until setListener runs, and cleared once the softly held listener is reclaimed; in both
     * cases every callback below does nothing.
     */
    private SoftReference<BackupFilesListener> listenerRef;

    public BackupFilesView(Context context, ViewGroup parentGroup){
        this.context = context;
        this.parentGroup = parentGroup;

        initView(context, parentGroup);
    }

    private void initView(Context context, ViewGroup parentGroup){
        // Inflated with attachToRoot false so the parent's layout params are applied, then added
        // explicitly on the next line, so the panel is attached as soon as the constructor
        // returns.
        rootView = LayoutInflater.from(context).inflate(R.layout.playback_backup_files_view, parentGroup, false);
        parentGroup.addView(rootView);

        backButton = rootView.findViewById(R.id.tvReturn);
        filesList = rootView.findViewById(R.id.rvFilesList);

        // A LinearLayoutManager built from a context alone lays rows out vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        filesList.setLayoutManager(layoutManager);

        filesAdapter = new BackupFilesAdapter();
        filesList.setAdapter(filesAdapter);

        // Must run after backButton and filesAdapter are assigned above, because it installs
        // listeners on both.
        setListeners();
    }

    private void setListeners(){
        // The empty handler still swallows taps on the panel background, so they are not delivered
        // to views beneath the overlay in the parent.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费click事件
            }
        });

        // Every callback repeats the same guard: nothing is sent before setListener or after the
        // referent has been cleared.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onBackClick();
                }
            }
        });

        // A click starts the task again, an action stops it and a long click deletes it.
        filesAdapter.setListener(new BackupFilesAdapter.BackupFilesListener() {
            @Override
            public void onItemClick(BackupFile file, int position) {
                if(listenerRef != null && listenerRef.get() != null){
                    // Only the file's identifier goes out; the adapter's position argument is
                    // ignored in all three callbacks.
                    listenerRef.get().onStartTask(file.identifier);
                }
            }

            @Override
            public void onItemLongClick(BackupFile file, int position) {
                if(listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onDeleteTask(file.identifier);
                }
            }

            @Override
            public void onItemAction(BackupFile file, int position) {
                if(listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onStopTask(file.identifier);
                }
            }
        });
    }

    /**
     * Based only on rootView's visibility flag, not on whether rootView is still attached to
     * parentGroup.
     */
    public boolean isShowing(){
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hands the whole list to the adapter, while the methods below each target a single row by
     * identifier.
     */
    public void setTasks(List<BackupFile> files){
        filesAdapter.setItems(files);
    }

    /**
     * Each status method maps to one adapter call keyed by the same identifier string that the
     * listener callbacks report.
     */
    public void finishTask(String identifier){
        if(filesAdapter != null){
            filesAdapter.markRecordComplete(identifier);
        }
    }

    public void startTask(String identifier){
        if(filesAdapter != null){
            filesAdapter.markRecording(identifier);
        }
    }

    public void addTask(String identifier){
        if(filesAdapter != null){
            filesAdapter.markRecordWait(identifier);
        }
    }

    public void pauseTask(String identifier) {
        if(filesAdapter != null){
            filesAdapter.markRecordPause(identifier);
        }
    }

    public void failTask(String identifier) {
        if(filesAdapter != null){
            filesAdapter.markRecordErr(identifier);
        }
    }

    public void removeTask(String identifier) {
        if(filesAdapter != null){
            filesAdapter.removeItem(identifier);
        }
    }

    public void updateProgress(String identifier, int progress) {
        if(filesAdapter != null){
            filesAdapter.setProgress(identifier, progress);
        }
    }

    /**
     * Replaces any earlier listener; passing null stores a reference whose get() returns null, so
     * callbacks stop.
     */
    public void setListener(BackupFilesListener listener){
        listenerRef = new SoftReference<>(listener);
    }

    /**
     * Only detaches rootView; no method here adds it back, so showing the panel again needs a new
     * BackupFilesView.
     */
    public void dismiss(){
        parentGroup.removeView(rootView);
    }

    /**
     * The three task callbacks carry the BackupFile identifier of the row the user acted on.
     */
    public interface BackupFilesListener {
        void onBackClick();
        void onStartTask(String identifier);
        void onStopTask(String identifier);
        void onDeleteTask(String identifier);
    }
}
