// Stand-in for Facebook Audience Network's AdError: the error of a failed ad. The stand-in's ads never
// fail, so it holds nothing.
package com.facebook.ads;

/**
 * This stub holds no error code or message, unlike the SDK's AdError.
 */
public class AdError {
}
