/*
 * One RecyclerView adapter serves many screens by holding a single ordered list of AdapterData
 * items and swapping what goes into it. List-style setters clear that list, add one item per input
 * object and notify a full change. Homepage card setters append a card once and record its index
 * in a position field, and later calls replace the card at that index and notify only that row.
 * View types, holder creation and binding are all passed on to each item's DataType or to the item
 * itself. Stable item ids are derived from each item's string id.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melrazo.pulse.data.CouponCodeObj;
import com.melrazo.pulse.data.CouponCodeTypes;
import com.melrazo.pulse.data.EhPrices;
import com.melrazo.pulse.data.Event;
import com.melrazo.pulse.data.EventCardObject;
import com.melrazo.pulse.data.EventConciseObject;
import com.melrazo.pulse.data.EventSales;
import com.melrazo.pulse.data.EventTiming;
import com.melrazo.pulse.data.EventWiseSalesObject;
import com.melrazo.pulse.data.NullCaseData;
import com.melrazo.pulse.data.PaymentLinkObject;
import com.melrazo.pulse.data.PaymentsObject;
import com.melrazo.pulse.data.PromotionPackageObj;
import com.melrazo.pulse.data.ReviewObject;
import com.melrazo.pulse.data.SMSTemplateObject;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.OrganizerCouponCodeActivity;
import com.melrazo.pulse.screens.UserReviewsActivity;
import com.melrazo.pulse.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements AutofitRecyclerView.SpanAllColumnLookup {

    /**
     * Ordered items the RecyclerView shows; every adapter callback indexes into it, so each change
     * here is followed by a notify call.
     */
    private List<AdapterData> dataToShow;
    /**
     * Caches the int id given to each item string id, so the same string keeps the same
     * RecyclerView id across rebinds and list rebuilds.
     */
    private final Map<String, Integer> eventIdToItemIdMap = Utils.getMap();
    /**
     * Every int id handed out so far, used by getItemId to keep two strings from sharing an id
     * when their hash codes collide; clear() does not empty it.
     */
    private final Set<Integer> usedItemIds = new HashSet<>();
    /**
     * Index of each homepage card in dataToShow, or -1 while the card is absent; a setter stores
     * the list size when it first appends its card, and clear() resets them all.
     */
    int PROFILE_CARD_POS = -1, UPCOMING_EVENTS_CARD = -1,SALES_CARD_POS =-1,
     REQUEST_REVIEW_CARD = -1, INTEGRATIONS_CARD = -1, CREATE_NEW_CARD = -1
     , REQUEST_PAYMENTS_CARD = -1;

    private final BaseActivity activity;

    public EventsAdapter(BaseActivity activity) {
        this.activity = activity;
        dataToShow =  new ArrayList<>();
        // With stable ids RecyclerView asks getItemId to match items across notifyDataSetChanged
        // calls; it is set in the constructor because it cannot change once an observer is
        // registered.
        setHasStableIds(true);
    }

    /**
     * Passing true makes the header setter clear the list and put the header at index 0, so the
     * links follow the header in input order.
     */
    public void setPaymentLinksCard(List<PaymentLinkObject> paymentLinksList) {
        this.setRequestPaymentsHeaderCard(true);
        for (PaymentLinkObject paymentLinkObject : paymentLinksList) {
            dataToShow.add(new RequestPaymentLinkData(paymentLinkObject, activity));
        }
        notifyDataSetChanged();
    }

    /**
     * With false nothing is cleared and the header goes in at index 0, shifting every existing
     * item down by one.
     */
    public void setRequestPaymentsHeaderCard(boolean isPaymentLinksPresent) {
        if (isPaymentLinksPresent) {
            dataToShow.clear();
        }
        dataToShow.add(0, new RequestPaymentHeaderData(activity));
        notifyDataSetChanged();
    }

    /**
     * Each review item gets the activity passed here, not the adapter's own activity.
     */
    public void setReviews(List<ReviewObject> reviews, UserReviewsActivity activity) {
    dataToShow.clear();
        for (ReviewObject reviewObject : reviews) {
            dataToShow.add(new ReviewData(reviewObject, activity));
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all content with a single empty-state item.
     */
    public void setNullCaseItem(String nullTitle, int imageID, String eventId, boolean showRegisterLayout)
    {
        dataToShow.clear();
        dataToShow.add(new NullCaseData(nullTitle, imageID, activity, eventId, showRegisterLayout));
        notifyDataSetChanged();
    }

    public void setSalesCard(int numTickets, Double salesAmount, Double netEarning, Double payments)
    {
        // The first call appends the card and records its index, for example 3 when three items
        // exist; later calls rebuild the card at index 3 and notify only that row.
        if(SALES_CARD_POS == -1) {
            SALES_CARD_POS = dataToShow.size();
            dataToShow.add(new HomepageSalesGraphData(activity, numTickets,salesAmount,netEarning,payments));
            notifyDataSetChanged();
        }
        else{
            // Removing and re-adding at the same index keeps every other item in place, so a
            // single notifyItemChanged is enough.
            dataToShow.remove(SALES_CARD_POS);
            dataToShow.add(SALES_CARD_POS, new HomepageSalesGraphData(activity,numTickets, salesAmount,netEarning,payments));
            notifyItemChanged(SALES_CARD_POS);}
    }

    public void setSalesGraphs(int position, int numberOfTickets, Double salesAmount, Double earnings,
                               Double payments, long eventstartTimestamp, long eventEndTimeStamp,
                               String eventId, boolean isEventData)
    {
        // position is the insert index and must be between 0 and the current size, or add throws
        // IndexOutOfBoundsException.
        dataToShow.add(position, new GraphsPagerData(activity, numberOfTickets, salesAmount, earnings,payments,
                eventstartTimestamp, eventEndTimeStamp, eventId, isEventData));
        notifyDataSetChanged();
    }

    /**
     * Appends after whatever is already shown without clearing; a null list changes nothing and
     * sends no notification.
     */
    public void setEventWiseSalesCard(List<EventWiseSalesObject> eventWiseSalesObjects){
        if(eventWiseSalesObjects!=null){
            for(EventWiseSalesObject eventWiseSales: eventWiseSalesObjects){
                dataToShow.add(new EventWiseSalesObjectData(eventWiseSales, activity));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Every card becomes an EventData with both flags false, replacing all previous content.
     */
    public void setEvents(List<EventCardObject> eventCardObjects) {
        dataToShow.clear();
        for (int i = 0; i < eventCardObjects.size(); i++) {
            dataToShow.add(new EventData(eventCardObjects.get(i), false, activity, false));
        }
        notifyDataSetChanged();

    }

    /**
     * A null template list leaves the adapter empty but still notifies, so stale rows disappear.
     */
    public void setSmsTemplateObjects(ArrayList<SMSTemplateObject> smsTemplateObjectArrayList, String eventId,
                                      String eventName, ArrayList<EventTiming> data) {
        dataToShow.clear();
        if(smsTemplateObjectArrayList!=null) {
            for(SMSTemplateObject smsTemplateObject: smsTemplateObjectArrayList) {
                dataToShow.add(new SMSTemplateData(activity, smsTemplateObject, eventId,
                        eventName, data));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Works like setEvents but builds DraftEventData items from Event objects.
     */
    public void setDraftsEvents(ArrayList<Event> eventCardObjects) {
        dataToShow.clear();
        for (int i = 0; i < eventCardObjects.size(); i++) {
            dataToShow.add(new DraftEventData(eventCardObjects.get(i), false, activity, false));
        }
        notifyDataSetChanged();

    }

    /**
     * Replaces the content with standard packages; setCustomPromotionalPackages can then append
     * one custom package after them.
     */
    public void setPromotionalPackages(List<PromotionPackageObj> promotionPackageObjs, String eventId) {
        dataToShow.clear();
        for(PromotionPackageObj data: promotionPackageObjs) {
            dataToShow.add(new PromotionPackageData(data, activity, eventId, false));
        }
        notifyDataSetChanged();
    }

    public void setCustomPromotionalPackages(PromotionPackageObj customePackage, String eventId) {
        // The true flag marks this package as the custom one; it is appended without clearing.
        dataToShow.add(new PromotionPackageData(customePackage, activity, eventId, true));
        notifyDataSetChanged();
    }

    public void setEventImages(List<String> imageLinks, Event event) {
        dataToShow.clear();
        for(int i=0;i<imageLinks.size();i++) {
            String imageLink = imageLinks.get(i);
            // The loop index is passed so each image item knows its place in imageLinks.
            dataToShow.add(new EventImageData(imageLink, activity, event, i));
        }
        notifyDataSetChanged();
    }

    public void setSalesList(List<EventSales> ticketSales, String eventId) {
        dataToShow.clear();
        for (EventSales eventSales: ticketSales) {
            dataToShow.add(new EventSalesData(eventSales, activity, eventId));
        }
        // The create-ticket item is always last, even for an empty sales list, so the adapter
        // holds ticketSales.size() + 1 items.
        dataToShow.add(new CreateNewTicketData(activity, eventId));
        notifyDataSetChanged();
    }

    /**
     * One lead item per lead, each sharing the same eventId and follow-action flag.
     */
    public void setLeadsList(List<com.melrazo.pulse.data.EventData.Lead> leads, String eventId,boolean showFollowAction) {
        dataToShow.clear();
        for (com.melrazo.pulse.data.EventData.Lead lead: leads) {
            dataToShow.add(new EventLeadsData(lead, activity, eventId, showFollowAction));
        }
        notifyDataSetChanged();
    }

    public void setAllLeadsList(List<com.melrazo.pulse.data.EventData.Lead> leads, String eventId) {
        dataToShow.clear();
        for (com.melrazo.pulse.data.EventData.Lead lead: leads) {
            // Leads with a null eventName are dropped. The eventId used comes from the
            // parameter, not from the lead.
            if(lead.eventName!=null) {
                dataToShow.add(new EventLeadsData(lead, activity, eventId, false));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * One check-in card per attendee ticket, replacing the previous list.
     */
    public void setCheckInList(List<com.melrazo.pulse.data.EventData.AttendeeTicket> attendeeTicket) {
        dataToShow.clear();
        for (com.melrazo.pulse.data.EventData.AttendeeTicket tickets: attendeeTicket) {
            dataToShow.add(new EventCheckinCardData(tickets, activity));
        }
        notifyDataSetChanged();
    }

    /**
     * Every attendee row shares the same event id, name and waiver flag.
     */
    public void setCheckInAttendeesDateWiseList(List<EventSales> ticketsList, String eventId,
                                                String eventName, boolean isWaiverFormRequired) {
        dataToShow.clear();
        for (EventSales ticket: ticketsList) {
            dataToShow.add(new CheckInAttendeesData(activity, ticket, eventId, eventName, isWaiverFormRequired));
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean spanAllColumns(int position) {
        // Positions past the end return false instead of throwing, and only types that DataType
        // marks as full-width span all columns.
        return position < dataToShow.size() && DataType.spanAllColumns(getItemViewType(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The DataType's typeId is the viewType that onCreateViewHolder later receives.
        return dataToShow.get(position).getType().typeId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // DataType maps the viewType back to the matching holder class and inflates it.
        return DataType.onCreateViewHolder(activity, parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each item binds its own holder, so the holder type must match what its DataType created.
        dataToShow.get(position).onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return dataToShow.size();
    }

    @Override
    public long getItemId(int position) {
        // The item's string id goes through the int id cache and is widened to long.
        return getItemId(dataToShow.get(position).getId());
    }

    /**
     * Returns the cached id if this string was seen before; otherwise starts from hashCode and
     * steps up until usedItemIds accepts the value, e.g. if 97 is taken a new string hashing to 97
     * gets 98, and a step past Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
     */
    private int getItemId(String id) {
        Integer cachedId = eventIdToItemIdMap.get(id);
        if (cachedId != null) {
            return cachedId;
        }
        int newId = id.hashCode();
        while (!usedItemIds.add(newId)) {
            // increment the hash-code till we find a free id.
            newId++;
        }
        eventIdToItemIdMap.put(id, newId);
        return newId;
    }

    public void clear() {
        // The size is read before clearing so the removal notification covers every old row.
        int size = dataToShow.size();
        dataToShow.clear();
        PROFILE_CARD_POS = UPCOMING_EVENTS_CARD = SALES_CARD_POS = REQUEST_REVIEW_CARD =
                INTEGRATIONS_CARD = CREATE_NEW_CARD = REQUEST_PAYMENTS_CARD = -1;
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Same append-once, replace-in-place pattern as the sales card, driven by PROFILE_CARD_POS.
     */
    public void setProfileCard()
    {
        if(PROFILE_CARD_POS == -1) {
            PROFILE_CARD_POS = dataToShow.size();
            dataToShow.add(new UserProfileData(activity));
            notifyDataSetChanged();
        }
        else{
            dataToShow.remove(PROFILE_CARD_POS);
            dataToShow.add(PROFILE_CARD_POS, new UserProfileData(activity));
            notifyItemChanged(PROFILE_CARD_POS);}
    }

    /**
     * Inserts at the caller's index without recording a position, so each call adds another card;
     * a null orgId adds nothing and skips notifying.
     */
    public void setFbWidgetCard(int cardPos, String orgId) {
        if(orgId!=null) {
            dataToShow.add(cardPos, new FbIntegrationBrowseData(orgId, activity));
            notifyDataSetChanged();
        }
    }

    public void setWebsiteIntegrationWidgetCard(int pos) {
        // Inserts at the given index, which must lie between 0 and the list size; no position is
        // recorded.
        dataToShow.add(pos, new WebsiteIntegrationData(activity));
        notifyDataSetChanged();
    }

    /**
     * Same append-once, replace-in-place pattern, driven by REQUEST_PAYMENTS_CARD.
     */
    public void setRequestPaymentsCard() {
        if(REQUEST_PAYMENTS_CARD == -1) {
            REQUEST_PAYMENTS_CARD = dataToShow.size();
            dataToShow.add(new HomeRequestPaymentsData(activity));
            notifyDataSetChanged();
        }
        else {
            dataToShow.remove(REQUEST_PAYMENTS_CARD);
            dataToShow.add(REQUEST_PAYMENTS_CARD, new HomeRequestPaymentsData(activity));
            notifyItemChanged(REQUEST_PAYMENTS_CARD);
        }
    }

    /**
     * Same append-once, replace-in-place pattern, driven by INTEGRATIONS_CARD.
     */
    public void setIntegrationsWidgetCard() {
        if(INTEGRATIONS_CARD == -1) {
            INTEGRATIONS_CARD = dataToShow.size();
            dataToShow.add(new WidgetIntegrationsData(activity));
            notifyDataSetChanged();
        }
        else {
            dataToShow.remove(INTEGRATIONS_CARD);
            dataToShow.add(INTEGRATIONS_CARD, new WidgetIntegrationsData(activity));
            notifyItemChanged(INTEGRATIONS_CARD);
        }
    }

    /**
     * Same append-once, replace-in-place pattern, driven by CREATE_NEW_CARD.
     */
    public void setCreateNewEventCard() {
        if(CREATE_NEW_CARD == -1) {
            CREATE_NEW_CARD = dataToShow.size();
            dataToShow.add(new CreateNewEventData(activity));
            notifyDataSetChanged();
        }
        else{
            dataToShow.remove(CREATE_NEW_CARD);
            dataToShow.add(CREATE_NEW_CARD, new CreateNewEventData(activity));
            notifyItemChanged(CREATE_NEW_CARD);
        }
    }

    /**
     * Same append-once, replace-in-place pattern, driven by UPCOMING_EVENTS_CARD, with a fresh
     * list of upcoming events each time.
     */
    public void showUpcomingEvent(List<EventConciseObject> upcomingObjects) {
        if(UPCOMING_EVENTS_CARD ==-1) {
            UPCOMING_EVENTS_CARD = dataToShow.size();
            dataToShow.add(new UpcomingEventsData(activity, upcomingObjects));
            notifyDataSetChanged();
        }
        else{
            dataToShow.remove(UPCOMING_EVENTS_CARD);
            dataToShow.add(UPCOMING_EVENTS_CARD, new UpcomingEventsData(activity, upcomingObjects));
            notifyItemChanged(UPCOMING_EVENTS_CARD);}
    }

    public void setRequestReviewPager(List<EventCardObject> reviewEvents) {
        // Only a non-empty list adds or replaces the pager; a null or empty list leaves it as is,
        // but a full change is still notified.
        if(reviewEvents!=null && reviewEvents.size()>0) {
            if(REQUEST_REVIEW_CARD == -1) {
                REQUEST_REVIEW_CARD = dataToShow.size();
                dataToShow.add(new RequestReviewPagerData(reviewEvents, activity));
            }
            else {
                // set swaps the item in one step, unlike the remove-then-add used by the other
                // cards.
                dataToShow.set(REQUEST_REVIEW_CARD, new RequestReviewPagerData(reviewEvents, activity));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * One payment row per object, replacing all earlier content.
     */
    public void setPayments(List<PaymentsObject> paymentsObjectList) {
        dataToShow.clear();
        for(PaymentsObject paymentsObject: paymentsObjectList) {
            dataToShow.add(new EventPaymentData(activity, paymentsObject));
        }
        notifyDataSetChanged();
    }

    /**
     * Every coupon type item shares the same event id, page type and price list.
     */
    public void setCouponCodesTypeList(List<CouponCodeTypes> codeTypes, String eventId,
                                       int couponPageType, ArrayList<EhPrices> ehPricesObjects) {
        dataToShow.clear();
        for (CouponCodeTypes couponCodeTypes: codeTypes) {
            dataToShow.add(new CouponCodeTypeData(couponCodeTypes, activity, eventId,
                    couponPageType, ehPricesObjects));
        }
        notifyDataSetChanged();
    }

    public void setCouponCodesList(List<CouponCodeObj> couponCodeObjs,
                                   OrganizerCouponCodeActivity.OnDeleteCouponCode deleteCoupon,
                                   int couponPageType, String eventId,
                                   ArrayList<EhPrices> ehPricesObjects) {
        dataToShow.clear();
        // Each CouponData gets its 0-based index in couponCodeObjs at build time.
        int position = 0;
        for(CouponCodeObj couponCodeObj: couponCodeObjs) {
            dataToShow.add(new CouponData(couponCodeObj, activity, deleteCoupon,
                    position, couponPageType, eventId, ehPricesObjects));
            position++;
        }
        notifyDataSetChanged();
    }

    public void removeCouponAtPos(int pos) {
        // Removes only when pos is below the list size, then notifies just that row so the rest
        // can animate up.
        if(dataToShow!=null && dataToShow.size()>=pos +1) {
            dataToShow.remove(pos);
            notifyItemRemoved(pos);
        }
    }
}
