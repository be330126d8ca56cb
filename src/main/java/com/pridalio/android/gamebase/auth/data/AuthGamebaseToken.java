package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The token section of a login answer: the Gamebase access token and the idP it came from.
 */
public class AuthGamebaseToken extends ValueObject {
    /**
     * Package-private fields with no accessors in this class.
     */
    String sourceIdPCode;
    String accessToken;
    String accessTokenSecret;
}
