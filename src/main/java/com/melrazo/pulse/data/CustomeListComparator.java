/*
 * Orders customers by amount paid, highest first, narrowing the difference o2 minus o1 to int as
 * the comparison result.
 */
package com.melrazo.pulse.data;

import com.melrazo.pulse.screens.FetchCustomersListRequest;

import java.util.Comparator;

public class CustomeListComparator implements Comparator<FetchCustomersListRequest.Customer> {
    @Override
    public int compare(FetchCustomersListRequest.Customer o1, FetchCustomersListRequest.Customer o2) {
        return (int)(o2.getAmountPaid() - o1.getAmountPaid());
    }
}
