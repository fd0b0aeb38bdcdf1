/*
 * Stand-in for the host platform: marks an SDK type for internal use.
 */
package kd.sdk.annotation;

import java.lang.annotation.Documented;

/**
 * SDK内部使用标记
 */
@Documented
public @interface SdkInternal {
}
