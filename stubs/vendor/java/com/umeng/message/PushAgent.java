// Stand-in for the Umeng push SDK's PushAgent: no Maven registry serves it. It keeps the
// settings and handlers the app installs, answers register with a random (UUID) device token
// posted on the main looper, and keeps aliases in memory (a test reads them with getAliases). It receives nothing by itself: a test
// hands messages in through deliverNotificationMessage / deliverNotificationClick, which call the
// installed messageHandler / notificationClickHandler.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";

    private static PushAgent instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Set<String>> aliases = new HashMap<>();
    private boolean notificationOnForeground = true;
    private int displayNotificationNumber;
    private boolean pushCheck;
    private String deviceToken;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    /**
     * One agent per application context: a new application context (as in each Robolectric test)
     * gets a fresh agent.
     */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    // The misspelling is the name the app calls.
    public boolean getNotificaitonOnForeground() {
        return notificationOnForeground;
    }

    public void setNotificaitonOnForeground(boolean show) {
        notificationOnForeground = show;
    }

    public int getDisplayNotificationNumber() {
        return displayNotificationNumber;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void setPushCheck(boolean check) {
        pushCheck = check;
    }

    /** Answers onSuccess on the main looper; the token is made once per agent from a UUID. */
    public void register(final IUmengRegisterCallback callback) {
        final String token;
        synchronized (this) {
            if (deviceToken == null) {
                deviceToken = UUID.randomUUID().toString().replace("-", "");
            }
            token = deviceToken;
        }
        // onFailure is never called here; the Umeng agent reports registration errors through it.
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token);
                }
            });
        }
    }

    /** Binds alias to type; fails while the agent has not registered. Answers on the main looper. */
    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean ok;
        String message;
        synchronized (this) {
            if (deviceToken == null) {
                ok = false;
                message = "not registered";
            } else {
                Set<String> bound = aliases.get(type);
                if (bound == null) {
                    bound = new HashSet<>();
                    aliases.put(type, bound);
                }
                bound.add(alias);
                ok = true;
                message = "alias added";
            }
        }
        answer(callback, ok, message);
    }

    /** Unbinds alias from type; fails when it was not bound. Answers on the main looper. */
    public void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean ok;
        synchronized (this) {
            Set<String> bound = aliases.get(type);
            ok = bound != null && bound.remove(alias);
        }
        answer(callback, ok, ok ? "alias deleted" : "alias not bound");
    }

    /** Test entry: the aliases bound to type now (a copy). */
    public synchronized Set<String> getAliases(String type) {
        Set<String> bound = aliases.get(type);
        return bound == null ? new HashSet<String>() : new HashSet<String>(bound);
    }

    /** The stand-in keeps no pending pushes, so there is nothing to clear; it only logs. */
    public void onAppStart() {
        Log.d(TAG, "onAppStart");
    }

    /**
     * Test entry: hands a received notification message to the installed messageHandler, with
     * this agent's application context. Returns false when no handler is installed.
     */
    public boolean deliverNotificationMessage(UMessage msg) {
        UmengMessageHandler handler = messageHandler;
        if (handler == null) {
            return false;
        }
        handler.dealWithNotificationMessage(context, msg);
        return true;
    }

    /**
     * Test entry: hands a clicked notification to the installed notificationClickHandler, with
     * this agent's application context. Returns false when no handler is installed.
     */
    public boolean deliverNotificationClick(UMessage msg) {
        UmengNotificationClickHandler handler = notificationClickHandler;
        if (handler == null) {
            return false;
        }
        handler.dealWithCustomAction(context, msg);
        return true;
    }

    private void answer(final UTrack.ICallBack callback, final boolean ok, final String message) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMessage(ok, message);
            }
        });
    }
}
