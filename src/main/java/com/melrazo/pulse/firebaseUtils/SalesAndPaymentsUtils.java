/*
 * Subscribes to the sales and payments node at salesPayments/creatorId/eventId and converts each
 * present snapshot into one EventSalesAndPayments for the listener. The constructor starts the
 * subscription, and it keeps delivering on every change until removeRef detaches it. A node that
 * does not exist is reported through onSalesPaymentsLoadEmpty.
 */
package com.melrazo.pulse.firebaseUtils;

import com.melrazo.pulse.data.EventSalesAndPayments;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SalesAndPaymentsUtils {
    DatabaseReference salesAndPaymentsRef;
    OnSalesPaymentsLoadComplete mListener;

    public SalesAndPaymentsUtils(String creatorId,
                                 String eventId,
                                 OnSalesPaymentsLoadComplete listener) {
        mListener = listener;
        salesAndPaymentsRef = FirebaseDatabase.getInstance().getReference("salesPayments/"+creatorId+"/"+eventId);
        salesAndPaymentsRef.addValueEventListener(salesPaymentsListener);
    }

    /**
     * This pairs with addValueEventListener in the constructor. Without this call, updates keep
     * arriving.
     */
    public void removeRef() {
        salesAndPaymentsRef.removeEventListener(salesPaymentsListener);
    }

    ValueEventListener salesPaymentsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A null value means the node does not exist. Only a present node is converted.
            if(dataSnapshot!=null && dataSnapshot.getValue()!=null) {
                if(mListener!=null)
                    mListener.onSalesPaymentsLoadComplete(new EventSalesAndPayments(dataSnapshot));
            } else {
                if(mListener!=null)
                    mListener.onSalesPaymentsLoadEmpty();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            if(mListener!=null) {
                // Cancellation, such as a denied read, goes to onSalesDataLoadError with the error
                // unchanged.
                mListener.onSalesDataLoadError(databaseError);
            }
        }
    };

    /**
     * Each snapshot or cancellation calls one of these methods, possibly many times.
     */
    public interface OnSalesPaymentsLoadComplete {
        void onSalesPaymentsLoadComplete(EventSalesAndPayments salesAndPayments);
        void onSalesDataLoadError(DatabaseError databaseError);
        void onSalesPaymentsLoadEmpty();
    }
}
