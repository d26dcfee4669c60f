package com.veltanix.android.zena.models;

/**
 * A tap on an AlertDialogFragment button, posted over EventBus: action is "POSITIVE" or
 * "NEGATIVE", type names the kind of dialog and key is the dialog's own key.
 */
public class AlertDialogAction {
    public String action;
    public String type;
    public String key;

    public AlertDialogAction(String action, String type, String key) {
        this.action = action;
        this.type = type;
        this.key = key;
    }
}
