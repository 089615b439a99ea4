/*
 * Formats a count of seconds as an hh:mm:ss string.
 */
package com.jalrovik.uisdk.utils;

public class CommonTime {
    /**
     * Each part gets a leading zero only below 10. For example, 3725 splits into 1, 2 and 5,
     * giving "01:02:05"; 360000 gives "100:00:00".
     */
    public static String formatTime(long second){
        String hh = "";
        String mm = "";
        String ss = "";
        long hour = second / 3600;
        hh = hour > 9 ? hour + "" : "0" + hour;
        long minute = (second % 3600) / 60;
        mm = minute > 9 ? minute + "" : "0" + minute;
        //second
        long sec = (second % 3600) % 60;
        ss = sec > 9 ? sec + "" : "0" + sec;
        return hh+":"+mm+":"+ss;
    }
}
