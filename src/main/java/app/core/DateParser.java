/*
 * Reads timestamps in one fixed ISO-like text format, either from a string or from a key in a JSON
 * object, which can supply a fallback.
 */
package app.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DateParser
{

    public DateParser()
    {
    }

    /**
     * Parse a date string.
     *
     * @param dateString the dateString
     * @return the date
     * @throws ParseException the parse exception
     */
    public static Date parseDate(final String dateString) throws ParseException
    {
        // A new format object is made per call, so no SimpleDateFormat instance is shared between
        // threads. The quoted 'Z' is matched as a literal letter, so the text is read in the
        // format's default time zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try
        {
            return dateFormat.parse(dateString);
        } catch (ParseException p)
        {
            // rethrowUnchecked always throws, so this throw never completes, and the original
            // ParseException reaches the caller.
            throw rethrowUnchecked(p);
        }
    }

    public static Date optDate(JSONObject json, String key, Date fallback) throws ParseException
    {
        // isNull is true both when the key is absent and when it maps to JSON null.
        if (json.isNull(key))
        {
            return fallback;
        }

        String date;
        try
        {
            date = json.getString(key);
        } catch (JSONException e)
        {
            return fallback;
        }

        // A present value that doesn't match the format throws ParseException instead of returning
        // the fallback.
        return parseDate(date);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the checked exception is thrown as it is.
        throw (T) thrown;
    }
}
