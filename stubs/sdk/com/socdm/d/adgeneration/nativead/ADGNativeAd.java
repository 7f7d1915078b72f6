// Stand-in for the ad SDK's com.socdm.d.adgeneration.nativead.ADGNativeAd (native ad parts).
package com.socdm.d.adgeneration.nativead;

/**
 * Parts of one native ad. This stand-in's ads have texts and no images.
 */
public class ADGNativeAd {

    public static class Title {
        private final String text;

        Title(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Data {
        private final String value;

        Data(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final Title title;
    private final Data sponsored;
    /**
     * This stub never assigns iconImage or mainImage, so getIconImage and getMainImage always give
     * null, unlike the SDK, whose native ads carry the images sent in the ad's response.
     */
    private Image iconImage;
    private Image mainImage;

    public ADGNativeAd(String title, String sponsored) {
        this.title = new Title(title);
        this.sponsored = new Data(sponsored);
    }

    public Title getTitle() {
        return title;
    }

    public Image getIconImage() {
        return iconImage;
    }

    public Image getMainImage() {
        return mainImage;
    }

    public Data getSponsored() {
        return sponsored;
    }
}
