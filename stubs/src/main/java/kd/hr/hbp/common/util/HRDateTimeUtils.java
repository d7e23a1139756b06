// Stand-in for the host platform's HRDateTimeUtils: day arithmetic on java.util.Date in the local time zone.
package kd.hr.hbp.common.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class HRDateTimeUtils {

    /** 系统最大日期 (the open end date of a validity range: 2999-12-31). */
    private static final LocalDate SYS_MAX_DATE = LocalDate.of(2999, 12, 31);

    /** 截断到当天零点 (the same day at 00:00:00; null gives null). */
    public static Date truncateDate(Date date) {
        return date == null ? null : Date.from(toDay(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** 年份 (the year of the date). */
    public static int getYear(Date date) {
        return toDay(date).getYear();
    }

    /** 系统最大日期 (a new Date of 2999-12-31 00:00:00). */
    public static Date getSysMaxDate() {
        return Date.from(SYS_MAX_DATE.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** 日期 a 是否在 b 之前（按天比较）(true when a's day lies before b's day; false if either is null). */
    public static boolean dayBefore(Date a, Date b) {
        return a != null && b != null && toDay(a).isBefore(toDay(b));
    }

    /** 是否同一天 (true when both fall on the same day; false if either is null). */
    public static boolean dayEquals(Date a, Date b) {
        return a != null && b != null && toDay(a).isEqual(toDay(b));
    }

    private static LocalDate toDay(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
