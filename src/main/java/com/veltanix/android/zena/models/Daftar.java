/*
 * Public fields for a user's names, username and email plus device model, maker and identifiers.
 * It has no logic.
 */
package com.veltanix.android.zena.models;

import java.io.Serializable;

public class Daftar implements Serializable {
    public String username;
    public String first_name;
    public String last_name;
    public String email;
    public String imei;
    public String model;
    public String manufactur;
    public String gcm_id;
}
