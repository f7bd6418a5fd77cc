package com.melrazo.pulse.data;

/**
 * X% Off
 * o 50% off on all tickets
 *
 * Rs. X Off -> per ticket
 * o Rs. 250 off on per ticket (as many as he chooses)
 *
 * Rs. X Off -> overall
 * o Rs. 250 off overall (single discount applied)
 *
 * Buy X tickets, Get Y% Off
 * o Buy 2 tickets, Get 50% off
 *
 * Buy X tickets, Get Rs. Y Off -> overall
 * o Buy 2 tickets, get Rs. 250 off (applied one time)
 *
 * Buy X tickets, Get Rs. Y Off -> per ticket
 *
 * Buy X amount, Get Y% Off
 * o Buy 5000 worth of tickets, get 50% off
 *
 * Buy X amount, Get Rs. Y Off -> overall
 * o Buy 5000 worth of tickets, get 500 off one time. (only if he buys any 5000 worth tickets)
 *
 * Buy X amount, Get Rs. Y Off -> per ticket
 * o Buy 5000 worth of tickets, 500 off on all tickets (as many as he chooses)
 *
 * Buy X Tickets, Get Y Tickets Free
 * o Buy 2 tickets, get 1 free
 *
 */
public enum CouponCodeTypes {
    /**
     * Each constant carries its display label. getCouponCodeName also uses that label as the
     * lookup key, so editing a label changes which input strings resolve to the constant.
     */
    X_PERCENT_OFF("X% Off"),
    RS_X_OFF_PER_TICKET("Rs. X Off Per Ticket"),
    RS_X_OFF_OVERALL("Rs. X Off Overall"),
    BUY_X_TICKETS_GET_Y_PERCENT_OFF("Buy X Tickets, Get Y% Off"),
    BUY_X_TICKETS_GET_RS_Y_OFF_OVERALL("Buy X Tickets, Get Rs. Y Off Overall"),
    BUY_X_TICKETS_GET_RS_Y_OFF_PER_TICKET("Buy X Tickets, Get Rs. Y Off Per Ticket"),
    BUY_X_AMOUNT_GET_Y_PERCENT_OFF("Buy X Amount, Get Y% Off"),
    BUY_X_AMOUNT_GET_RS_Y_OFF_OVERALL("Buy X Amount, Get Rs. Y Off Overall"),
    BUY_X_AMOUNT_GET_RS_Y_OFF_PER_TICKET("Buy X Amount, Get Rs. Y Off Per Ticket"),
    BUY_X_TICKETS_GET_Y_TICKETS_FREE("Buy X Tickets, Get Y Tickets Free");

    public final String couponCodeName;

    private CouponCodeTypes(String couponCodeName) {
        this.couponCodeName = couponCodeName;
    }

    /**
     * Matches the labels case-insensitively; for example, "buy x tickets, get y% off" yields
     * BUY_X_TICKETS_GET_Y_PERCENT_OFF. Returns null when nothing matches. A null name throws
     * NullPointerException.
     */
    public static CouponCodeTypes getCouponCodeName(String name){
        String uName = name.toUpperCase();
        for(CouponCodeTypes code : CouponCodeTypes.values()){
            if(code.couponCodeName.toUpperCase().equals(uName))
                return code;
        }
        return null;
    }
}
