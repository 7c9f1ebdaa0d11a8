/*
 * An Activity that only hosts a dialog: the caller puts an IViewPolicy into the launching Intent
 * under KEY_VIEW_POLICY, init reads it and has it build and show the dialog, and dismissing that
 * dialog finishes the activity. For CustomViewPolicy, click handlers cannot travel inside the
 * Serializable policy, so callers register them by string tag in a static map through
 * addOnClickListener before starting the activity; the policy looks the tags up at show time, and
 * the dismiss handler removes them. SafetyCustomViewPolicy delegates to DialogFactory, which
 * builds one of four fixed layouts from a parameter map and wires its own button listeners.
 */
package com.sh.collectiondata.ui.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.LogUtil;
import com.sh.collectiondata.ui.activity.mine.MyMessageDetailActivity;
import com.sh.paipai.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过传递一个IViewPolicy对象来显示一个dialog！
 * 通过addOnclickListener方法来添加需要响应的事件!
 */
public class NewTaskShowDialogActivity extends Activity {

    /**
     * Tag-to-listener registry shared by every instance and policy. CustomViewPolicy resolves tags
     * here when the dialog is built, so registration must come before the activity starts. Putting
     * an existing tag again replaces the earlier listener. Entries stay until the dialog's dismiss
     * handler removes the policy's tags.
     */
    private static Map<String, View.OnClickListener> listeners = new HashMap<>();
    public static final String KEY_VIEW_POLICY = "customViewPolicy";
    /**
     * Stays null when init finishes early because no policy was passed; onBackPressed relies on
     * that null check.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onBackPressed() {
        // While the dialog is showing, back is ignored here and closing is left to the dialog.
        // With no dialog, or a hidden one, the activity finishes so no empty screen remains.
        LogUtil.i("王小明","onBackClick!");
        //dialog显示时什么事情都不做，交给dialog中按钮处理
        if(mDialog==null || !mDialog.isShowing()){
            finish();
        }
    }

    public void init() {
        // Without a policy in the Intent there is nothing to show, so the activity closes at once
        // and returns before touching mDialog.
        final IViewPolicy viewPolicy = (IViewPolicy) getIntent().getSerializableExtra(KEY_VIEW_POLICY);
        if (viewPolicy == null) {
            LogUtil.i("王小明","Intent中需要包含一个IViewPolicy对象");
            finish();
            return;
        }
        // showDialog both builds and shows the dialog; the dismiss listener is attached only after
        // it returns.
        mDialog = viewPolicy.showDialog(this);
        // Every way the dialog closes ends here: a button's dismiss or a cancel. It unregisters
        // this policy's tags from the static map and then finishes the host activity.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                List<String> tags = viewPolicy.getOnClickListenerTags();
                // SafetyCustomViewPolicy returns null tags, so this check skips removal for
                // factory-built dialogs.
                if (tags != null) {
                    for (String tag : tags) {
                        listeners.remove(tag);
                    }
                }
                finish();
            }
        });
    }


    /**
     * Must be called before starting the activity with a CustomViewPolicy naming this tag, because
     * the lookup happens only once, inside showDialog.
     */
    public static void addOnClickListener(String tag, View.OnClickListener onclickListener) {
        listeners.put(tag, onclickListener);
    }


    /**
     * Dialog显示的自定义样式，只需要布局文件和相关view的显示文字，以及相应点击事件的tag即可
     */
    public static class CustomViewPolicy implements IViewPolicy {
        int layoutId;
        /**
         * TextView id to text. A null text hides that view, and any other value shows and sets it.
         * For example, {title id -> null, content id -> "Hi"} hides the title and fills the
         * content.
         */
        Map<Integer, String> viewTextMap;
        /**
         * Clickable view id to a tag in the static listeners map. When this map is null, no clicks
         * are wired and getOnClickListenerTags returns an empty list.
         */
        Map<Integer, String> onClickListenerMap;
        /**
         * Passed to setCanceledOnTouchOutside at the end of showDialog.
         */
        boolean canceledOnTouchOutside;

        public CustomViewPolicy(int layoutId,
                                @NonNull Map<Integer, String> viewTextMap,
                                @Nullable Map<Integer, String> onClickListenerMap,
                                boolean canceledOnTouchOutside) {
            this.layoutId = layoutId;
            this.viewTextMap = viewTextMap;
            this.onClickListenerMap = onClickListenerMap;
            this.canceledOnTouchOutside = canceledOnTouchOutside;
        }


