package com.veltanix.android.zena.models;

import java.io.Serializable;

/**
 * A passenger; id "0" is the booker, saved passengers are numbered from 1.
 */
public class Penumpang implements Serializable {
    public String id;
    public String namaDepan;
    public String namaBelakang;
    public String email;
    public String telepon;
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
