/*
 * Holds the app's shared constant values: remote service addresses, user-facing message text,
 * numeric codes for event, date-range and SMS template entity types, date-range labels, chart type
 * keys and string keys naming user actions. There are no methods, and every member is static, so
 * code reads values directly as Constants.NAME. Many addresses carry %s slots that String.format
 * fills in order, while a few end in a bare parameter name or are relative paths that need a base
 * joined on. All fields but the last two are final, and TIME_ZONE is built from TIME_ZONE_STR
 * once, when the class is first initialized.
 */
package com.melrazo.pulse.utils;

import java.util.TimeZone;

/**
 * Has only static members and the implicit public constructor, so it can be instantiated, though
 * nothing in it uses an instance. Because the final String and int fields are compile-time
 * constants, Java copies their values into each class that reads them, so changing a value needs
 * those classes recompiled too.
 */
public class Constants {

    /**
     * Ends with a slash, so relative paths without a leading slash, such as
     * API_ENDPOINT_RESEND_OTP, can be appended directly to form a full address.
     */
    public static final String API_URI_BASE = "https://ticketing.organizer-app.example/_ah/api/";
    /**
     * Most addresses repeat the host and "_ah/api/" prefix in full rather than building on
     * API_URI_BASE, so moving the service means editing each literal separately.
     */
    public static final String API_ENDPOINT = "https://ticketing.organizer-app.example/_ah/api/events/v2/list";
    public static final String API_GET_USER_PROFILE = "https://ticketing.organizer-app.example/_ah/api/organizer/v1/organizer_profile";
    public static final String API_GET_ALL_SALES = "https://ticketing.organizer-app.example/_ah/api/organizer/v1/sales/";
    /**
     * Has one %s, filled by String.format; for example, formatting with "42" gives an address
     * ending in "/sales_for_event/42". String.format inserts the text as it is, with no URL
     * encoding.
     */
    public static final String API_GET_EVENT_SALES = "https://ticketing.organizer-app.example/_ah/api/organizer/v1/sales_for_event/%s";
    public static final String API_PUT_UPDATE_USER_PROFILE = "https://ticketing.organizer-app.example/_ah/api/organizer/v1/update_organizer_profile2";
    /**
     * Has two %s slots, filled in argument order. Passing fewer arguments makes String.format
     * throw MissingFormatArgumentException, and extra arguments are ignored.
     */
    public static final String API_ATTENDEES_CHECKIN_END_POINT = "https://ticketing.organizer-app.example/_ah/api/attendees/v1/check_in/%s/%s";
    /**
     * Needs three arguments, in the order their path segments appear.
     */
    public static final String API_ATTENDEES_FOLLOWUP_END_POINT = "https://ticketing.organizer-app.example/_ah/api/attendees/v1/record_follow_up/%s/%s/%s";
    public static final String API_GET_ALL_REVIEWS = "https://ticketing.organizer-app.example/_ah/api/organizer/v1/get_all_reviews";
    public static final String API_GET_ALL_CUSTOMERS = "https://ticketing.organizer-app.example/_ah/api/attendees/v1/all_customers";
    public static final String API_POST_UPDATE_ORGANIZER_DATA = "https://ticketing.organizer-app.example/_ah/api/attendees/v1/save_organizer_data/";
    public static final String API_POST_REPLY_COMMENT = "https://ticketing.organizer-app.example/_ah/api/organizer/v1/comment_on_review/";
    public static final String API_POST_REQUEST_EVENT_FEEDBACK = "https://ticketing.organizer-app.example/_ah/api/events/v2/request_feedback/";
    public static final String API_ENDPOINT_UPDATE_ATTENDEE_DETAILS = "https://ticketing.organizer-app.example/_ah/api/attendees/v1/save_primary_details";
    public static final String API_ENDPOINT_DELETE_EVENT = "https://ticketing.organizer-app.example/_ah/api/events/v2/delete/%s";
    /**
     * Uses a different host with an "/api/" path instead of "_ah/api/". The same holds for the
     * Facebook-import, organizer-add and question-template addresses below, so they cannot be
     * joined onto API_URI_BASE.
     */
    public static final String API_ENDPOINT_ADD_IMAGE_URL = "https://api.organizer-app.example/api/add_image_upload/";
    public static final String API_ENDPOINT_ENABLE_TICKETING = "https://ticketing.organizer-app.example/_ah/api/events/v2/enable_ticketing/%s/%s";
    public static final String API_ENDPOINT_UPDATE_EVENT = "https://ticketing.organizer-app.example/_ah/api/events/v3/update";
    /**
     * Points at a checkout page, not an API path, and its single %s becomes the value of the eid
     * query parameter.
     */
    public static final String API_ENDPOINT_FOR_EVENT_PAYMENT_LINK = "https://ticketing.organizer-app.example/checkout.jsp?eid=%s";
    public static final String API_ENDPOINT_FOR_CREATE_PAYMENT_LINK = "https://ticketing.organizer-app.example/_ah/api/paymentlink/v1/create_payment_link";
    /**
     * Has no %s slot: the value after "lid=" must be concatenated onto the end rather than passed
     * through String.format.
     */
    public static final String API_ENDPOINT_FOR_PAYMENT_LINK = "https://ticketing.organizer-app.example/organizer/checkout.jsp?lid=";
    /**
     * Has five positional slots, so arguments given in the wrong order produce a well-formed but
     * different path.
     */
    public static final String API_ENDPOINT_FOR_UPDATE_SHORT_URL = "https://ticketing.organizer-app.example/_ah/api/events/v4/update_short_url2/%s/%s/%s/%s/%s";
    public static final String API_GET_ALL_PAYMENT_LINKS = "https://ticketing.organizer-app.example/_ah/api/paymentlink/v1/get_payment_links";
    /**
     * Has two slots, filled in path order.
     */
    public static final String API_CHANGE_PAYMENT_LINK_STATUS = "https://ticketing.organizer-app.example/_ah/api/paymentlink/v1/change_payment_link_status/%s/%s";
    public static final String API_ENDPOINT_SEND_EMAIL = "https://ticketing.organizer-app.example/_ah/api/attendees/v1/send_email";
    /**
     * Unlike the addresses above, this and the next are relative paths with no host. They need a
     * base joined on, and API_URI_BASE's trailing slash supplies the separator.
     */
    public static final String API_ENDPOINT_RESEND_OTP = "organizer/v1/resend_otp";
    /**
     * Needs both a base prefix and one String.format argument, and either step can come first
     * because the base contains no %.
     */
    public static final String API_ENDPOINT_VERFIY_OTP = "organizer/v1/verify_otp/%s";
    /**
     * The %s sits before a fixed "?cmode=override" query, so the formatted value ends up in the
     * path, and a value containing "?" or "&" would change how the query is read.
     */
    public static final String API_ENDPOINT_GET_FB_EVENTS = "https://api.organizer-app.example/api/get_events_by_fb_diy_organizer/%s?cmode=override";
    public static final String API_ENDPOINT_IMPORT_FB_EVENT = "https://api.organizer-app.example/api/import_fb_event_in_eh";
    public static final String API_ENDPOINT_SEND_SMS_URL = "https://ticketing.organizer-app.example/_ah/api/attendees/v1/attendee_sms";
    public static final String API_ENDPOINT_SEND_ATTENDEE_EMAIL = "https://ticketing.organizer-app.example/_ah/api/attendees/v1/send_attendee_email";
    public static final String API_ENDPOINT_ADD_FB_DIY_ORGANIZER_TO_EH = "https://api.organizer-app.example/api/add_fb_diy_organizer_in_eh";
    public static final String API_GET_ORGANIZER_COUPONS = "https://ticketing.organizer-app.example/_ah/api/couponcodes/v1/get_organizer_coupons";
    public static final String API_ENDOINT_CREATE_ORGANIZER_COUPON = "https://ticketing.organizer-app.example/_ah/api/couponcodes/v1/create_organizer_coupon";
    public static final String API_ENDPOINT_EDIT_ORGANIZER_COUPON = "https://ticketing.organizer-app.example/_ah/api/couponcodes/v1/edit_organizer_coupon";
    /**
     * Takes one path argument, like the other coupon removal address below.
     */
    public static final String API_ENDPOINT_REMOVE_ORGANIZER_COUPON = "https://ticketing.organizer-app.example/_ah/api/couponcodes/v1/remove_organizer_coupon/%s";
    /**
     * Takes three arguments, in path order.
     */
    public static final String API_ENDPOINT_ENABLE_OCCURRENCE_TICKETING = "https://ticketing.organizer-app.example/_ah/api/events/v4/toggle_ticketing_status_for_occurrence/%s/%s/%s";
    public static final String API_ENDPOINT_REFUND_TICKET = "https://ticketing.organizer-app.example/_ah/api/attendees/v1/refund";
    public static final String API_ENDPOINT_SEND_EMAIL_TO_CONTACTS = "https://ticketing.organizer-app.example/_ah/api/organizer/v1/send_email_to_my_contacts";
    /**
     * Takes two arguments, in path order.
     */
    public static final String API_ENDPOINT_PUBLISH_EVENT = "https://ticketing.organizer-app.example/_ah/api/events/v2/publish/%s/%s";
    public static final String API_ENDPOINT_EDIT_COUPON = "https://ticketing.organizer-app.example/_ah/api/couponcodes/v1/edit_coupon";
    public static final String API_ENDPOINT_CREATE_COUPON_CODE = "https://ticketing.organizer-app.example/_ah/api//couponcodes/v1/create_coupon";
    public static final String API_ENDPOINT_REMOVE_COUPON = "https://ticketing.organizer-app.example/_ah/api/couponcodes/v1/remove_coupon/%s";
    public static final String API_FORCE_FIREBASE_REFRESH = "https://ticketing.organizer-app.example/_ah/api/firebase/v1/refresh";
    public static final String API_GET_FIREBASE_TOKEN_END_POINT = "https://ticketing.organizer-app.example/_ah/api/firebase/v1/get_token";
    /**
     * Approve takes two path arguments while reject takes one, so the two calls need different
     * String.format argument lists.
     */
    public static final String API_ENDPOINT_ACCEPT_PREBOOKING = "https://ticketing.organizer-app.example/_ah/api/prebooking/v1/approve/%s/%s";
    public static final String API_ENDPOINT_REJECT_PREBOOKING = "https://ticketing.organizer-app.example/_ah/api/prebooking/v1/reject/%s";
    public static final String API_SIGN_TERMS = "https://ticketing.organizer-app.example/_ah/api/organizer/v1/sign_terms";
    public static final String API_ENDPOINT_GET_QUESTION_TEMPLATE = "https://api.organizer-app.example/api/get_questions_template";
    /**
     * Uses a third host, with two slots filled in path order.
     */
    public static final String API_ENDPOINT_EVENT_DETAIL = "https://www.organizer-app.example/detail/%s/%s";

