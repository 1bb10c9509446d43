// Stand-in for the Facebook SDK's FacebookException: the stand-in login never fails with one.
package com.facebook;

public class FacebookException extends RuntimeException {
}
