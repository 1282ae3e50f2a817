// Stand-in for the Facebook SDK 3.x HttpMethod: the Graph API can't be reached here.
package com.facebook;

public enum HttpMethod {
    GET
}