    /**
     * The value contains spaces, and any comparison against it must use exactly this text.
     */
    public static final String INTENT_FILTER_NETWORK_CHANGE = "network state change";
    public static final String PERMISSION_DENIED_TEXT = "Permission Denied";
    public static final String NETWORK_ERROR_TEXT = "Oops! Something went wrong. Try again";

    /**
     * Lowercase keys for chart types. They are compared as strings, so two keys differing only in
     * case would not match.
     */
    public static final String CHART_TYPE_EARNINGS = "earnings";
    public static final String CHART_TYPE_NUM_TICKETS = "tickets";
    public static final String CHART_TYPE_PAYMENTS = "payments";
    public static final String CHART_TYPE_SALES = "sales";

    public static final String EDIT_URL_SCOPE_DETAIL =  "detail";
    public static final String EDIT_URL_SCOPE_CHECKOUT =  "checkout";
    /**
     * Declared out of numeric order: ALL is 0, UPCOMING 1 and PAST 2. Code compares the int
     * values, so the declaration order has no effect.
     */
    public static final int ALL_EVENT_FILTER = 0;
    public static final int PAST_EVENT_FILTER = 2;
    public static final int UPCOMING_EVENT_FILTER = 1;

    /**
     * Five distinct codes from 0 to 4. WEEK is 1, between DAY and MONTH, and NO_FILTER, at 4, is
     * the highest code, not 0.
     */
    public static final int FILTER_FRAGMENT_TYPE_DAY = 0;
    public static final int FILTER_FRAGMENT_TYPE_MONTH = 2;
    public static final int FILTER_FRAGMENT_TYPE_WEEK = 1;
    public static final int FILTER_FRAGMENT_TYPE_CUSTOM_DATE = 3;
    public static final int FILTER_FRAGMENT_TYPE_NO_FILTER = 4;

