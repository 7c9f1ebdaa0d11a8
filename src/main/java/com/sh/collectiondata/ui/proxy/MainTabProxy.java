/*
 * Handles clicks on the four bottom tabs of MainTabActivity2. onClick maps each tab layout to an
 * index and ignores a click on the tab already selected. changeTabStyle then repaints all four
 * icons and labels before telling the activity to switch with changeTab. currentTab is the only
 * state, and it is updated before repainting, so repeated clicks on the current tab do nothing.
 */
package com.sh.collectiondata.ui.proxy;

import android.graphics.Color;
import android.view.View;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.paipai.R;

/**
 * 主tab代理
 */
public class MainTabProxy implements View.OnClickListener {

    /**
     * The proxy writes to the activity's icon and label fields directly, so those views must be
     * assigned before the first click arrives.
     */
    MainTabActivity2 activity;

    public MainTabProxy(MainTabActivity2 activity) {
        this.activity = activity;
    }



    /**
     * Index of the selected tab: 0 left, 1 mid, 2 right, 3 task. It starts at 0 without any
     * repaint, so a first click on the left tab is ignored.
     */
    int currentTab=0;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lay_left) {
            if (currentTab == 0) {
                return;
            }
            changeTabStyle(0);
        } else if (v.getId() == R.id.lay_task) {
            if (currentTab == 3) {
                return;
            }
            changeTabStyle(3);
        } else if (v.getId() == R.id.lay_mid) { //任务中心
            // The mid tab logs its event on every click, before the same-tab check, so repeated
            // clicks on it are counted too.
            UmengUtil.onEvent(ConApplication.getContext(),"BusTask_CenterActivity");
            if (currentTab == 1) {
                return;
            }
            changeTabStyle(1);
        } else if (v.getId() == R.id.lay_right) {
            if (currentTab == 2) {
                return;
            }
            changeTabStyle(2);
        }
    }

    /**
     * Each case gives one tab its _f drawable and label color #4193f1 and the other three _n
     * drawables and #333333; for example, i=2 highlights only the right tab.
     */
    private void changeTabStyle(int i) {
        currentTab = i;
        switch (currentTab) {
            case 0:
                activity.iv_main_left.setImageResource(R.drawable.main_bottom_left_f);
                activity.tv_left.setTextColor(Color.parseColor("#4193f1"));

                activity.iv_main_task.setImageResource(R.drawable.main_bottom_task_n);
                activity.tv_task.setTextColor(Color.parseColor("#333333"));

                activity.iv_main_mid.setImageResource(R.drawable.main_bottom_mid_n);
                activity.tv_mid.setTextColor(Color.parseColor("#333333"));

                activity.iv_main_right.setImageResource(R.drawable.main_bottom_right_n);
                activity.tv_right.setTextColor(Color.parseColor("#333333"));

                break;
            case 1:
                activity.iv_main_left.setImageResource(R.drawable.main_bottom_left_n);
                activity.tv_left.setTextColor(Color.parseColor("#333333"));

                activity.iv_main_task.setImageResource(R.drawable.main_bottom_task_n);
                activity.tv_task.setTextColor(Color.parseColor("#333333"));

                activity.iv_main_mid.setImageResource(R.drawable.main_bottom_mid_f);
                activity.tv_mid.setTextColor(Color.parseColor("#4193f1"));

                activity.iv_main_right.setImageResource(R.drawable.main_bottom_right_n);
                activity.tv_right.setTextColor(Color.parseColor("#333333"));
                break;
            case 2:
                activity.iv_main_left.setImageResource(R.drawable.main_bottom_left_n);
                activity.tv_left.setTextColor(Color.parseColor("#333333"));

                activity.iv_main_task.setImageResource(R.drawable.main_bottom_task_n);
                activity.tv_task.setTextColor(Color.parseColor("#333333"));

                activity.iv_main_mid.setImageResource(R.drawable.main_bottom_mid_n);
                activity.tv_mid.setTextColor(Color.parseColor("#333333"));

                activity.iv_main_right.setImageResource(R.drawable.main_bottom_right_f);
                activity.tv_right.setTextColor(Color.parseColor("#4193f1"));
                break;

            case 3:
                activity.iv_main_left.setImageResource(R.drawable.main_bottom_left_n);
                activity.tv_left.setTextColor(Color.parseColor("#333333"));

                activity.iv_main_task.setImageResource(R.drawable.main_bottom_task_f);
                activity.tv_task.setTextColor(Color.parseColor("#4193f1"));

                activity.iv_main_mid.setImageResource(R.drawable.main_bottom_mid_n);
                activity.tv_mid.setTextColor(Color.parseColor("#333333"));

                activity.iv_main_right.setImageResource(R.drawable.main_bottom_right_n);
                activity.tv_right.setTextColor(Color.parseColor("#333333"));
                break;
            // An index outside 0 to 3 repaints nothing, but it is still stored in currentTab and
            // still passed to changeTab.
            default:
                break;
        }
        // Runs after currentTab and the styles are updated, so the activity switches only once the
        // bar already shows the new selection.
        activity.changeTab(i);
    }

}
