/*
 * Plain stand-in for the UC game SDK (a sign-in and billing service that no registry serves);
 * written from its callers only. This is not the real SDK.
 */
package cn.gundam.sdk.shell.open;

/** Screen orientation the game runs in. */
public enum UCOrientation {
    LANDSCAPE,
    PORTRAIT
}
