package com.ralnoro.util;

/**
 * Thrown when a value marked as an encoded password cannot be decoded.
 */
public class SasPasswordEncodingException extends Exception {
    private static final long serialVersionUID = 1L;


    /**
     * SasPasswordString.decode passes the decoder's IllegalArgumentException as the cause.
     */
    public SasPasswordEncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
