package lte.trunk.tapp.sip.tools;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Gives the stack trace of an exception as text.
 */
public class ExceptionPrinter
{
    public static String getStackTrace(Exception e)
    {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
