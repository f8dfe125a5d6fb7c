/*
 * A singleton queue of recording backups. Each public change runs under the instance lock, sets
 * task states, saves the whole list as JSON and broadcasts the event. runNext hands the oldest
 * waiting task to its device's client. The listener's callbacks take the same lock, and only the
 * task still held in running may report progress or finish, which then starts the next waiting
 * one. Tasks are loaded only by init; before that, save and send use the application instance as
 * their context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldevo.backup.BackupBroadcast;
import com.beldevo.network.LaunchApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The backup tasks of remote playback. A task saves one channel's recording between two times to a
 * file under the app folder, where the file screens find it. Tasks download one at a time through
 * the device's ServerClient, are kept in the preferences across runs, and every change is sent as
 * a BackupBroadcast.
 */
public class PlaybackRecords {

    /** Task states; the backup list shows lower priorities first. */
    public enum RecordStatus {
        /**
         * Priorities rise in declaration order, from Recording at 1 to RecordComplete at 5, so
         * sorting by priority or by ordinal gives the same order.
         */
        Recording(1), RecordWait(2), RecordPause(3), RecordErr(4), RecordComplete(5);

        public final int priority;

        RecordStatus(int priority) {
            this.priority = priority;
        }
    }

    /** What ServerClient.downloadRecord reports; may be called on any thread. */
    public interface DownloadListener {
        void onProgress(int percent);

        void onFinished(boolean success);
    }

    private static final String PREFS = "backup_tasks";
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static PlaybackRecords instance = null;

    /**
     * Stays null until init; getContext then falls back to the application instance.
     */
    private Context context = null;
    /**
     * Guarded by the instance lock. Identifiers are file paths and are unique, because addTask
     * ignores a path that is already listed.
     */
    private final ArrayList<BackupFile> tasks = new ArrayList<BackupFile>();
    /**
     * The only task handed to a client. Callbacks compare against it, so reports from a cancelled
     * download are dropped.
     */
    private BackupFile running = null;

    public static synchronized PlaybackRecords getInstance() {
        if (instance == null) {
            instance = new PlaybackRecords();
        }
        return instance;
    }

    private PlaybackRecords() {
    }

    /**
     * Loads the saved tasks. A task that was downloading or waiting when the app ended is paused.
     */
    public synchronized void init(Context context) {
        // The application context is kept so the singleton does not hold on to the caller's
        // Activity or Service.
        this.context = context.getApplicationContext();
        String json = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("tasks", null);
        // Cleared first so that calling init again replaces the list instead of appending a second
        // copy.
        tasks.clear();
        if (json != null) {
            List<BackupFile> saved = new Gson().fromJson(json, new TypeToken<ArrayList<BackupFile>>() {}.getType());
            if (saved != null) {
                tasks.addAll(saved);
            }
        }
        // After a restart, a saved Recording or RecordWait task has no download behind it. It
        // becomes paused and waits for startTask, since init never calls runNext.
        for (BackupFile task : tasks) {
            if (task.recordStatus == RecordStatus.Recording || task.recordStatus == RecordStatus.RecordWait) {
                task.recordStatus = RecordStatus.RecordPause;
            }
        }
    }

    /**
     * channelPath is LiveVideoView's record name, "path.mp4" then "@@@" and the title; the task is
     * named by its file path.
     */
    public String buildTaskName(String channelPath) {
        if (channelPath == null) {
            return null;
        }
        int split = channelPath.indexOf("@@@");
        // For "rec/ch1.mp4@@@Front" the name is "rec/ch1.mp4"; with no marker the whole string is
        // trimmed and returned.
        return (split < 0 ? channelPath : channelPath.substring(0, split)).trim();
    }

    public synchronized void addTask(String channelPath, String taskPath, String address, int channel,
                                     int startTime, int endTime, int eventType) {
        // A repeated path is ignored with no broadcast. channelPath must not be null, because it
        // is searched below.
        if (taskPath == null || findTask(taskPath) != null) {
            return;
        }
        int split = channelPath.indexOf("@@@");
        // For "rec/ch1.mp4@@@Front" the title is "Front"; without the marker it is the file name,
        // "ch1.mp4".
        String title = split < 0 ? new File(taskPath).getName() : channelPath.substring(split + 3);
        tasks.add(new BackupFile(taskPath, title, channelPath, address, channel, startTime, endTime, eventType));
        save();
        send(BackupBroadcast.ADDED, taskPath, 0);
        // Does nothing while another download holds running.
        runNext();
    }

    public synchronized List<BackupFile> getTasks() {
        // Only the list is copied: callers get the same BackupFile objects, whose state and
        // progress keep changing.
        return new ArrayList<BackupFile>(tasks);
    }

    /** Queues a paused or failed task again. */
    public synchronized void startTask(String taskId) {
        BackupFile task = findTask(taskId);
        if (task == null || task.recordStatus == RecordStatus.Recording || task.recordStatus == RecordStatus.RecordWait
                || task.recordStatus == RecordStatus.RecordComplete) {
            return;
        }
        task.recordStatus = RecordStatus.RecordWait;
        save();
        // A re-queued task is announced with the ADDED event and its old progress; progress goes
        // back to 0 when the task actually starts.
        send(BackupBroadcast.ADDED, taskId, task.progress);
        runNext();
    }

    public synchronized void stopTask(String taskId) {
        BackupFile task = findTask(taskId);
        if (task == null || (task.recordStatus != RecordStatus.Recording && task.recordStatus != RecordStatus.RecordWait)) {
            return;
        }
        // cancel reaches the client only for the running task; a waiting task just changes state.
        cancel(task);
        task.recordStatus = RecordStatus.RecordPause;
        save();
        send(BackupBroadcast.PAUSED, taskId, task.progress);
        // Stopping the running task frees the slot, so the next waiting task can start.
        runNext();
    }

