// Stand-in for the Facebook SDK 3.x SessionState: sign-in needs Facebook's servers, which can't be reached here.
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED
}
