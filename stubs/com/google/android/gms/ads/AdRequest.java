/*
 * Stand-in for the ads service's request: it carries nothing, since the stand-in views never
 * load an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
