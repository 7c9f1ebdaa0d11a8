/*
 * Keeps one map filter choice in conditionMapChoice. The constructor pins the dialog to the top of
 * the window, wires the nine choice views to onClick and highlights the current choice. A tap
 * finds the view's index in ids, applies the same index of choices through choose, repaints and
 * dismisses. The dismiss listener then hands the condition to onReLoadDataListener.
 */
package com.sh.collectiondata.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sh.collectiondata.bean.ConditionMapChoice;
import com.sh.paipai.R;

/**
 * 地图页筛选弹框: one choice of product (0 all, 1 line, 2 station) and task type. Lines: 0 all,
 * 1 recommended (gjx_tj), 3 ordinary (gjx_pt); stations: 0 all, 1 ordinary (gjz_pt), 4 exclusive
 * (gjz_zs), 5 subway (gjz_dt), 8 reward package (gjz_xsb). It opens below the filter button at
 * {@code y}; a tap sets conditionMapChoice (isParamsChanged when the choice differs) and closes
 * it, and every close hands the condition to the listener.
 */
public class MapChoiceDialog extends Dialog implements View.OnClickListener {

    private static final int COLOR_CHOSEN = Color.parseColor("#0091ff");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    public ConditionMapChoice conditionMapChoice = new ConditionMapChoice();

    private final OnReLoadDataListener onReLoadDataListener;
    /**
     * ids and choices are parallel arrays, so a new choice must be added to both at the same
     * position.
     */
    private final int[] ids = {R.id.tv_choice_all, R.id.tv_choice_gjx, R.id.tv_choice_gjx_tj, R.id.tv_choice_gjx_pt,
            R.id.tv_choice_gjz, R.id.tv_choice_gjz_pt, R.id.tv_choice_gjz_zs, R.id.tv_choice_gjz_dt,
            R.id.tv_choice_gjz_xsb};
    /** product and taskType of each choice, in the order of ids. */
    private final int[][] choices = {{0, 0}, {1, 0}, {1, 1}, {1, 3}, {2, 0}, {2, 1}, {2, 4}, {2, 5}, {2, 8}};

    public interface OnReLoadDataListener {
        void onLoadDataByCondition(ConditionMapChoice conditionMapChoice);
    }

    /**
     * Because the gravity is TOP, y is the offset from the top of the window, and the width spans
     * the screen.
     */
    public MapChoiceDialog(Activity activity, int y, OnReLoadDataListener onReLoadDataListener) {
        super(activity, R.style.custom_dialog);
        this.onReLoadDataListener = onReLoadDataListener;
        setContentView(R.layout.dialog_map_choice);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.y = y;
            window.setAttributes(params);
        }
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        // This fires on every dismissal, including an outside touch, so the listener receives the
        // condition even when nothing changed; isParamsChanged tells the two cases apart.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (MapChoiceDialog.this.onReLoadDataListener != null) {
                    MapChoiceDialog.this.onReLoadDataListener.onLoadDataByCondition(conditionMapChoice);
                }
            }
        });
        // This highlights the product and taskType that the new ConditionMapChoice starts with;
        // the highlight is refreshed again only after a tap.
        showChosen();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == v.getId()) {
                choose(choices[i][0], choices[i][1]);
                break;
            }
        }
        showChosen();
        dismiss();
    }

    private void choose(int product, int taskType) {
        ConditionMapChoice c = conditionMapChoice;
        // This class only ever sets isParamsChanged to true, so once a tap changes the choice it
        // stays true even if a later tap restores the old choice.
        if (c.product != product || c.taskType != taskType) {
            c.isParamsChanged = true;
        }
        c.product = product;
        c.taskType = taskType;
        // The flags come from the pair alone: choose(2, 4) leaves gjz and gjz_zs true and every
        // other flag false, and product 0 clears them all.
        c.gjx = product == 1;
        c.gjx_tj = product == 1 && taskType == 1;
        c.gjx_pt = product == 1 && taskType == 3;
        c.gjz = product == 2;
        c.gjz_pt = product == 2 && taskType == 1;
        c.gjz_zs = product == 2 && taskType == 4;
        c.gjz_dt = product == 2 && taskType == 5;
        c.gjz_xsb = product == 2 && taskType == 8;
    }

    private void showChosen() {
        for (int i = 0; i < ids.length; i++) {
            // Both numbers must match, so exactly one view is highlighted when the condition came
            // from choices.
            boolean chosen = choices[i][0] == conditionMapChoice.product && choices[i][1] == conditionMapChoice.taskType;
            TextView tv = (TextView) findViewById(ids[i]);
            tv.setTextColor(chosen ? COLOR_CHOSEN : COLOR_NORMAL);
            tv.setSelected(chosen);
        }
    }
}
