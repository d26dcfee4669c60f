/*
 * Same text holder as Changelog, told apart only by its class.
 */
package com.veltanix.android.zena.models;

public class ChangelogLicense extends Changelog {
    public ChangelogLicense(String text) {
        super(text);
    }
}
