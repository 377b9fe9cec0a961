// Stand-in for the Facebook Audience Network banner view, which is not served: an empty view
// that loads no ad and calls no listener.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    /**
     * placementId and size are ignored, whereas the Audience Network AdView uses them to request a
     * banner.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
