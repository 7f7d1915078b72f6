// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (an ad service; no network here).
package com.google.android.gms.ads;

public class AdRequest {

    private final String contentUrl;

    private AdRequest(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public static class Builder {
        private String contentUrl;

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(contentUrl);
        }
    }
}
