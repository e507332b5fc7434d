/*
 * Checks TravelUtils' static helpers under Robolectric so that resources, colours and locales
 * resolve on the JVM: strict day/month/year parsing and formatting, ordering two trip dates while
 * raising past or missing ones to now, cutting a time to its day, spreading persons over groups,
 * language choice, and icon and background choice. Fixture dates sit in a fixed month far ahead,
 * so only the deliberately old or missing entries get replaced by the current time.
 */
package com.zenbevex.upperplugins.popupweb.Travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.zenbevex.scotia.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TravelUtilsTest {
    /**
     * Builds a local-time Date with zero seconds and milliseconds, matching what minute-precision
     * parsing yields, so equality checks hold.
     */
    private static Date date(int day, int hour, int minute) {
        return new GregorianCalendar(2030, Calendar.DECEMBER, day, hour, minute).getTime();
    }

    /**
     * The exact "now" taken inside the code can't be known, so this only checks it falls between a
     * stamp taken before the call and the clock after it.
     */
    private static void assertNow(long before, Date date) {
        assertTrue(date.getTime() >= before && date.getTime() <= System.currentTimeMillis());
    }

    @Test
    public void datesAreCheckedFormattedAndParsed() {
        // A day that doesn't exist in its month is rejected, so parsing must be strict, and blank
        // or null input gives false rather than throwing.
        assertTrue(TravelUtils.isValidDate("28/02/2030"));
        assertFalse(TravelUtils.isValidDate("31/02/2030"));
        assertFalse(TravelUtils.isValidDate(" "));
        assertFalse(TravelUtils.isValidDate(null));

        Date later = date(20, 10, 0);
        assertEquals("20/12/2030 10:00", TravelUtils.dateFormat(later));
        // The later argument comes back as the same instance, not a copy.
        assertSame(later, TravelUtils.getLatestDate(date(18, 9, 30), later));
        // An unparsable string returns the fallback instance itself.
        assertSame(later, TravelUtils.tryParseStringToDate(later, "not a date"));
        // A string with no time part parses to midnight of that day.
        assertEquals(date(18, 0, 0), TravelUtils.tryParseStringToDate(later, "18/12/2030"));
    }

    @Test
    public void sortAndParseDatesOrdersThemAndMovesPastOnesUpToNow() {
        // Input given out of order comes back sorted ascending.
        Date[] dates = TravelUtils.sortAndParseDates(new String[]{"20/12/2030 10:00", "18/12/2030 09:30"});
        assertEquals(date(18, 9, 30), dates[0]);
        assertEquals(date(20, 10, 0), dates[1]);

        long before = System.currentTimeMillis();
        // A start already past is replaced by the current time while the later date is kept.
        dates = TravelUtils.sortAndParseDates(new String[]{"01/01/2000 10:00", "20/12/2030 10:00"});
        assertNow(before, dates[0]);
        assertEquals(date(20, 10, 0), dates[1]);

        // A null entry is treated like a past one and becomes now.
        dates = TravelUtils.sortAndParseDates(new String[]{null, "20/12/2030 10:00"});
        assertNow(before, dates[0]);
        assertEquals(date(20, 10, 0), dates[1]);

        // With only one string the result still has two entries, and both are now even though the
        // given date lies ahead.
        dates = TravelUtils.sortAndParseDates(new String[]{"20/12/2030 10:00"});
        assertNow(before, dates[0]);
        assertNow(before, dates[1]);
    }

    @Test
    public void getTimeInDayDropsTheTime() {
        // The time of day is dropped to local midnight and returned as epoch milliseconds; null
        // gives -1.
        assertEquals(date(16, 0, 0).getTime(), TravelUtils.getTimeInDay(date(16, 15, 45)));
        assertEquals(-1, TravelUtils.getTimeInDay(null));
    }

    @Test
    public void personsAreSpreadEvenly() {
        // 5 over 3 is 1 each with remainder 2, so the first two get one extra: 2,2,1; an even
        // split has no remainder to hand out.
        assertEquals("2,2,1", TravelUtils.formatPersonSize(5, 3));
        assertEquals("2,2", TravelUtils.formatPersonSize(4, 2));
    }

    @Test
    @Config(qualifiers = "es")
    public void aSpanishSystemGivesSpanish() {
        // Robolectric's qualifiers set the system locale for this test only.
        assertEquals("es", TravelUtils.getISOLanguage());
    }

    @Test
    @Config(qualifiers = "fr")
    public void anyOtherSystemGivesEnglish() {
        // Any language other than Spanish falls back to en.
        assertEquals("en", TravelUtils.getISOLanguage());
    }

    @Test
    public void eachTravelTypeHasItsIcon() {
        // Types 1 to 4 each map to their icon.
        assertEquals(R.drawable.icon_travel_flight, TravelUtils.getWebViewIcon(1));
        assertEquals(R.drawable.icon_travel_hotels, TravelUtils.getWebViewIcon(2));
        assertEquals(R.drawable.icon_travel_activities, TravelUtils.getWebViewIcon(3));
        assertEquals(R.drawable.icon_travel_car, TravelUtils.getWebViewIcon(4));
        // Any other type gives 0, which is no resource id.
        assertEquals(0, TravelUtils.getWebViewIcon(5));
    }

    @Test
    public void theBackgroundIsBlueWhenCheckedAndClearWhenNot() {
        // The application context is needed so the blue_title colour resolves from resources.
        Context context = RuntimeEnvironment.getApplication();
        // The fill colour is read back through the drawable's ColorStateList default.
        assertEquals(context.getColor(R.color.blue_title),
                TravelUtils.getGradientDrawable(context, true).getColor().getDefaultColor());
        assertEquals(Color.TRANSPARENT, TravelUtils.getGradientDrawable(context, false).getColor().getDefaultColor());
    }
}
