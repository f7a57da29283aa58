/*
 * Plain stand-in for the UC game SDK (a sign-in and billing service that no registry serves);
 * written from its callers only. This is not the real SDK.
 */
package cn.gundam.sdk.shell.exception;

/** Thrown when a call is made before initSdk. */
public class AliNotInitException extends Exception {
    private static final long serialVersionUID = 1L;

    public AliNotInitException() {
        super();
    }

    public AliNotInitException(String message) {
        super(message);
    }
}
