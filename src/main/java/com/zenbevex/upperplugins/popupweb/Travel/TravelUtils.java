/*
 * Formats travel search values for display and parsing: it spreads travellers over rooms, picks a
 * language and locale, maps travel types to icons and builds toolbar button shapes. It also
 * converts and validates dates. The date helpers share two patterns. DATE_FORMAT carries minutes
 * and DATE_FORMAT_SIMPLE carries the day only, so formatting with the first and reparsing with the
 * second drops the time. sortAndParseDates and getTimeInDay are built from these pieces.
 */
package com.zenbevex.upperplugins.popupweb.Travel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;

import com.zenbevex.scotia.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TravelUtils {
    public static final String KEY_NUM_ADULTS = "KEY_NUM_ADULTS";
    public static final String KEY_CHILDREN = "KEY_CHILDREN";
    public static final String KEY_INFANTS = "KEY_INFANTS";
    public static final String KEY_ROOMS = "KEY_ROOMS";
    public static final String KEY_CABIN_TYPE = "KEY_CABIN_TYPE";
    public static final String KEY_DEPARTURE_CODE = "KEY_DEPARTURE_CODE";
    public static final String KEY_ARRIVAL_CODE = "KEY_ARRIVAL_CODE";
    public static final String KEY_DEPARTURE_DATE = "KEY_DEPARTURE_DATE";
    public static final String KEY_ARRIVAL_DATE = "KEY_ARRIVAL_DATE";
    public static final String KEY_ARRIVAL_LABEL = "KEY_ARRIVAL_LABEL";
    public static final String KEY_DEPARTURE_LABEL = "KEY_DEPARTURE_LABEL";
    public static final String KEY_IS_ROUND_TRIP = "KEY_IS_ROUND_TRIP";
    public static final String KEY_TRAVEL_TYPE = "KEY_TRAVEL_TYPE";
    public static final String DEFAULT_LANGUAGE = "es_US";
    /**
     * Minute-precision pattern used by dateFormat and sortAndParseDates, so seconds and
     * milliseconds are lost on a round trip through it.
     */
    public static final String DATE_FORMAT = "dd/MM/yyyy HH:mm";
    public static final String EXTRA_TIME_FORMAT = "HH:mm";
    public static final String TIME_SPLITTER = ":";
    public static final String DATE_SPLITTER = "/";

    /**
     * Day-only pattern used by isValidDate, tryParseStringToDate and, through the latter,
     * getTimeInDay.
     */
    public static final String DATE_FORMAT_SIMPLE = "dd/MM/yyyy";
    public static final String DATE_FORMAT_WEB = "yyyy-MM-dd";

    // Spreads the persons as evenly as possible over the given capacity, e.g. "2,2,1".
    public static String formatPersonSize(int personSize, int capacity) {
        // The array is allocated before the division, so a negative capacity throws
        // NegativeArraySizeException and a zero capacity throws ArithmeticException. Example: 5
        // persons over 2 gives base 2 and remainder 1, so the first slot gets 3 and the result is
        // "3,2".
        int[] personPerCapacity = new int[capacity];
        int toEveryCapacity = personSize / capacity;
        int remain = personSize % capacity;

        for (int index = 0; index < personPerCapacity.length; index++) {
            int toSet = toEveryCapacity;
            toSet += (index < remain) ? 1 : 0;
            personPerCapacity[index] = toSet;
        }

        StringBuilder personStringBuilder = new StringBuilder();

        for (int i = 0; i < personPerCapacity.length; i++) {
            if (i != 0) {
                personStringBuilder.append(",");
            }
            personStringBuilder.append(personPerCapacity[i]);
        }
        return personStringBuilder.toString();
    }
    public static GradientDrawable getGradientDrawable(Context context, boolean isChecked) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);

        // The colour resource id is chosen first and resolved against the context's resources
        // afterwards.
        int color = (isChecked) ? R.color.blue_title : R.color.transparent;

        shape.setColor(context.getResources().getColor(color));
        return shape;
    }

    public static String getISOLanguage() {
        // Returns "es" only when the system language is Spanish; every other language, including
        // unknown ones, yields "en".
        return (!Resources.getSystem().getConfiguration().locale.getLanguage().equals(new Locale("es").getLanguage())) ? "en" : "es";
    }

    public static Date getLatestDate(Date leftDate, Date rightDate) {
        // Equal timestamps return rightDate. A null argument throws NullPointerException.
        return (leftDate.getTime() > rightDate.getTime()) ? leftDate : rightDate;
    }

    public static Locale getLocale() {
        return new Locale(TravelUtils.DEFAULT_LANGUAGE);
    }

    // Returns the start of the given day: the time part is dropped when reparsing with the date-only format.
    public static long getTimeInDay(Date currentDate) {
        if (currentDate == null) {
            // A null date gives -1 instead of a timestamp.
            return -1;
        }

        String dateToString = dateFormat(currentDate);
        // Formatting gives "dd/MM/yyyy HH:mm" text. Parsing with the day-only pattern reads just
        // the leading date, so 17:40 becomes 00:00 of the same day. If parsing fails, the original
        // date is returned unchanged.
        Date date = tryParseStringToDate(currentDate, dateToString);
        return date.getTime();
    }
    public static int getWebViewIcon(int type) {
        switch (type) {
            case 1:
                return R.drawable.icon_travel_flight;
            case 3:
                return R.drawable.icon_travel_activities;
            case 2:
                return R.drawable.icon_travel_hotels;
            case 4:
                return R.drawable.icon_travel_car;
            default:
                // Unknown types return 0, which is not a resource id.
                return 0;
        }
    }

    public static boolean isValidDate(String stringDate) {
        if (stringDate == null)
            return false;

        if ("".equals(stringDate.trim()))
            return false;

        boolean isValid = true;
        SimpleDateFormat dateFormat = new SimpleDateFormat(TravelUtils.DATE_FORMAT_SIMPLE, getLocale());
        // Strict parsing rejects values that lenient mode would roll over, such as day 31 of
        // February.
        dateFormat.setLenient(false);
        try {
            Date date = dateFormat.parse(stringDate);
            if(date == null) {
                isValid=false;
            }
        } catch (ParseException pe) {
            isValid = false;
        }
        return isValid;
    }

    public static Date[] sortAndParseDates(String[] strDates) {
        Date dateIni;
        Date dateEnd;
        Date[] dates = {new Date(), new Date()};

        // Any array length other than 2 returns two "now" dates straight away, before the
        // past-date clamp below.
        if (strDates.length != 2)
            return dates;

        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT, getLocale());

        try {
            // A null entry is replaced by the current time, formatted and reparsed at minute
            // precision. It therefore lands slightly in the past and is clamped to now below.
            dateIni = formatter.parse(strDates[0] == null ? formatter.format(new Date()) : strDates[0]);
            dateEnd = formatter.parse(strDates[1] == null ? formatter.format(new Date()) : strDates[1]);

            // Results are ordered ascending; equal dates keep their input order.
            if (dateIni.before(dateEnd) || dateIni.equals(dateEnd)) {
                dates = new Date[]{dateIni, dateEnd};
            } else {
                dates = new Date[]{dateEnd, dateIni};
            }

        } catch (ParseException e) {
        }

        // Dates in the past are moved up to now.
        Date today = new Date();
        today.setTime(System.currentTimeMillis());
        if (dates[0].before(today)) {
            // setTime mutates the Date objects in the array in place.
            dates[0].setTime(System.currentTimeMillis());
        }
        if (dates[1].before(today)) {
            dates[1].setTime(System.currentTimeMillis());
        }
        return dates;

    }

    public static Date tryParseStringToDate(Date currentDate, String stringDate) {
        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT_SIMPLE, getLocale());
        try {
            // On a parse failure, the caller's fallback date is returned.
            currentDate = formatter.parse(stringDate);
        } catch (ParseException e) {
        }
        return currentDate;
    }

    public static String dateFormat(Date currentDate) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, TravelUtils.getLocale());
        return format.format(currentDate);
    }
}
