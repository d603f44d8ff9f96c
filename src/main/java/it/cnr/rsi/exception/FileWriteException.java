/*
 * Unchecked wrapper for I/O failures while writing a stored file.
 */
package it.cnr.rsi.exception;

public class FileWriteException extends RuntimeException {
    public FileWriteException(String message, Throwable e) {
        super(message, e);
    }
}
