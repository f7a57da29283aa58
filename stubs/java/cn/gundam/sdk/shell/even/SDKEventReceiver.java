/*
 * Plain stand-in for the UC game SDK (a sign-in and billing service that no registry serves);
 * written from its callers only. This is not the real SDK.
 */
package cn.gundam.sdk.shell.even;

/** Base of event receivers; subclasses mark handler methods with {@link Subscribe}. */
public abstract class SDKEventReceiver {
}
