/*
 * Stand-in for the host platform: text resources in the one language that the stand-in host knows.
 */
package kd.bos.dataentity.resource;

/**
 * 多语言资源
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String projectName) {
        return text;
    }
}
