/*
 * Hosts five fragments in one container, all added up front and hidden except the current one, and
 * switches between them with hide/show transactions in changeTab. The four bottom buttons share
 * MainTabProxy as their click listener. Intents with the openActivity action are routed through
 * that proxy, both on first creation and in onNewIntent. Fragments are tagged tab0 to tab4, so
 * after recreation they are found again rather than added twice. currentTab is saved so the
 * restored tab can be reselected.
 */
package com.sh.collectiondata.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sh.collectiondata.ui.fragment.MainTaskMapFragment;
import com.sh.collectiondata.ui.fragment.MineFragment;
import com.sh.collectiondata.ui.fragment.SearchTaskFragment;
import com.sh.collectiondata.ui.fragment.TaskCenterFragment;
import com.sh.collectiondata.ui.fragment.TaskMapFragment;
import com.sh.collectiondata.ui.proxy.MainTabProxy;
import com.sh.collectiondata.ui.widget.TaskInfoBottom;
import com.sh.paipai.R;

/**
 * The main tabs: 0 task map, 1 task centre, 2 mine, 3 line tasks (the bottom bar's lay_left,
 * lay_mid, lay_right and lay_task, styled by MainTabProxy), and 4 search, opened from the map over
 * it and closed with the back stack.
 */
public class MainTabActivity2 extends FragmentActivity {

    public ImageView iv_main_left, iv_main_task, iv_main_mid, iv_main_right;
    public TextView tv_left, tv_task, tv_mid, tv_right;
    public View layout_bottom;

    /**
     * Public fields that are reassigned from the fragment manager on recreation, so outside
     * readers must read them after onCreate.
     */
    public MainTaskMapFragment taskMapFragment;
    public SearchTaskFragment searchTaskFragment;
    public TaskMapFragment mTaskMapFragment;
    private Fragment[] tabs;
    /**
     * -1 only until onCreate sets it; after that it holds the tab shown among 0 to 3, because
     * changeTab never stores 4.
     */
    private int currentTab = -1;
    private MainTabProxy proxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab2);
        iv_main_left = (ImageView) findViewById(R.id.iv_main_left);
        iv_main_task = (ImageView) findViewById(R.id.iv_main_task);
        iv_main_mid = (ImageView) findViewById(R.id.iv_main_mid);
        iv_main_right = (ImageView) findViewById(R.id.iv_main_right);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_task = (TextView) findViewById(R.id.tv_task);
        tv_mid = (TextView) findViewById(R.id.tv_mid);
        tv_right = (TextView) findViewById(R.id.tv_right);
        layout_bottom = findViewById(R.id.layout_bottom);
        proxy = new MainTabProxy(this);
        // In tab order: lay_task is tab 3.
        int[] tabButtons = {R.id.lay_left, R.id.lay_mid, R.id.lay_right, R.id.lay_task};
        for (int id : tabButtons) {
            findViewById(id).setOnClickListener(proxy);
        }

        FragmentManager fm = getSupportFragmentManager();
        // Restoring needs both a saved state and the fragments still in the manager; checking tab0
        // avoids adding a second set on top of those the system recreated.
        if (savedInstanceState != null && fm.findFragmentByTag("tab0") != null) {
            tabs = new Fragment[5];
            for (int i = 0; i < tabs.length; i++) {
                tabs[i] = fm.findFragmentByTag("tab" + i);
            }
            taskMapFragment = (MainTaskMapFragment) tabs[0];
            mTaskMapFragment = (TaskMapFragment) tabs[3];
            searchTaskFragment = (SearchTaskFragment) tabs[4];
            currentTab = savedInstanceState.getInt("currentTab", 0);
            // Tab 0 needs no click and 4 is never saved; for example, a saved 2 clicks lay_right,
            // the third button.
            if (currentTab > 0 && currentTab < 4) {
                // Brings the bottom bar and the proxy's own index in step with the restored tab.
                proxy.onClick(findViewById(tabButtons[currentTab]));
            }
        } else {
            taskMapFragment = new MainTaskMapFragment();
            searchTaskFragment = new SearchTaskFragment();
            mTaskMapFragment = new TaskMapFragment();
            tabs = new Fragment[]{taskMapFragment, new TaskCenterFragment(), new MineFragment(),
                    mTaskMapFragment, searchTaskFragment};
            FragmentTransaction transaction = fm.beginTransaction();
            for (int i = 0; i < tabs.length; i++) {
                // All five are added and hidden in one transaction, so each keeps its view and
                // state and a switch only toggles visibility.
                transaction.add(R.id.fl_main_content, tabs[i], "tab" + i).hide(tabs[i]);
            }
            // commitNow makes the fragments exist before openRequestedTab, which may switch tabs
            // at once, and before onStart calls init on the map fragment.
            transaction.show(taskMapFragment).commitNow();
            currentTab = 0;
            openRequestedTab(getIntent());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentTab", currentTab);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The map tab's card of a tapped task: init needs the tab's map view, made by now, and
        // must run before the tab resumes.
        if (taskMapFragment.stationMainCtrl == null) {
            taskMapFragment.init((TaskInfoBottom) findViewById(R.id.view_task_info_bottom));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openRequestedTab(intent);
    }

    /**
     * Action com.sh.paipai.openActivity: extra action "task_activity" opens the line tasks,
     * "taskpocket_activity" the task map.
     */
    private void openRequestedTab(Intent intent) {
        // A null intent or any other action leaves the tabs as they are, and so does an unknown
        // action extra.
        if (intent == null || !"com.sh.paipai.openActivity".equals(intent.getAction())) {
            return;
        }
        if ("task_activity".equals(intent.getStringExtra("action"))) {
            proxy.onClick(findViewById(R.id.lay_task));
        } else if ("taskpocket_activity".equals(intent.getStringExtra("action"))) {
            proxy.onClick(findViewById(R.id.lay_left));
        }
    }

    public void changeTab(int index) {
        // Switching to the tab already shown is a no-op, so a repeated tap commits nothing.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(tabs[currentTab]).show(tabs[index]);
        // For search, currentTab keeps the tab beneath, so popping the back stack reverses this
        // transaction and the stored index is still right.
        if (index == 4) {
            // Search lies over the map; SearchTaskFragment leaves it by popping the back stack.
            transaction.addToBackStack(null);
            transaction.commit();
            return;
        }
        transaction.commit();
        currentTab = index;
    }

    /**
     * Closes the keyboard for whichever view has focus; with no focused view it does nothing.
     */
    public void hideWindowSoftInput() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