        @Override
        public Dialog showDialog(Activity activity) {
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            // The layout is set after show(), and every findViewById below resolves against this
            // layout.
            dialog.show();
            dialog.setContentView(layoutId);
            //显示相应的文字
            for (Map.Entry<Integer, String> textIdAndContent : viewTextMap.entrySet()) {
                // The cast assumes each key in viewTextMap is a TextView in layoutId.
                TextView textView = (TextView) dialog.findViewById(textIdAndContent.getKey());
                if (textIdAndContent.getValue() == null) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(textIdAndContent.getValue());
                }
            }
            //给相应按钮添加点击事件
            if (onClickListenerMap != null) {
                for (Map.Entry<Integer, String> idAndTag : onClickListenerMap.entrySet()) {
                    int id = idAndTag.getKey();
                    // The listener is captured now, so one registered under the tag later is not
                    // used. An unknown tag yields null, and the click then only dismisses.
                    final View.OnClickListener listener = listeners.get(idAndTag.getValue());
                    View view = dialog.findViewById(id);
                    // Ids that are not in the layout are skipped silently.
                    if (view == null) {
                        continue;
                    }
                    // Wraps the registered listener so that every click also dismisses the dialog,
                    // which in turn triggers the activity's tag cleanup and finish.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClick(v);
                            }
                            dialog.dismiss();
                        }
                    });
                }
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        @Override
        public List<String> getOnClickListenerTags() {
            // Collects the values of onClickListenerMap. If two ids share a tag it appears twice,
            // and removing it twice from the map is harmless.
            List<String> tags = new ArrayList<>();
            if (onClickListenerMap != null) {
                tags.addAll(onClickListenerMap.values());
            }
            return tags;
        }
    }

    /**
     * 根据actionType发送广播的点击事件!
     */
    private static class SendBroadCastOnClickListener extends DialogDismissOnClickListener {
        Context context;
        String actionType;

        public SendBroadCastOnClickListener(Dialog dialog, Context context, String actionType) {
            super(dialog);
            this.context = context;
            this.actionType = actionType;
        }

        /**
         * Overrides the base onClick without calling super. It broadcasts, dismisses the dialog
         * itself, and then calls ConApplication.finishAllActivity.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent("com.sh.collectiondata.MESSAGE_RECEIVED_ACTION");
            // Receivers tell the cases apart by this extra. A null actionType is still sent as a
            // null extra.
            intent.putExtra("actionType", actionType);
            // 发送广播！
            context.sendBroadcast(intent);
            dialog.dismiss();
            ConApplication.finishAllActivity();
        }
    }

    /**
     * 点击dialog，启动新的MyMessageDetailActivity
     */
    private static class StartMyMessageActivityOnClickListener extends DialogDismissOnClickListener {
        /**
         * Values copied into the MyMessageDetailActivity Intent. Only url decides whether that
         * activity is opened.
         */
        String url;
        String title;
        String msgTime;
        String msgContent;
        String actionType;
        Context context;

        public StartMyMessageActivityOnClickListener(Dialog dialog,
                                                     Context context,
                                                     String url,
                                                     String title,
                                                     String msgTime,
                                                     String msgContent,
                                                     String actionType) {
            super(dialog);
            this.url = url;
            this.title = title;
            this.msgTime = msgTime;
            this.msgContent = msgContent;
            this.actionType = actionType;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // A null or empty url skips opening the detail screen, but the dialog is still
            // dismissed below.
            if (!TextUtils.isEmpty(url)) {
                try {
                    Intent intent = new Intent(context, MyMessageDetailActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("time", msgTime);
                    intent.putExtra("content", msgContent);
                    intent.putExtra("actionType", actionType);
                    intent.putExtra("url", url);
                    // 添加FLAG_ACTIVITY_NEW_TASK标志
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    // A failure to start is printed and swallowed, so the dismiss after the if
                    // block still runs.
                    ex.printStackTrace();
                }

            }
            dialog.dismiss();
        }
    }

    /**
     * 关闭dialog的基础点击事件
     */
    private static class DialogDismissOnClickListener implements View.OnClickListener {
        /**
         * Protected so subclasses dismiss the same dialog from their own onClick.
         */
        protected Dialog dialog;

        public DialogDismissOnClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * 要实现这个接口才能作为控件作为中介，显示各种dialog!
     */
    public interface IViewPolicy extends Serializable {
        //显示dialog
        Dialog showDialog(Activity activity);

        //点击事件的tag
        List<String> getOnClickListenerTags();
    }

    /**
     * Builds fixed-layout dialogs from a params map. All four types turn off both back-key cancel
     * and outside-touch cancel, so only their buttons close them.
     */
    public static class DialogFactory {

        /**
         * Type codes for create(); any other value makes create throw.
         */
        public static final int DIALOG_TYPE_SEND_BROADCAST = 100;
        public static final int DIALOG_TYPE_NO_TITLE = 101;
        public static final int DIALOG_TYPE_TYPE2 = 102; //content  confirm   cancel
        public static final int DIALOG_TYPE_TYPE3 = 103; //title  content  confirm 发送广播后退出应用
        /**
         * Keys into the params map. Values are cast to String, so a value of another type throws
         * ClassCastException when that key is read.
         */
        public static final String KEY_TITLE_TEXT = "TITLE_TEXT";
        public static final String KEY_CONTENT_TEXT = "CONTENT_TITLE";
        public static final String KEY_BUTTON_TEXT = "BUTTON_TEXT";
        public static final String KEY_MSG_TIME = "MSG_TIME";
        public static final String KEY_URL = "URL";
        public static final String KEY_ACTION_TYPE = "ACTION_TYPE";
        public static final String KEY_POSITIVE_TEXT = "POSITIVE_BUTTON";
        public static final String KEY_NEGATIVE_TEXT = "NEGATIVE_BUTTON";
        /**
         * Only the presence of this key matters, never its value.
         */
        public static final String KEY_NEED_NEGATIVE  = "NEED_NEGATIVE";

        /**
         * Params包括:
         * title：弹出框标题-可以为null
         * content：显示信息-必填
         * buttonText：按钮显示文字-必填
         * actiontype：actiontype，接受广播需要此参数
         *
         * @param activity
         * @param type
         * @param params
         */
        public static Dialog create(Activity activity, int type, Map params) {

            // For example, type 104 matches no case and reaches the IllegalArgumentException.
            switch (type) {

                case DIALOG_TYPE_SEND_BROADCAST:
                    return createDialogTypeHasTitle(activity, params);
                case DIALOG_TYPE_NO_TITLE:
                    return createDialogTypeNoTitle(activity, params);
                case DIALOG_TYPE_TYPE2:
                    return createDialogType2(activity, params);
                case DIALOG_TYPE_TYPE3:
                    return createDialogType3(activity,params);
                default:
                    throw new IllegalArgumentException("没有这种类型！");
            }
        }

        /**
         * The title is optional: a null title leaves the title view as the layout defines it.
         * Confirm broadcasts actionType, dismisses the dialog, and finishes all activities.
         */
        private static Dialog createDialogTypeHasTitle(Activity activity, Map params) {

            String title = (String) params.get(KEY_TITLE_TEXT);
            String content = (String) params.get(KEY_CONTENT_TEXT);
            String buttonText = (String) params.get(KEY_BUTTON_TEXT);


            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            dialog.setContentView(R.layout.layout_custom_dialog);
            if (title != null) {
                TextView titleTv = (TextView) dialog.findViewById(R.id.tv_title1); //显示title
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(title);
            }
            TextView textviewContent = (TextView) dialog.findViewById(R.id.tv_content1); //显示content
            textviewContent.setText(content);
            Button Confirm = (Button) dialog.findViewById(R.id.btn_confirm1); //显示confirm
            Confirm.setText(buttonText);

            String need_negative = (String) params.get(KEY_NEED_NEGATIVE);
            // Any non-null value keeps the cancel button and divider. For example, "false" still
            // shows them, because only null hides them.
            if (need_negative==null){ //如果没有定义，就从布局中删除显示！
                Button Cancel = (Button) dialog.findViewById(R.id.btn_cancle1); //显示cancel
                Cancel.setVisibility(View.GONE);
                View v = dialog.findViewById(R.id.view_middle_line);
                v.setVisibility(View.GONE);
            }

            String actionType = (String) params.get(KEY_ACTION_TYPE);
            LogUtil.setDebugEnable();
            LogUtil.i("王小明", "actionType = " + actionType);
            // The activity is the context for the broadcast.
            Confirm.setOnClickListener(new SendBroadCastOnClickListener(dialog, activity, actionType));
            // Combined with setCancelable(false), neither an outside touch nor the back key can
            // close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }

        /**
         * 生成无标题的dialog
         *
         * @param activity
         * @param params
         * @return
         */
        private static Dialog createDialogTypeNoTitle(Activity activity, Map params) {
            // The title view is always hidden, and confirm only dismisses the dialog.
            String content = (String) params.get(KEY_CONTENT_TEXT);
            String buttonText = (String) params.get(KEY_BUTTON_TEXT);

            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            dialog.setContentView(R.layout.layout_custom_dialog);
            TextView titleTv = (TextView) dialog.findViewById(R.id.tv_title1); //隐藏title
            titleTv.setVisibility(View.GONE);
            TextView textviewContent = (TextView) dialog.findViewById(R.id.tv_content1); //显示content
            textviewContent.setText(content);
            Button Confirm = (Button) dialog.findViewById(R.id.btn_confirm1); //显示confirm
            Confirm.setText(buttonText);
            Confirm.setOnClickListener(new DialogDismissOnClickListener(dialog));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }

        /**
         * 创建dialog类型2
         * @param activity
         * @param params
         * @return
         */
        private static Dialog createDialogType2(Activity activity, Map params) {
            // The title is read even though its view is hidden below, because it is forwarded to
            // the detail screen on the positive click.
            String url = (String) params.get(KEY_URL);
            String title = (String) params.get(KEY_TITLE_TEXT);
            String msgTime = (String) params.get(KEY_MSG_TIME);
            String content = (String) params.get(KEY_CONTENT_TEXT);
            String actionType = (String) params.get(KEY_ACTION_TYPE);
            String positiveText = (String) params.get(KEY_POSITIVE_TEXT);
            String negativeText = (String) params.get(KEY_NEGATIVE_TEXT);


            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            // Uses the second layout, whose view ids end in 2.
            dialog.setContentView(R.layout.layout_custom_dialog2);
            TextView titleTv = (TextView) dialog.findViewById(R.id.tv_title2); //隐藏title
            titleTv.setVisibility(View.GONE);
            TextView textviewContent = (TextView) dialog.findViewById(R.id.tv_content2); //显示content
            textviewContent.setText(content);
            Button positiveBT = (Button) dialog.findViewById(R.id.btn_confirm2);
            positiveBT.setText(positiveText);
            Button negativeBT = (Button) dialog.findViewById(R.id.btn_cancel2);
            negativeBT.setText(negativeText);
            //单机positiveBT，启动一个新的MyMessageDetailActivity界面
            positiveBT.setOnClickListener(new StartMyMessageActivityOnClickListener(dialog, activity, url, title, msgTime, content, actionType));
            //单机negativeBT，则隐藏dialog
            negativeBT.setOnClickListener(new DialogDismissOnClickListener(dialog));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }


        /**
         * Same as the titled type, except that KEY_NEED_NEGATIVE is not read, so the cancel button
         * and divider stay as the layout defines them.
         */
        private static Dialog createDialogType3(Activity activity, Map params) {
            String title = (String) params.get(KEY_TITLE_TEXT);
            String content = (String) params.get(KEY_CONTENT_TEXT);
            String buttonText = (String) params.get(KEY_BUTTON_TEXT);


            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            dialog.setContentView(R.layout.layout_custom_dialog);
            if (title != null) {
                TextView titleTv = (TextView) dialog.findViewById(R.id.tv_title1); //显示title
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(title);
            }
            TextView textviewContent = (TextView) dialog.findViewById(R.id.tv_content1); //显示content
            textviewContent.setText(content);
            Button Confirm = (Button) dialog.findViewById(R.id.btn_confirm1); //显示confirm
            Confirm.setText(buttonText);

            String actionType = (String) params.get(KEY_ACTION_TYPE);
            LogUtil.setDebugEnable();
            LogUtil.i("王小明", "actionType = " + actionType);

            // Confirm broadcasts actionType, dismisses the dialog, and finishes all activities,
            // the same as the titled type.
            Confirm.setOnClickListener(new SendBroadCastOnClickListener(dialog, activity, actionType));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }

    }


    /**
     * Dialog显示的固定样式，只需要dialog类型和相关参数即可
     */
    public static class SafetyCustomViewPolicy implements IViewPolicy {

        int dialogType;
        /**
         * Stored inside a Serializable policy sent as an Intent extra, so the map and its values
         * must be serializable as well.
         */
        Map params;

        public SafetyCustomViewPolicy(int dialogType, Map params) {
            this.dialogType = dialogType;
            this.params = params;
        }


        @Override
        public Dialog showDialog(Activity activity) {
            // Factory dialogs wire their own button listeners, so nothing is registered in the
            // static map for them.
            return DialogFactory.create(activity, dialogType, params);
        }

        @Override
        public List<String> getOnClickListenerTags() {
            // Null signals that there are no tags to remove; init's null check skips cleanup.
            return null;
        }


    }
}
