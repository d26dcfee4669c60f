/*
 * Wraps one text string, set once, as a DisplayableItem. It is the base of the changelog kinds.
 */
package com.veltanix.android.zena.models;

public class Changelog implements DisplayableItem {
    private String text;

    public Changelog(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
