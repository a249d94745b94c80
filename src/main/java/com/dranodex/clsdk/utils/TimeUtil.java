/*
 * Reads the local wall-clock hour from the default calendar and time zone.
 */
package com.dranodex.clsdk.utils;

import java.util.Calendar;

public class TimeUtil {

    /**
     * 当前是一天中的第几个小时(0-23)
     */
    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
