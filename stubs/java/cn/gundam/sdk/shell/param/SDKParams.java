/*
 * Plain stand-in for the UC game SDK (a sign-in and billing service that no registry serves);
 * written from its callers only. This is not the real SDK.
 */
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

/** Parameters of an SDK call, by name. */
public class SDKParams extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
