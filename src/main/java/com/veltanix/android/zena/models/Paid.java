/*
 * Data holder for a booking that has been paid, filled by Pesanan.renderPaid. The three penumpang
 * arrays are parallel: index i in each refers to the same element of the response's penumpang
 * array.
 */
package com.veltanix.android.zena.models;

import java.io.Serializable;

public class Paid extends Pesanan implements Serializable
{
    public String kodeBooking;
    public String agen;
    public String agenPhotoBig;
    public String agenPhotoMedium;
    public String agenPhotoSmall;
    /**
     * Amounts are ints copied straight from the response; nothing here computes or checks a total.
     */
    public int hargaTiket;
    public int biayaAdmin;
    public int totalHarga;
    public int diskon;
    public String cabangAsal;
    public String cabangTujuan;
    public String kotaAsal;
    public String kotaTujuan;
    public String tanggalBerangkat;
    public String jamBerangkat;
    public String waktuPesan;
    public String namaPemesan;
    public String alamatPemesan;
    public String emailPemesan;
    public String telpPemesan;
    public String[] penumpangNama;
    public String[] penumpangNomorTiket;
    public String[] penumpangNomorKursi;
    public int statusPembayaran;
    public String waktuPembayaran;
    public String jenisPembayaran;
    public String kodePembayaran;
    public String paymentImage;
}
