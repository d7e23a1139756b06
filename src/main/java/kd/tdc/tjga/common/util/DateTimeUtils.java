package kd.tdc.tjga.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * @description: 日期计算工具类
 * Date differences counted on calendar days in the system time zone (the time of day is ignored).
 */
public final class DateTimeUtils {

    /** 年数保留的小数位 (decimal places of a year count) */
    private static final int YEAR_SCALE = 2;

    private DateTimeUtils() {
    }

    /**
     * 计算两个日期相差的年数
     * Whole years plus the part of the next year that has passed, e.g. 2020-01-01 to 2021-07-03
     * gives 1.50. The fraction is cut down (not rounded up), so 1.00 needs a full year. A null date,
     * or an end not after the start, gives ZERO.
     *
     * @param from 开始日期 (start date)
     * @param to 结束日期 (end date)
     * @return 相差年数，两位小数 (years, 2 decimals)
     */
    public static BigDecimal getYearDiff(Date from, Date to) {
        if (from == null || to == null) {
            return BigDecimal.ZERO;
        }
        LocalDate start = toLocalDate(from);
        LocalDate end = toLocalDate(to);
        // Equal calendar days give zero even when the times of day differ.
        if (!end.isAfter(start)) {
            return BigDecimal.ZERO;
        }
        long years = ChronoUnit.YEARS.between(start, end);
        LocalDate yearStart = start.plusYears(years);
        long restDays = ChronoUnit.DAYS.between(yearStart, end);
        // The divisor is the length of the year after the last anniversary, 365 or 366. For
        // 2020-01-01 to 2021-07-03: years 1, restDays 183, yearDays 365, 183/365 cut to 0.50.
        long yearDays = ChronoUnit.DAYS.between(yearStart, start.plusYears(years + 1));
        BigDecimal fraction = BigDecimal.valueOf(restDays).divide(BigDecimal.valueOf(yearDays), YEAR_SCALE, RoundingMode.DOWN);
        return BigDecimal.valueOf(years).add(fraction);
    }

    /**
     * 计算两个日期相差的月数
     * Whole months between the dates, e.g. 1990-06-01 to 2020-05-31 gives 359. With
     * countPartialMonth a started month counts as whole (360 here). A null date, or an end not
     * after the start, gives 0.
     *
     * @param from 开始日期 (start date)
     * @param to 结束日期 (end date)
     * @param countPartialMonth 不足一月是否按一月计 (whether a partial month counts as whole)
     * @return 相差月数 (months)
     */
    public static int getMonths(Date from, Date to, boolean countPartialMonth) {
        if (from == null || to == null) {
            return 0;
        }
        LocalDate start = toLocalDate(from);
        LocalDate end = toLocalDate(to);
        if (!end.isAfter(start)) {
            return 0;
        }
        long months = ChronoUnit.MONTHS.between(start, end);
        // For 1990-06-01 to 2020-05-31, months is 359. start.plusMonths(359) is 2020-05-01, which
        // is before the end, so 360.
        if (countPartialMonth && start.plusMonths(months).isBefore(end)) {
            months++;
        }
        return (int) months;
    }

    /**
     * This uses the system zone, the same as TjgaObjectUtils.getDateValOfObject, so converted
     * dates keep their calendar day.
     */
    private static LocalDate toLocalDate(Date date) {
        // java.sql.Date does not support toInstant, so go through the millis.
        return new Date(date.getTime()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
