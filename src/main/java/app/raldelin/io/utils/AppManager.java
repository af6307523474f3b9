/*
 * Keeps an ordered list of activities in which the most recently added one sits last and counts as
 * the top, and finishes them in bulk. Every list operation is synchronized on the single shared
 * instance.
 */
package app.raldelin.io.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开中的 Activity 栈, 最后加入的在栈顶
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final List<Activity> activityStack = new ArrayList<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Removing first keeps each activity in the list at most once and moves a re-added
        // activity to the top.
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 栈顶的 Activity, 没有时为 null
     */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    public synchronized boolean isTopActivity(Activity activity) {
        return activity != null && activity == currentActivity();
    }

    public synchronized void finishAllActivity() {
        // Iterates over a copy, so finish callbacks that call removeActivity cannot disturb the
        // loop. The list is then emptied, regardless of when those activities are actually
        // destroyed.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }

    /**
     * 关闭除 cls 之外的所有 Activity
     */
    public synchronized void finishAllExclude(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            // Matches the exact class: every instance of cls stays, however many there are, while
            // subclasses of cls are finished.
            if (activity.getClass() != cls) {
                activity.finish();
                activityStack.remove(activity);
            }
        }
    }

    /**
     * 关闭所有界面并结束进程
     */
    public void AppExit(Context context) {
        finishAllActivity();
        // finish only requests closing, so the process can be killed before the activities reach
        // onDestroy.
        Process.killProcess(Process.myPid());
    }
}
