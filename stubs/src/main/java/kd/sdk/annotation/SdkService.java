/*
 * Stand-in for the host platform: marks an SDK service class, under a service name.
 */
package kd.sdk.annotation;

import java.lang.annotation.Documented;

/**
 * SDK服务标记
 */
@Documented
public @interface SdkService {
    String name() default "";
}
