/*
 * Foreground service that checks every 100 ms, by class name, whether BlockService is running and
 * starts it if not. BlockService does the same for this class, so each restarts the other, and
 * onDestroy also asks for this one to start again.
 */
package com.jaldezo.monitor.block;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 守护 BlockService：定时检查其是否在运行，未运行则重新启动
 */
public class BlockDamonService extends Service {
    /** Polls BlockService; cancelled on destroy so a restart does not add another. */
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; // 粘性
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Notification id 2 keeps it apart from BlockService's 1 and FlowCountService's 3.
        startForeground(2, new Notification());

        TimerTask task = new TimerTask() {
            public void run() {
                if(!BlockActivity.isServiceWork(BlockDamonService.this, "com.jaldezo.monitor.block.BlockService")){
                    startService(new Intent(BlockDamonService.this, BlockService.class));
                }
            }
        };//监听的时间间隔，ms为单位
        timer = new Timer();
        // The first check runs at once (delay 0), then every 100 ms on the timer's own thread.
        timer.schedule(task, 0, 100);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // Runs after the timer is cancelled and requests a fresh start of this service.
        startService(new Intent(this, BlockDamonService.class));
    }
}
