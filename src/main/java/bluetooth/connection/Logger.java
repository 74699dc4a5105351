package bluetooth.connection;

import android.util.Log;

public final class Logger {
    /**
     * All output goes under this one tag, which setTag changes for every caller.
     */
    public static String tag = "";
    /**
     * Debug output is written only while this is on (ConnectionFactory.setEnabled).
     */
    public static boolean enabled;

    public static void error(String str) {
        Log.e(tag, "! " + str);
    }

    public static void logException(Exception exc) {
        error("exception: " + exc.getMessage() + "\n" + Log.getStackTraceString(exc));
    }

    public static void logMessage(String str) {
        debug(str);
    }

    // Prefixes the message with the simple class name of the caller's caller
    public static void debugWithCaller(String str) {
        // Index 3 depends on the call depth; adding a wrapper between caller and this method
        // changes which class gets named.
        debug(simpleName(Thread.currentThread().getStackTrace()[3].getClassName()) + "." + str);
    }

    public static void debug(String str) {
        if (enabled)
            Log.d(tag, str);
    }

    public static String simpleName(String str) {
        // 46 is the character '.', so "a.b.Foo" gives "Foo"; a name without a dot is returned
        // whole.
        int lastIndexOf = str.lastIndexOf(46);
        if (lastIndexOf == -1) {
            return str;
        }
        return str.substring(lastIndexOf + 1);
    }

    public static void setTag(String str) {
        tag = str;
    }
}
