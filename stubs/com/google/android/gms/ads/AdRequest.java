// Stand-in for the AdMob SDK's ad request, which is not part of this build: it carries nothing,
// since no ad ever loads.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
