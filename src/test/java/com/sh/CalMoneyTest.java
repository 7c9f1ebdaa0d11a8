/*
 * Checks CalMoney.getRealMoney, which takes a Busline parsed from server-style JSON and a current
 * time in milliseconds and returns the estimated amount as a string. Every line has its deadline
 * at DEADLINE, so each time passed in is an offset from it in whole hours or milliseconds. The
 * expected strings trace how the countdown bonus drops one day's share at each full day elapsed
 * and is zero from the deadline on.
 */
package com.sh;

import static org.junit.Assert.assertEquals;

import com.autonavi.paipai.common.utils.GsonUtils;
import com.sh.collectiondata.bean.Busline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The estimated earnings ("约…元") my-tasks shows on a line task: the base prices plus what is left of the
 *  countdown bonus, which loses one day's share at each full day of the countdown (whole sums show as "15.0"). */
@RunWith(RobolectricTestRunner.class)
public class CalMoneyTest {

    /**
     * One hour in milliseconds, so 24 * HOUR is one day.
     */
    private static final long HOUR = 3600_000L;
    /**
     * A fixed deadline in epoch milliseconds, so the results never depend on the clock when the
     * test runs.
     */
    private static final long DEADLINE = 1_800_000_000_000L;

    /** A line task as the server's task list gives it. */
    private static Busline line(String prices, int countDownHour, double countDownPrice) {
        // Built through GsonUtils from a JSON string so the fields are named as the server sends
        // them; prices is a ready-made fragment of four key:value pairs.
        return GsonUtils.fromJson("{\"lineId\":\"110100902\",\"lineName\":\"特2路\"," + prices
                + ",\"countDownDeadline\":" + DEADLINE + ",\"countDownHour\":" + countDownHour
                + ",\"countDownPrice\":" + countDownPrice + "}", Busline.class);
    }

    @Test
    public void theBonusLosesOneDaysShareAtEachFullDayAndIsGoneAtTheDeadline() {
        Busline line = line("\"price\":9.0,\"addPrice\":0,\"exAddPrice\":0,\"lvAddPrice\":0", 48, 6.0);

        assertEquals("15.0", CalMoney.getRealMoney(line, DEADLINE - 48 * HOUR));
        assertEquals("15.0", CalMoney.getRealMoney(line, DEADLINE - 24 * HOUR - 1));
        // Exactly one full day gone of two: 6.0 minus 3.0 leaves 3.0, so 9 + 3 = 12; one
        // millisecond earlier, in the line above, the day is not yet full.
        assertEquals("12.0", CalMoney.getRealMoney(line, DEADLINE - 24 * HOUR));
        assertEquals("12.0", CalMoney.getRealMoney(line, DEADLINE - 1));
        // At the deadline and after it the bonus is gone, and only the base 9.0 is left.
        assertEquals("9.0", CalMoney.getRealMoney(line, DEADLINE));
        assertEquals("9.0", CalMoney.getRealMoney(line, DEADLINE + 72 * HOUR));
    }

    @Test
    public void aCountdownOfPartDaysIsSharedOverTheDaysRoundedUp() {
        // 50 hours are three days, so 6.0 loses 2 a day
        Busline line = line("\"price\":9.0,\"addPrice\":0,\"exAddPrice\":0,\"lvAddPrice\":0", 50, 6.0);

        assertEquals("15.0", CalMoney.getRealMoney(line, DEADLINE - 50 * HOUR));
        // 24 of 50 hours gone is one full day: 6 - 2 = 4 on top of 9.
        assertEquals("13.0", CalMoney.getRealMoney(line, DEADLINE - 26 * HOUR));
        // 48 hours gone is two full days: 6 - 4 = 2, so 11.0.
        assertEquals("11.0", CalMoney.getRealMoney(line, DEADLINE - 2 * HOUR));
    }

    @Test
    public void everyBasePriceCountsAndTheSumShowsAtMostTwoDecimals() {
        // 72 hours are three days, so each day's share of 10.0 is 10/3; with one day gone 18.5 +
        // 6.666… = 25.1666…, shown rounded as 25.17.
        Busline line = line("\"price\":15.0,\"addPrice\":0.5,\"exAddPrice\":1.0,\"lvAddPrice\":2.0", 72, 10.0);

        // At the deadline only the base prices count: 15 + 0.5 + 1 + 2 = 18.5.
        assertEquals("18.5", CalMoney.getRealMoney(line, DEADLINE));
        // one of three days gone: two thirds of 10 are left
        assertEquals("25.17", CalMoney.getRealMoney(line, DEADLINE - 48 * HOUR));
    }
}
