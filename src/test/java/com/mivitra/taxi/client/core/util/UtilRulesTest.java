/*
 * Pins the duration, version, date-parsing and rounding helpers in DateUtil and NumberUtil to
 * exact outputs for fixed inputs. Robolectric supplies the application context that the duration
 * texts are built from.
 */
package com.mivitra.taxi.client.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The duration texts, version comparison and money rounding that booking, update and receipts rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void durationsPickSingularOrPluralStrings() {
        Context context = RuntimeEnvironment.getApplication();
        // 3725 s is 1 hour, 2 minutes and 5 seconds. The leftover seconds are dropped, and 2 takes
        // the plural "mins".
        assertEquals("1 hour 2 mins", DateUtil.getMin(3725, 0, context));
        // The second argument counts too: 7200 with 60 reads as 2 hours and 1 min, with the plural
        // "hours" and the singular "min".
        assertEquals("2 hours 1 min", DateUtil.getMin(7200, 60, context));
        // 90 s shows as 1 min: the half minute is dropped, not rounded up, and no hour part
        // appears.
        assertEquals("1 min", DateUtil.getMin(90, 0, context));
        assertEquals("5 mins", DateUtil.getOnlyMin(300, 30, context));
    }

    @Test
    public void serverVersionIsNewerOnlyWhenStrictlyGreater() {
        assertTrue(NumberUtil.isOlderVersion("2.16.0", "2.15.0"));
        assertTrue(NumberUtil.isOlderVersion("2.15.1", "2.15.0"));
        // 2.15 is not newer than 2.15.0, so a missing part never makes a version greater.
        assertFalse(NumberUtil.isOlderVersion("2.15", "2.15.0"));
        assertFalse(NumberUtil.isOlderVersion("2.14.9", "2.15.0"));
        // The leftmost part decides first: major 1 is below 2, so the larger later parts do not
        // matter.
        assertFalse(NumberUtil.isOlderVersion("1.99.99", "2.15.0"));
    }

    @Test
    public void gmtTimesWithOrWithoutMillisecondsParse() {
        assertEquals(1797502830000L, DateUtil.parseDateGTM("2026-12-17T10:20:30.456Z").getTime());
        // Both forms must parse as UTC to the same instant, with the .456 fraction dropped rather
        // than added.
        assertEquals(1797502830000L, DateUtil.parseDateGTM("2026-12-17 10:20:30").getTime());
    }

    @Test
    public void amountsRoundHalfUp() {
        assertEquals("3", NumberUtil.roundNumber(2.5, 0));
        // 2.5 rounds to 3 and 7.25 to 7.3, so halves always go up rather than to the even digit.
        assertEquals("7.3", NumberUtil.roundNumber(7.25, 1));
        // The currency form adds the $ sign and two decimals for USD.
        assertEquals("$12.50", NumberUtil.roundNumber("USD", 12.5));
    }
}
