/*
 * Orders payment links newest first by their createdOn value.
 */
package com.melrazo.pulse.ui;

import com.melrazo.pulse.data.PaymentLinkObject;

import java.util.Comparator;

public class PaymentLinksComparator implements Comparator<PaymentLinkObject> {

    @Override
    public int compare(PaymentLinkObject first, PaymentLinkObject second) {
      // Example: first 200 and second 100 give -1, so first sorts ahead; equal values give 0, and
      // a null link throws.
      if (second.createdOn < first.createdOn) {
          return -1;
      }else if(second.createdOn > first.createdOn){
          return 1;
      }else{
          return 0;
      }
    }
}
