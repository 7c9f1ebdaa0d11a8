/*
 * On any broadcast it received, looks through up to 20 recent tasks for the first one whose
 * component is in package com.sh.paipai with a class name starting with com.sh, and brings that
 * task forward. A task that is still running (id 0 or above) is moved to the front. Otherwise its
 * base intent is launched again as a new task, and a missing activity is only logged. The search
 * stops at the first match.
 */
package com.autonavi.paipai.common.reciver;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class NotifationReciver extends BroadcastReceiver{
    private final int MAX_RECENT_TASKS=20;
    @Override
    public void onReceive(Context context, Intent mIntent) {
        Log.i("devtag","NotifationReciver --> onReceive--> ");
        context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RecentTaskInfo> recentTasks = am
                .getRecentTasks(MAX_RECENT_TASKS,
                        ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        for (ActivityManager.RecentTaskInfo rti : recentTasks) {
            // The base intent is copied so that its flags can change here, and origActivity, when
            // present, replaces its component.
            Intent intent = new Intent(rti.baseIntent);
            if (rti.origActivity != null) {
                intent.setComponent(rti.origActivity);
            }
            if (intent.getComponent().getPackageName().equals("com.sh.paipai") && intent.getComponent().getClassName().startsWith("com.sh")) {
                // Takes the flags of the broadcast it received, removes reset-task-if-needed, and
                // adds new-task, which is needed to start an activity from a receiver's context.
                intent.setFlags((mIntent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (rti.id >= 0) {
                    // Active task: bring it to the front
                    am.moveTaskToFront(rti.id,
                            ActivityManager.MOVE_TASK_WITH_HOME);
                } else {
                    // Task no longer running: relaunch it from its intent
                    intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                            | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.w("Recent", "Unable to launch recent task", e);
                    }
                }
                break;
            }
        }
    }
}
