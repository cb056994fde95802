package com.htc.vr.bilog;

/**
 * Thrown when data cannot be added to a log, for example when a field already exists with an incompatible type.
 */
public class DataConflictException extends RuntimeException {

    /**
     * It is unchecked, so callers of addData need no throws clause.
     */
    protected DataConflictException(final String message) {
        super(message);
    }

    protected DataConflictException(final Throwable cause) {
        super(cause);
    }
}
