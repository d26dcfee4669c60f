/*
 * Holds an agent's details, logo strings, kotaCabang entries, ticketing date limits and payment
 * options, built from a JSON object holding an agen array. render turns every entry into a new
 * Agen, while getCPG fills a single Agen from the entry whose kode is ZEN. The object from
 * getInstance only receives these calls: parsed data goes into freshly created objects, never into
 * the shared instance. Both parsers catch any JSON error, log it and return what they built up to
 * that point.
 */
package com.veltanix.android.zena.models;

import android.content.Context;

import com.veltanix.android.zena.utils.Debug;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Agen implements Serializable {
    /**
     * Static, so every Agen(Context) call replaces the one Context shared by all instances.
     */
    protected static Context mContext = null;
    protected static Agen mInstance = null;

    public String kode;
    public String nama;
    public String area;
    public String terms;
    public int ticketing;
    public int isPP;
    public String logoBig;
    public String logoMedium;
    public String logoSmall;
    public ArrayList<KotaCabang> mKotaCabangs;
    public TicketingLimit mTicketingLimit;
    public ArrayList<Payment> mPayments;

    public Agen() {
    }

    public Agen(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the shared instance on first use, under the class lock. Later calls return that same
     * instance without touching the stored context.
     */
    public static synchronized Agen getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new Agen(context);
        }
        return mInstance;
    }

    /**
     * An agent is added only after all its parts are read, so a missing key or wrong type in one
     * entry ends parsing and returns only the earlier entries. For example, a failure in the third
     * agent returns a list of two.
     */
    public ArrayList<Agen> render(JSONObject results) {
        ArrayList<Agen> list = new ArrayList<>();
        try {
            JSONArray agen = results.getJSONArray("agen");
            for (int i = 0; i < agen.length(); i++) {
                JSONObject object = agen.getJSONObject(i);
                Agen agent = new Agen();
                agent.kode = object.getString("kode");
                agent.nama = object.getString("nama");
                agent.area = object.getString("area");
                agent.terms = object.getString("terms");
                agent.ticketing = object.getInt("ticketing");
                agent.isPP = object.getInt("isPP");

                JSONObject logoObject = object.getJSONObject("logo");
                agent.logoBig = logoObject.getString("big");
                agent.logoMedium = logoObject.getString("medium");
                agent.logoSmall = logoObject.getString("small");

                JSONArray kotaArray = object.getJSONArray("kotaCabang");
                ArrayList<KotaCabang> kotaCabangs = new ArrayList<>();
                for (int j = 0; j < kotaArray.length(); j++) {
                    JSONObject jsonObject = kotaArray.getJSONObject(j);
                    KotaCabang kotaCabang = new KotaCabang();
                    kotaCabang.kode = jsonObject.getString("kode");
                    kotaCabang.nama = jsonObject.getString("nama");
                    kotaCabangs.add(kotaCabang);
                }
                agent.mKotaCabangs = kotaCabangs;

                JSONObject ticketingLimitObject = object.getJSONObject("ticketingLimit");
                TicketingLimit tl = new TicketingLimit();
                // Read as long values, so numbers beyond the int range are kept whole.
                tl.minDate = ticketingLimitObject.getLong("minDate");
                tl.maxDate = ticketingLimitObject.getLong("maxDate");
                agent.mTicketingLimit = tl;

                JSONArray paymentArray = object.getJSONArray("payment");
                ArrayList<Payment> payments = new ArrayList<>();
                for (int j = 0; j < paymentArray.length(); j++) {
                    JSONObject jsonObject = paymentArray.getJSONObject(j);
                    Payment payment = new Payment();
                    payment.kode = jsonObject.getString("kode");
                    payment.nama = jsonObject.getString("nama");
                    payment.admin = jsonObject.getInt("admin");
                    payment.pertiket = jsonObject.getInt("pertiket");
                    payment.client = jsonObject.getString("client");
                    payments.add(payment);
                }
                agent.mPayments = payments;

                list.add(agent);
            }
        } catch (Exception e) {
            Debug.e(e.getMessage());
        }

        return list;
    }

    /**
     * With no ZEN entry, returns an Agen whose fields are all null or zero. With several ZEN
     * entries, each match overwrites the previous one, so the last wins. A parse failure partway
     * through an entry returns the agent partly filled.
     */
    public Agen getCPG(JSONObject results) {
        Agen agent = new Agen();
        try {
            JSONArray agen = results.getJSONArray("agen");
            for (int i = 0; i < agen.length(); i++) {
                JSONObject object = agen.getJSONObject(i);
                if (object.getString("kode").equals("ZEN")) {
                    agent.kode = object.getString("kode");
                    agent.nama = object.getString("nama");
                    agent.area = object.getString("area");
                    agent.terms = object.getString("terms");
                    agent.ticketing = object.getInt("ticketing");
                    agent.isPP = object.getInt("isPP");

                    JSONObject logoObject = object.getJSONObject("logo");
                    agent.logoBig = logoObject.getString("big");
                    agent.logoMedium = logoObject.getString("medium");
                    agent.logoSmall = logoObject.getString("small");

                    JSONArray kotaArray = object.getJSONArray("kotaCabang");
                    ArrayList<KotaCabang> kotaCabangs = new ArrayList<>();
                    for (int j = 0; j < kotaArray.length(); j++) {
                        JSONObject jsonObject = kotaArray.getJSONObject(j);
                        KotaCabang kotaCabang = new KotaCabang();
                        kotaCabang.kode = jsonObject.getString("kode");
                        kotaCabang.nama = jsonObject.getString("nama");
                        kotaCabangs.add(kotaCabang);
                    }
                    agent.mKotaCabangs = kotaCabangs;

                    JSONObject ticketingLimitObject = object.getJSONObject("ticketingLimit");
                    TicketingLimit tl = new TicketingLimit();
                    tl.minDate = ticketingLimitObject.getLong("minDate");
                    tl.maxDate = ticketingLimitObject.getLong("maxDate");
                    agent.mTicketingLimit = tl;

                    JSONArray paymentArray = object.getJSONArray("payment");
                    ArrayList<Payment> payments = new ArrayList<>();
                    for (int j = 0; j < paymentArray.length(); j++) {
                        JSONObject jsonObject = paymentArray.getJSONObject(j);
                        Payment payment = new Payment();
                        payment.kode = jsonObject.getString("kode");
                        payment.nama = jsonObject.getString("nama");
                        payment.admin = jsonObject.getInt("admin");
                        payment.pertiket = jsonObject.getInt("pertiket");
                        payment.client = jsonObject.getString("client");
                        payments.add(payment);
                    }
                    agent.mPayments = payments;
                }
            }
        } catch (Exception e) {
            Debug.e(e.getMessage());
        }

        return agent;
    }
}
