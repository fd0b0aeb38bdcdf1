/*
 * Stand-in for the host platform: a log that prints to standard error, filling each "{}" with the
 * next argument.
 */
package kd.bos.logging;

import java.util.regex.Matcher;

/**
 * 日志
 */
public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void warn(String message, Object... args) {
        for (Object arg : args) {
            message = message.replaceFirst("\\{}", Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println("WARN " + name + " - " + message);
    }
}
