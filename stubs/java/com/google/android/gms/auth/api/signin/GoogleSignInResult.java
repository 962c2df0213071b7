// Stand-in for Google sign-in (a sign-in service needing Google Play services): only what the app calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount mAccount;

    GoogleSignInResult(GoogleSignInAccount account) {
        mAccount = account;
    }

    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }
}
