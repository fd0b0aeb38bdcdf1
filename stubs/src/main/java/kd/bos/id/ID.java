/*
 * Stand-in for the host platform: unique ids for new rows and pages.
 */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 主键生成
 */
public class ID {

    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
