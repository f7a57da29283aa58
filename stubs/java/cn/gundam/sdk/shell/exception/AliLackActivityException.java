/*
 * Plain stand-in for the UC game SDK (a sign-in and billing service that no registry serves);
 * written from its callers only. This is not the real SDK.
 */
package cn.gundam.sdk.shell.exception;

/** Thrown when a call is made without an activity. */
public class AliLackActivityException extends Exception {
    private static final long serialVersionUID = 1L;

    public AliLackActivityException() {
        super();
    }

    public AliLackActivityException(String message) {
        super(message);
    }
}
