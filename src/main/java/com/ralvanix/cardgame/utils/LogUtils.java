/*
 * Prints non-null messages to standard output unless the private NODEBUG flag is set.
 */
package com.ralvanix.cardgame.utils;

public class LogUtils
{
    public static final boolean DEBUG = true;
    private static boolean NODEBUG = false;

    public static void out(String xx)
    {
        if (NODEBUG)
            return;
        if (xx != null)
            System.out.println(xx);
    }

}
