/*
 * Shows the current user's stored messages in a list, marks them read, and lets each row expand,
 * open a detail page or be deleted. onCreate wires the views and builds the adapter, then initInfo
 * loads messages on a background pool. The loader calls deleteMsgReaded3Day, queries all messages,
 * saves each as state 1, and then on the UI thread copies them into msgList with a collapsed flag
 * per row in item_expand. The adapter reads both lists by the same position. A
 * MESSAGE_RECEIVED_ACTION broadcast reruns the load while the screen is alive, and a long-press
 * deletes a row from the database and the list.
 */
package com.sh.collectiondata.ui.activity.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.adapter.CommonAdapter;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.bean.Message;
import com.sh.collectiondata.db.app.DBManager;
import com.sh.collectiondata.db.app.MsgDb;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.ui.widget.ExpandAnimation;
import com.sh.paipai.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [消息]
 */
public class MyMessageActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {
    private View titleView;
    private ImageView btn_back;
    private TextView tv_title;

    private ListView lv_message;
    private TextView tv_nodata;
    private CommonAdapter msgAdapter;

    /**
     * Rows shown by msgAdapter, which receives this list at construction. It is only changed on
     * the UI thread, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<Message> msgList = new ArrayList<Message>();
    /**
     * Delete-confirm dialog currently showing, or null once cancelAlertDialog has closed it.
     */
    private AlertDialog alertDialog = null;

    /**
     * Broadcast action that makes an open screen reload its messages through
     * DetailMessageReceiver.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.sh.collectiondata.MESSAGE_RECEIVED_ACTION";

    private DetailMessageReceiver mMessageReceiver; // 自定义接收者
    private ExpandAnimation expandAnimation; // 展开收拢动画类
    /**
     * Indexed like msgList. The adapter calls item_expand.get(position) on every bind, so it must
     * hold at least one entry per row shown.
     */
    private List<Boolean> item_expand = new ArrayList<Boolean>(); // 记录每个条目是否展开收拢

