/*
 * Code and name pair filled by Agen's two parsers.
 */
package com.veltanix.android.zena.models;

import java.io.Serializable;

public class KotaCabang implements Serializable {

    public String kode;
    public String nama;
}
