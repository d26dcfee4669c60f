/*
 * A plain holder for link settings: for Instagram, Facebook, Twitter and a website it keeps an
 * active flag and a URL, plus an id for each of the three social networks, all as Strings behind
 * getters and setters. Nothing is parsed, checked or defaulted, so every field stays null until
 * its setter runs.
 */
package com.veltanix.android.zena.models;

public class Link {

    /**
     * Ids exist only for the three social networks; the website has a URL and a flag but no id
     * field.
     */
    private String id_instagram;
    private String id_facebook;
    private String id_twitter;
    /**
     * The active flags are Strings, not booleans, so callers must compare the text themselves;
     * nothing here converts or validates it.
     */
    private String insta_active;
    private String fb_active;
    private String twit_active;
    private String web_active;
    private String url_web;
    private String url_instagram;
    private String url_facebook;
    private String url_twitter;

    /**
     * Each getter returns the stored value, or null if it was never set, and each setter
     * overwrites with no check, so null and empty values pass straight through.
     */
    public String getFb_active() {
        return fb_active;
    }

    public void setFb_active(String fb_active) {
        this.fb_active = fb_active;
    }


    public String getId_facebook() {
        return id_facebook;
    }

    public void setId_facebook(String id_facebook) {
        this.id_facebook = id_facebook;
    }

    public String getId_instagram() {
        return id_instagram;
    }

    public void setId_instagram(String id_instagram) {
        this.id_instagram = id_instagram;
    }

    public String getId_twitter() {
        return id_twitter;
    }

    public void setId_twitter(String id_twitter) {
        this.id_twitter = id_twitter;
    }

    public String getInsta_active() {
        return insta_active;
    }

    public void setInsta_active(String insta_active) {
        this.insta_active = insta_active;
    }

    public String getTwit_active() {
        return twit_active;
    }

    public void setTwit_active(String twit_active) {
        this.twit_active = twit_active;
    }

    public String getUrl_facebook() {
        return url_facebook;
    }

    public void setUrl_facebook(String url_facebook) {
        this.url_facebook = url_facebook;
    }

    public String getUrl_instagram() {
        return url_instagram;
    }

    public void setUrl_instagram(String url_instagram) {
        this.url_instagram = url_instagram;
    }

    public String getUrl_twitter() {
        return url_twitter;
    }

    public void setUrl_twitter(String url_twitter) {
        this.url_twitter = url_twitter;
    }

    public String getUrl_web() {
        return url_web;
    }

    public void setUrl_web(String url_web) {
        this.url_web = url_web;
    }

    public String getWeb_active() {
        return web_active;
    }

    public void setWeb_active(String web_active) {
        this.web_active = web_active;
    }
}
