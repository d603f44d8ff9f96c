/*
 * Unchecked wrapper for I/O failures, keeping the original exception as cause.
 */
package it.cnr.rsi.exception;

public class IORuntimeException extends RuntimeException {
    public IORuntimeException(String message, Throwable e) {
        super(message, e);
    }
}
