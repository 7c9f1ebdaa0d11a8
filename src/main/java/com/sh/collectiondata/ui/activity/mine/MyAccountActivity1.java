/*
 * Shows the user's wallet account: reward totals, withdrawal state and three pages of cash
 * records, one each for available, in-progress and completed withdrawals. On every start, initData
 * fetches wallet statistics and then chains into cashTotal, which merges the Alipay balances into
 * the totals and prepares the withdraw Intent; checkIsSign runs alongside and decides whether
 * withdrawing is allowed. The withdraw Intent travels through the tag of tv_to_cash, and the
 * Alipay account number through the alipay field. Tab clicks, page swipes and restarts all go
 * through dealTab, which loads the chosen CashFragment and moves the underline.
 */
package com.sh.collectiondata.ui.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.collection.realname.ISubmitDelegate;
import com.autonavi.collection.realname.RealNameInfoView;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.bean.EnterpriseDTO;
import com.autonavi.paipai.common.bean.response.ResponseCashTotal;
import com.autonavi.paipai.common.bean.response.ResponseIsSign;
import com.autonavi.paipai.common.bean.response.ResponseSubmitRealNameInfo;
import com.autonavi.paipai.common.bean.response.ResponseWalletIncomeStatistics;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.AOSRequestManager;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonToast;
import com.sh.collectiondata.ui.fragment.CashFragment;
import com.sh.paipai.R;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 我的账户页面
 */
public class MyAccountActivity1 extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener
{

    private ViewPager accountVP;
    /** 可提现 */
    private TextView canTV;
    /** 已提现 */
    private TextView successTV;
    /** 提现中 */
    private TextView outingTV;
    
    private ArrayList<Fragment> fragment_list;
    private CashFragment cashSuccessFG;// 已提现
    private CashFragment cashOutingFG;// 提现中
    private CashFragment cashCanFG;// 可提现
    
    private TextView tv_cash;//待提现
    private TextView tv_income;//累计收益
    private TextView tv_to_cash;//提现
    
    private View outingLine;
    private View successLine;
    private View canLine;
    
