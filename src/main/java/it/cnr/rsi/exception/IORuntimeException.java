package it.cnr.rsi.exception;

public class IORuntimeException extends RuntimeException {
    public IORuntimeException(String s, Throwable e) {
        super(s, e);
    }
}
