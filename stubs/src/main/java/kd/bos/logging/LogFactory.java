/*
 * Stand-in for the host platform: gives the log of a class.
 */
package kd.bos.logging;

/**
 * 日志工厂
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getName());
    }
}
