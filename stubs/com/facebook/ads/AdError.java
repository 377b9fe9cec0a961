// Stand-in for the Facebook Audience Network ad error, which is not served.
package com.facebook.ads;

/**
 * No error code or message, unlike the Audience Network AdError.
 */
public class AdError {
}
