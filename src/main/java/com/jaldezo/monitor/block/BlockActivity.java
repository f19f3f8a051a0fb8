/*
 * Shows a password screen over the app and holds static helpers used by the monitoring services.
 * The screen closes with finish() only when the typed password matches the one kept by
 * BlockPreference. Back and cancel bring the home screen forward instead and leave the lock
 * activity in place. block() opens this screen from a service context, getTopActivityPackageName()
 * reports what is in front, and isServiceWork() lets BlockService and BlockDamonService check on
 * each other on every poll.
 */
package com.jaldezo.monitor.block;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.SystemStatusBarManager;

import java.util.List;

public class BlockActivity extends Activity implements View.OnClickListener {

    /**
     * Only this package, when it reaches the front, makes BlockService open the lock screen.
     */
    public static final String BLOCK_PACKAGE_NAME = "com.jaldezo.monitor";

    /**
     * Created in onCreate, so onClick depends on onCreate having run first.
     */
    BlockPreference blockPreference;

    EditText userNameText = null;

    EditText userPassText = null;

    Button submitButton = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemStatusBarManager.setTranslucentStatus(this, true);
        setContentView(R.layout.activity_block);

        // The $ helper takes its type from the assignment target, so each id must name a view of
        // that type or a ClassCastException is thrown here.
        userNameText = $(R.id.username);
        userPassText = $(R.id.userpass);
        submitButton = $(R.id.loginbutton);
        submitButton.setOnClickListener(this);

        blockPreference = new BlockPreference(this);
    }

    /**
     * Unchecked generic cast of findViewById; gives null when the id is not in the current layout.
     */
    public <T extends View> T $(int id){
        return (T)findViewById(id);
    }

    /**
     * super is not called, so back never finishes the lock screen. It only starts the home screen,
     * with NEW_TASK because home runs in another task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Same effect as back: the lock stays and home comes forward.
     */
    public void onCancelPressed(View view){
        onBackPressed();
    }

    @Override
    public void onClick(View v){
        // Checks run in order: empty, then longer than 10 characters, then the stored comparison.
        // Each failure shows a toast and returns, keeping the screen open.
        String password = userPassText.getText().toString();
        if(password == null || password.length() < 1){
            Toast.makeText(this,
                    R.string.kErrorApplicationPasswordNull, Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: an 11-character entry gets the placeholder toast and never reaches the stored
        // comparison.
        if(password.length() > 10){
            Toast.makeText(this, R.string.kApplicationPasswordPlaceHolder, Toast.LENGTH_SHORT).show();
            return;

        }
        // The match ignores case in BlockPreference, so "Abc" unlocks a stored "abc".
        if(blockPreference.isPasswordRight(password)){
            finish();
        }else{
            Toast.makeText(this, R.string.kErrorApplicationPasswordWrong, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Lists every running service, with Integer.MAX_VALUE as the limit, and matches on the full
     * class name. serviceName must therefore be the qualified class, not the package. Returns
     * false when nothing is running.
     */
    public static boolean isServiceWork(Context context, String serviceName) {
        boolean isWork = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services= activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services.size() <= 0) {
            return false;
        }
        for (int i = 0; i < services.size(); i++) {
            String name = services.get(i).service.getClassName().toString();
            if (name.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }


    /**
     * Returns "SCREEN_OFF" while the screen is off, "" if the task lookup throws
     * SecurityException or finds no task, otherwise the top activity's package.
     */
    public static String getTopActivityPackageName(Context context) {
        String topActivityPackageName = "";
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The screen check comes first, so no task lookup is made while the screen is off.
        // BlockService then reads a value that never equals the lock package.
        if(!powerManager.isScreenOn()){
            topActivityPackageName = "SCREEN_OFF";
        }else {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Requesting one task returns the front task first, so index 0 is the foreground
                // one; the list is empty when no task is visible to this app.
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                if (tasks.size() <= 0) {
                    return topActivityPackageName;
                }
                ActivityManager.RunningTaskInfo topTaskInfo = tasks.get(0);
                ComponentName componentName;
                componentName = topTaskInfo.topActivity;
                topActivityPackageName = componentName.getPackageName();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return topActivityPackageName;
    }
    /**
     * Opens the lock screen from any context; a service caller needs NEW_TASK. With SINGLE_TOP, an
     * instance already on top receives the intent instead of a second copy being stacked.
     */
    public static void block(Context context){
        Intent intent = new Intent();
        intent.setClass(context, BlockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
