// Stand-in for the Facebook SDK 3.x AccessTokenSource: sign-in needs Facebook's servers, which can't be reached here.
package com.facebook;

public enum AccessTokenSource {
    FACEBOOK_APPLICATION_NATIVE
}