    /**
     * Set once in initView. Every row time is compared against this date to decide whether it
     * counts as today.
     */
    private Date today;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);

        initView();
        initInfo();
    }

    private void initView() {
        titleView = findViewById(R.id.layout_mymessage_title);
        btn_back = (ImageView) titleView.findViewById(R.id.btn_back);
        tv_title = (TextView) titleView.findViewById(R.id.tv_title);

        lv_message = (ListView) findViewById(R.id.lv_message);
        tv_nodata = (TextView) findViewById(R.id.tv_no_msg);

        lv_message.setOnItemLongClickListener(this);

        today = new Date();
        initAdapter();
        lv_message.setAdapter(msgAdapter);

        btn_back.setOnClickListener(this);
    }

    /**
     * Binds each Message to listitem_message, setting its time, title and text and sizing the text
     * view from pixel sizes computed once here.
     */
    private void initAdapter() {
        HashMap<String, Integer[]> holderMap = new HashMap<String, Integer[]>();
        Integer[] integers = new Integer[]{R.layout.listitem_message,
                R.id.listitem_message};
        // Registers Message items with the layout id and view id pair that CommonAdapter uses for
        // them.
        holderMap.put(Message.class.getName(), integers);

        // One text line's width in px is the screen width minus 20dp; e.g. a 1080 px screen at
        // density 3 gives 1080 - 60 = 1020 px.
        final int tv_content_width = getWindowManager().getDefaultDisplay()
                .getWidth()
                - PublicUtil.dip2px(getApplicationContext(), 20);
        // At density 3 these give contentSize 42 px as the line height, imageHight 66 px as the
        // fixed part and lineSpacing 18 px; all row heights below are built from them.
        final int contentSize = PublicUtil.sp2px(getApplicationContext(), 14);
        final int imageHight = PublicUtil.dip2px(getApplicationContext(), 22);
        final int lineSpacing = PublicUtil.dip2px(getApplicationContext(), 6);
        // Stored times must match this pattern; anything else throws and the raw string is shown
        // instead.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        msgAdapter = new CommonAdapter(msgList, getLayoutInflater(), holderMap) {

            @Override
            public void initView(final Holder viewHolder, final Object object,
                                 final int position) {

                final Message msg = (Message) object;

                String msgTimeStr = msg.getMsgTime();
                // 设置消息时间，今天的只显示几点几分，不是今天显示完整日期
                try {
                    Date msgTime = formatter.parse(msgTimeStr);
                    // A time on the same calendar day as today shows as 今天 HH:mm with zero
                    // padding, so 9:05 becomes 今天 09:05; other days keep the stored string.
                    if (msgTime.getYear() == today.getYear()
                            && msgTime.getMonth() == today.getMonth()
                            && msgTime.getDate() == today.getDate()) {
                        // 当天消息
                        String time = "今天 "
                                + (msgTime.getHours() < 10 ? ("0" + msgTime
                                .getHours()) : msgTime.getHours())
                                + ":"
                                + (msgTime.getMinutes() < 10 ? ("0" + msgTime
                                .getMinutes()) : msgTime.getMinutes());
                        viewHolder.setText(R.id.tv_msg_time, time);
                    } else {
                        // 不是当天消息
                        viewHolder.setText(R.id.tv_msg_time, msgTimeStr);
                    }
                } catch (Exception e) {
                    // Any failure, such as an unparseable or missing time string, still fills the
                    // time view with the raw value.
                    e.printStackTrace();
                    viewHolder.setText(R.id.tv_msg_time, msgTimeStr);
                }

                // An empty or null title is replaced by fixed placeholder text.
                viewHolder.setText(
                        R.id.tv_msg_title,
                        TextUtils.isEmpty(msg.getMsgTitle()) ? "测试Title" : msg
                                .getMsgTitle());
                viewHolder.setText(R.id.tv_msg_content, msg.getMsgContent());

                final TextView tv_content = (TextView) viewHolder.getView(R.id.tv_msg_content);
                // Width of the whole content drawn on one line. Dividing it by tv_content_width
                // estimates the wrapped line count; newline characters add nothing here.
                final float text_width = tv_content.getPaint().measureText(
                        msg.getMsgContent());
                final ViewGroup.LayoutParams computerLayoutParam_InitState = tv_content
                        .getLayoutParams();

                // Expanded height is imageHight + (ceil(width / line) + 1) * (contentSize +
                // lineSpacing). For 2550 px of text over 1020 px lines that gives 3 lines, so 66 +
                // 4 * 60 = 306 px.
                if (item_expand.get(position)) { // 展开状态
                    int line = (int) text_width / tv_content_width
                            + ((int) text_width % tv_content_width == 0 ? 0 : 1);
                    computerLayoutParam_InitState.height = imageHight + (line + 1)
                            * (contentSize + lineSpacing);
                    ((ImageView) viewHolder.getView(R.id.iv_down))
                            .setImageResource(R.drawable.arrow_up);
                } else { // 收拢状态
                    // Collapsed height is two lines: 66 + 84 + 36 = 186 px.
                    computerLayoutParam_InitState.height = imageHight + 2
                            * contentSize + 2 * lineSpacing;
                    ((ImageView) viewHolder.getView(R.id.iv_down))
                            .setImageResource(R.drawable.arrow_down);
                }
                // This height can be replaced just below. Content no wider than two lines hides
                // the arrow and gets a fixed three-line height, 66 + 126 + 54 = 246 px, whatever
                // item_expand says.
                tv_content.setLayoutParams(computerLayoutParam_InitState);

                // 设置是否显示箭头
                if (text_width > tv_content_width * 2) {
                    viewHolder.setVisible(R.id.iv_down, View.VISIBLE);
                    viewHolder.getConvertView().setClickable(true);
                } else {
                    viewHolder.setVisible(R.id.iv_down, View.GONE);
                    computerLayoutParam_InitState.height = imageHight + 3
                            * contentSize + 3 * lineSpacing;
                    tv_content.setLayoutParams(computerLayoutParam_InitState);
                    viewHolder.getConvertView().setClickable(false);
                    // A reused row view may still be running another row's expand animation, so it
                    // is stopped here.
                    tv_content.clearAnimation();
                }

                // A new listener is set on every bind and captures this row's msg, position and
                // sizes. msgType 11 or 13 opens the detail page; any other type toggles expansion.
                viewHolder.getConvertView().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // 活动跳转
                                if (!TextUtils.isEmpty(msg.getMsgType())
                                        && (msg.getMsgType().equals("11") || msg
                                        .getMsgType().equals("13"))) {
                                    // 跳转详情页显示网页

                                    Intent i = new Intent(MyMessageActivity.this,
                                            MyMessageDetailActivity.class);
                                    // These extra keys are the ones MyMessageDetailActivity reads.
                                    i.putExtra("title", msg.getMsgTitle());
                                    i.putExtra("time", msg.getMsgTime());
                                    i.putExtra("content", msg.getMsgContent());
                                    i.putExtra("actionType", msg.getMsgType());

                                    // url stays empty when extra is empty, not valid JSON, or has
                                    // no url key. The detail page then shows the text instead of a
                                    // web page.
                                    String url = "";
                                    String extra = msg.getExtra();
                                    if (!TextUtils.isEmpty(extra)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(
                                                    extra);
                                            url = jsonObject.getString("url");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    i.putExtra("url", url);
                                    startActivity(i);
                                } else {

                                    // 没有箭头，文本没有超过2行
                                    if (viewHolder.getView(R.id.iv_down)
                                            .getVisibility() == View.GONE) {
                                        // No arrow means the content fits in two lines, so there
                                        // is nothing to toggle.
                                        return;
                                    }

                                    if (item_expand.get(position)) { // 处于展开状态(须收起)
                                        // Collapsing animates from the current on-screen height to
                                        // the same two-line height that bind uses.
                                        expandAnimation = new ExpandAnimation(500, tv_content
                                                .getHeight(), imageHight + 2
                                                * contentSize + 2 * lineSpacing,
                                                tv_content);
                                        ((ImageView) viewHolder.getView(R.id.iv_down))
                                                .setImageResource(R.drawable.arrow_down);
                                    } else { // 处于收拢状态(须展开)

                                        // The target line count is ceil(width / line) + 1 plus one
                                        // line per newline, with a fixed 6 px spacing when
                                        // newlines exist. With 3 wrapped lines and 2 newlines: 66
                                        // + 6 * (42 + 6) = 354 px.
                                        int line = (int) (text_width / tv_content_width)
                                                + (((int) text_width % tv_content_width) == 0 ? 0
                                                : 1) + 1;
                                        // Null content is counted as an empty string.
                                        String s;
                                        if (TextUtils.isEmpty(msg.getMsgContent())) {
                                            s = "";
                                        } else {
                                            s = msg.getMsgContent();
                                        }
                                        // 统计换行符个数
                                        int enterNum = 0;
                                        for (int i = 0; i < s.length(); i++) {
                                            if (s.charAt(i) == '\n') {
                                                enterNum += 1;
                                            }
                                        }
                                        expandAnimation = new ExpandAnimation(
                                                500,
                                                tv_content.getHeight(),
                                                imageHight
                                                        + (line + enterNum)
                                                        * (contentSize + (enterNum > 0 ? 6
                                                        : lineSpacing)), tv_content);
                                        ((ImageView) viewHolder
                                                .getView(R.id.iv_down))
                                                .setImageResource(R.drawable.arrow_up);
                                    }
                                    // The flag is flipped before animating so that a rebind during
                                    // or after the animation uses the new state.
                                    item_expand.set(position, !item_expand.get(position));

                                    // Clearing first keeps an unfinished earlier animation from
                                    // running alongside the new one.
                                    tv_content.clearAnimation();
                                    tv_content.startAnimation(expandAnimation);
                                }

                            }
                        });

            }
        };
    }

    /**
     * The first load is started before the receiver is registered; onDestroy unregisters it.
     */
    private void initInfo() {
        tv_title.setText(getResources().getText(R.string.title_mymessage));

        initMyMsgs();
        registerMessageReceiver();
    }

    /**
     * Database work runs on ExecutorsWork.pool, and every view change is posted back through
     * runOnUiThread.
     */
    private void initMyMsgs() {
        // 获取消息
        ExecutorsWork.pool.execute(new Runnable() {

            @Override
            public void run() {
                // With no database file present, the screen goes straight to the no-data view.
                if (DBManager.getInstance(ConApplication.context)
                        .isDbFileExit()) {
                    // The cleanup for the current user runs before the query, so the rows shown
                    // are the ones left after it.
                    MsgDb.getInstance(ConApplication.context)
                            .deleteMsgReaded3Day(
                                    ConApplication.getUserInfo().getUserName());
                    final List<Message> list = MsgDb.getInstance(
                            ConApplication.context).queryMsgAll(
                            ConApplication.getUserInfo().getUserName());

                    // 修改消息状态为已读
                    for (Message msg : list) {
                        // Each message is written back on its own, and the same objects are then
                        // passed to the UI.
                        msg.setMsgState(1);
                        MsgDb.getInstance(ConApplication.context).updateMsgState(
                                msg);
                    }

                    // 更新界面上的数据

                    MyMessageActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A null or empty result shows the no-data view and leaves msgList as
                            // it was.
                            if (list == null || list.size() <= 0) {
                                tv_nodata.setVisibility(View.VISIBLE);
                                lv_message.setVisibility(View.GONE);
                            } else {
                                // msgList is cleared so a broadcast reload does not duplicate
                                // rows, and each row copied in gets a collapsed flag appended.
                                msgList.clear();
                                for (int i = 0, iMax = list.size(); i < iMax; i++) {
                                    Message msg = list.get(i);
                                    msgList.add(msg);
                                    item_expand.add(false); // 默认收拢
                                }
                                msgAdapter.notifyDataSetChanged();
                                if (msgList == null || msgList.size() <= 0) {
                                    tv_nodata.setVisibility(View.VISIBLE);
                                    lv_message.setVisibility(View.GONE);
                                } else {
                                    tv_nodata.setVisibility(View.GONE);
                                    lv_message.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                } else {
                    MyMessageActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            tv_nodata.setVisibility(View.VISIBLE);
                            lv_message.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in registerMessageReceiver from initInfo.
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {

        // The list has no header, so the adapter position is the msgList index.
        final Message msg = msgList.get(position);
        if (msg != null) {

            // The confirm button deletes the row and the cancel button only closes the dialog;
            // both close it through cancelAlertDialog.
            alertDialog = CustomDialog.createDialogAndShow(
                    MyMessageActivity.this, "",
                    getResources().getString(R.string.alert_delete_msg),
                    getResources().getString(R.string.confirm),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // 数据库删除
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // The database delete runs on its own thread, while the row is
                                    // removed from the list at once without waiting for it.
                                    MsgDb.getInstance(ConApplication.context)
                                            .deleteMsg(msg);
                                }
                            }).start();

                            // 列表删除
                            if (msgList != null) {
                                // position is the index captured at the moment of the long-press.
                                msgList.remove(position);
                            }

                            // 消除对话框
                            cancelAlertDialog();

                            // 更新列表
                            msgAdapter.notifyDataSetChanged();

                            // Only an emptied list switches to the no-data view; otherwise
                            // visibility is left unchanged.
                            if (msgList.size() == 0) {
                                tv_nodata.setVisibility(View.VISIBLE);
                                lv_message.setVisibility(View.GONE);
                            }
                        }
                    },
                    getResources().getString(R.string.cancel),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 消除对话框
                            cancelAlertDialog();
                        }
                    });
        }
        // Returning true consumes the long-press, so no click is delivered for the same touch.
        return true;
    }

    /**
     * Closes the dialog only while it is showing, then drops the reference so a later call does
     * nothing.
     */
    private void cancelAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
            alertDialog = null;
        }
    }

    /**
     * Inner class, so onReceive can call the activity's initMyMsgs directly.
     */
    public class DetailMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {

                // 获取消息
                initMyMsgs();
            }
        }
    }

    /**
     * 注册消息广播接收者
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new DetailMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 places this receiver early in the order for ordered broadcasts of this
        // action.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    @Override
    protected void onResume() {
        // UmengUtil page tracking uses the page name MyMessage, started on resume and ended on
        // pause.
        UmengUtil.onPageStart("MyMessage");
        UmengUtil.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UmengUtil.onPageEnd("MyMessage");
        UmengUtil.onPause(this);
        super.onPause();
    }

}
