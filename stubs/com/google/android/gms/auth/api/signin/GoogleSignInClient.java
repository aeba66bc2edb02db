// Stand-in for Google Sign-In's client: there is no Google sign-in service here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
}
