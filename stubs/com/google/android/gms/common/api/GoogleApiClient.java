// Stand-in for Google Play services (sign-in), used because the real library is not available
// here. There is no sign-in service: the chosen account is a fixed local name kept in the app's
// SharedPreferences ("gms_standin", key "account"), and connect() reports to the listeners at
// once instead of talking to Google.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private static final String PREFS_NAME = "gms_standin";
    private static final String KEY_ACCOUNT = "account";
    private static final String LOCAL_ACCOUNT = "user@localhost";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        // APIs and scopes are accepted and ignored: everything the stand-in offers is local.
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, failedListeners);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks,
                            List<OnConnectionFailedListener> failedListeners) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.callbacks = new ArrayList<>(callbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Reports before returning: onConnected(null) when an account has been chosen, otherwise
     * onConnectionFailed with SIGN_IN_REQUIRED and a resolution that chooses the local account.
     * Does nothing when already connected.
     */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        boolean signedIn = getAccount() != null;
        connected = signedIn;
        connecting = false;

        if (signedIn) {
            for (ConnectionCallbacks listener : new ArrayList<>(callbacks)) {
                listener.onConnected(null);
            }
        } else {
            ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    new Runnable() {
                        @Override
                        public void run() {
                            setAccount(LOCAL_ACCOUNT);
                            connect();
                        }
                    });
            for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners)) {
                // A listener may already have resolved the failure and connected.
                if (connected) {
                    break;
                }
                listener.onConnectionFailed(result);
            }
        }
    }

    public void disconnect() {
        connected = false;
        connecting = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** Forgets the chosen account, then connects again, so sign-in is asked for again. */
    public void clearDefaultAccountAndReconnect() {
        setAccount(null);
        disconnect();
        connect();
    }

    private String getAccount() {
        return prefs().getString(KEY_ACCOUNT, null);
    }

    private void setAccount(String account) {
        SharedPreferences.Editor editor = prefs().edit();
        if (account == null) {
            editor.remove(KEY_ACCOUNT);
        } else {
            editor.putString(KEY_ACCOUNT, account);
        }
        editor.commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
