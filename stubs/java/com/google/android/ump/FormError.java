/*
 * Plain stand-in for the User Messaging Platform (com.google.android.ump): there is no consent
 * server here, so consent is not required and no consent form is available.
 */
package com.google.android.ump;

/**
 * Offers no getErrorCode or getMessage, unlike the library.
 */
public class FormError {

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
