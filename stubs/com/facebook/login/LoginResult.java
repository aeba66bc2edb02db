// Stand-in for the Facebook SDK's login result: there is no Facebook service here. The login
// sets the current AccessToken and Profile, which is what its callers read.
package com.facebook.login;

public class LoginResult {
}
