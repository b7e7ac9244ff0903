/*
 * Turns java.util.logging records into an HTML page. getHead opens the page with a heading of the
 * current time and the table's header row. format gives one table row per record, and getTail
 * closes the table and the page, so the handler that uses this formatter writes the rows between
 * those two. Logger names, messages and stack traces pass through escape, so their markup
 * characters show as plain text.
 */
package rentaNix.main;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

//========================================================================
/**  Formats log records as the rows of an HTML table (the Logging.html log).
 *
 */
//========================================================================
public class MyHtmlFormatter extends Formatter
//========================================================================
{
    /**
     * Millisecond precision on a 24-hour clock, shared by the row times and the page heading.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /** One table row: level, time, logger and message, with the stack trace of a
     * thrown exception below the message. WARNING and above are shown in red.
     */
    //--------------------------------------------------------------------
    @Override
    public String format(LogRecord record)
    //--------------------------------------------------------------------
    {
        StringBuilder sb = new StringBuilder();
        // Compares numeric level values, so SEVERE (1000) and WARNING (900) count as important
        // while INFO (800) does not.
        boolean important = record.getLevel().intValue() >= Level.WARNING.intValue();

        sb.append("<tr>");
        sb.append("<td>");
        if (important)
        {
            sb.append("<b><font color=\"red\">").append(record.getLevel()).append("</font></b>");
        }
        else
        {
            sb.append(record.getLevel());
        }
        sb.append("</td>");
        // The record's own timestamp, i.e. when it was logged rather than when it is formatted.
        sb.append("<td>").append(dateFormat.format(new Date(record.getMillis()))).append("</td>");
        sb.append("<td>").append(escape(record.getLoggerName())).append("</td>");
        // formatMessage fills in the record's parameters before escaping, and pre keeps the
        // message's line breaks and spacing.
        sb.append("<td><pre>").append(escape(formatMessage(record)));
        if (record.getThrown() != null)
        {
            StringWriter stackTrace = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(stackTrace));
            sb.append("\n").append(escape(stackTrace.toString()));
        }
        sb.append("</pre></td>");
        sb.append("</tr>\n");
        return sb.toString();
    }

    /** The start of the HTML page and of the table.
     */
    //--------------------------------------------------------------------
    @Override
    public String getHead(Handler handler)
    //--------------------------------------------------------------------
    {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>eNode Designer log</title>\n</head>\n<body>\n"
                + "<h2>" + dateFormat.format(new Date()) + "</h2>\n"
                + "<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">\n"
                + "<tr><th>Level</th><th>Time</th><th>Logger</th><th>Message</th></tr>\n";
    }

    /** The end of the table and of the HTML page.
     */
    //--------------------------------------------------------------------
    @Override
    public String getTail(Handler handler)
    //--------------------------------------------------------------------
    {
        return "</table>\n</body>\n</html>\n";
    }

    //--------------------------------------------------------------------
    private static String escape(String text)
    //--------------------------------------------------------------------
    {
        if (text == null)
        {
            return "";
        }
        // The & must be replaced first, otherwise the & of &lt; and &gt; would be turned again
        // into &amp;lt; and &amp;gt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
