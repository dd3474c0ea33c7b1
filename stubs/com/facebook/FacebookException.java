// Stand-in for the Facebook SDK's error type (not served by any registry here): only what the app calls.
package com.facebook;

/**
 * Has no message constructors, unlike the SDK's.
 */
public class FacebookException extends RuntimeException {
}