    /**
     * English label text held as constants; editing a string changes what is shown and any
     * equality check made against it.
     */
    public static final String ITEM_TODAY = "Today";
    public static final String ITEM_YESTERDAY = "Yesterday";
    public static final String ITEM_THIS_WEEK = "This Week";
    public static final String ITEM_LAST_WEEK = "Last Week";
    public static final String ITEM_THIS_MONTH = "This Month";
    public static final String ITEM_LAST_MONTH = "Last Month";
    public static final String ITEM_LAST_7_DAYS = "Last 7 Days";
    public static final String ITEM_LAST_30_DAYS = "Last 30 Days";
    public static final String ITEM_START_DATE = "Start Date";
    public static final String ITEM_END_DATE = "End Date";
    public static final String ITEM_NO_FILTER = "No Filter";

    //transactions filter
    public static final String ACTION_FILTER_TRANSACTIONS = "filterTransactions";
    /**
     * Pairs with ACTION_FILTER_TRANSACTIONS above: one key narrows the transaction list by filter,
     * the other asks for the full list.
     */
    public static final String ACTION_VIEW_ALL_TRANSACTIONS = "viewAllTransactions";

    //sales fitler action key
    public static final String ACTION_FILTER_SALES = "filterSales";

    // home screen actions
    public static final String ACTION_CREATE_EVENT_BASIC_DETAILS_CLICK = "createEventBasicDetailsClick";
    /**
     * Several values do not follow their constant names; for example, ACTION_VIEW_DETAILED_REPORT
     * holds "homeSalesCardViewDetailReport". Search by the string value when tracing where an
     * action is handled.
     */
    public static final String ACTION_VIEW_DETAILED_REPORT = "homeSalesCardViewDetailReport";
    public static final String ACTION_UPCOMING_EVENT_CARD_VIEW_ALL = "upcomingCardViewAllEvents";
    public static final String ACTION_VIEW_INTEGRATIONS_PAGE = "homeIntegrationViewAll";
    public static final String ACTION_SALES_PAGE_EVENT_CLICK = "salesPageEventClick";

