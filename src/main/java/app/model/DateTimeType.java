/*
 * Wraps a Date and converts it to and from braced text with one shared pattern; asString adds the
 * day-of-week number, and parseDateTime counts failures in AppState.errorCount and returns null.
 */
package app.model;

import app.devicemap.AppState;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeType implements Value
{

    /**
     * One static SimpleDateFormat is shared by every instance, and SimpleDateFormat keeps mutable
     * parsing state.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.ENGLISH);
    public Date date;

    public DateTimeType(){}

    public DateTimeType(Date date)
    {
        this.date = date;
    }

    @Override
    public String asString()
    {
        // The day-of-week number (Calendar.DAY_OF_WEEK, Sunday = 1) is that of this.date.
        Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        return "{" + this.dateFormat.format(this.date) + " " + dayOfWeek + "}";
    }

    public Date getDate()
    {
        return this.date;
    }

    public Value parseDateTime(String dataStr)
    {
        try
        {
            String tmp=dataStr.replaceAll("[{}]","");
            // DateFormat.parse reads from the start and ignores trailing text, so the day-of-week
            // number written by asString is dropped on the way back.
            return new DateTimeType(this.dateFormat.parse(tmp));
        }
        catch (ParseException e)
        {
            AppState.errorCount++;
        }
        return null;
    }

    @Override
    public String toString() {
        return "DateTimeType{date=" + this.date + '}';
    }
}
