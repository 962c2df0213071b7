// Stand-in for Google sign-in (a sign-in service needing Google Play services): only what the app calls.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.ArrayList;

public class GoogleApiClient {
    private final GoogleSignInOptions mOptions;
    private boolean mConnected;

    private GoogleApiClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    /**
     * Connects at once, unlike Play services, where connect() is asynchronous and isConnected()
     * turns true only after connecting.
     */
    public void connect() {
        mConnected = true;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public GoogleSignInOptions getOptions() {
        return mOptions;
    }

    public static final class Builder {
        private final ArrayList<Scope> mScopes = new ArrayList<Scope>();
        private GoogleSignInOptions mOptions;

        public Builder(Context context) {
        }

        public Builder addScope(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        public Builder addApi(String api, GoogleSignInOptions options) {
            mOptions = options;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mOptions);
        }
    }
}
