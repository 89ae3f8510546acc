// Stand-in for the Persian date picker's calendar (com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar).
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.GregorianCalendar;

/** Today (or the calendar's date) in the Persian (Jalali) calendar, by the 33-year-cycle arithmetic. */
public class PersianCalendar extends GregorianCalendar {

    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    public int getPersianYear() {
        return toPersian()[0];
    }

    /** Zero-based, like the picker's monthOfYear: 0 = Farvardin. */
    public int getPersianMonth() {
        return toPersian()[1];
    }

    public int getPersianDay() {
        return toPersian()[2];
    }

    /** Length of a Persian month (zero-based month). */
    public static int daysInMonth(int year, int month) {
        if (month < 6) return 31;
        if (month < 11) return 30;
        return yearStart(year + 1) - yearStart(year) == 366 ? 30 : 29;
    }

    private static int yearStart(int persianYear) {
        int y = persianYear + 1595;
        return 365 * y + (y / 33) * 8 + ((y % 33) + 3) / 4;
    }

    private int[] toPersian() {
        int gy = get(YEAR), gm = get(MONTH) + 1, gd = get(DAY_OF_MONTH);
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + DAYS_BEFORE_MONTH[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        if (days < 186) return new int[]{jy, days / 31, 1 + days % 31};
        return new int[]{jy, 6 + (days - 186) / 30, 1 + (days - 186) % 30};
    }
}
