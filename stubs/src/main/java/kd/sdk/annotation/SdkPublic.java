/*
 * Stand-in for the host platform: marks an SDK type that scripts may use, under a script name.
 */
package kd.sdk.annotation;

import java.lang.annotation.Documented;

/**
 * SDK公开类型标记
 */
@Documented
public @interface SdkPublic {
    String scriptName() default "";
}
