// Stand-in for the Facebook SDK 3.x AccessToken: a token string and its expiry date.
package com.facebook;

import java.util.Date;
import java.util.List;

public class AccessToken {

    final String token;
    final Date expires;

    private AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
            Date lastRefreshTime, AccessTokenSource accessTokenSource, List<String> permissions) {
        // Drops the refresh time, source and permissions, which the SDK's token keeps.
        return new AccessToken(accessToken, expirationTime);
    }
}
