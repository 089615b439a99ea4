/*
 * Static helpers for an Android activity: a permission check, adding a fragment, sending the user
 * home, checking whether the app is in the foreground, and moving the app's tasks when a meeting
 * screen is entered, minimised or ended. The three deal* methods share one pattern. On Android 6
 * (M) and above they walk ActivityManager.getAppTasks() and pick tasks by whether their base
 * activity is XyCallActivity, then raise or finish them. Below M, or when nothing matches, they
 * act only on the caller's own activity or task. moveTaskToFront routes through dealEnterMeeting,
 * which falls back to raiseOwnTask.
 */
package com.jalrovik.uisdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalrovik.uisdk.XyCallActivity;

import java.util.List;

public class ActivityUtils {
    private static final String TAG = "ActivityUtils";


    /**
     * True only for PERMISSION_GRANTED; a denied permission, or any other result, gives false.
     */
    public static boolean checkPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * The <code>fragment</code> is added to the container view with id <code>frameId</code>. The operation is
     * performed by the <code>fragmentManager</code>.
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId) {
        // Both checks run before a transaction is begun, so a null argument throws
        // NullPointerException and leaves the manager untouched.
        ActivityUtils.checkNotNull(fragmentManager);
        ActivityUtils.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit() only schedules the transaction, so the fragment is not attached when this
        // returns. It also throws IllegalStateException if called after the activity's state has
        // been saved.
        transaction.commit();
    }

    /**
     * Returns its argument unchanged so a check can be used inline; a null throws a
     * NullPointerException with no message.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        } else {
            return reference;
        }
    }

    /**
     * This does not raise the caller's task directly. dealEnterMeeting raises any XyCallActivity
     * task first and only falls back to the caller's own task.
     */
    public static void moveTaskToFront(Activity activity) {
        dealEnterMeeting(activity);
    }

    /**
     * Moves forward the one app task whose id equals the activity's task id; if no task matches,
     * nothing happens.
     */
    private static void raiseOwnTask(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            for (ActivityManager.AppTask appTask : am.getAppTasks()) {
                if (appTask.getTaskInfo().id == activity.getTaskId()) {
                    appTask.moveToFront();
                }
            }
        }
    }

    /**
     * Sends an implicit ACTION_MAIN / CATEGORY_HOME intent so the launcher comes forward; the
     * calling activity is neither finished nor moved.
     */
    public static void goHome(Activity activity) {
        Intent intent2 = new Intent();
        intent2.addCategory(Intent.CATEGORY_HOME);
        intent2.setAction(Intent.ACTION_MAIN);
        activity.startActivity(intent2);
    }


    /**
     * 应用是否运行在前台
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(context.getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 栈顶任务是否属于本应用
     *
     * @return true if in foreground
     */
    public static boolean isXyCallForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        // The limit of 100 only caps the list size; just index 0 is used.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(
                100);
        if (!taskInfo.isEmpty()) {
            ActivityManager.RunningTaskInfo topActivity = taskInfo.get(0);
            if (topActivity != null) {
                if (topActivity.topActivity != null
                        && topActivity.topActivity.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On M and above it sends the caller's task to the back, then brings forward every task of
     * this package whose base activity is not XyCallActivity, so the app's other screens show.
     * Below M it only sends the task back.
     */
    public static void dealMiniWindow(Activity activity) {
        // 小窗功能处理逻辑：
        //android 6以下直接moveTaskToBack
        //6及以上先moveTaskToBack，再将本应用的其他任务moveToFront
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.M) {
            activity.moveTaskToBack(true);
            return;
        }
        boolean useTasks = false;
        String packageName = activity.getPackageName();
        ActivityManager activtyManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        if (activtyManager != null) {
            // The caller's task goes back before the other tasks are raised, so that the raised
            // tasks end up in front of it.
            activity.moveTaskToBack(true);
            useTasks = true;
            List<ActivityManager.AppTask> tasks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? activtyManager.getAppTasks() : null;
            if (tasks != null) {
                for (ActivityManager.AppTask appTask : tasks) {
                    ComponentName baseActivity = appTask.getTaskInfo().baseActivity;
                    if (null != baseActivity) {
                        if (!baseActivity.getClassName().equals(XyCallActivity.class.getName())) {
                            if (baseActivity.getPackageName().equals(packageName)) {
                                appTask.moveToFront();
                            }
                        }
                    }
                }

            }

        }
        // Reached with useTasks false only when no ActivityManager was returned; the task is then
        // still sent back.
        if (!useTasks) {
            activity.moveTaskToBack(true);
        }
    }

    /**
     * Raises every app task whose base activity is XyCallActivity. If none is found, the system is
     * below M, or there is no ActivityManager, the caller's own task is raised instead.
     */
    public static void dealEnterMeeting(Activity activity) {
        // 6及以上将会议页面所在任务moveToFront
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.M) {
            raiseOwnTask(activity);
            return;
        }
        boolean useTasks = false;
        String packageName = activity.getPackageName();
        ActivityManager activtyManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        if (activtyManager != null) {
            List<ActivityManager.AppTask> tasks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? activtyManager.getAppTasks() : null;
            if (tasks != null) {
                for (ActivityManager.AppTask appTask : tasks) {
                    ComponentName baseActivity = appTask.getTaskInfo().baseActivity;
                    if (null != baseActivity) {
                        if (baseActivity.getClassName().equals(XyCallActivity.class.getName())) {
                            appTask.moveToFront();
                            useTasks = true;
                        }
                    }
                }

            }

        }
        if (!useTasks) {
            raiseOwnTask(activity);
        }
    }

    /**
     * On M and above, each app task based on XyCallActivity is finished and removed, and every
     * other task of this package is brought forward. The calling activity itself is finished only
     * when no such task was found, or below M.
     */
    public static void dealEndMeeting(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            activity.finish();
            return;
        }
        boolean finishMainPage = false;
        String packageName = activity.getPackageName();
        ActivityManager activtyManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        if (activtyManager != null) {
            List<ActivityManager.AppTask> tasks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? activtyManager.getAppTasks() : null;
            if (tasks != null) {
                for (ActivityManager.AppTask appTask : tasks) {
                    ComponentName baseActivity = appTask.getTaskInfo().baseActivity;
                    if (null != baseActivity) {
                        if (baseActivity.getClassName().equals(XyCallActivity.class.getName())) {
                            // finishAndRemoveTask finishes every activity in that task and removes
                            // it from recents. A caller living in that task goes with it, which is
                            // why finish() is skipped in that case.
                            appTask.finishAndRemoveTask();
                            finishMainPage = true;
                        } else {
                            if (baseActivity.getPackageName().equals(packageName)) {
                                appTask.moveToFront();
                            }
                        }
                    }
                }

            }

        }
        if (!finishMainPage) {
            activity.finish();
        }
    }

}
