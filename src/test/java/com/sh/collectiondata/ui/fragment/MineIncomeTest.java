/*
 * Checks the income screens reached from the mine tab against the stub server. A helper logs in,
 * taps the income entry and builds MyAccountActivity1 from the intent that tap produced. It then
 * waits for the withdraw button's tag before the totals are read. The withdraw helper continues to
 * CashActivity and confirms in the latest dialog. Tests check the displayed totals and list items,
 * that data returns after the activity is recreated, and that a withdraw with nothing withdrawable
 * ends in a failure toast.
 */
package com.sh.collectiondata.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import com.sh.collectiondata.ui.activity.mine.CashActivity;
import com.sh.collectiondata.ui.activity.mine.MyAccountActivity1;
import com.autonavi.paipai.common.bean.response.ResponseIsCashList;
import com.sh.paipai.R;
import com.sh.paipai.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab's income: totals and cash-out lists computed from the audited tasks, then a withdraw. */
@RunWith(RobolectricTestRunner.class)
public class MineIncomeTest {

    /** Logs in, opens the main tabs' mine tab, taps "my income" and opens the account screen it starts. */
    private static MyAccountActivity1 openIncome(String user, String password) throws Exception {
        Intent next = MineTab.tap(MineTab.open(user, password).get(), R.id.tv_income);
        MyAccountActivity1 account = Robolectric.buildActivity(MyAccountActivity1.class, next).setup().get();
        // Polling on the withdraw button's tag gives the screen time to fill its totals; callers
        // read those totals right away.
        StubServer.waitFor(() -> account.findViewById(R.id.tv_to_cash).getTag() != null);
        return account;
    }

    /** Taps the account screen's withdraw button, then on the cash screen withdraw and confirm. */
    private static CashActivity withdraw(MyAccountActivity1 account) {
        account.findViewById(R.id.tv_to_cash).performClick();
        // getNextStartedActivity returns the intent the withdraw tap started, so CashActivity gets
        // the extras the account screen passed.
        Intent next = shadowOf(account).getNextStartedActivity();
        CashActivity cash = Robolectric.buildActivity(CashActivity.class, next).setup().get();
        cash.findViewById(R.id.btn).performClick();
        // The cash screen's button opens a confirmation dialog. Confirming it is the last step
        // before callers poll for the outcome.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        return cash;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void incomeShowsTheRewardsAndWithdrawSucceeds() throws Exception {
        MyAccountActivity1 account = openIncome("collector01", "pass1234");
        // withdrawable: 10.0 + 2.5 on the new wallet, 5.0 on the old one; 3.0 being paid, 12.0 paid
        assertEquals("17.50", text(account, R.id.tv_cash));
        assertEquals("12.5\n可提现", text(account, R.id.ac_myaccount_can_TV));
        assertEquals("3.0\n提现中", text(account, R.id.ac_myaccount_outing_TV));
        assertEquals("12.0\n已提现", text(account, R.id.ac_myaccount_success_TV));
        ListView list = account.findViewById(R.id.swipe_target);
        // Three adapter items are awaited, but only positions 1 and 2 are read as cash-out
        // entries. Comparing them as sets ignores their order.
        StubServer.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(new HashSet<>(Arrays.asList("1路（东单-国贸）", "东单站")), new HashSet<>(Arrays.asList(
                ((ResponseIsCashList.CollectTaskCashOutVO) list.getAdapter().getItem(1)).taskTitle,
                ((ResponseIsCashList.CollectTaskCashOutVO) list.getAdapter().getItem(2)).taskTitle)));

        CashActivity cash = withdraw(account);
        // The cash screen shows the withdrawable 12.5, not the 17.50 total.
        assertEquals("12.5", text(cash, R.id.tv_money));
        // The latest dialog may still be the confirmation, which has no tv_content. The null check
        // keeps polling until the result dialog appears.
        StubServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null
                && "提现成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString()));
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.tv_btn).performClick();
        // Tapping the result dialog's button must finish the cash screen.
        assertEquals(true, cash.isFinishing());
    }

    @Test
    public void incomeIsShownAgainAfterARotationOnceAllThreeListsWereOpened() throws Exception {
        Intent next = MineTab.tap(MineTab.open("collector01", "pass1234").get(), R.id.tv_income);
        ActivityController<MyAccountActivity1> screen = Robolectric.buildActivity(MyAccountActivity1.class, next).setup();
        screen.get().findViewById(R.id.ac_myaccount_success_TV).performClick();
        screen.get().findViewById(R.id.ac_myaccount_can_TV).performClick();
        // recreate destroys and rebuilds the activity as a rotation does. screen.get() then
        // returns the new instance, so views are looked up on it again.
        screen.recreate();
        StubServer.waitFor(() -> screen.get().findViewById(R.id.tv_to_cash).getTag() != null);
        assertEquals("12.0\n已提现", text(screen.get(), R.id.ac_myaccount_success_TV));
    }

    @Test
    public void theBeingPaidListLoadsAfterARotationWhileItIsShown() throws Exception {
        Intent next = MineTab.tap(MineTab.open("collector01", "pass1234").get(), R.id.tv_income);
        ActivityController<MyAccountActivity1> screen = Robolectric.buildActivity(MyAccountActivity1.class, next).setup();
        screen.get().findViewById(R.id.ac_myaccount_outing_TV).performClick();
        screen.recreate();
        ViewPager pages = screen.get().findViewById(R.id.ac_myaccount_VP);
        // Any page the ViewPager currently holds may carry the being-paid list. Each child's list
        // is therefore searched, again from position 1, for the expected title.
        StubServer.waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                ListView list = pages.getChildAt(i).findViewById(R.id.swipe_target);
                for (int j = 1; j < list.getAdapter().getCount(); j++) {
                    if ("建国门站".equals(((ResponseIsCashList.CollectTaskCashOutVO) list.getAdapter().getItem(j)).taskTitle)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Test
    public void withdrawWithNothingWithdrawableIsRefused() throws Exception {
        // busfan03's only reward was paid long ago
        MyAccountActivity1 account = openIncome("busfan03", "fans9012");
        assertEquals("0.0\n可提现", text(account, R.id.ac_myaccount_can_TV));
        withdraw(account);
        // showedToast matches any toast shown so far, not only the latest one.
        StubServer.waitFor(() -> ShadowToast.showedToast("提现失败:没有可提现的金额"));
    }
}
