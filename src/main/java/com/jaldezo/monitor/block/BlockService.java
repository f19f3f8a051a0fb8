/*
 * Foreground service that reads the front package every 100 ms and opens BlockActivity when the
 * app's own package comes to the front while the lock is on. remTopPackage keeps the previous
 * reading, so the lock fires only on the change into that package, not on every poll while it
 * stays in front. Each poll also restarts BlockDamonService if it is not running, and onDestroy
 * asks for this service to start again.
 */
package com.jaldezo.monitor.block;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时检查前台应用，切换到本应用且已开启锁定时弹出锁定界面；同时守护 BlockDamonService
 */
public class BlockService extends Service {

    /**
     * Front package from the previous poll; it starts empty, so the first poll that sees the
     * package counts as an arrival.
     */
    private String remTopPackage = "";

    /** Polls the front task; cancelled on destroy so a restart does not add another. */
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
        startForeground(1, new Notification());

        TimerTask task = new TimerTask() {
            public void run() {
                // 获取系统正在使用的Activity
                String topPackage = BlockActivity.getTopActivityPackageName(BlockService.this);
                // Example: readings of another package, then BLOCK_PACKAGE_NAME twice. Only the
                // first of those two polls opens the lock. A "SCREEN_OFF" reading in between
                // resets this, so turning the screen on with the app in front locks it again.
                if(!remTopPackage.equals(BlockActivity.BLOCK_PACKAGE_NAME) && topPackage.equals(BlockActivity.BLOCK_PACKAGE_NAME) ){
                    // A fresh instance reads the current switch each time, so a setBlock change
                    // applies from the next arrival on.
                    BlockPreference blockPreference = new BlockPreference(BlockService.this);
                    if(blockPreference.isBlock()) {
                        BlockActivity.block(BlockService.this);
                    }
                }
                // Updated on every poll, including "" and "SCREEN_OFF" readings.
                remTopPackage = topPackage;

                if(!BlockActivity.isServiceWork(BlockService.this, "com.jaldezo.monitor.block.BlockDamonService")){
                    startService(new Intent(BlockService.this, BlockDamonService.class));
                }
            }
        };//监听的时间间隔，ms为单位
        timer = new Timer();
        timer.schedule(task, 0, 100);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        timer.cancel();
        // Runs after the timer is cancelled and requests a new start of this service.
        startService(new Intent(this, BlockService.class));
    }


}
