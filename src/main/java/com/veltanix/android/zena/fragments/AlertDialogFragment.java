/*
 * Builds an AlertDialog from values set by chained calls on a new instance, and reports button
 * taps to EventBus subscribers rather than to a listener. init must come first in the chain, since
 * onCreateDialog builds with the context it stores and the type it looks up. Each shown button
 * gets a listener from post that sends an AlertDialogAction with the tapped button, the type and
 * the key, so subscribers tell dialogs apart by type and key.
 */
package com.veltanix.android.zena.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.veltanix.android.zena.models.AlertDialogAction;

import de.greenrobot.event.EventBus;

/**
 * A dialog built by chained calls. Its buttons post an AlertDialogAction on EventBus with the
 * button ("POSITIVE" or "NEGATIVE"), the type that the kind names and the dialog's key.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Kind 1 picks "DELETE_PENUMPANG" from TYPES.
     */
    public static final int DELETE_PENUMPANG = 1;
    /**
     * The type that each kind names: 4 is the terms, 5 a message, 6 the booking look-up.
     */
    private static final String[] TYPES = {"", "DELETE_PENUMPANG", "", "", "SYARAT_KETENTUAN", "PESAN", "CEK_BOOKING"};

    private Context mContext;
    /**
     * Stays "" until init or dialogKey sets it, so an event from an unkeyed dialog carries ""
     * rather than null.
     */
    private String mType = "";
    private String mKey = "";
    private String mTitle;
    private String mMessage;
    private View mView;
    private int mPositiveButton;
    private int mNegativeButton;

    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    public AlertDialogFragment init(Context context, int kind) {
        mContext = context;
        // kind indexes TYPES directly: 0 to 6 are valid, 0, 2 and 3 give "", and any other value
        // throws ArrayIndexOutOfBoundsException.
        mType = TYPES[kind];
        return this;
    }

    public AlertDialogFragment setView(View view) {
        mView = view;
        return this;
    }

    public AlertDialogFragment setTitle(String title) {
        mTitle = title;
        return this;
    }

    public AlertDialogFragment setMessage(String message) {
        mMessage = message;
        return this;
    }

    public AlertDialogFragment setPositiveButton(int text) {
        mPositiveButton = text;
        return this;
    }

    public AlertDialogFragment setNegativeButton(int text) {
        mNegativeButton = text;
        return this;
    }

    public AlertDialogFragment dialogKey(String key) {
        mKey = key;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mTitle).setMessage(mMessage).setView(mView);
        // 0 stands for no button, since no Android resource id is 0.
        if (mPositiveButton != 0) {
            builder.setPositiveButton(mPositiveButton, post("POSITIVE"));
        }
        if (mNegativeButton != 0) {
            builder.setNegativeButton(mNegativeButton, post("NEGATIVE"));
        }
        return builder.create();
    }

    private DialogInterface.OnClickListener post(final String action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mType and mKey are read at the tap, not when the listener was made, so a
                // dialogKey call after onCreateDialog still changes the posted key.
                EventBus.getDefault().post(new AlertDialogAction(action, mType, mKey));
            }
        };
    }
}
