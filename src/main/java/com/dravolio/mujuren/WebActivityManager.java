package com.dravolio.mujuren;

import com.dravolio.mujuren.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, oldest first. BaseActivity adds itself in onCreate and removes itself in
 * onDestroy.
 */
public class WebActivityManager {

    private final List<BaseActivity> activities = new ArrayList<>();

    public void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    public List<BaseActivity> getActivities() {
        return activities;
    }

    /**
     * 退出应用：关闭所有界面
     */
    public void exitApp(BaseActivity activity) {
        // A copy is walked, since a screen may leave the list while the others finish.
        for (BaseActivity item : new ArrayList<>(activities)) {
            item.finish();
        }
    }
}
