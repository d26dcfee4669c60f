/*
 * Plain holder of col and row numbers plus no and type strings.
 */
package com.veltanix.android.zena.models;

public class KursiDetil {
    public int col;
    public int row;
    public String no;
    public String type;
}
