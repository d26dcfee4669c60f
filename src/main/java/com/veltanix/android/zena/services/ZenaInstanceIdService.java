package com.veltanix.android.zena.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Hands a refreshed push token to ZenaActivity's tokenReceiver, which stores and registers it.
 */
public class ZenaInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent("tokenReceiver");
        intent.putExtra("token", FirebaseInstanceId.getInstance().getToken());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
