/*
 * Static helpers for the current date, distinct random integers and percentage strings, plus a
 * click throttle. The throttle keeps its last-click time in a static field shared by every caller.
 */
package me.common.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 通用工具方法
 */
public class CommonUtils {

    public static String getCurrentDate() {
        // A new formatter is built per call and formats in the device's default time zone as
        // year-month-day.
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * 产生一定范围内的随机的count个不同的数
     * 要注意:end-start 一定要大于 count
     */
    public static int[] randomDistinctInts(int start, int end, int count) {
        // Draws values in [start, end) until count distinct ones are collected; the set drops
        // repeats. The loop therefore needs at least count possible values in the range. Output
        // order follows HashSet iteration order, not draw order.
        Set<Integer> set = new HashSet<Integer>();
        int[] array = new int[count];
        do {
            int dice = (int) (Math.random() * (end - start)) + start;
            set.add(dice);
        } while (set.size() < count);
        int index = 0;
        Iterator<Integer> iter = set.iterator();
        while (iter.hasNext()) {
            array[index++] = iter.next();
        }
        return array;
    }

    private static long lastClickTime;

    /**
     * 短时间内快速点击造成重复执行一件事情，解决这个问题
     * 在需要限制时间内多次点击的事件方法中调用此方法，间隔1000ms内只执行一次，之后的调用均返回false
     *
     * @return 若是 1000ms内，则返回false
     */
    public static boolean isIntervalElapsed() {
        // Every call records the current time, whether it is allowed or not, so taps that keep
        // coming within 1000 ms of each other keep returning false. Example: calls at 0, 900 and
        // 1800 ms (after a long gap) return true, false and false, since 1800 - 900 < 1000.
        boolean intervalElapsed = true;
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            intervalElapsed = false;
            lastClickTime = System.currentTimeMillis();
        } else {
            lastClickTime = System.currentTimeMillis();
            intervalElapsed = true;
        }
        return intervalElapsed;
    }

    /**
     * 将两个int数相除，获取百分比（精确到0位小数，四舍五入）
     *
     * @param d1 被除数
     * @param d2 除数
     * @return 返回格式如“23%”
     */
    public static String getPercent(int d1, int d2) {
        return formatPercent(d1, d2, 0);
    }

    /**
     * 将两个int数相除，获取百分比（精确到f位小数，四舍五入）
     *
     * @param d1  被除数
     * @param d2  除数
     * @param f   精确到f位小数
     * @return  返回格式如“23%”
     */
    public static String formatPercent(int d1, int d2, int f) {
        // Uses the default locale's number format, so grouping and decimal signs follow the
        // device. Example: d1=1, d2=3, f=1 gives 33.333…, which becomes "33.3%". With d2 = 0 the
        // double division yields infinity or NaN instead of throwing.
        DecimalFormat df1 = (DecimalFormat) NumberFormat.getInstance();
        df1.setMaximumFractionDigits(f);
        df1.setRoundingMode(RoundingMode.HALF_UP);
        return df1.format(1.0 * d1 / (1.0 * d2) * 100) + "%";
    }

}
