/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's EMClient. There is no IM cloud here: login accepts
 * any non-empty user name and password and remembers the user (in preferences, as the SDK's
 * auto-login does); messages live in memory in {@link EMChatManager} for the life of the process.
 * Callbacks run on the main looper, as a network reply would arrive later.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {
    /** Error codes as the SDK's EMError names them. */
    static final int EM_NO_ERROR = 0;
    static final int INVALID_USER_NAME = 101;
    static final int INVALID_PASSWORD = 102;
    static final int USER_NOT_LOGIN = 201;

    private static final String PREFS = "hyphenate_client";
    private static final String KEY_USER = "current_user";

    private static final EMClient INSTANCE = new EMClient();

    private Context appContext;
    private EMOptions options = new EMOptions();
    private EMChatManager chatManager = new EMChatManager(this);
    private String currentUser;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the client up. A new application context means a new process, so the in-memory
     * conversations start empty; the last logged-in user is restored when auto-login is on.
     */
    public synchronized void init(Context context, EMOptions options) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext != app) {
            chatManager = new EMChatManager(this);
            currentUser = null;
        }
        appContext = app;
        this.options = options != null ? options : new EMOptions();
        if (currentUser == null && this.options.getAutoLogin()) {
            currentUser = prefs() == null ? null : prefs().getString(KEY_USER, null);
        }
    }

    public EMOptions getOptions() {
        return options;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void login(final String userName, final String password, final EMCallBack callback) {
        final int code;
        if (TextUtils.isEmpty(userName)) {
            code = INVALID_USER_NAME;
        } else if (TextUtils.isEmpty(password)) {
            code = INVALID_PASSWORD;
        } else {
            code = EM_NO_ERROR;
            synchronized (this) {
                currentUser = userName;
                if (prefs() != null) {
                    prefs().edit().putString(KEY_USER, userName).apply();
                }
            }
        }
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (code == EM_NO_ERROR) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, code == INVALID_USER_NAME ? "invalid user name" : "invalid password");
                }
            }
        });
    }

    public int logout(boolean unbindDeviceToken) {
        synchronized (this) {
            // This never fails here, whereas the SDK's logout talks to the server and can return
            // an error code.
            currentUser = null;
            if (prefs() != null) {
                prefs().edit().remove(KEY_USER).apply();
            }
        }
        return EM_NO_ERROR;
    }

    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        logout(unbindDeviceToken);
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public synchronized boolean isConnected() {
        // Mirrors the login state here, while the SDK reports the live connection to its server,
        // which can drop while a user stays logged in.
        return currentUser != null;
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    Context getContext() {
        return appContext;
    }

    /** Runs later on the main looper. */
    void post(Runnable r) {
        mainHandler.post(r);
    }

    /** Runs now when on the main looper, else posts there. */
    void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private SharedPreferences prefs() {
        return appContext == null ? null : appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
