/*
 * Checks BadWords.fixString: a listed word becomes one asterisk per letter ("ASS" to "***"), words
 * merely containing it stay, whitespace runs become one space, and null stays null.
 */
package com.ralvanix.cardgame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BadWordsTest
{
    @Test
    public void masksListedWordsAndCollapsesWhitespace()
    {
        assertEquals("You ***!!", BadWords.fixString("You  ASS!!"));
        assertEquals("a classic pass", BadWords.fixString("a \t classic pass"));
        assertNull(BadWords.fixString(null));
    }
}
