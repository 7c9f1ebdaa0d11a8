/*
 * Computes the amount shown for a Busline: the sum of four price fields plus whatever part of
 * countDownPrice remains, which shrinks by a fixed amount per whole day since the countdown began.
 * Past the deadline only the four-field sum is returned.
 */
package com.sh;

import com.sh.collectiondata.bean.Busline;

import java.text.DecimalFormat;

public class CalMoney {

    /**
     * No integer digit is required, so 0.5 formats as ".5", and at most two decimals are kept.
     */
    static DecimalFormat df=new DecimalFormat(".##");
    /**
     * 用（当前时间 - currentHour*60*60）/24 = 已过天数
     * 已过天数*每天金额 = 已赚金额
     *  总金额-已赚金额 = 拿的金额
     * @param line
     * 任务截止时间 countDownDeadline  countDownHour
     */
    public static  String  getRealMoney(Busline line, long currentTime) {


        //总金额
        double totalMoney = Double.valueOf(line.addPrice) + Double.valueOf(line.exAddPrice) + Double.valueOf(line.price) + Double.valueOf(line.lvAddPrice);
        //每天金额
        double everyDayMoney;
        // Days round up: 50 hours with countDownPrice 30 gives 3 days at 10 each, while 48 hours
        // gives 2.
        if (line.countDownHour % 24 == 0) {
             everyDayMoney = (double) Double.valueOf(line.countDownPrice) /(double) (line.countDownHour / 24 );
        } else {
             everyDayMoney = (double) Double.valueOf(line.countDownPrice) / (double) (line.countDownHour / 24 + 1);
        }

        //如果时间要的时间达到了
        if(currentTime>=line.countDownDeadline){
            return df.format((totalMoney));
        }

        long startTime = line.countDownDeadline - (line.countDownHour * 1000 * 60 * 60L);
        //求差天数
        long fangeTime = currentTime - startTime;
        //已经过去的天数
        long dayCount = fangeTime / (1000 * 60 * 60 * 24);
        //已经赚了多少钱
        double hasMoney = dayCount * everyDayMoney;
        double liveMoney = Double.valueOf(line.countDownPrice) - hasMoney;
        totalMoney =totalMoney+liveMoney;
        return df.format(totalMoney);

    }



    public void test() {

        double everyDayMoney = 0.0 / 1;

        long deadLine = 0;
        long currenTime = System.currentTimeMillis();
        long fangeTime = deadLine - currenTime;
        if (fangeTime <= 0) {
            df.format("0.00");
            return;
        }
        int hour = (int) (fangeTime / (1000 * 60 * 60));
        if (fangeTime % (1000 * 60 * 60) == 0) {
            hour = hour + 1;
        }
        int day = (20 - hour) / 24;

        if (day < 0) {
            df.format("0.00");
            return;
        }
        df.format(0.0 - day * everyDayMoney);

    }

}
