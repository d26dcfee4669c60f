/*
 * Holds minDate and maxDate as long values; nothing here checks that min is at most max.
 */
package com.veltanix.android.zena.models;

import java.io.Serializable;

public class TicketingLimit implements Serializable
{
    public long minDate;
    public long maxDate;
}
