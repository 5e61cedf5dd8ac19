/*
 * Turns numbers into display text. format inserts a comma between every three digits of an int or
 * long by building the digits backwards and reversing them. formatTime splits a count of seconds
 * into zero-padded minutes and seconds, optionally with hours in front.
 */
package com.ralvanix.cardgame.utils;

public class Formatter
{
    public static String format(int value)
    {
        String x_result;
        if (value == 0)
            x_result = "0";
        else
        {
            String result = "";
            int count = 0;
            // Digits come out least significant first, with a comma before the fourth, seventh and
            // later groups: 1234567 builds "765,432,1", which the reversal turns into "1,234,567".
            // A negative value skips this loop and returns an empty string.
            while(value > 0)
            {
                if (count != 0 && count % 3 == 0)
                    result += ",";
                result += (value % 10);
                value = value / 10;
                count++;
            }
            x_result = "";
            for (int i = result.length() - 1; i >= 0; --i)
                x_result += result.charAt(i);
        }
        return x_result;
    }


    public static String format(long value)
    {
        String x_result;
        if (value == 0)
            x_result = "0";
        else
        {
            String result = "";
            int count = 0;
            while(value > 0)
            {
                if (count != 0 && count % 3 == 0)
                    result += ",";
                result += (value % 10);
                value = value / 10;
                count++;
            }
            x_result = "";
            for (int i = result.length() - 1; i >= 0; --i)
                x_result += result.charAt(i);
        }
        return x_result;
    }

    public static String formatTime(long value, boolean show_hour)
    {
        String result;

        if (value < 0)
        {
            if (show_hour)
                result = "00:00:00";
            else
                result = "00:00";
        }
        else
        {
            // Example: 3725 gives hh 1, mm 2, ss 5, so "01:02:05" with hours or "02:05" without.
            int ss = (int) (value % 60);
            int mm = (int) ((value / 60) % 60);
            result = "";
            if (show_hour)
            {
                int hh = (int) ((value / 3600) % 60);
                if (hh < 10) {
                    result += "0" + hh;
                } else
                {
                    result += hh;
                }
            }

            if (mm < 10)
                result += (show_hour? ":0" : "0") + mm;
            else
                result += (show_hour? ":" : "") + mm;

            if (ss < 10)
                result += ":0" + ss;
            else
                result += ":" + ss;
        }
        return result;
    }
}
