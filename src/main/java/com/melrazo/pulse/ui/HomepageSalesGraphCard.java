/*
 * Card showing attendees, sales, earnings and payments across all events, plus a line naming the
 * last seven days. It also holds a link that logs an analytics action and opens
 * SalesGraphActivity. bindData sets every value and the link listener each time it runs.
 */
package com.melrazo.pulse.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.screens.SalesGraphActivity;
import com.melrazo.pulse.utils.DateTimeUtils;

public class HomepageSalesGraphCard extends RecyclerView.ViewHolder{

    TextView totalClicks;
    TextView totalReach;
    TextView numAttendees;
    TextView salesValue;
    TextView earningsValue;
    TextView paymentsValue;
    TextView duration;
    TextView viewDetailedReport;
    TextView buyNow;

    public static HomepageSalesGraphCard newInstance(Activity activity, ViewGroup parent){
        View view = activity.getLayoutInflater().inflate(R.layout.homepage_sales_graph, parent, false);
        HomepageSalesGraphCard  salesGraph = new HomepageSalesGraphCard(view);
        return salesGraph;
    }

    public HomepageSalesGraphCard(View itemView) {
        super(itemView);
        numAttendees = (TextView) itemView.findViewById(R.id.num_attendees);
        salesValue = (TextView) itemView.findViewById(R.id.sales_value);
        earningsValue = (TextView) itemView.findViewById(R.id.earnings_value);
        paymentsValue = (TextView) itemView.findViewById(R.id.payments_value);
        duration = (TextView) itemView.findViewById(R.id.duration);
        viewDetailedReport = (TextView) itemView.findViewById(R.id.view_all_sales);
    }

    public void bindData(int attendees, Double sales, Double earnings, Double payments, final BaseActivity activity){
        // Money rounds half up to a whole number after the rupee sign, for example 99.5 shows "₹
        // 100"; a null amount throws when unboxed by Math.round.
        numAttendees.setText(""+attendees);
        salesValue.setText("₹ "+Math.round(sales));
        earningsValue.setText("₹ "+Math.round(earnings));
        paymentsValue.setText("₹ "+Math.round(payments));
        // The range runs from today back six days: 6*24*60*60*1000 is 518,400,000 ms, which fits
        // in an int, so the text covers seven days counting today.
        long endTime = DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        long startTime = endTime - 6*24*60*60*1000;
        String startDayMonth = DateTimeUtils.getDayMonthFromLongTime(startTime);
        String endDayMonth = DateTimeUtils.getDayMonthFromLongTime(endTime);
        String data = "Sales across all your events from "+startDayMonth+ " - "+ endDayMonth;
        SpannableString str = new SpannableString(data);
        // Offset 34 is the length of "Sales across all your events from ", so only the two dates
        // and the dash between them are bold; changing that text means changing this offset.
        str.setSpan(new StyleSpan(Typeface.BOLD),34,str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        duration.setText( str );
        viewDetailedReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is reported with no extra data, before the activity starts.
                activity.reportActionToAnalytics("homeSalesCardViewDetailReport",null);
                Intent intent = new Intent(activity, SalesGraphActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}
