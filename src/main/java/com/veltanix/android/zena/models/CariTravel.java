/*
 * Carries the data of one travel booking: agent, schedule, seat, the booker's contact details,
 * pricing, payment and ticket numbers. All fields are public and there is no logic, so callers
 * fill and read them directly. It is Serializable, so it can be placed in a Bundle or Intent
 * extra.
 */
package com.veltanix.android.zena.models;

import java.io.Serializable;
import java.util.TreeMap;

public class CariTravel implements Serializable {
    public String agen;
    public String nama_penumpang;
    public long tgl_berangkat;
    public String jam_berangkat;
    public String tujuan;
    public String nomor_kursi;
    /**
     * A TreeMap, so payment entries iterate in sorted key order.
     */
    public TreeMap<String, String> payment_data;
    public String nama_pemesan;
    public String alamat_pemesan;
    public String email_pemesan;
    public String telp_pemesan;
    public String terms;
    public String kode_agen;
    public String logo_agen_big;
    public String logo_agen_small;
    public String cabang;
    public String promo;
    public String voucher;
    public String channel;
    public String payment;
    public String kode_booking;
    public String kode_jadwal;
    public String id_layout;
    public String batas_pembayaran;
    public String payment_url;
    public String payment_name;
    public String payment_terms;
    public String kuota_session;
    public int ispp;
    public int harga;
    public int balik;
    public int diskon;
    public int total_bayar;
    public int jml_penumpang;
    public String[] no_tiket;
    public String logo_payment;
    public String kode_pembayaran;
    public int id_jurusan;
    public int biaya_layanan;
    public String kode_diskon;
}
