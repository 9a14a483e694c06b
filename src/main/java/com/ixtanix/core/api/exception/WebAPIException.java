/*
 * Checked exception carrying a message and an optional error code; the code stays null when only a
 * message is given.
 */
package com.ixtanix.core.api.exception;

public class WebAPIException extends Exception {

    private static final long serialVersionUID = 1019501787818607297L;

    public String code;

    public WebAPIException(String msg) {
        super(msg);
    }

    public WebAPIException(String errorCode, String msg) {
        super(msg);
        this.code = errorCode;
    }

    public String getErrorCode() {
        return this.code;
    }

}
