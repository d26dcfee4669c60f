/*
 * Empty marker interface; implementing it, as Changelog does, gives unlike items one type.
 */
package com.veltanix.android.zena.models;

public interface DisplayableItem {
}
