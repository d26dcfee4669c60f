/*
 * Changelog text set apart from its siblings only by its class.
 */
package com.veltanix.android.zena.models;

public class ChangelogContent extends Changelog {
    public ChangelogContent(String text) {
        super(text);
    }
}
