package com.brilarel.android.classes;

/**
 * One section row of the side menu: its label and icon resources, URL, badge tag and count.
 */
public class UrlElement {

    /**
     * text and image hold resource ids, not a string or a drawable.
     */
    private int text;
    private String url;
    private int image;
    private String tag;
    /**
     * The only mutable field, so a row's count can change without rebuilding the element.
     */
    private int badge;

    public UrlElement(int text, String url, int image, String tag, int badge) {
        this.text = text;
        this.url = url;
        this.image = image;
        this.tag = tag;
        this.badge = badge;
    }

    public int getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public int getImage() {
        return image;
    }

    public String getTag() {
        return tag;
    }

    public int getBadge() {
        return badge;
    }

    /**
     * No bound is enforced; the value is stored as given.
     */
    public void setBadge(int badge) {
        this.badge = badge;
    }

}