    //duration filter save actions
    public static final String ACTION_SAVE_DURATION_DAY_FILTER = "saveDurationDayFilter";
    /**
     * Together with the save-duration key just above, these give five keys, one for each duration
     * kind named in the FILTER_FRAGMENT_TYPE_ codes.
     */
    public static final String ACTION_SAVE_DURATION_NO_FILTER = "saveDurationNoFilter";
    public static final String ACTION_SAVE_DURATION_WEEK_FILTER = "saveDurationWeekFilter";
    public static final String ACTION_SAVE_DURATION_MONTH_FILTER = "saveDurationMonthFilter";
    public static final String ACTION_SAVE_DURATION_CUSTOM_FILTER = "saveDurationCustomFilter";

    public static final String ACTION_EVENT_LOGIN_CLICK = "loginClick";
    public static final String ACTION_EVENT_EVENT_REGISTER = "eventRegisterClick";
    public static final String ACTION_EVENT_EMAIL_LEAD = "emailLeadClick";
    public static final String ACTION_EVENT_CALL_LEAD = "callLeadClick";
    public static final String ACTION_EVENT_FOLLOWUP_LEAD = "followUpLeadClick";
    public static final String ACTION_EVENT_ATTENDEE_CHECKIN = "attendeeCheckInClick";
    public static final String ACTION_EVENT_VIEW_ATTENDEE_INFO = "attendeeInfo";
    public static final String EVENT_CHANGE_CHECK_IN_STATE = "changeCheckInState";
    public static final String ACTION_EVENT_EVENT_CHECKIN = "eventCheckInClick";
    public static final String ACTION_EVENT_SEARCH_ATTENDEE_CHECKIN = "searchAttendeeClick";
    public static final String ACTION_EVENT_UPDATE_EVENT = "updateEventClick";
    public static final String ACTION_EVENT_VIEW_EVENT_DETAIL = "eventDetailClick";
    /**
     * Its value uses snake_case, unlike its camelCase neighbours, so look it up by its exact text.
     */
    public static final String ACTION_EVENT_TICKET_NOTIF = "action_event_notif_ticket";
    public static final String ACTION_EVENT_VIEW_EVENT_DETAIL_LINK = "eventDetaillinkClick";
    public static final String ACTION_EVENT_EDIT_TICKET_TYPE = "editTicketTypeClick";
    public static final String ACTION_EVENT_EDIT_TICKET_STATUS_CHANGE = "changeTicketStatusClick";
    public static final String ACTION_EVENT_EDIT_PUBLISH_EVENT_CHANGE = "changePublishEventClick";
    public static final String ACTION_EVENT_EDIT_SECTION_DESCRIPTION = "editSectionDescClick";
    public static final String ACTION_EVENT_CANCEL_IMAGE_UPLOADING = "cancelUploadImageClick";
    public static final String ACTION_EVENT_EDIT_EVENT_COUPONS_CLICK = "editEventCouponsClick";
    public static final String ACTION_EVENT_CREATE_COUPON_CLICK = "createCouponClick";
    public static final String ACTION_EVENT_DELETE_COUPON = "editEventDeleteCouponClick";
    public static final String ACTION_EVENT_EDIT_CREATE_COUPON_CLICK = "editEventCreateCouponClick";
    public static final String ACTION_EVENT_ADD_TICKET_TYPE = "createTicketTypeClick";
    public static final String ACTION_EVENT_DELETE_TICKET_TYPE = "deleteTicketTypeClick";
    public static final String ACTION_EDIT_EVENT_DRAFT = "editEventDraft";
    public static final String ACTION_EVENT_EDIT_EVENT_VENUE = "editEventVenueClick";
    public static final String ACTION_EVENT_EDIT_EVENT_BASIC_DETAILS = "editEventBasicDetails";
    public static final String ACTION_EVENT_EDIT_EVENT_IMAGES = "editEventImagesClick";
    public static final String ACTION_EVENT_EDIT_EVENT_ONLINE_RESERVATIONS = "editEventOnlineReservations";
    public static final String ACTION_EVENT_EDIT_EVENT_EMAIL_CONFIRMATION = "editEventEmailConfirmationClick";
    public static final String ACTION_EVENT_EDIT_EVENT_DATE_TIME = "editEventDateTimeClick";
    public static final String ACTION_EVENT_EDIT_EVENT_CATEGORY = "editEventCategoryClick";
    public static final String ACTION_EVENT_EDIT_EVENT_DELETE_EVENT = "editEventDeleteEventClick";
    public static final String ACTION_EVENT_DELETE_ADDON = "deleteAddonClick";
    public static final String ACTION_EVENT_EDIT_ADDON = "editAddonClick";
    public static final String ACTION_EVENT_NEW_EVENT_DATE_TIME = "createEventDateTime";
    public static final String ACTION_EVENT_DELETE_EVENT_DATE_TIME = "deleteEventDateTime";
    public static final String ACTION_EVENT_EDIT_CREATE_ADDON = "editEventcreateAddon";
    public static final String ACTION_EVENT_DELETE_SECTION = "deleteSectionClick";
    public static final String ACTION_EVENT_BASIC_DETAILS_ADD_SECTION = "basicDetailsAddSection";
    public static final String ACTION_EVENT_EDIT_TAXES_COMMISSION = "editEventTaxesCommission";
    public static final String ACTION_EVENT_DELETE_EVENT_IMAGE = "deleteEventImage";
    public static final String ACTION_EVENT_UPLOAD_EVENT_IMAGE = "uploadEventImage";
    public static final String ACTION_EVENT_EDIT_PERFORMERS = "editEventPerformersClick";
    public static final String ACTION_EVENT_EDIT_BOOKING_FORM = "editEventBookingForm";
    /**
     * "creatDateTimeClick", "createEventDateTime" and "createEventDateTimeClick" are three
     * different strings, so none of them matches the others in an equality check.
     */
    public static final String ACTION_EVENT_CREATE_DATE_TIME = "creatDateTimeClick";
    public static final String ACTION_EVENT_EDIT_QUESTION_TEMPLATE = "editEventQuestionTemplate";
    public static final String ACTION_EVENT_EDIT_CONFIRMATION_EMAIL_CONTENT = "editConfirmationEmailClick";
    public static final String ACTION_EVENT_SHOW_NOTIFICATION_TOGGLE = "showNotificationToggle";
    public static final String ACTION_EVENT_RING_BELL_NOTIFICATION_TOGGLE = "ringBellNotificationToggle";
    public static final String ACTION_EVENT_DRAWER_PROFILE_CLICK = "drawerProfileClick";
    public static final String ACTION_EVENT_DRAWER_CUSTOMERS_CLICK = "drawerCustomersClick";
    public static final String ACTION_EVENT_DRAWER_LEADS_CLICK = "drawerLeadsClick";
    public static final String ACTION_EVENT_DRAWER_INTEGRATIONS_CLICK = "drawerIntegrationsClick";
    public static final String ACTION_EVENT_DRAWER_REVIEWS_CLICK = "drawerReviewsClick";
    public static final String ACTION_EVENT_DRAWER_SALES_CLICK = "drawerSalesClick";
    public static final String ACTION_EVENT_DRAWER_SETTINGS_CLICK = "drawerSettingsClick";
    public static final String ACTION_EVENT_DRAWER_CONTACT_US_CLICK = "drawerContactUsClick";
    public static final String ACTION_EVENT_DRAWER_REQUEST_PAYMENTS_CLICK = "drawerRequestPaymentsClick";
    public static final String ACTION_EVENT_DRAWER_LOGOUT_CLICK = "drawerLogoutClick";
    public static final String ACTION_EVENT_EDIT_PROFILE = "editProfile";
    public static final String ACTION_EVENT_SAVE_EDITED_PROFILE = "saveEditedProfile";
    public static final String ACTION_CREATE_EVENT_IMAGES_CLICK = "createEventImagesClick";
    public static final String ACTION_CREATE_EVENT_CATEGORY_CLICK = "createEventCategoryClick";
    public static final String ACTION_CREATE_EVENT_VENUE_CLICK = "createEventVenueClick";
    public static final String ACTION_CREATE_EVENT_QUESTIONNAIRE_CLICK = "createEventQuestionnaireClick";
    public static final String ACTION_CREATE_EVENT_DATE_TIME_CLICK = "createEventDateTimeClick";
    public static final String ACTION_CREATE_EVENT_CONTINUE_BTN_CLICK = "createEventContinueClick";
    public static final String ACTION_CREATE_EVENT_SUBMIT_BTN_CLICK = "createEventSubmitClick";
    public static final String ACTION_CREATE_EVENT_ONLINE_RESERVATIONS_CLICK = "createEventOnlineReservationsClick";
    public static final String ACTION_SEND_EMAIL_TO_CONTACTS = "sendEmailToContacts";
    public static final String ACTION_SHOW_SEND_SMS_PREVIEW = "showSendSmsPreview";
    public static final String ACTION_SEND_SMS_TO_ATTENDEES = "sendSMSToAttendees";
    public static final String ACTION_SEND_SMS_TO_ALL = "sendSmsToAll";
    public static final String ACTION_SEND_PAYMENT_LINK = "sendPaymentClick";
    public static final String ACTION_SELECT_SMS_TEMPLATE = "selectSmsTemplate";

