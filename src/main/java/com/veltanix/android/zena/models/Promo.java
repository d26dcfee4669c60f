/*
 * A plain Serializable holder for a promo entry; nothing here fills or checks its fields.
 */
package com.veltanix.android.zena.models;

import java.io.Serializable;

public class Promo implements Serializable
{
    public String kode;
    public String kursi;
    public String kuota_id;
    public int ispp;
    public String nama;
    public int potongan;
    public int kuota;
    public int prioritas;
}
