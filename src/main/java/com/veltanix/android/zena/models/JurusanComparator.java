/*
 * Sorts entries by kotaTujuan using String.compareTo, so the order is case-sensitive and places
 * uppercase before lowercase.
 */
package com.veltanix.android.zena.models;

import java.util.Comparator;

public class JurusanComparator implements Comparator<Jurusan> {

    @Override
    public int compare(Jurusan lhs, Jurusan rhs) {
        return lhs.getKotaTujuan().compareTo(rhs.getKotaTujuan());
    }
}
