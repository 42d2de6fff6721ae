/*
 * Sends Netty's internal log calls to Android's Log, always under the tag "NettyLogger". The
 * plain-message and formatted debug, info, warn and error overloads map to Log.d, Log.i, Log.w and
 * Log.e. Formatted calls fill Netty's "{}" placeholders through fill. Trace is reported as off and
 * its methods do nothing. The public debug flag is what the debug, info, warn and generic level
 * checks report, while error is always reported as on.
 */
package com.quavetia.app.transfer.busyness.transfer.bo;

import android.util.Log;

import io.netty.util.internal.logging.InternalLogLevel;
import io.netty.util.internal.logging.InternalLogger;

import java.util.regex.Matcher;

public class NettyLogger implements InternalLogger {

    /**
     * Public and mutable. Only the isXEnabled checks read it; the logging methods never do.
     */
    public boolean debug = true;

    @Override
    public String name() {
        // The same text is used as the Log tag in every call below.
        return "NettyLogger";
    }

    @Override
    public boolean isTraceEnabled() {
        // Reports trace as off, which matches the empty trace overloads that follow.
        return false;
    }

    @Override
    public void trace(String msg) {

    }

    @Override
    public void trace(String format, Object arg) {

    }

    @Override
    public void trace(String format, Object argA, Object argB) {

    }

    @Override
    public void trace(String format, Object... arguments) {

    }

    @Override
    public void trace(String msg, Throwable t) {

    }

    @Override
    public void trace(Throwable t) {

    }

    @Override
    public boolean isDebugEnabled() {
        // Callers that check this first will skip debug output when the flag is false. A direct
        // call to debug(...) still logs.
        return debug;
    }

    @Override
    public void debug(String msg) {
        Log.d("NettyLogger",msg);
    }

    @Override
    public void debug(String format, Object arg) {
        // With one argument, debug("read {}", 5) logs "read 5".
        Log.d("NettyLogger",fill(format,arg));
    }

    @Override
    public void debug(String format, Object argA, Object argB) {
        Log.d("NettyLogger",fill(format,argA,argB));
    }

    @Override
    public void debug(String format, Object... arguments) {
        // Fills each argument into the next "{}" in order. For example, ("{} of {}", 1, 3) gives
        // "1 of 3".
        Log.d("NettyLogger",fill(format,arguments));
    }

    @Override
    public void debug(String msg, Throwable t) {

    }

    @Override
    public void debug(Throwable t) {

    }

    @Override
    public boolean isInfoEnabled() {
        // Follows the same debug flag as the debug level.
        return debug;
    }

    @Override
    public void info(String msg) {
        Log.i("NettyLogger",msg);
    }

    @Override
    public void info(String format, Object arg) {
        Log.i("NettyLogger",fill(format,arg));
    }

    @Override
    public void info(String format, Object argA, Object argB) {
        Log.i("NettyLogger",fill(format,argA,argB));
    }

    @Override
    public void info(String format, Object... arguments) {
        Log.i("NettyLogger",fill(format,arguments));
    }

    @Override
    public void info(String msg, Throwable t) {

    }

    @Override
    public void info(Throwable t) {

    }

    @Override
    public boolean isWarnEnabled() {
        // Warnings are also gated only by the debug flag.
        return debug;
    }

    @Override
    public void warn(String msg) {
        Log.w("NettyLogger",msg);
    }

    @Override
    public void warn(String format, Object arg) {
        Log.w("NettyLogger",fill(format,arg));
    }

    @Override
    public void warn(String format, Object... arguments) {
        Log.w("NettyLogger",fill(format,arguments));
    }

    @Override
    public void warn(String format, Object argA, Object argB) {
        Log.w("NettyLogger",fill(format,argA,argB));
    }

    @Override
    public void warn(String msg, Throwable t) {

    }

    @Override
    public void warn(Throwable t) {

    }

    @Override
    public boolean isErrorEnabled() {
        // Errors are reported as on whatever the debug flag holds.
        return true;
    }

    @Override
    public void error(String msg) {
        Log.e("NettyLogger",msg);
    }

    @Override
    public void error(String format, Object arg) {
        Log.e("NettyLogger",fill(format,arg));
    }

    @Override
    public void error(String format, Object argA, Object argB) {
        Log.e("NettyLogger",fill(format,argA,argB));
    }

    @Override
    public void error(String format, Object... arguments) {
        // Same filling as the other levels, but logged at error priority through Log.e.
        Log.e("NettyLogger",fill(format,arguments));
    }

    @Override
    public void error(String msg, Throwable t) {

    }

    @Override
    public void error(Throwable t) {

    }

    @Override
    public boolean isEnabled(InternalLogLevel level) {
        // Returns the debug flag for every level passed in, including TRACE and ERROR.
        return debug;
    }

    @Override
    public void log(InternalLogLevel level, String msg) {

    }

    @Override
    public void log(InternalLogLevel level, String format, Object arg) {

    }

    @Override
    public void log(InternalLogLevel level, String format, Object argA, Object argB) {

    }

    @Override
    public void log(InternalLogLevel level, String format, Object... arguments) {

    }

    @Override
    public void log(InternalLogLevel level, String msg, Throwable t) {

    }

    @Override
    public void log(InternalLogLevel level, Throwable t) {

    }

    /**
     * Fills the {} placeholders one at a time with replaceFirst. An argument's text is quoted, so a
     * "$" or "\" in it is logged as is; a null argument is logged as "null". Any arguments beyond
     * the number of placeholders are ignored.
     */
    private static String fill(String format, Object... arguments) {
        for (Object argument : arguments) {
            // "\\{\\}" escapes the braces for the regex. For example, "a {} b {}" with 1 and 2
            // becomes "a 1 b {}" and then "a 1 b 2".
            format = format.replaceFirst("\\{\\}",Matcher.quoteReplacement(String.valueOf(argument)));
        }
        return format;
    }
}
