/*
 * Shows one stop task as a collapsing header over two tabbed pages: the stop-sign page and the
 * platform page. setTask pushes the task into both page fragments and fills in the title and
 * reward text. AppBarLayout offset callbacks record the scroll distance in verticalDistance, which
 * drives the header fades and the shadow line that onPageSelected also reads. The "station does
 * not exist" button checks the task's state and any entered data, then opens TaskInvaidActivity1,
 * directly or after a confirm dialog. The location button saves the task to preferences and opens
 * the map screen.
 */
package com.sh.collectiondata.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.ui.activity.task.LookTaskMapActivity;
import com.sh.collectiondata.ui.activity.task.TaskInvaidActivity1;
import com.sh.collectiondata.ui.fragment.StationPlatformFragment;
import com.sh.collectiondata.ui.fragment.StationStopFragment;
import com.sh.collectiondata.utils.StationPrefUtils;
import com.sh.paipai.R;

import java.lang.reflect.Field;
import java.util.List;

public class CoordinatorFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final float DEFAULT_PERCENTAGE = 0.8f;
    private MainPageAdapter mAdapter;
    private Toolbar mToolbar;
    private View mTitleContainer;
    private AppBarLayout mAppBarLayout;
    private TextView mTextViewTitle;
    private LinearLayout mBottomView;
    public StationStopFragment mLeftFragment;
    public StationPlatformFragment mRightFragment;
    private View rootView;
    private ImageView img_location;
    /**
     * Defaults to 0.8 and is replaced once layout is done by the runnable posted in initAction.
     */
    private float percentageOfShowTitle = DEFAULT_PERCENTAGE;
    private float mViewY = 0.0f;
    /**
     * Collapse fraction from 0 (fully expanded) to 1 (fully collapsed), last set by
     * onOffsetChanged.
     */
    protected float mTitlePercentage;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View mShadowLine;

    private ImageView mImgTitleLeft;
    private ImageView mImgRightH5;
    public TextView tvTitle;
    public TextView tvIntroduceIAndPrice;

    private StopTask task;
    private Button mBtnStationNotExist;
    private Dialog distanceDialog, invaidDialog;

    /**
     * Must be called after onCreateView, since it uses both page fragments and the title views
     * without null checks. The fragments get the task even when it is null; only the text updates
     * are skipped.
     */
    public void setTask(StopTask task) {
        this.task = task;
        mLeftFragment.setStopTask(task);
        mRightFragment.setStopTask(task);
        if (this.task != null) {
            tvTitle.setText(this.task.stationName);
            mTextViewTitle.setText(this.task.stationName);
            // With a surcharge or new price, the reward is shown with two decimals: taskType 1
            // adds addPrice to price, other types add it to newprice. For example, price 5 plus
            // addPrice 1.5 with taskType 1 shows "6.50". Otherwise price is concatenated as is.
            if (this.task.addPrice > 0 || task.newprice > 0) {
                if (this.task.taskType == 1l) {
                    tvIntroduceIAndPrice.setText("完成以下任务可以获取" + String.format("%.2f", task.price + task.addPrice) + "元");
                } else {
                    tvIntroduceIAndPrice.setText("完成以下任务可以获取" + String.format("%.2f", task.newprice + task.addPrice) + "元");
                }
            } else {
                tvIntroduceIAndPrice.setText("完成以下任务可以获取" + this.task.price + "元");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initView must run before initAction, because initAction registers listeners on the views
        // that initView looks up.
        rootView = inflater.inflate(R.layout.fragment_coordinator, container, false);
        initView(rootView);
        initAction();
        return rootView;
    }

    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.text_title);
        tvIntroduceIAndPrice = (TextView) view.findViewById(R.id.text_introduce_and_price);
        mAppBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);

        mTitleContainer = view.findViewById(R.id.container_layout);
        mTextViewTitle = (TextView) view.findViewById(R.id.text_title_middle);
        mBtnStationNotExist = (Button) view.findViewById(R.id.btn_no_station);
        mBottomView = (LinearLayout) view.findViewById(R.id.lay_bottom);
        mShadowLine = view.findViewById(R.id.shadow_line);
        mImgTitleLeft = (ImageView) view.findViewById(R.id.img_title_left);
        mImgRightH5 = (ImageView) view.findViewById(R.id.img_right_h5);
        img_location = (ImageView) view.findViewById(R.id.img_location);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(null);

        // The adapter is built on the activity's fragment manager, so the two pages are registered
        // there rather than under this fragment.
        mAdapter = new MainPageAdapter(getActivity(), getActivity().getSupportFragmentManager());
        setupViewPager();
        viewPager.addOnPageChangeListener(this);
        // The collapsed-bar title starts invisible and only fades in once the header is past half
        // collapsed (see handleInfoAnimate).
        tvTitle.setAlpha(0.0f);

        mShadowLine.setVisibility(View.GONE);
    }

    private void initAction() {
        mBtnStationNotExist.setOnClickListener(this);
        mAppBarLayout.addOnOffsetChangedListener(this);

        // Posted so the ratio is taken after layout, when getBottom and getTotalScrollRange return
        // measured values instead of zero.
        mTitleContainer.post(new Runnable() {
            @Override
            public void run() {
                percentageOfShowTitle = (mTitleContainer.getBottom() * 1f) / (mAppBarLayout.getTotalScrollRange());
            }
        });

        img_location.setOnClickListener(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private int verticalDistance;
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        final int totalScrollRange = appBarLayout.getTotalScrollRange();
        verticalDistance = verticalOffset;
        mTitlePercentage = (float) Math.abs(verticalOffset) / (float) totalScrollRange;
        handleInfoAnimate(mTitlePercentage);

        // The shadow line is toggled here only when the pager is on the page whose index equals
        // the child count minus one. On other pages it is left to onPageSelected.
        if (viewPager.getCurrentItem() != viewPager.getChildCount() - 1)    //不是最后一个，不是全显示的那个,就不走下面了
            return;

        if (verticalOffset <= -totalScrollRange) {
            mShadowLine.setVisibility(View.VISIBLE);
        } else {
            mShadowLine.setVisibility(View.GONE);
        }
    }

    /**
     * The header container fades as 1 - p and the bar title as 2p - 1, so the title stays below
     * zero until half collapsed. For example, p = 0.75 gives 0.25 and 0.5.
     */
    private void handleInfoAnimate(float mTitlePercentage) {
        mTitleContainer.setAlpha(1 - mTitlePercentage);
        tvTitle.setAlpha(1 -(2 * mTitleContainer.getAlpha()));
        // At full expansion the alphas are reset exactly, so rounding from earlier offsets leaves
        // no residue.
        if (verticalDistance == 0){
            tvTitle.setAlpha(0.0f);
            mTitleContainer.setAlpha(1.0f);

        }else if (verticalDistance <= - mAppBarLayout.getTotalScrollRange()/2){
            mImgTitleLeft.setAlpha(mTitlePercentage);
            mImgRightH5.setAlpha(mTitlePercentage);
        }
        else if(verticalDistance == - mAppBarLayout.getTotalScrollRange()){
            tvTitle.setAlpha(1.0f);
            mTitleContainer.setAlpha(0.0f);
        }else {
            mImgTitleLeft.setAlpha(1 - mTitlePercentage);
            mImgRightH5.setAlpha(1 - mTitlePercentage);
        }
    }

    /**
     * Exactly two pages are added, which getTabAt(0) and getTabAt(1) below rely on. The offscreen
     * limit of 2 keeps both pages alive while switching.
     */
    private void setupViewPager() {
        //添加左边频幕右边页表两个VIEW
        mLeftFragment = new StationStopFragment();
        mAdapter.addSubFragment(mLeftFragment);
        mRightFragment = new StationPlatformFragment();
        mAdapter.addSubFragment(mRightFragment);
        viewPager.setAdapter(mAdapter);
        viewPager.setOffscreenPageLimit(2);

        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Tab texts are set after setupWithViewPager, because that call rebuilds the tabs from the
        // adapter.
        tabLayout.getTabAt(0).setText("拍摄站牌");
        tabLayout.getTabAt(1).setText("拍摄站桩站台");

    }

    /**
     * Reads TabLayout's private "mTabStrip" field by reflection and gives every tab equal weight
     * with dp margins. For example, density 3 and leftDip 10 give a 30 px left margin. If the
     * field is absent, the stack trace is printed and the tabs are left unchanged.
     */
    private void setIndicator(Context context, TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("mTabStrip");

            tabStrip.setAccessible(true);
            LinearLayout llTab = null;
            try {
                llTab = (LinearLayout) tabStrip.get(tabs);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            int left = (int) (getDisplayMetrics(context).density * leftDip);
            int right = (int) (getDisplayMetrics(context).density * rightDip);

            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = left;
                params.rightMargin = right;
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Metrics come from the hosting activity's default display.
     */
    private DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    @Override
    public void onClick(View view) {

        Intent intent = null;
        switch (view.getId()) {
            case R.id.btn_no_station:

                // The checks run in order: a task with myId below 1 has not been started, and a
                // null task or a positive taskStatus counts as already saved. Only after both pass
                // is isEditData called, which relies on task being non-null.
                if (task != null && task.myId < 1) {
                    CommonToast.showShortToast("请先开始做任务");
                    return;
                }

                if (task == null || task.taskStatus > 0) {
                    CommonToast.showShortToast("已保存任务不能再进行站点不存在编辑");
                    return;
                }

                // If anything was entered, the user must confirm first; otherwise the
                // invalid-station screen opens straight away with a fade.
                if(isEditData()){
                    showTaskInVaidDialog();
                }else {
                    startActivity(new Intent(getActivity(), TaskInvaidActivity1.class));
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                break;
            case R.id.img_location:
                if (getActivity() == null) return;
                if (task == null) return;
                intent = new Intent(getActivity(), LookTaskMapActivity.class);
                intent.putExtra("prePage", "CoordinatorFragment");
                // The map screen receives the task through StationPrefUtils rather than the
                // intent; only the "prePage" extra travels with the intent.
                StationPrefUtils.putCurrentTask(ConApplication.context, task);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void showDistanceDialog() {
        // Built once and reused. Both the button handler and show() skip work while the activity
        // is finishing.
        if (distanceDialog == null) {
            distanceDialog = CustomDialog.createOneButtonDialog(getActivity(), "您所在的位置距离站点位置过远,请到站点附近找找~", "知道了", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!getActivity().isFinishing())
                        distanceDialog.cancel();
                }
            }, false);
        }

        if (distanceDialog != null && !getActivity().isFinishing())
            distanceDialog.show();
    }

    public void showTaskInVaidDialog(){
        // Built lazily once. Confirm dismisses the dialog and opens TaskInvaidActivity1; the
        // cancel button and the cancel listener both cancel it.
        if(invaidDialog == null){
            invaidDialog = CustomDialog.createCustomDialog(getActivity(),
                    "您已在站点存在情况下录入内容,确定该任务整个站点不存在?",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!getActivity().isFinishing()) {
                                invaidDialog.dismiss();
                            }
                            Intent intent = new Intent(getActivity(), TaskInvaidActivity1.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }, "确定",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!getActivity().isFinishing()) {
                                invaidDialog.cancel();
                            }
                        }
                    }, "取消", true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!getActivity().isFinishing()) {
                                invaidDialog.cancel();
                            }
                        }
                    });
        }
        if (invaidDialog != null && !getActivity().isFinishing())
            invaidDialog.show();
    }

    /**
     * Returns true as soon as any entered data is found, checked from cheapest to costliest. First
     * comes a non-empty remark on the platform page. Then any stored photo for task.id whose
     * photoType is 0, 1, 2 or 17. Last, any stop-board rows of type 2 or 1.
     */
    private boolean isEditData(){
        if(!TextUtils.isEmpty(mRightFragment.getRemark())){
            return true;
        }

        List<StationPhoto> stationPhotos = DBManager.queryStopPhotoByStopTaskId(task.id);
        for(StationPhoto photo : stationPhotos){
            if(photo.photoType == 2){
                return true;
            }
            if(photo.photoType == 0 || photo.photoType == 1 || photo.photoType == 17){
                return true;
            }
        }

        return DBManager.queryStopBoard(task.id, 2).size() > 0 ||
                DBManager.queryStopBoard(task.id, 1).size() > 0;
    }

    @Override
    public void onPageSelected(int position) {
        // Hides the soft keyboard on every page change, so a keyboard opened on one page does not
        // stay over the other.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        if (position == 0) {
            mShadowLine.setVisibility(View.GONE);
        } else {
            // On the second page the shadow line is shown only when the header is fully collapsed,
            // matching onOffsetChanged.
            if (verticalDistance <= -mAppBarLayout.getTotalScrollRange()) {
                mShadowLine.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
