/*
 * Keeps a periodic job registered with JobScheduler. Both onStartCommand and onStartJob call
 * scheduleJob(buildJobInfo()), which cancels job id 1 before scheduling the rebuilt job, so
 * repeated starts leave a single job. The job does no work of its own; each run only schedules
 * itself again.
 */
package com.beldevo.push;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import unnamed.NotificationHelper;

@SuppressLint("NewApi")
public class PushNotifyService extends JobService {

    private int jobId = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Started on Android 8.0+ it must enter the foreground briefly, then drops the
        // notification.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper.startForeground(this);
            stopForeground(true);
        }
        scheduleJob(buildJobInfo());
        return START_STICKY;
    }


    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        scheduleJob(buildJobInfo());
        // Returning true tells the scheduler the job is still running; jobFinished is never called
        // here.
        return true;
    }

    public void scheduleJob(JobInfo t) {
        JobScheduler tm = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        tm.cancel(jobId);
        tm.schedule(t);
    }

    public JobInfo buildJobInfo() {
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(this, PushNotifyService.class));
        // On Android 7.0 and later the scheduler raises periods below 15 minutes to that minimum.
        builder.setPeriodic(60*1000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);  // 网络连接
        builder.setPersisted(true);     // 设备重启后，是否重新执行任务
        builder.setRequiresCharging(false);
        builder.setRequiresDeviceIdle(false);

        return builder.build();
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the scheduler to reschedule the job after it is stopped.
        return true;
    }
}
