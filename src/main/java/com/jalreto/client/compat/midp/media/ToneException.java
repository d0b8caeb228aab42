package com.jalreto.client.compat.midp.media;

/**
 * Exception of the media classes.
 * 
 * 
 */
@SuppressWarnings("serial")
public final class ToneException extends Exception {

    /**
     * Constructs the exception without a message.
     */
    public ToneException() {
    }

    /**
     * Constructs the exception with the message.
     * 
     * @param message
     *            the message
     */
    private ToneException(String message) {
        // The message constructor is private, so outside code can only build this exception
        // without a message.
        super(message);
    }

}
