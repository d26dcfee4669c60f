/*
 * Data holder for a booking not yet paid, filled by Pesanan.renderUnpaid. Besides the booking and
 * passenger data, it keeps paymentChannel, batasPembayaran, paymentUrl and a sorted map of extra
 * payment fields.
 */
package com.veltanix.android.zena.models;

import java.io.Serializable;
import java.util.TreeMap;

public class Unpaid extends Pesanan implements Serializable
{
    public String kodeBooking;
    public String kodePembayaran;
    public String agen;
    public String agenPhotoBig;
    public String agenPhotoMedium;
    public String agenPhotoSmall;
    public int harga;
    public int hargaTotal;
    public int biayaAdmin;
    public int diskon;
    public String cabangAsal;
    public String cabangTujuan;
    public String kotaAsal;
    public String kotaTujuan;
    public String tanggalBerangkat;
    public String jamBerangkat;
    public String waktuPesan;
    public String[] penumpangNama;
    public String[] penumpangNomorKursi;
    public String[] penumpangNomorTiket;
    public int statusPembayaran;
    public String jenisPembayaran;
    public String paymentChannel;
    public String batasPembayaran;
    public String paymentUrl;
    public String paymentImage;
    /**
     * Stays null when the response's paymentData object is empty or when parsing stopped before
     * reaching it.
     */
    public TreeMap<String, String> payment_data;
}
