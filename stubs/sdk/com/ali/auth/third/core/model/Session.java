// Stand-in for the Taobao sign-in SDK: a signed-in session carrying the authorisation code.
package com.ali.auth.third.core.model;

public class Session {
    /** The code the app's server exchanges for the user. */
    public String topAuthCode;
}
