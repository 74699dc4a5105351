/*
 * Parses a date-time reply into a DateTimeType, using hyphens to separate both the date fields and
 * the time fields.
 */
package device.reply;

import app.model.DateTimeType;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateReply extends CommandReply {

    public DateTimeType data;

    public DateReply(){};

    public DateReply(DateTimeType data) {
        this.data = data;
    }

    @Override
    public CommandReply parse(String source, byte[] rawReply) {
        // Brackets, braces and carriage returns are removed, so the remaining text must read
        // year-month-day, a space, then hour-minute-second, all hyphen-separated.
        String value = source.replaceAll("\\[","")
                .replaceAll("\\]","")
                .replaceAll("\r","")
                .replaceAll("\\{","")
                .replaceAll("\\}","")
                .replaceAll("\r","");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        Date convertedDate;
        // A default SimpleDateFormat is lenient, rolling out-of-range fields over, and ignores
        // text after a successful match; text it cannot parse gives null instead of a reply.
        try {
            convertedDate = sdf.parse(value);
        } catch (Exception e) {
            return null;
        }

        return new DateReply( new DateTimeType(convertedDate) );
    }

    public DateTimeType getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GdateCommandReply{" +
                "data=" + data +
                '}';
    }
}
