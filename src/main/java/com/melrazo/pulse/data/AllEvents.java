/*
 * Keeps a lazily created singleton that loads the event cards of one account from the Firebase
 * node eventCards/<accountId> and tells registered listeners when loading finishes or fails. A
 * check method first does a one-time read of the node. If it holds data, queryData attaches a
 * persistent listener, and every snapshot is parsed into EventCardObjects by a background task
 * that then replaces the events list and notifies listeners. If the node is empty, listeners are
 * notified at once with the list unchanged, and a recheck is scheduled every 60 seconds until data
 * appears. clearInstance or removeInstance detaches the persistent listener, cancels a pending
 * recheck and drops the singleton.
 */
package com.melrazo.pulse.data;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class AllEvents {
    /**
     * Replaced as a whole on each parse rather than mutated, so a reference taken earlier keeps
     * the older list.
     */
    public List<EventCardObject> events = new ArrayList<>();
    public DatabaseError error;
    public boolean isQueryDataComplete;
    public boolean isQueryDataError;
    /**
     * checkIfUserExistsForAllListeners swaps in the caller's list by reference, after which add
     * and remove calls change that caller's list.
     */
    ArrayList<OnDataLoadCompleteListener> mListener = new ArrayList<>();
    long requestStartTime, requestEndTime ,  parseDataStartTime , parseDataEndTime;
    String accountId;
    boolean isNoEvent;
    DatabaseReference eventsRef;
    ValueEventListener eventsListener;
    Handler checkHandler;
    Runnable checkRunnable;

    public static AllEvents sInstance = null;

    public static AllEvents getInstance() {
        if (sInstance == null) {
            sInstance = new AllEvents();
        }
        return sInstance;
    }

    /**
     * The live Firebase listener and the pending recheck are released, and the static reference
     * is dropped.
     */
    public void clearInstance(){
        releaseCallbacks();
        sInstance = null;
    }

    /**
     * Behaves the same as clearInstance.
     */
    public void removeInstance(){
        releaseCallbacks();
        sInstance = null;
    }

    private void releaseCallbacks() {
        if (eventsRef != null && eventsListener != null) {
            eventsRef.removeEventListener(eventsListener);
        }
        if (checkHandler != null && checkRunnable != null) {
            checkHandler.removeCallbacks(checkRunnable);
        }
    }

    public void registerForDataChange(OnDataLoadCompleteListener listener){
        // Duplicates, compared with equals, are ignored, so a listener is notified once per event.
        if (!mListener.contains(listener)){
            mListener.add(listener);
        }
    }

  public void checkIfUserExistsForAllListeners(final ArrayList<OnDataLoadCompleteListener> listener , final String accountId){
      mListener = listener;
      this.accountId = accountId;
      // A one-time read that only decides whether the account has any data; the persistent
      // listener is attached later by queryData.
      FirebaseDatabase.getInstance().getReference("eventCards").child(accountId).addListenerForSingleValueEvent(new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot dataSnapshot) {
              if (dataSnapshot.getValue()!= null){
                  isNoEvent = false;
                  queryData(accountId);
              }
              else{
                  // Empty node: a recheck is scheduled and listeners get onDataLoadComplete with
                  // events unchanged, which is empty if nothing was loaded before.
                  setHandlerForCheckingEvents();
                  isNoEvent = true;
                  if (mListener != null && !mListener.isEmpty() ) {
                      for (OnDataLoadCompleteListener l : mListener) {
                          l.onDataLoadComplete();
                      }
                  }
              }
          }

          @Override
          public void onCancelled(DatabaseError databaseError) {
              isQueryDataError = true;
              error = databaseError;
              for (OnDataLoadCompleteListener l : mListener) {
                  l.onDataLoadError();
              }
          }
      });
  }

    public void checkIfUserExists( OnDataLoadCompleteListener listener , final String accountId){
        // queryData resets this start time, so the log below measures only this existence check.
        requestStartTime = System.currentTimeMillis();
        if(!mListener.contains(listener)){
            mListener.add(listener);
        }
        this.accountId = accountId;
        FirebaseDatabase.getInstance().getReference("eventCards").child(accountId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue()!= null){
                    isNoEvent = false;
                    requestEndTime = System.currentTimeMillis();
                    System.out.println("Time taken to Check if user exists" + (requestEndTime - requestStartTime ));
                    queryData(accountId);
                }
                else{
                    setHandlerForCheckingEvents();
                    isNoEvent = true;
                    if (mListener != null && !mListener.isEmpty() ) {
                        for (OnDataLoadCompleteListener l : mListener) {
                            l.onDataLoadComplete();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                isQueryDataError = true;
                error = databaseError;
                for (OnDataLoadCompleteListener l : mListener) {
                    l.onDataLoadError();
                }
            }
        });
    }

    public void queryData(final String accountId) {
        requestStartTime = System.currentTimeMillis();
        // addValueEventListener stays attached, so every later change under the node reruns the
        // parse of the whole list. Each call replaces the previously attached listener.
        if (eventsRef != null && eventsListener != null) {
            eventsRef.removeEventListener(eventsListener);
        }
        // Same node as the existence check, which reached it with child(accountId).
        eventsRef = FirebaseDatabase.getInstance().getReference("eventCards/"+accountId);
        // addValueEventListener returns the listener it was given; keeping it is what allows later
        // removal.
        eventsListener = eventsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                requestEndTime = System.currentTimeMillis();
                Log.i("Server Request time" , String.valueOf(requestEndTime - requestStartTime ) + "milliseconds");
                // A snapshot with no children is parsed too, so events becomes empty and listeners
                // are notified.
                if (dataSnapshot != null) {
                    // Each snapshot gets its own task. execute() uses AsyncTask's default serial
                    // executor, so tasks finish in order and the newest snapshot's list is the one
                    // left in events.
                    FetchEventsAsyncTask fetchEventsAsyncTask = new FetchEventsAsyncTask(dataSnapshot);
                    fetchEventsAsyncTask.execute();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // The error flag stays set until a later successful parse clears it in
                // onPostExecute.
                isQueryDataError = true;
                error = databaseError;
                if (mListener != null && !mListener.isEmpty() ) {
                    for (OnDataLoadCompleteListener l : mListener) {
                        l.onDataLoadError();
                    }
                }
            }
        });
    }

    public List<EventCardObject> getEvents() {
        return events;
    }

    public void setEvents(List<EventCardObject> events) {
        this.events = events;
    }

    public void setError(DatabaseError error) {
        this.error = error;
    }

    public DatabaseError getError() {
        return error;
    }

    public boolean isQueryDataComplete() {
        return isQueryDataComplete;
    }

    public boolean isQueryDataError() {
        return isQueryDataError;
    }

    /**
     * A linear, case-insensitive search on id that returns the first match; a null Id never
     * matches, so the result is null.
     */
    public EventCardObject getSpecificEvent(String Id){
        for (EventCardObject object:events){
            if (object.id.equalsIgnoreCase(Id)){
                return object;
            }
        }
        return null;
    }

    public void setHandlerForCheckingEvents(){
        // The Handler binds to the calling thread's looper, so the first call must come from a
        // looper thread such as the main thread that delivers Firebase callbacks.
        if (checkHandler == null) {
            checkHandler = new Handler();
        }
        // Cancelling the earlier runnable keeps at most one recheck pending; two empty results in
        // a row leave one scheduled run, not two.
        if (checkRunnable != null) {
            checkHandler.removeCallbacks(checkRunnable);
        }
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i("Event Check Running" ,"Yes");
                checkIfUserExistsForAllListeners(mListener,accountId);
            }
        };
        // A 60,000 ms delay; each recheck that again finds the node empty reschedules itself, so
        // polling repeats every minute until data arrives or callbacks are released.
        checkHandler.postDelayed(checkRunnable, 60000);
    }

    /**
     * Removal uses equals; the null check guards against a null list adopted from
     * checkIfUserExistsForAllListeners.
     */
    public void removeListener(OnDataLoadCompleteListener listener) {
        if (mListener != null) {
            mListener.remove(listener);
        }
    }

    public interface OnDataLoadCompleteListener {
        void onDataLoadComplete();
        void onDataLoadError();
    }

    /**
     * An inner class, so it writes its results straight into the enclosing singleton's fields.
     */
    public class FetchEventsAsyncTask extends AsyncTask<Void, Void, List<EventCardObject>> {
        DataSnapshot dataSnapshot;

        public FetchEventsAsyncTask(DataSnapshot dataSnapshot) {
            this.dataSnapshot = dataSnapshot;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parseDataStartTime = System.currentTimeMillis();
        }

        @Override
        protected List<EventCardObject> doInBackground(Void... voids) {
            List<EventCardObject> eventCardObjectList = new ArrayList<>();
            // Each child becomes one EventCardObject, in the order the snapshot iterates its
            // children.
            for (DataSnapshot ds: dataSnapshot.getChildren()) {
                EventCardObject eventCardObject = new EventCardObject(ds);
                eventCardObjectList.add(eventCardObject);
            }

            return eventCardObjectList;
        }

        @Override
        protected void onPostExecute(List<EventCardObject> eventCardObjects) {
            parseDataEndTime = System.currentTimeMillis();
            Log.i("Event list parsing time" , String.valueOf(parseDataEndTime - parseDataStartTime ) + " milliseconds");
            // Runs on the main thread. It replaces the list, marks the load complete and clears
            // any earlier error before notifying.
            events = eventCardObjects;
            isQueryDataComplete = true;
            isQueryDataError = false;
            error = null;
            if (mListener != null && !mListener.isEmpty() ) {
                for (OnDataLoadCompleteListener l : mListener) {
                    l.onDataLoadComplete();
                }
            }
        }
    }
}
