// Stand-in for the Facebook SDK (not to be had in a usable form): the error FacebookLoginHelper receives.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
