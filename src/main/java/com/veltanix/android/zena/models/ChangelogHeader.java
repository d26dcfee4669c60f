/*
 * Adds no state; its class alone distinguishes this changelog entry.
 */
package com.veltanix.android.zena.models;

public class ChangelogHeader extends Changelog {
    public ChangelogHeader(String text) {
        super(text);
    }
}