    /**
     * Keys for the steps of signing a waiver form: opening it, adding, clearing and saving a
     * signature, and uploading the signed form.
     */
    public static final String ACTION_ADD_WAIVER_SIGNATURE_CLICK = "addWaiverSignatureClick";
    public static final String ACTION_CLEAR_WAIVER_FORM_SIGNATURE = "clearWaiverFormSign";
    public static final String ACTION_SIGN_WAIVER_FORM_CLICK = "signWaiverFormClick";
    public static final String ACTION_SAVE_WAIVER_FORM_SIGNATURE = "saveWaiverFormSign";
    public static final String ACTION_UPLOAD_SIGNED_WAIVER_FORM_TO_FIREBASE = "uploadSignedWaiverToFirebase";
    public static final String ACTION_VIEW_WAIVER_FORM_CLICK = "viewWaiverForm";

    //Prebooking actions
    public static final String ACTION_VIEW_ALL_PREBOOKINGS_CLICK = "viewAllPreBookingsClick";
    public static final String ACTION_MANAGE_PREBOOKING_CLICK = "managePreBookingClick";
    /**
     * The accept and reject keys are separate strings. Their matching prebooking addresses above
     * take two path arguments and one, respectively.
     */
    public static final String ACTION_ACCEPT_PREBOOKING = "acceptPreBooking";
    public static final String ACTION_REJECT_PREBOOKING = "rejectPreBooking";

