// Stand-in for Facebook's share SDK, a sign-in social service that is not rebuilt here.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
