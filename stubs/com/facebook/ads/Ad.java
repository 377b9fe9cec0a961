// Stand-in for the Facebook Audience Network ad type, which is not served.
package com.facebook.ads;

public interface Ad {
}
