/*
 * Hosts a task-list fragment and a search fragment declared in the layout, starts with only the
 * list visible, and swaps between them on request. An "ACTION_EXIT" broadcast finishes it, with
 * the receiver registered in onCreate and unregistered in onDestroy. Back from search returns to
 * the list through the search fragment. Back from the list opens MainTabActivity2 and then falls
 * through to default handling. It also offers public helpers for a progress dialog and for the
 * soft keyboard.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sh.collectiondata.ui.activity.MainTabActivity2;
import com.sh.collectiondata.ui.activity.common.NewBaseActivity;
import com.sh.collectiondata.ui.fragment.SearchTaskFragment;
import com.sh.collectiondata.ui.fragment.TaskListFragment;
import com.sh.paipai.R;

public class TaskListActivity extends NewBaseActivity {

    private ProgressDialog progressDialog;

    public TaskListFragment taskListFragment;
    public SearchTaskFragment searchTaskFragment;
    private ExitReceiver exitReceiver;

    private InputMethodManager inputManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);



        // Both fragments come from the layout and are used later without null checks, so both ids
        // must be present.
        taskListFragment = (TaskListFragment) getSupportFragmentManager().findFragmentById(R.id.fm_task_list);
        searchTaskFragment = (SearchTaskFragment) getSupportFragmentManager().findFragmentById(R.id.fm_search);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(searchTaskFragment);
        transaction.show(taskListFragment);
        transaction.commit();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_EXIT");
        exitReceiver = new ExitReceiver();
        registerReceiver(exitReceiver, intentFilter);

    }


    /**
     * Finishes the hosting activity when an "ACTION_EXIT" broadcast arrives; a null or empty
     * action is ignored.
     */
    public class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals("ACTION_EXIT")) {
                finish();
            }
        }
    }



    /**
     * Position 0 shows the list and 1 shows the search; any other value does nothing. Showing
     * search adds a back-stack entry, and the keyboard is requested first. Both transactions may
     * commit after the state has been saved.
     */
    public void changeFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (position == 0) {
            transaction.hide(searchTaskFragment).show(taskListFragment).commitAllowingStateLoss();
        } else if (position == 1) {
            showWindowSoftInput();
            transaction.hide(taskListFragment).show(searchTaskFragment).addToBackStack(null).commitAllowingStateLoss();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // While search is visible, the key is consumed after hiding the keyboard and asking
            // the search fragment to go back with "back_to_main".
            if (!searchTaskFragment.isHidden()) {
                hideWindowSoftInput();
                searchTaskFragment.back("back_to_main");
                return true;
            } else {
                Intent intent = new Intent(TaskListActivity.this, MainTabActivity2.class);
                startActivity(intent);
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog is created lazily, is not shown while the activity is finishing, and is not shown
     * twice.
     */
    public void showProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍等");
        }

        if (isFinishing()) {
            return;
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }


    }

    public void dissmissProgressDialog() {

        // The dialog is dismissed only when it is showing and the activity is not finishing.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (isFinishing()) {
                return;
            }
            progressDialog.dismiss();
        }

    }

    /**
     * 隐藏键盘
     */
    public void hideWindowSoftInput() {

        // The manager is fetched lazily and cached for both keyboard helpers.
        if (inputManager == null) {
            inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        // The focused view's window token is needed; with nothing focused the call does nothing.
        View view = this.getCurrentFocus();
        if (view != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * 弹出键盘
     */
    public void showWindowSoftInput() {
        if (inputManager == null) {
            inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // The search field takes focus first so the keyboard opens for it.
        EditText et = searchTaskFragment.et_search;
        et.requestFocus();
        if (inputManager != null) {
            inputManager.showSoftInput(et, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // This matches the registration in onCreate.
        if (exitReceiver != null) {
            unregisterReceiver(exitReceiver);
        }
        super.onDestroy();
    }
}
