/*
 * Carries the outcome of one network call through EventBus: a status, url and time, an optional
 * type, and either a JSON response or a message text. Each constructor fills only one of response
 * and message, leaving the other null. Constructors without a type leave type null. Readers pick
 * the field by status; PenumpangFragment reads response for OK and message for ERROR.
 */
package com.veltanix.android.zena.models;

import org.json.JSONObject;

public class ConnectionEvent {
    public String status;
    public String url;
    public String time;
    public JSONObject response;
    public String message;
    public String type;

    public ConnectionEvent(String status, String url, String time, JSONObject jsonObject) {
        this.status = status;
        this.url = url;
        this.time = time;
        this.response = jsonObject;
    }

    public ConnectionEvent(String status, String url, String time, String type, JSONObject jsonObject) {
        this.status = status;
        this.url = url;
        this.time = time;
        this.type = type;
        this.response = jsonObject;
    }

    public ConnectionEvent(String status, String url, String time, String message) {
        this.status = status;
        this.url = url;
        this.time = time;
        this.message = message;
    }

    public ConnectionEvent(String status, String url, String time, String type, String message) {
        this.status = status;
        this.url = url;
        this.time = time;
        this.type = type;
        this.message = message;
    }
}