    private MyPagerAdapter adapter;
    private ProgressDialog loadingPD;
    private String alipay;
    private LinearLayout ll_hint1;
    private TextView tv_hint1;//提现切换到支付宝提示
    private TextView tv_hint2;
    private TextView tv_hint3;
    /**
     * Boxed so that null means no answer from the server yet; the verification view is shown only
     * when this is explicitly false.
     */
    private Boolean mIsRealNameVerified;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account1);
        initView();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        initData();
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Clearing these flags makes the dealTab call below reload the visible page; onStart then
        // runs initData again, refreshing the totals as well.
        cashCanFG.isLoaded = false;
        cashOutingFG.isLoaded = false;
        cashSuccessFG.isLoaded = false;
        dealTab(accountVP.getCurrentItem());
    }
    
    /*** 页面初始化 */
    private void initView()
    {
        tv_income = (TextView)findViewById(R.id.ac_myaccount_crash_TV);
        tv_cash = (TextView)findViewById(R.id.tv_cash);
        tv_to_cash = (TextView)findViewById(R.id.tv_to_cash);
        accountVP = (ViewPager)findViewById(R.id.ac_myaccount_VP);
        outingTV = (TextView)findViewById(R.id.ac_myaccount_outing_TV);
        successTV = (TextView)findViewById(R.id.ac_myaccount_success_TV);
        canTV = (TextView)findViewById(R.id.ac_myaccount_can_TV);

        outingLine = findViewById(R.id.ac_myaccount_line_outing);
        successLine = findViewById(R.id.ac_myaccount_line_success);
        canLine = findViewById(R.id.ac_myaccount_line_can);
        
        //切换提现提示
        ll_hint1 = (LinearLayout) findViewById(R.id.ll_hint1);
        tv_hint1 = (TextView) findViewById(R.id.tv_hint1);
        tv_hint2 = (TextView) findViewById(R.id.tv_hint2);
        tv_hint3 = (TextView) findViewById(R.id.tv_hint3);
        tv_hint1.setText(Html.fromHtml("公交拍拍提现已切换至支付宝，完成实名认证并签署相关协议后可提现。原任务奖励可通过登录高德账号<font color='#007aff'></font>提现。"));
        tv_hint3.setText(Html.fromHtml("您还<font color='#d70000'>未完成实名认证及相关协议签署</font>，任务奖金<font color='#d70000'>无法提现</font>，请尽快完成实名认证并签署相关协议。<font color='#007aff'>去签约 >></font>"));
        // Both hints start hidden; the wallet statistics and signing callbacks show them once the
        // server has answered.
        ll_hint1.setVisibility(View.GONE);
        tv_hint3.setVisibility(View.GONE);

        fragment_list = new ArrayList<Fragment>();
        // 初始化fragment_list
        cashSuccessFG = new CashFragment();
        cashOutingFG = new CashFragment();
        cashCanFG = new CashFragment();
        // Each page's fragment gets its own status value, and the list order fixes the page
        // indexes: 0 available, 1 in progress, 2 completed. dealTab and onClick rely on this
        // order.
        cashSuccessFG.setStatus(5);
        cashOutingFG.setStatus(3);
        cashCanFG.setStatus(2);
        fragment_list.add(cashCanFG);
        fragment_list.add(cashOutingFG);
        fragment_list.add(cashSuccessFG);
        adapter = new MyPagerAdapter(getSupportFragmentManager(), fragment_list);
        accountVP.setAdapter(adapter);
        accountVP.setOnPageChangeListener(this);
        outingTV.setOnClickListener(this);
        successTV.setOnClickListener(this);
        canTV.setOnClickListener(this);
        accountVP.setCurrentItem(0);
        
        // The Intent stored as this view's tag exists only after cashTotal succeeds, so a click
        // before then shows a toast instead of opening CashActivity.
        tv_to_cash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = (Intent) tv_to_cash.getTag();
				if (intent != null) {
					intent.putExtra("alipay", MyAccountActivity1.this.alipay);
					MyAccountActivity1.this.startActivity(intent);
				}else {
					CommonToast.showShortToast("未获取到账单信息");
				}
			}
		});

        tv_hint1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AOSRequestManager.gotoAMap(MyAccountActivity1.this);
			}
		});

        tv_hint3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyAccountActivity1.this.startActivity(new Intent(MyAccountActivity1.this,SignAgreementActivity.class));
			}
		});

        // mIsRealNameVerified is still null here, so this call shows nothing; the later call in
        // the statistics callback is the one that can show the form.
        updateRealNameStatus();
    }
    
    private void initData() {
    	// The dialog opened here is closed by the cashTotal callbacks, or by the statistics
    	// callbacks when they stop early; checkIsSign never touches it.
    	showProgressDialog();
    	AOSRequestManager.getWalletIncomeStatistics(ConApplication.getUserInfo().getUserName(), new RequestCallBack<ResponseWalletIncomeStatistics>() {
			@Override
			public void successCallBack(ResponseWalletIncomeStatistics t) {
				if (t.getInfo()!=null) {
					EnterpriseDTO user = ConApplication.getUserInfo();
					user.setGold(t.getInfo().getGold());
					user.setMaxexp(t.getInfo().getMaxexp());
					user.setMinexp(t.getInfo().getMinexp());
					user.setExperience(t.getInfo().getExperience());
					user.setUserLevel(t.getInfo().getUserLevel());
					ConApplication.saveUserInfo(user);
					// Each successful response that reports false creates and shows a new
					// verification view, and initData runs on every onStart.
					mIsRealNameVerified = t.getInfo().isRealNameVerified();
					updateRealNameStatus();
				}else {
					closeProgressDialog();
					CommonToast.showShortToast("获取高德钱包信息失败："+t.getDesc());
					return;
				}
				// A nonzero Gaode available balance reveals the hint explaining that older rewards
				// are withdrawn through the Gaode account.
				if (Double.parseDouble(t.getInfo().getTotal().getAvailable()) != 0) {
					ll_hint1.setVisibility(View.VISIBLE);
				}else {
					ll_hint1.setVisibility(View.GONE);
				}
				
				// The Gaode figures are passed on as strings so that cashTotal can add them to the
				// Alipay figures before anything is displayed.
				cashTotal(t.getInfo().getTotal().getAvailable(),t.getInfo().getTotal().getTotal(),t.getInfo().getTotal().getSuccess(),t.getInfo().getTotal().getCashouting());
			}
			@Override
			public void failedCallBack(ResponseError responseError) {
				closeProgressDialog();
				CommonToast.showShortToast("获取高德钱包信息错误："+responseError.msg);
			}
		});
    	checkIsSign();
    }
    
    /**查询支付宝账户余额**/
    private void cashTotal(final String cash,final String income,final String success,final String cashOuting)
    {
    	// Runs only after the statistics request succeeds, so the displayed totals always combine
    	// both sources.
    	AOSRequestManager.cashTotal(new RequestCallBack<ResponseCashTotal>() {
    		@Override
    		public void successCallBack(ResponseCashTotal t) {
				closeProgressDialog();
    			if (t.success) {
					// Both totals are summed with BigDecimal to avoid rounding errors; for
					// example, cashOutSum 12.5 plus income "3.20" displays "15.70".
					tv_income.setText(new BigDecimal(""+t.data.cashOutSum).add(new BigDecimal(income)).toString());
					tv_cash.setText(new BigDecimal(""+t.data.waitCashOutSum).add(new BigDecimal(cash)).toString());
					canTV.setText(t.data.waitCashOutSum+"\n可提现");
					outingTV.setText(t.data.cashOutIngSum+"\n提现中");
					successTV.setText(t.data.cashOutEdSum+"\n已提现");
					// checkIsSign runs alongside this request, so the enabled state of tv_to_cash
					// comes from whichever of the two callbacks answers later.
					if (t.data.waitCashOutSum == 0) {
						tv_to_cash.setEnabled(false);
						tv_to_cash.setTextColor(getResources().getColor(R.color.bg_gray_write));
					}

          			String str = "公交拍拍提现已切换至支付宝，完成实名认证并签署相关协议后可提现。原任务奖励可通过登录高德账号<font color='#007aff'>（"+t.data.gdAccount+"）</font>提现。";
          			tv_hint1.setText(Html.fromHtml(str));
          			
					// Carries both available amounts, Alipay as received and Gaode as the original
					// string; the click handler adds the Alipay account number when it opens the
					// activity.
					Intent intent = new Intent(MyAccountActivity1.this,CashActivity.class);
					intent.putExtra("waitCashOutSum_alipay", t.data.waitCashOutSum);
					intent.putExtra("waitCashOutSum_gd", cash);
					tv_to_cash.setTag(intent);
				}else {
					CommonToast.showShortToast("获取支付宝信息错误："+t.desc);
				}
    		}
    		
    		@Override
    		public void failedCallBack(ResponseError responseError) {
    			closeProgressDialog();
				CommonToast.showShortToast("获取支付宝信息错误："+responseError.msg);
    		}
    	});
    }
    
    
    private void checkIsSign() {
    	AOSRequestManager.isSign(new RequestCallBack<ResponseIsSign>() {
    		@Override
    		public void successCallBack(ResponseIsSign t) {
    			if (t.success) {
    				// Saved so that the withdraw click can put it into the Intent; it stays null
    				// until this request succeeds.
    				alipay = t.data.alipayAccountNo;
    				// Only a sign status of exactly "1" enables withdrawing; any other value,
    				// including null, disables it and shows the prompt to sign.
    				if ("1".equals(t.data.signStatus)) {
    					tv_to_cash.setEnabled(true);
    					tv_to_cash.setTextColor(getResources().getColor(R.color.white));
    					tv_hint3.setVisibility(View.GONE);
    				}else {
    					tv_to_cash.setEnabled(false);
    					tv_to_cash.setTextColor(getResources().getColor(R.color.bg_gray_write));
    					tv_hint3.setVisibility(View.VISIBLE);
    				}
    			}else {
    				CommonToast.showShortToast("查询签约状态失败："+t.desc);
    			}
    		}
    		
    		@Override
    		public void failedCallBack(ResponseError responseError) {
				CommonToast.showShortToast("查询签约状态失败："+responseError.msg);
    		}
    	});
    }

    private void updateRealNameStatus() {
        // Boolean.FALSE.equals also handles null, so the form does not appear while the status is
        // still unknown.
        if (Boolean.FALSE.equals(mIsRealNameVerified)) showRealNameVerify();
    }

    public void showRealNameVerify() {
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        RealNameInfoView realNameInfoView = new RealNameInfoView(this);
        realNameInfoView.show(rootView, new ISubmitDelegate() {
            @Override
            public void trySubmit(@NonNull final RealNameInfoView view, @NonNull String name, @NonNull String idNum) {
                // The verification view is told the outcome in both callbacks, so it always
                // receives exactly one finish notification for each submit attempt.
                AOSRequestManager.submitRealNameInfo(ConApplication.getUserInfo().getUserName(), name, idNum, new RequestCallBack<ResponseSubmitRealNameInfo>() {
                    @Override
                    public void successCallBack(ResponseSubmitRealNameInfo t) {
                        view.notifySubmitFinish(t.success, t.success ? "核实成功" : "核实失败");
                    }

                    @Override
                    public void failedCallBack(ResponseError responseError) {
                        view.notifySubmitFinish(false, "网络异常");
                    }
                });
            }
        });
    }
    public void toAmap(View view) {
        AOSRequestManager.gotoAMap(this);
    }

    public void back(View view) {
        finish();
    }
	/**
	 * The dialog is created lazily and then reused, so repeated starts never stack several
	 * dialogs; the isFinishing check keeps show from being called on a window that is closing.
	 */
	private void showProgressDialog() {
		if (loadingPD==null) {
			loadingPD = new ProgressDialog(this);
			loadingPD.setMessage("请稍等...");
		}
		if (!isFinishing()) {
			loadingPD.show();
		}
	}

	private void closeProgressDialog() {
		// Dismissing only while the dialog is showing and the activity is alive lets a late
		// network callback call this safely after the user has left.
		if (loadingPD!=null && (!isFinishing() && loadingPD.isShowing())) {
			loadingPD.dismiss();
		}
	}
    
	/**
	 * Each page index both loads its fragment's data and underlines its tab; any index outside 0
	 * to 2 is ignored.
	 */
	private void dealTab(int position) {
		switch (position) {
		case 0:
			cashCanFG.initData();
			outingLine.setVisibility(View.INVISIBLE);
			successLine.setVisibility(View.INVISIBLE);
			canLine.setVisibility(View.VISIBLE);
			break;
		case 1:
			cashOutingFG.initData();
			outingLine.setVisibility(View.VISIBLE);
			successLine.setVisibility(View.INVISIBLE);
			canLine.setVisibility(View.INVISIBLE);
			break;
		case 2:
			cashSuccessFG.initData();
			outingLine.setVisibility(View.INVISIBLE);
			successLine.setVisibility(View.VISIBLE);
			canLine.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

    private class MyPagerAdapter extends PagerAdapter{

		private ArrayList<Fragment> fragment_list;
		private FragmentManager fm;

		/**
		 * Uses the activity's support FragmentManager, so the pages are added to this activity and
		 * not nested inside another fragment.
		 */
		public MyPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragment_list) {
			// The given list is always kept: fragments the manager restored after a recreate are
			// not pages of this adapter, whose pages are the new fragments of the list.
			this.fragment_list = fragment_list;
			this.fm = fragmentManager;
		}

    	@Override
    	public int getCount() {
    		return fragment_list.size();
    	}

    	@Override
    	public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(fragment_list.get(position).getView());
    	}

    	@Override
    	public Object instantiateItem(View container, int position) {
			Fragment fragment = fragment_list.get(position);
			// The fragment is added without a container; executePendingTransactions runs the add
			// at once so that getView below already has a view to return.
			if (!fragment.isAdded()) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();
				fm.executePendingTransactions();
			}
			// The parent check keeps an already attached view from being added a second time,
			// which addView would refuse.
			if (fragment.getView().getParent() == null) {
				((ViewPager)container).addView(fragment.getView()); // 为viewpager增加布局
			}
			// The page key is the view itself, which is why isViewFromObject compares by identity.
			return fragment.getView();
    	}

    	@Override
    	public boolean isViewFromObject(View arg0, Object arg1) {
    		return (arg0==arg1);
    	}

	}

	@Override
	public void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Swipes and programmatic page changes both load data here, not only tab clicks.
		dealTab(position);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_myaccount_outing_TV:
			// Whenever the page actually changes, onPageSelected also calls dealTab, so the
			// explicit call here covers a click on the tab that is already selected.
			accountVP.setCurrentItem(1);
			dealTab(1);
			break;
		case R.id.ac_myaccount_success_TV:
			accountVP.setCurrentItem(2);
			dealTab(2);
			break;
		case R.id.ac_myaccount_can_TV:
			accountVP.setCurrentItem(0);
			dealTab(0);
			break;

		default:
			break;
		}
	}

}
