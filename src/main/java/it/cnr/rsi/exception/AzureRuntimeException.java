package it.cnr.rsi.exception;

public class AzureRuntimeException extends RuntimeException {
    public AzureRuntimeException(String s, Throwable e) {
        super(s, e);
    }
}