    /**
     * A single shared key, separate from the action values themselves.
     */
    public static final String NOTIFICATION_ACTION = "notification_action";

    //SMS Template Entity
    public static final int SMS_TEMPLATE_ENTITY_TYPE_STRING = 1;
    /**
     * Codes run from 1 to 5, so an int left at its default of 0 matches no entity type.
     */
    public static final int SMS_TEMPLATE_ENTITY_TYPE_NUMBER = 2;
    public static final int SMS_TEMPLATE_ENTITY_TYPE_DATE = 3;
    public static final int SMS_TEMPLATE_ENTITY_TYPE_TIME = 4;
    public static final int SMS_TEMPLATE_ENTITY_TYPE_DATE_TIME = 5;

    /**
     * A custom ID in the "GMT+hhmm" form, which TimeZone.getTimeZone reads as a fixed offset of
     * +05:30 with no daylight saving. An ID it cannot parse silently yields GMT. The field is not
     * final, so it can be reassigned.
     */
    public static String TIME_ZONE_STR = "GMT+0530";
    /**
     * Computed once, from the value TIME_ZONE_STR holds during class initialization, so assigning
     * TIME_ZONE_STR later leaves this unchanged. The field is also not final and holds one shared
     * mutable TimeZone, so reassigning it or calling setters on it affects every reader.
     */
    public static TimeZone TIME_ZONE = TimeZone.getTimeZone(TIME_ZONE_STR);

}