    /** Stops every task that is downloading or waiting. */
    public synchronized void stopAll() {
        for (BackupFile task : tasks) {
            if (task.recordStatus == RecordStatus.Recording || task.recordStatus == RecordStatus.RecordWait) {
                cancel(task);
                task.recordStatus = RecordStatus.RecordPause;
                send(BackupBroadcast.PAUSED, task.identifier, task.progress);
            }
        }
        // One save covers every change in the loop. runNext is not needed, because nothing is left
        // waiting.
        save();
    }

    /**
     * Removes the task; the file of an unfinished task is deleted with it, a finished file stays
     * with the other recordings.
     */
    public synchronized void removeTask(String taskId) {
        BackupFile task = findTask(taskId);
        if (task == null) {
            return;
        }
        cancel(task);
        tasks.remove(task);
        // An unfinished file holds only part of the recording, so it is deleted.
        if (task.recordStatus != RecordStatus.RecordComplete) {
            new File(task.identifier).delete();
        }
        save();
        send(BackupBroadcast.REMOVED, taskId, 0);
        runNext();
    }

    /** Removes the tasks of a device that was taken off the device list. */
    public synchronized void removeDevice(String address) {
        // The loop runs over a copy, because removeTask removes from tasks; the lock is reentrant,
        // so the nested call does not block.
        for (BackupFile task : new ArrayList<BackupFile>(tasks)) {
            if (task.address != null && task.address.equals(address)) {
                removeTask(task.identifier);
            }
        }
    }

    /** Tasks that are not finished and not failed. */
    public synchronized int getUnfinishedCount() {
        int count = 0;
        for (BackupFile task : tasks) {
            // Counts Recording, RecordWait and RecordPause tasks.
            if (task.recordStatus != RecordStatus.RecordComplete && task.recordStatus != RecordStatus.RecordErr) {
                count++;
            }
        }
        return count;
    }

    public synchronized boolean isBackingUp() {
        for (BackupFile task : tasks) {
            if (task.recordStatus == RecordStatus.Recording || task.recordStatus == RecordStatus.RecordWait) {
                return true;
            }
        }
        return false;
    }

    private BackupFile findTask(String taskId) {
        for (BackupFile task : tasks) {
            if (task.identifier.equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    private void cancel(BackupFile task) {
        // A waiting or paused task has no download to stop.
        if (task != running) {
            return;
        }
        // Cleared before stopDownload, so any callback that arrives during or after the stop fails
        // the running check.
        running = null;
        ServerClient client = findClient(task.address);
        if (client != null) {
            client.stopDownload(task.identifier);
        }
    }

    /** Starts the oldest waiting task when none is downloading. */
    private void runNext() {
        if (running != null) {
            return;
        }
        BackupFile next = null;
        for (BackupFile task : tasks) {
            // The strict comparison means that of two tasks with the same createTime, the one
            // earlier in the list wins.
            if (task.recordStatus == RecordStatus.RecordWait && (next == null || task.createTime < next.createTime)) {
                next = task;
            }
        }
        if (next == null) {
            return;
        }
        ServerClient client = findClient(next.address);
        if (client == null) {
            // the device is not connected: the task fails and can be started again later
            next.recordStatus = RecordStatus.RecordErr;
            save();
            send(BackupBroadcast.FAILED, next.identifier, next.progress);
            // Each failure takes one task out of RecordWait, so the recursion ends once no waiting
            // task is left.
            runNext();
            return;
        }
        final BackupFile task = next;
        running = task;
        task.recordStatus = RecordStatus.Recording;
        // A restarted task downloads again from the start, so its earlier progress is reset.
        task.progress = 0;
        save();
        send(BackupBroadcast.STARTED, task.identifier, 0);
        client.downloadRecord(task.channel, task.startTime, task.endTime, task.eventType, task.identifier,
                new DownloadListener() {
                    @Override
                    public void onProgress(int percent) {
                        synchronized (PlaybackRecords.this) {
                            // A late report from a stopped or removed task is ignored.
                            if (running != task) {
                                return;
                            }
                            task.progress = percent;
                            send(BackupBroadcast.PROGRESS, task.identifier, percent);
                        }
                    }

                    @Override
                    public void onFinished(boolean success) {
                        synchronized (PlaybackRecords.this) {
                            if (running != task) {
                                return;
                            }
                            // Cleared before runNext, otherwise the next waiting task could not
                            // start.
                            running = null;
                            task.recordStatus = success ? RecordStatus.RecordComplete : RecordStatus.RecordErr;
                            if (success) {
                                task.progress = 100;
                                ReceiverRegistry.notifyFileAdded(task.identifier);
                            }
                            save();
                            send(success ? BackupBroadcast.FINISHED : BackupBroadcast.FAILED, task.identifier, task.progress);
                            runNext();
                        }
                    }
                });
    }

    private ServerClient findClient(String address) {
        DeviceInfo device = AppConfig.deviceManager.findDevice(address, true);
        // A known device that is offline, or has no client, counts the same as a missing one.
        if (device == null || device.client == null || !device.online) {
            return null;
        }
        return device.client;
    }

    private Context getContext() {
        return context != null ? context : LaunchApplication.getInstance();
    }

    private void save() {
        Context ctx = getContext();
        // Without any context nothing is saved, and the change exists only in memory.
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("tasks", new Gson().toJson(tasks));
        // The whole list is serialized on every change; apply writes it in the background.
        editor.apply();
    }

    private void send(String event, String taskId, int progress) {
        BackupBroadcast.send(getContext(), event, taskId, progress);
    }
}
