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
 * Overlay panel that inflates its layout into the given parent at construction. removeFromParent
 * takes it out again.
 */
public class BackupFilesView {

    private Context context;
    private ViewGroup parentGroup;
    private View rootView;
    private TextView backButton;
    private RecyclerView filesList;
    private BackupFilesAdapter filesAdapter;

    /**
     * A SoftReference means callbacks stop silently once the listener is reclaimed, so the caller
     * must keep its own strong reference.
     */
    private SoftReference<BackupFilesListener> listenerRef;

    public BackupFilesView(Context context, ViewGroup parentGroup){
        this.context = context;
        this.parentGroup = parentGroup;

        initView(context, parentGroup);
    }

    private void initView(Context context, ViewGroup parentGroup){
        rootView = LayoutInflater.from(context).inflate(R.layout.playback_backup_files_view, parentGroup, false);
        parentGroup.addView(rootView);

        backButton = rootView.findViewById(R.id.tvReturn);
        filesList = rootView.findViewById(R.id.rvFilesList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        filesList.setLayoutManager(layoutManager);

        filesAdapter = new BackupFilesAdapter();
        filesList.setAdapter(filesAdapter);

        setListeners();
    }

    private void setListeners(){
        // An empty handler consumes taps so they do not reach the views underneath the panel.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 消费click事件
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onBackClick();
                }
            }
        });

        // Adapter events are forwarded under different names: a click calls onFileDeleted, a long
        // click calls onFileSelected, and an action calls onFileShared.
        filesAdapter.setListener(new BackupFilesAdapter.BackupFilesListener() {
            @Override
            public void onItemClick(BackupFile file, int position) {
                if(listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onFileDeleted(file.identifier);
                }
            }

            @Override
            public void onItemLongClick(BackupFile file, int position) {
                if(listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onFileSelected(file.identifier);
                }
            }

            @Override
            public void onItemAction(BackupFile file, int position) {
                if(listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onFileShared(file.identifier);
                }
            }
        });
    }

    public boolean isShowing(){
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void setFiles(List<BackupFile> files){
        filesAdapter.setItems(files);
    }

    /**
     * Each public method below forwards to an adapter call whose name differs from its own. Check
     * the adapter method before changing the behavior.
     */
    public void selectFile(String identifier){
        if(filesAdapter != null){
            filesAdapter.markRecordComplete(identifier);
        }
    }

    public void deselectFile(String identifier){
        if(filesAdapter != null){
            filesAdapter.markRecording(identifier);
        }
    }

    public void shareFile(String identifier){
        if(filesAdapter != null){
            filesAdapter.markRecordWait(identifier);
        }
    }

    public void deleteFile(String identifier) {
        if(filesAdapter != null){
            filesAdapter.markRecordPause(identifier);
        }
    }

    public void renameFile(String identifier) {
        if(filesAdapter != null){
            filesAdapter.markRecordErr(identifier);
        }
    }

    public void previewFile(String identifier) {
        if(filesAdapter != null){
            filesAdapter.removeItem(identifier);
        }
    }

    /**
     * The progress value is passed through unchanged and is not range-checked here.
     */
    public void updateFile(String identifier, int progress) {
        if(filesAdapter != null){
            filesAdapter.setProgress(identifier, progress);
        }
    }

    public void setOnBackupFilesListener(BackupFilesListener listener){
        listenerRef = new SoftReference<>(listener);
    }

    public void removeFromParent(){
        parentGroup.removeView(rootView);
    }

    public interface BackupFilesListener {
        void onBackClick();
        void onFileSelected(String identifier);
        void onFileDeleted(String identifier);
        void onFileShared(String identifier);
    }
}
