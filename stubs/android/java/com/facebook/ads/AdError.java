// Stand-in for Audience Network's AdError: the stand-in ads never fail, so it carries nothing.
package com.facebook.ads;

public class AdError {
}
