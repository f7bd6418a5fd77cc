/*
 * Lists each kind of RecyclerView row with a fixed integer id and builds the matching holder for
 * an id. Adapters return an item's typeId from getItemViewType, and RecyclerView hands that int
 * back when it needs a new holder. onCreateViewHolder then walks an if-else chain to the card
 * class whose newInstance creates it. For example, DraftEventData reports DRAFT_EVENT_CARD, so id
 * 30 reaches the DraftEventCard branch. Adding a row kind needs both a constant and a branch here.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.melrazo.pulse.data.NullCaseCard;

public enum DataType {

    /**
     * Ids run from 0 to 42 in declaration order, one per constant, so each equals its constant's
     * ordinal. A new constant needs an id that no other constant uses, because the chain returns
     * on the first equal id.
     */
    EVENT(0),
    EVENT_SALES(1),
    EVENT_LEADS(2),
    EVENT_CHECKIN(3),
    NULL_CASE_CARD(4),
    CREATE_NEW_TICKET_CARD(5),
    REVIEW_CARD(6),
    CUSTOMER_CARD(7),
    SALES_CARD(8),
    FB_BROWSE_CARD(9),
    REQUEST_REVIEW_CARD(10),
    GRAPHS_CARD(11),
    PROMOTION_PACKAGE(12),
    EVENT_IMAGE(13),
    WEBSITE_INTEGRATION_CARD(14),
    SMS_TEMPLATE_CARD(15),
    EVENT_WISE_SALES_CARD(16),
    EVENT_SALES_CARD(17),
    USER_PROFILE_CARD(18),
    CREATE_NEW_EVENT_CARD(19),
    UPCOMING_EVENT_CARD(20),
    INTEGRATIONS_CARD(21),
    HOMEPAGE_SALES_CARD(22),
    PAYMENTS_CARD(23),
    CHECKIN_ATTENDEES_CARD(24),
    EVENT_DETAILS_BASIC_CARD(25),
    BOTTOM_PROGRESS_LOADER(26),
    EVENT_DETAIL_CHECKIN_CARD(27),
    EVENT_DETAIL_SALES_PAYMENTS(28),
    EVENT_DETAIL_LEADS_CARD(29),
    DRAFT_EVENT_CARD(30),
    ISSUE_TICKET_CARD(31),
    EVENT_DETAIL_PREBOOKINGS_CARD(32),
    EVENT_DETAIL_SELL_TICKETS_ON_FB(33),
    EVENT_DETAIL_SEND_EMAIL_TO_ATTENDEES(34),
    EVENT_DETAIL_SEND_EMAIL_TO_CONTACTS(35),
    EVENT_DETAIL_SEND_SMS_TO_ATTENDEES(36),
    PAYMENT_LINK_CARD(37),
    REQUEST_PAYMENT_HEADER_CARD(38),
    HOME_REQUEST_PAYMENT_CARD(39),
    EVENT_DETAILS_VIEW_ALL_REGISTRATIONS_CARD(40),
    COUPON_CODE_TYPE_CARD(41),
    COUPON_CARD(42);



    /**
     * This is the RecyclerView view type, and RecyclerView reuses holders only between rows whose
     * ids are equal.
     */
    public final int typeId;

    DataType(int typeId) {
        this.typeId = typeId;
    }

    /**
     * Compares viewType with each constant's typeId in turn and returns a new holder from that
     * card's newInstance, passing the activity and parent through. Any id without a branch, such
     * as -1 or 43, throws IllegalArgumentException while RecyclerView is creating holders.
     */
    public static RecyclerView.ViewHolder onCreateViewHolder(Activity activity, ViewGroup parent, int viewType) {
        if(viewType == EVENT.typeId) {
            return EventCard.newInstance(activity, parent);
        } else if(viewType == EVENT_SALES.typeId) {
            // Several card classes are named differently from their constants. EVENT_SALES builds
            // EvenSalesCard, SALES_CARD builds UserSalesCard, and further down
            // EVENT_DETAILS_BASIC_CARD builds EventDetailImageCard.
            return EvenSalesCard.newInstance(activity,parent);
        } else if(viewType == EVENT_LEADS.typeId){
            return EventLeadsCard.newInstance(activity,parent);
        } else if(viewType == EVENT_CHECKIN.typeId) {
            return EventCheckinCard.newInstance(activity,parent);
        } else if(viewType == NULL_CASE_CARD.typeId) {
            // NullCaseCard comes from the data package, unlike the other cards created here, which
            // sit in this package.
            return NullCaseCard.newInstance(activity,parent);
        } else if(viewType == CREATE_NEW_TICKET_CARD.typeId) {
            return CreateNewTicketCard.newInstance(activity,parent);
        } else if (viewType == REVIEW_CARD.typeId) {
            return ReviewCard.newInstance(activity,parent);
        } else if (viewType == CUSTOMER_CARD.typeId) {
            return CustomerCard.newInstance(activity,parent);
        } else if (viewType == SALES_CARD.typeId) {
            return UserSalesCard.newInstance(activity,parent);
        }
        else if (viewType == FB_BROWSE_CARD.typeId) {
            return FbIntegrationBrowseCard.newInstance(activity,parent);
        } else if (viewType == REQUEST_REVIEW_CARD.typeId) {
            return RequestReviewPagerCard.newInstance(activity,parent);
        } else if (viewType == GRAPHS_CARD.typeId) {
            return GraphsPagerCard.newInstance(activity,parent);
        } else if (viewType == PROMOTION_PACKAGE.typeId) {
            return PromotionPackageCard.newInstance(activity,parent);
        } else if (viewType == EVENT_IMAGE.typeId) {
            return EventImageCard.newInstance(activity,parent);
        } else if (viewType == WEBSITE_INTEGRATION_CARD.typeId) {
            return WebsiteIntegrationCard.newInstance(activity,parent);
        } else if (viewType == SMS_TEMPLATE_CARD.typeId) {
            return SMSTemplateCard.newInstance(activity,parent);
        } else if (viewType == EVENT_WISE_SALES_CARD.typeId) {
            // EVENT_WISE_SALES_CARD and EVENT_SALES_CARD build two different classes,
            // EventWiseSalesObjCard and EventSaleLayoutCard. Neither is the EvenSalesCard used for
            // EVENT_SALES.
            return EventWiseSalesObjCard.newInstance(activity,parent);
        } else if (viewType == EVENT_SALES_CARD.typeId) {
            return EventSaleLayoutCard.newInstance(activity,parent);
        } else if (viewType == USER_PROFILE_CARD.typeId) {
            return UserProfileCard.newInstance(activity,parent);
        } else if (viewType == CREATE_NEW_EVENT_CARD.typeId) {
            return CreateNewEventCard.newInstance(activity,parent);
        } else if (viewType == UPCOMING_EVENT_CARD.typeId) {
            return UpcomingEventsCard.newInstance(activity,parent);
        }  else if (viewType == INTEGRATIONS_CARD.typeId) {
            return WidgetIntegrationsCard.newInstance(activity,parent);
        } else if(viewType == HOMEPAGE_SALES_CARD.typeId) {
            return  HomepageSalesGraphCard.newInstance(activity,parent);
        } else if (viewType == PAYMENTS_CARD.typeId) {
            // PAYMENTS_CARD builds EventPaymentCard, and INTEGRATIONS_CARD above builds
            // WidgetIntegrationsCard. When tracing a row, search by class rather than by constant
            // name.
            return  EventPaymentCard.newInstance(activity,parent);
        } else if (viewType == CHECKIN_ATTENDEES_CARD.typeId) {
            return CheckInAttendeesCard.newInstance(activity,parent);
        } else if (viewType == EVENT_DETAILS_BASIC_CARD.typeId) {
            return EventDetailImageCard.newInstance(activity,parent);
        } else if (viewType == BOTTOM_PROGRESS_LOADER.typeId) {
            return BottomProgressLoaderCard.newInstance(activity,parent);
        } else if (viewType == EVENT_DETAIL_CHECKIN_CARD.typeId) {
            return EventDetailCheckInCard.newInstance(activity,parent);
        } else if (viewType == EVENT_DETAIL_SALES_PAYMENTS.typeId) {
            return  EventDetailsSalesCard.newInstance(activity,parent);
        } else if (viewType == EVENT_DETAIL_LEADS_CARD.typeId) {
            return EventDetailLeadsCard.newInstance(activity,parent);
        } else if (viewType == DRAFT_EVENT_CARD.typeId) {
            return DraftEventCard.newInstance(activity,parent);
        } else if (viewType == ISSUE_TICKET_CARD.typeId) {
            return IssueTicketCard.newInstance(activity,parent);
        } else if (viewType == EVENT_DETAIL_PREBOOKINGS_CARD.typeId) {
            return  EventDetailPreBookingsCard.newInstance(activity,parent);
        } else if (viewType == EVENT_DETAIL_SELL_TICKETS_ON_FB.typeId) {
            return  SellTicketsOnFbCard.newInstance(activity,parent);
        } else if (viewType == EVENT_DETAIL_SEND_EMAIL_TO_ATTENDEES.typeId) {
            return SendEmailToAttendeesCard.newInstance(activity,parent);
        } else if (viewType == EVENT_DETAIL_SEND_EMAIL_TO_CONTACTS.typeId) {
            return SendEmailToContactsCard.newInstance(activity,parent);
        } else if (viewType == EVENT_DETAIL_SEND_SMS_TO_ATTENDEES.typeId) {
            return SendSMSToAttendeesCard.newInstance(activity,parent);
        } else if (viewType == PAYMENT_LINK_CARD.typeId) {
            // PAYMENT_LINK_CARD builds RequestPaymentLinkCard, and
            // EVENT_DETAILS_VIEW_ALL_REGISTRATIONS_CARD below builds
            // EventDetailViewAllAttendeesCard.
            return RequestPaymentLinkCard.newInstance(activity,parent);
        } else if (viewType == REQUEST_PAYMENT_HEADER_CARD.typeId) {
            return RequestPaymentHeaderCard.newInstance(activity,parent);
        } else if (viewType == HOME_REQUEST_PAYMENT_CARD.typeId) {
            return HomeRequestPaymentsCard.newInstance(activity,parent);
        } else if(viewType == EVENT_DETAILS_VIEW_ALL_REGISTRATIONS_CARD.typeId) {
            return EventDetailViewAllAttendeesCard.newInstance(activity,parent);
        } else if(viewType == COUPON_CODE_TYPE_CARD.typeId) {
            return CouponCodeTypeCard.newInstance(activity,parent);
        } else if(viewType == COUPON_CARD.typeId) {
            return CouponCard.newInstance(activity,parent);
        }
        else
        throw new IllegalArgumentException("invalid typeid");
    }

   /**
    * Returns false for any typeId, so every caller gets false whatever id it passes.
    */
   public static boolean spanAllColumns(int typeId) {
      return false;
   }
}
