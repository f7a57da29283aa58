/*
 * Plain stand-in for the UC game SDK (a sign-in and billing service that no registry serves);
 * written from its callers only. This is not the real SDK.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK entry point. Every answer is an event posted to the main looper and delivered to the
 * receivers registered when it runs, through their {@code @Subscribe(event = N)} methods.
 * Events: initSdk gives 1, login 4 (with a made-up session id), logout 13, exit 15 ("exit"),
 * pay 8 (the user left payment, so nothing is paid) with an order built from the params.
 */
public class UCGameSdk {
    private static final int EVENT_INIT_SUCCEEDED = 1;
    private static final int EVENT_LOGIN_SUCCEEDED = 4;
    private static final int EVENT_LOGOUT_SUCCEEDED = 13;
    private static final int EVENT_EXIT = 15;
    private static final int EVENT_PAY_USER_EXIT = 8;

    private static final UCGameSdk DEFAULT = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
    private final AtomicInteger sessions = new AtomicInteger();
    private volatile boolean initialised;

    private UCGameSdk() {
    }

    public static UCGameSdk defaultSdk() {
        return DEFAULT;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        requireActivity(activity);
        initialised = true;
        post(EVENT_INIT_SUCCEEDED, null);
    }

    public void login(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(EVENT_LOGIN_SUCCEEDED, "sid-" + sessions.incrementAndGet());
    }

    public void logout(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(EVENT_LOGOUT_SUCCEEDED, null);
    }

    public void exit(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(EVENT_EXIT, "exit");
    }

    /** Always ends unpaid: event 8 with the order (cpOrderId, amount, pay way 0, name ""). */
    public void pay(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        Object orderId = params == null ? null : params.get("cpOrderId");
        Object amount = params == null ? null : params.get("amount");
        float value = 0f;
        if (amount != null) {
            try {
                value = Float.parseFloat(amount.toString().trim());
            } catch (NumberFormatException e) {
                value = 0f;
            }
        }
        post(EVENT_PAY_USER_EXIT,
                new OrderInfo(orderId == null ? null : orderId.toString(), value, 0, ""));
    }

    /** Accepts the role data; no event follows. */
    public void submitRoleData(Activity activity, SDKParams params)
            throws AliNotInitException, AliLackActivityException {
        check(activity);
    }

    private static void requireActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("activity is null");
        }
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        requireActivity(activity);
        if (!initialised) {
            throw new AliNotInitException("initSdk has not been called");
        }
    }

    private void post(final int event, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    deliver(receiver, event, arg);
                }
            }
        });
    }

    /** Calls each of the receiver's methods subscribed to the event, with the argument it takes. */
    private static void deliver(SDKEventReceiver receiver, int event, Object arg) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class;
                c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                if (s == null || s.event() != event) {
                    continue;
                }
                Class<?>[] types = m.getParameterTypes();
                Object[] args;
                if (types.length == 0) {
                    args = new Object[0];
                } else if (types.length == 1 && (arg == null || types[0].isInstance(arg))
                        && !types[0].isPrimitive()) {
                    args = new Object[] {arg};
                } else {
                    continue; // the argument does not fit this method
                }
                try {
                    m.setAccessible(true);
                    m.invoke(receiver, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                }
            }
        }
    }
}
