/*
 * Unchecked wrapper for checked Azure storage failures, keeping the original cause.
 */
package it.cnr.rsi.exception;

public class AzureRuntimeException extends RuntimeException {
    public AzureRuntimeException(String message, Throwable e) {
        super(message, e);
    }
}
