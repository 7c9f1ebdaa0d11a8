/*
 * Binds audited bus line tasks into list rows showing result, price, reason, audit time and valid
 * station and track totals, and lets the user appeal within 48 hours of the audit. Tapping the
 * appeal view checks the window again and opens a bottom dialog built by createAppealDialog.
 * Typing a remark enables save; save closes the dialog, marks the task "0", rebinds and sends the
 * appeal, and a successful reply changes the mark to "2". The dialog and its remark field are kept
 * in fields shared with showNormalDialog, so only the most recently opened appeal dialog is
 * tracked.
 */
package com.sh.collectiondata.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.sh.collectiondata.bean.respcontent.ContentLineCommited;
import com.sh.collectiondata.net.MainRequestManager;
import com.sh.paipai.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LineCommitAdapter extends CommonAdapter {

    private Activity currentActivity;
    private EditText et_remark;

    public LineCommitAdapter(Activity activity, ArrayList<?> mData, LayoutInflater inflater, HashMap<String, Integer[]> holderSource) {
        super(mData, inflater, holderSource);
        this.currentActivity = activity;
    }


    /**
     * Formats audit times to minutes, e.g. "2019-01-01 08:30"-style text.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public void initView(Holder holder, Object item, final int position) {
        final ContentLineCommited.AuditedTaskVO busline = (ContentLineCommited.AuditedTaskVO) item;
        holder.setText(R.id.tv_task_name, busline.keyName);
        holder.setText(R.id.tv_task_start, busline.frontStation);
        holder.setText(R.id.tv_task_end, busline.terminalStation);
        //状态 0 无效 1 部分有效 2 有效
        if (busline.status == 2) {
            holder.setText(R.id.tv_task_result, "有效");
            holder.getView(R.id.tv_task_result).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_green));
            holder.setVisible(R.id.tv_task_extra, View.GONE);
            holder.setVisible(R.id.tv_task_price, View.VISIBLE);
            // Two decimals are always shown, e.g. a price of 12.5 appears as "￥12.50".
            holder.setText(R.id.tv_task_price, "￥" + String.format("%.2f", busline.price));
            holder.setVisible(R.id.tv_appeal, View.GONE);
        } else if (busline.status == 0) {
            holder.setText(R.id.tv_task_result, "无效");
            holder.getView(R.id.tv_task_result).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_orange));
            holder.setVisible(R.id.tv_task_price, View.GONE);
            holder.setVisible(R.id.tv_task_extra, View.VISIBLE);
            holder.setText(R.id.tv_task_extra, "无效原因：" + busline.invalidDesc);
            // The appeal view shows only when no appeal exists yet and fewer than 48 hours
            // (172,800,000 ms) have passed since auditTime.
            if (TextUtils.isEmpty(busline.appealStatus)) {
                if (busline.auditTime + 48 * 60 * 60 * 1000L < System.currentTimeMillis()) {
                    holder.setVisible(R.id.tv_appeal, View.GONE);
                } else {
                    holder.setVisible(R.id.tv_appeal, View.VISIBLE);
                }
            } else {
                holder.setVisible(R.id.tv_appeal, View.GONE);

            }
        } else if (busline.status == 1) {
            holder.setText(R.id.tv_task_result, "部分有效");
            holder.getView(R.id.tv_task_result).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_blue));
            holder.setVisible(R.id.tv_task_price, View.VISIBLE);
            holder.setText(R.id.tv_task_price, "￥" + String.format("%.2f", busline.price));
            holder.setVisible(R.id.tv_task_extra, View.VISIBLE);
            holder.setText(R.id.tv_task_extra, "原因：" + busline.invalidDesc);

            if (TextUtils.isEmpty(busline.appealStatus)) {
                if (busline.auditTime + 48 * 60 * 60 * 1000L < System.currentTimeMillis()) {
                    holder.setVisible(R.id.tv_appeal, View.GONE);
                } else {
                    holder.setVisible(R.id.tv_appeal, View.VISIBLE);
                }
            } else {
                holder.setVisible(R.id.tv_appeal, View.GONE);
            }
        }
        // A formatting failure leaves the time text blank instead of breaking the row.
        try {
            holder.setText(R.id.tv_task_time, "审核时间：" + sdf.format(new Date(busline.auditTime)));
        } catch (Exception e) {
            holder.setText(R.id.tv_task_time, "");
        }

        holder.setText(R.id.tv_task_mileage, "有效站点" + busline.validStationNum + "个，有效里程" + busline.validTrackLength + "km");

        // Any appeal status overrides the appeal view set above: "0" and "2" both show the
        // in-progress label, "1" shows the finished label, and the appeal view is hidden in both
        // cases.
        if (!TextUtils.isEmpty(busline.appealStatus)) {
            holder.setVisible(R.id.tv_state_appeal, View.VISIBLE);
            if (busline.appealStatus.equals("0") || busline.appealStatus.equals("2")) {
                holder.setText(R.id.tv_state_appeal, "申诉中");
                holder.setVisible(R.id.tv_appeal, View.GONE);
                holder.getView(R.id.tv_state_appeal).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_blue));
            } else if (busline.appealStatus.equals("1")) {
                holder.setText(R.id.tv_state_appeal, "已申诉");
                holder.setVisible(R.id.tv_appeal, View.GONE);
                holder.getView(R.id.tv_state_appeal).setBackground(inflater.getContext().getResources().getDrawable(R.drawable.bg_corner_bottom_green));
            }

        } else {
            holder.setVisible(R.id.tv_state_appeal, View.GONE);
        }
        // The window is checked again on tap because the row may have been bound before the 48
        // hours ran out; rebinding then hides the appeal view.
        holder.getView(R.id.tv_appeal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busline.auditTime + 48 * 60 * 60 * 1000L < System.currentTimeMillis()) {
                    CommonToast.showShortToast("已超申诉时限，不能进行申诉");
                    notifyDataSetChanged();
                } else {
                    createAppealDialog(position, busline);
                }
            }
        });
    }

    /**
     * Asks before discarding a typed remark; confirming clears the field and cancels the appeal
     * dialog, while declining keeps it open.
     */
    private void showNormalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setMessage("您编辑的内容还未保存，是否退出?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                et_remark.setText("");
                backDialog.cancel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The most recent appeal dialog, also closed from showNormalDialog.
     */
    private Dialog backDialog;

    /**
     * Builds and shows the bottom appeal dialog for one task and returns it already visible.
     */
    public Dialog createAppealDialog(int position, final ContentLineCommited.AuditedTaskVO data) {


        //创建不完整Dialog
        backDialog = new Dialog(inflater.getContext(), R.style.custom_dialog);
        // The dialog is shown once with a bare EditText and FLAG_ALT_FOCUSABLE_IM is cleared
        // before the real layout is set, so the window can take the soft keyboard for the remark
        // field.
        backDialog.setContentView(new EditText(inflater.getContext()));
        backDialog.show();

        // With cancelling turned off, back and outside taps do not close it; only the back icon or
        // save does.
        backDialog.setCancelable(false);
        Window dialogWindow = backDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //把contenview真正设置到Dialog
        dialogWindow.setContentView(R.layout.dialog_station_appeal);
        ImageView ivBack = (ImageView) backDialog.findViewById(R.id.iv_no_line_back);

        final TextView tv_save = (TextView) backDialog.findViewById(R.id.tv_no_line_save);
        et_remark = (EditText) backDialog.findViewById(R.id.et_no_line_remark);
        final TextView tv_text_num = (TextView) backDialog.findViewById(R.id.tv_text_num);
        // Save starts gray and disabled until the remark has at least one character.
        tv_save.setTextColor(Color.parseColor("#1F000000"));
        tv_save.setBackgroundResource(R.drawable.corner_gray_edit_bkg);
        tv_save.setEnabled(false);
        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String nickName = s.toString();
                // When the emoji filter changes the text, the filtered text is written back and
                // the cursor moved to its end.
                if (!s.toString().equals(nickName = EmojiFilter.stringFilter(nickName.toString(), 1))) {
                    et_remark.setText(nickName);
                    et_remark.setSelection(nickName.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 1) {
                    tv_save.setTextColor(Color.parseColor("#FFFFFF"));
                    tv_save.setBackgroundResource(R.drawable.corner_bule_bkg);
                    tv_save.setEnabled(true);
                } else {
                    tv_save.setTextColor(Color.parseColor("#1F000000"));
                    tv_save.setBackgroundResource(R.drawable.corner_gray_edit_bkg);
                    tv_save.setEnabled(false);
                }

                // The counter only displays the length against 255, e.g. "12/255".
                tv_text_num.setText(s.length() + "/255");
                if (s.length() > 0) {
                    tv_save.setSelected(true);
                    tv_save.setClickable(true);
                } else {
                    tv_save.setSelected(false);
                    tv_save.setClickable(false);
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty remark goes through the discard confirmation; an empty one closes at
                // once.
                if (!TextUtils.isEmpty(et_remark.getText())) {
                    showNormalDialog();
                } else {
                    backDialog.cancel();
                }
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is marked "0" and rebound before the request, so it shows the
                // in-progress label and loses the appeal view at once. On failure only a toast and
                // rebind follow, and appealStatus keeps that "0".
                backDialog.cancel();
                data.appealStatus = "0";
                notifyDataSetChanged();
                MainRequestManager.uploadAppeal(et_remark.getText().toString(), "GJXPP", data.keyName, data.taskLineId + "", data.taskMyId + "", "0", new RequestCallBack<ResponseCommon>() {
                    @Override
                    public void successCallBack(ResponseCommon responseCommon) {
                        CommonToast.showShortToast("申诉提交成功");
                        data.appealStatus = "2";
                        notifyDataSetChanged();
                    }

                    @Override
                    public void failedCallBack(ResponseError responseError) {
                        CommonToast.showShortToast("申诉提交失败，请重试");
                        notifyDataSetChanged();
                    }
                });
            }
        });
        // Waiting 500 ms gives the shown dialog time to attach before focus is requested and the
        // keyboard opened.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                et_remark.requestFocus();
                InputMethodManager manager = ((InputMethodManager) et_remark.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.showSoftInput(et_remark, 0);
            }
        }, 500);
        return backDialog;
    }
}
