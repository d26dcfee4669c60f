/*
 * A plain Serializable holder of five fields, with no logic.
 */
package com.veltanix.android.zena.models;

import java.io.Serializable;

public class Promopp implements Serializable
{
    public String kode;
    public String kursi;
    public int ispp;
    public String nama;
    public int potongan;
}
