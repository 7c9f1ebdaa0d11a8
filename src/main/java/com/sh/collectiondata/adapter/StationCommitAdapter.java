/*
 * Binds each reviewed submission row in a list of audit results and lets the user file an appeal
 * for it. initView picks one of two data shapes per row. It reads either the top-level fields with
 * invalidDetail, or the nested detail. From that it fills the title, result badge, price, extra
 * counts and audit time. setAppealStatus then decides whether the appeal button and the
 * appeal-state badge show. Tapping the appeal button opens a bottom dialog built by
 * createAppealDialog. That method keeps the dialog and its input in backDialog and et_remark, so
 * showNormalDialog can clear and close them later. A successful upload marks the row as in appeal
 * and redraws the list.
 */
package com.sh.collectiondata.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.paipai.common.adapter.CommonAdapter;
import com.autonavi.paipai.common.bean.response.ResponseCommon;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.EmojiFilter;
import com.sh.collectiondata.bean.Commited;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.collectiondata.ui.activity.PointTaskResultActivity;
import com.sh.paipai.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class StationCommitAdapter extends CommonAdapter {
    /**
     * Holds the dialog from the latest createAppealDialog call. showNormalDialog and the dialog's
     * own listeners cancel it through this field, so only one appeal dialog is tracked at a time.
     */
    private Dialog backDialog;
    /**
     * Remark input of the latest appeal dialog. It is shared by the text watcher, the back and
     * save handlers, the keyboard runnable and showNormalDialog.
     */
    private EditText et_remark;
    /**
     * Formats audit times, read as epoch milliseconds, down to the second.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Used to launch the details screen and as the context for the unsaved-changes prompt.
     */
    private Activity currentActivity;

    public StationCommitAdapter(Activity currentActivity, ArrayList<?> objects, LayoutInflater inflater, HashMap<String, Integer[]> map) {
        super(objects, inflater, map);
        this.currentActivity = currentActivity;
    }

    @Override
    public void initView(Holder holder, Object item, final int position) {
        // Items must be Commited; any other type throws ClassCastException here.
        final Commited data = (Commited) item;
        Commited.Detail detail = data.detail;

        // Cleared first because row views are reused; only the invalid and partly valid cases
        // below set the link text again.
        holder.setText(R.id.tv_show_details,"");
        // Rows with no detail or with a nonzero version read the top-level fields and
        // invalidDetail; only version 0 rows with a detail use the nested branch. The save handler
        // in createAppealDialog applies the same test, so the appeal targets the same record.
        if (detail == null || data.version != 0) {
            setAppealStatus(holder, data.appealStatus, data.auditTime);
            holder.setText(R.id.tv_task_extra, "");
            holder.setText(R.id.tv_task_name, data.invalidDetail.poiName);
            holder.setText(R.id.tv_task_time, "审核时间：" + sdf.format(new Date(data.auditTime)));
            // 0 is View.VISIBLE, so the price starts shown and only the invalid case hides it.
            holder.setVisible(R.id.tv_task_price,0);
            // validStatus 0 is invalid, 1 is partly valid, and any other value counts as fully
            // valid.
            if (data.validStatus == 0) {//无效
                holder.setVisible(R.id.tv_task_price,View.GONE);
                holder.setText(R.id.tv_task_result, "无效");
                holder.setText(R.id.tv_show_details,"查看不合格项>>");
                holder.getView(R.id.tv_task_result).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_red));
            } else if (data.validStatus == 1) {//部分有效
                holder.setText(R.id.tv_task_price, "¥" + data.money);
                holder.setText(R.id.tv_task_result, "部分有效");
                holder.setText(R.id.tv_show_details,"查看不合格项>>");
                // The valid line count is the sum of four stats counters. For example, 2 added, 1
                // deleted-and-added, 0 deleted and 3 modified give 6.
                holder.setText(R.id.tv_task_extra, "线路有效数：" + (data.stats.lineAddTaskValid+data.stats.lineDelAddTaskValid+data.stats.lineDelTaskValid+data.stats.lineModifyTaskValid));
                holder.getView(R.id.tv_task_result).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_orange));
            } else {
                //全部有效
                holder.setVisible(R.id.tv_appeal, View.GONE);
                holder.setText(R.id.tv_task_price, "¥" + data.money);
                holder.setText(R.id.tv_task_result, "有效");
                holder.setText(R.id.tv_show_details,"");
                holder.setText(R.id.tv_task_extra, "线路有效数：" + (data.stats.lineAddTaskValid+data.stats.lineDelAddTaskValid+data.stats.lineDelTaskValid+data.stats.lineModifyTaskValid));//线路有效
                holder.getView(R.id.tv_task_result).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_green));
            }

            // Passes the whole item as the "data" extra, which requires Commited to be Parcelable
            // or Serializable. The listener is attached even when the link text is blank.
            holder.getView(R.id.tv_show_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(currentActivity, PointTaskResultActivity.class);
                    intent.putExtra("data", data);
                    currentActivity.startActivity(intent);
                }
            });
        } else {
            // This branch takes its appeal status and the start of its appeal window from the
            // detail, not from the top-level fields.
            setAppealStatus(holder, detail.appealStatus, detail.auditFinishTime);
            holder.setText(R.id.tv_task_name, detail.stationName);
            // A zero total price marks the row invalid regardless of collType and shows the audit
            // result text as the reason.
            if (detail.allPrice == 0) {
                holder.setText(R.id.tv_task_extra, detail.auditResult);
                holder.setText(R.id.tv_task_result, "无效");
                holder.setVisible(R.id.tv_task_price,View.GONE);
                holder.getView(R.id.tv_task_result).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_red));
            } else {
                if (detail.collType == 0) {//有效的数据
                    holder.setText(R.id.tv_task_result, "有效");
                    holder.getView(R.id.tv_task_result).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_green));
                    // taskStyle 0 labels the count as stations and signs, and any other style as
                    // basic info and entrances. Both sum the same two counters.
                    if (detail.taskStyle == 0) {
                        holder.setText(R.id.tv_task_extra, "站台有效/站牌有效数：" + (detail.validAddLineNum + detail.validLineNum));
                    } else {
                        holder.setText(R.id.tv_task_extra, "基础信息/出入口有效数：" + (detail.validAddLineNum + detail.validLineNum));
                    }
                    holder.setVisible(R.id.tv_task_price,View.VISIBLE);
                    holder.setText(R.id.tv_task_price, "¥" + detail.allPrice);
                    //申诉的
                    if (detail.validAddLineNum + detail.validLineNum >= detail.realLineNum) {//隐藏申诉
                        holder.setVisible(R.id.tv_appeal, View.GONE);
                    }
                } else {
                    //无效
                    holder.setText(R.id.tv_task_result, "无效");
                    holder.setVisible(R.id.tv_task_price,View.GONE);
                    holder.getView(R.id.tv_task_result).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_red));
                    holder.setText(R.id.tv_task_extra, "站点不存在，任务需标识");
                }
            }
            // auditFinishTime is treated as epoch milliseconds.
            holder.setText(R.id.tv_task_time, "审核时间：" + sdf.format(new Date(detail.auditFinishTime)));
        }
        ///申诉提交
        holder.getView(R.id.tv_appeal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAppealDialog(position,data);
            }
        });
    }

    /**
     * Shows the appeal button only while no appeal status exists and no more than two days have
     * passed since time. Any non-empty status hides the button and shows the status badge instead.
     */
    private void setAppealStatus(Holder holder, String appealStatus, long time) {
        if (TextUtils.isEmpty(appealStatus)) {//可申诉
            // Two days is 172,800,000 ms, which fits in an int before being added to the long
            // time. An audit at time t hides the button once now exceeds t + 172,800,000.
            if (time + 2 * 24 * 60 * 60 * 1000 < System.currentTimeMillis()) {//超过两天
                holder.setVisible(R.id.tv_appeal, View.GONE);
            } else {
                holder.setVisible(R.id.tv_appeal, View.VISIBLE);
            }
        } else {
            holder.setVisible(R.id.tv_appeal, View.GONE);
        }

        if (!TextUtils.isEmpty(appealStatus)) {
            holder.setVisible(R.id.tv_state_appeal, View.VISIBLE);
            // Status "0" or "2" shows as in progress on blue; any other non-empty value shows as
            // already appealed on green. The save handler writes "2", so a fresh appeal shows as
            // in progress.
            if (appealStatus.equals("0") || appealStatus.equals("2")) {//申诉中
                holder.setText(R.id.tv_state_appeal, "申诉中");
                holder.getView(R.id.tv_state_appeal).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_blue));
            } else {
                holder.setText(R.id.tv_state_appeal, "已申诉");
                holder.getView(R.id.tv_state_appeal).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_green));
            }
        } else {
            holder.setVisible(R.id.tv_state_appeal, View.GONE);
        }
    }

    /**
     * Asks before discarding a non-empty remark. Confirming clears the input and cancels the
     * appeal dialog, so this must only run after createAppealDialog has set backDialog and
     * et_remark.
     */
    private void showNormalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setMessage("您编辑的内容还未保存，是否退出?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing the input also runs the text watcher, which greys out and disables the
                // save button again.
                et_remark.setText("");
                backDialog.cancel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds, shows and returns the appeal dialog for data. Because setCancelable(false) blocks
     * back presses and outside touches, the dialog closes only through the back icon, the
     * unsaved-changes prompt or save.
     */
    public Dialog createAppealDialog(int position, final Commited data) {
        backDialog = new Dialog(inflater.getContext(), R.style.custom_dialog);
        backDialog.setContentView(new EditText(inflater.getContext()));
        // The dialog is shown before its window is sized and filled. The later
        // window.setContentView replaces this EditText with the appeal layout, so the findViewById
        // calls below find that layout's views.
        backDialog.show();

        backDialog.setCancelable(false);

        Window window = backDialog.getWindow();
        // Anchors the dialog to the bottom edge, at full width and content height.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams2 = window.getAttributes();

        layoutParams2.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams2.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams2);
        // 允许弹出软键盘
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 设置内容
        window.setContentView(R.layout.dialog_station_appeal);
        ImageView iv_no_line_back = (ImageView) backDialog.findViewById(R.id.iv_no_line_back);
        final TextView tv_save = (TextView) backDialog.findViewById(R.id.tv_no_line_save);
        et_remark = (EditText) backDialog.findViewById(R.id.et_no_line_remark);
        final TextView tv_text_num = backDialog.findViewById(R.id.tv_text_num);

        // The save button starts greyed and disabled; the watcher enables it once any text exists.
        tv_save.setTextColor(Color.parseColor("#1F000000"));
        tv_save.setBackgroundResource(R.drawable.corner_gray_edit_bkg);
        tv_save.setEnabled(false);
        et_remark.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // When EmojiFilter changes the text, the filtered text is written back and the
                // cursor moved to its end. That setText re-enters this watcher with the filtered
                // text.
                String charSequence = s.toString();
                String stringFilter = EmojiFilter.stringFilter(charSequence.toString(), 1);
                if (!charSequence.equals(stringFilter)) {
                    et_remark.setText(stringFilter);
                    et_remark.setSelection(stringFilter.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One character is enough to enable saving. Typing a letter turns the button white
                // on blue, and deleting it reverts to grey and disabled.
                if (s.length() >= 1) {
                    tv_save.setTextColor(Color.parseColor("#FFFFFF"));
                    tv_save.setBackgroundResource(R.drawable.corner_bule_bkg);
                    tv_save.setEnabled(true);
                } else {
                    tv_save.setTextColor(Color.parseColor("#1F000000"));
                    tv_save.setBackgroundResource(R.drawable.corner_gray_edit_bkg);
                    tv_save.setEnabled(false);
                }
                // Shows the current length against 255; for example, 12 characters gives 12/255.
                tv_text_num.setText(s.length() + "/255");
                // Selected and clickable state track the same non-empty test as the enabled state
                // above.
                if (s.length() > 0) {
                    tv_save.setSelected(true);
                    tv_save.setClickable(true);
                } else {
                    tv_save.setSelected(false);
                    tv_save.setClickable(false);
                }
            }
        });
        iv_no_line_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty remark asks for confirmation through showNormalDialog; an empty one
                // closes the dialog at once.
                if (!TextUtils.isEmpty(et_remark.getText())) {//备注不为空提示
                    showNormalDialog();
                } else {//备注回退
                    backDialog.cancel();
                }
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the upload, so the outcome is reported only by a toast
                // and a list refresh. The remark is still read from et_remark after the cancel.
                backDialog.cancel();
                String poiName, taskStationId, collPointId;
                // The version and detail decide where the ids come from. For version 0 with a detail,
                // taskStationId and myId are turned into strings here.
                if (data.version == 0 && data.detail != null) {
                    poiName = data.detail.stationName;
                    taskStationId = data.detail.taskStationId + "";
                    collPointId = data.detail.myId + "";
                } else {
                    poiName = data.invalidDetail.poiName;
                    taskStationId = data.invalidDetail.taskStationId;
                    collPointId = data.invalidDetail.myId + "";
                }
                //提交
                MainRequestManager.uploadAppeal(et_remark.getText().toString(), "GJZPP", poiName, taskStationId, collPointId, "1", new RequestCallBack<ResponseCommon>() {
                    @Override
                    public void successCallBack(ResponseCommon result) {
                        // On success, "2" is written into the same appealStatus field that
                        // setAppealStatus reads for this row. After notifyDataSetChanged the row
                        // shows the in-progress badge and hides the appeal button. A false flag
                        // shows the server's desc instead.
                        if (result.success) {
                            CommonToast.showShortToast("申诉提交成功");
                            if (data.version == 0 && data.detail != null) {
                                data.detail.appealStatus = "2";
                            } else {
                                data.appealStatus = "2";
                            }
                            notifyDataSetChanged();
                        } else {
                            CommonToast.showShortToast(result.desc);
                        }
                    }

                    @Override
                    public void failedCallBack(ResponseError error) {
                        // Failure leaves the status untouched, so the refreshed row still offers
                        // the appeal button while within its two-day window.
                        CommonToast.showShortToast("申诉提交失败，请重试");
                        notifyDataSetChanged();
                    }
                });

            }
        });
        // The Handler posts to the calling thread's looper. The 500 ms delay lets the dialog
        // appear before focus moves to the remark and the soft keyboard is requested.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                et_remark.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) et_remark.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_remark, 0);
            }
        }, 500);
        return backDialog;
    }

}
