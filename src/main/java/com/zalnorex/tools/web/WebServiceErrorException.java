package com.zalnorex.tools.web;

/**
 * An exception that can be thrown when executing a web service.
 */
public class WebServiceErrorException extends Exception {

    private static final long serialVersionUID = -8460631111506266206L;

    /**
     * An identifier for this exception. Can be the raw http code or any other user defined error code.
     */
    int errorCode;

    /**
     * Creates a new web service error exception.
     *
     * @param code an identifier for this exception. Can be the raw http code or any other user defined error code.
     */
    public WebServiceErrorException(int code) {
        super();
        // No message is passed to the superclass, so getMessage returns null and toString ends in
        // "null".
        errorCode = code;
    }

    @Override
    public String toString() {
        return super.toString() + " (" + errorCode + ") : " + getMessage();
    }

    @Override
    public String getMessage() {
        // Every code currently falls through to the default, so the message never depends on
        // errorCode.
        switch (errorCode) {
            default:
                return super.getMessage();
        }
    }
}
