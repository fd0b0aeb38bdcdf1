/*
 * Stand-in for the host platform: a business error with its message.
 */
package kd.bos.exception;

/**
 * 业务异常
 */
public class KDBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
