/*
 * Backs a RecyclerView list of date filter choices, where each item string is both the label shown
 * and the key that decides its dates. Preset labels such as "Today" or "Last 30 Days" get a radio
 * button and a computed date or range, and a single selection is kept across rows through
 * selectedPosition and selectedRadioBtn. The "Start Date" and "End Date" rows hide the radio
 * button and open a DatePickerFragment when tapped. Binding, tapping and picking a date all report
 * to the OnSelectedPositionListener, so binding has side effects, and a listener set after the
 * first bind misses the default selection made then.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melrazo.pulse.R;
import com.melrazo.pulse.fragments.DatePickerFragment;
import com.melrazo.pulse.screens.BaseActivity;
import com.melrazo.pulse.utils.DateTimeUtils;

import java.util.ArrayList;

public class FilterAttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    BaseActivity activity;
    ArrayList<String> items;
    OnSelectedPositionListener mListener;
    /**
     * Radio button of the currently selected row. The row shows as checked when its position
     * matches selectedPosition.
     */
    RadioButton selectedRadioBtn;
    /**
     * -1 means no preset row has been chosen yet; the first bind of row 0 sets it to 0, and each
     * tap on a preset row sets it to that row afterwards.
     */
    private int selectedPosition=-1;
    /**
     * Start and end of the custom range in millis, where 0 means unset; the first bind of each
     * date row fills it with today's value from getDurationLongValue, and the date picker
     * overwrites it.
     */
    private long startDate;
    private long endDate;

    public class FilterAttributeViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioBtn;
        TextView attributeName;
        TextView attributeValue;
        LinearLayout attributeParent;
        public FilterAttributeViewHolder(View view) {
            super(view);
            radioBtn=(RadioButton)view.findViewById(R.id.radioButton);
            attributeName=(TextView)view.findViewById(R.id.filter_name);
            attributeValue=(TextView)view.findViewById(R.id.filter_value);
            attributeParent=(LinearLayout)view.findViewById(R.id.attribute_parent);
        }
    }

    /**
     * Starts with an empty list so getItemCount returns 0 until setItems is called.
     */
    public FilterAttributeAdapter(BaseActivity activity) {
        this.activity=activity;
        items=new ArrayList<String>();
    }

    /**
     * Replaces the list reference and redraws every row; selection state and picked dates are
     * kept, so selectedPosition then refers to a position in the new list.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setOnSelectedPositionListener(OnSelectedPositionListener listener){
        this.mListener=listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.filter_attribute_layout, parent, false);
        return new FilterAttributeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FilterAttributeViewHolder viewHolder=(FilterAttributeViewHolder)holder;
        viewHolder.attributeName.setText(items.get(position));
       // Rows are recognised by exact, case-sensitive label text here, while getDurationValue and
       // getDurationLongValue match labels ignoring case.
       if("Start Date".equals(items.get(position))){
           viewHolder.radioBtn.setVisibility(View.INVISIBLE);
           // Zero marks an unset date, so the first bind shows today and stores its value, while
           // later binds show the stored, possibly picked, date. Every bind of this row reports
           // position 0 with the start date alone.
           if(startDate==0){
               startDate=getDurationLongValue(items.get(position))[0];
               viewHolder.attributeValue.setText(getDurationValue(items.get(position)));
           }else{
               viewHolder.attributeValue.setText(DateTimeUtils.getDateFromLongTime(startDate));
           }
           if(mListener!=null){
               mListener.onPositionSelected(0, startDate);
           }
        }else if("End Date".equals(items.get(position))){
           viewHolder.radioBtn.setVisibility(View.INVISIBLE);
           if(endDate==0){
               endDate=getDurationLongValue(items.get(position))[0];
               viewHolder.attributeValue.setText(getDurationValue(items.get(position)));
           }else{
               viewHolder.attributeValue.setText(DateTimeUtils.getDateFromLongTime(endDate));
           }
           if(mListener!=null){
               // The end row reports -1 with both dates, the same form the date picker callback
               // uses.
               mListener.onPositionSelected(-1,startDate, endDate);
           }
        } else {
           // Once a selection exists, a row is checked only if its position is the remembered
           // one.
           if(selectedRadioBtn!=null){
               if(position==selectedPosition){
                   viewHolder.radioBtn.setChecked(true);
                   selectedRadioBtn=viewHolder.radioBtn;
               }else{
                   viewHolder.radioBtn.setChecked(false);
               }
           }else if(position==0){
               if(mListener!=null){
                   mListener.onPositionSelected(position,getDurationLongValue(items.get(0)));
               }
               viewHolder.radioBtn.setChecked(true);
               selectedRadioBtn=viewHolder.radioBtn;
               selectedPosition=position;
           }else{
               // Explicit unchecking is needed because holders are recycled and may still carry a
               // checked state from another row.
               viewHolder.radioBtn.setChecked(false);
           }
           viewHolder.radioBtn.setVisibility(View.VISIBLE);
           // Labels that getDurationValue does not recognise yield null, and the value text is
           // hidden for them.
           String durationValue=getDurationValue(items.get(position));
           if(durationValue!=null){
               viewHolder.attributeValue.setVisibility(View.VISIBLE);
               viewHolder.attributeValue.setText(durationValue);
           }else {
               viewHolder.attributeValue.setVisibility(View.GONE);
           }
       }
        // The click listener is replaced on each bind and uses the position captured when the row
        // was bound.
        viewHolder.attributeParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("Start Date".equals(items.get(position))){
                    showCalender(viewHolder.attributeValue,startDate,true);
                }else if("End Date".equals(items.get(position))){
                    showCalender(viewHolder.attributeValue,endDate,false);
                }
                else{
                    // Checks the tapped row, unchecks the previously remembered button only if it
                    // is a different view, then records this row as the selection before reporting
                    // its range.
                    viewHolder.radioBtn.setChecked(true);
                    if(selectedRadioBtn!=null){
                        if(viewHolder.radioBtn!=selectedRadioBtn){
                            selectedRadioBtn.setChecked(false);
                        }
                    }
                    selectedRadioBtn=viewHolder.radioBtn;
                    selectedPosition=position;
                    if(mListener!=null){
                        mListener.onPositionSelected(position,getDurationLongValue(items.get(position)));
                    }
                }
            }
        });
    }

    /**
     * Opens a date picker for one end of the custom range, passing the current value and both
     * range dates. A picked day is converted to a timestamp, shown in the tapped row's value text,
     * stored as start or end, and reported with position -1 and both dates.
     */
    public void showCalender(final TextView attributeValue, long date, final boolean isStartDate) {
        DatePickerFragment datePicker = DatePickerFragment.newInstance(date,true,startDate,endDate,isStartDate);
        datePicker.setOnDateSelectedlistener(new DatePickerFragment.OnDateSelected() {
            @Override
            public void onDateSelected(int year, int month, int date) {
                long longTime=DateTimeUtils.componentTimeToTimestamp(year, month, date);
                attributeValue.setText(DateTimeUtils.getDayDateFromLongTime(longTime));
                if(isStartDate){
                    startDate=longTime;
                }else{
                    endDate=longTime;
                }
                if(mListener!=null){
                    mListener.onPositionSelected(-1,startDate,endDate);
                }
            }
        });
        datePicker.show(activity.getSupportFragmentManager(),"datePicker");
    }

    /**
     * Builds the display text for a label: the first day of its range, followed by " - " and the
     * last day when a distinct end exists. For "Last 7 Days", date is today's value minus 6 x
     * 86,400,000 = 518,400,000 ms and lastDate is today, so the span covers seven days including
     * today. Unknown labels leave date at 0, and the method returns null.
     */
    public String getDurationValue(String durationValue){
        long date=0;
        long lastDate=0;
        StringBuilder formattedDate=new StringBuilder();
        if(durationValue.equalsIgnoreCase("Today")){
            date=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        else if(durationValue.equalsIgnoreCase("Yesterday")){
            date=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis())-(24*60*60*1000);
        }
        else if(durationValue.equalsIgnoreCase("Last 7 Days")){
            date=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis())-(6*24*60*60*1000);
            lastDate=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        else if(durationValue.equalsIgnoreCase("Last Week")){
            date=DateTimeUtils.getDateMillisFromMillisTime(DateTimeUtils.getWeekStartDateInMillis());
            // Last Week ends six days of millis after the start day computed just above.
            lastDate=date+(6*24*60*60*1000);
        }
        else if(durationValue.equalsIgnoreCase("This Week")){
            date=DateTimeUtils.getDateMillisFromMillisTime(DateTimeUtils.getFirstDayOfWeek());
            lastDate=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        else if(durationValue.equalsIgnoreCase("Last 30 Days")){
            // The 29L keeps the product in long arithmetic: 29 x 86,400,000 = 2,505,600,000, which
            // is above the int limit of 2,147,483,647, while the 6-day product still fits in an
            // int.
            date=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis())-(29L*24*60*60*1000);
            lastDate=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        else if(durationValue.equalsIgnoreCase("Last Month")){
            long[] lastMonth=DateTimeUtils.getLastMonthDateInMillis();
            date=DateTimeUtils.getDateMillisFromMillisTime(lastMonth[0]);
            lastDate=DateTimeUtils.getDateMillisFromMillisTime(lastMonth[1]);
        }
        else if(durationValue.equalsIgnoreCase("This Month")){
            date=DateTimeUtils.getDateMillisFromMillisTime(DateTimeUtils.getCurrentMonthFirstTimeInMillis());
            lastDate=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        else if(durationValue.equalsIgnoreCase("Start Date")){
            date=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        else if(durationValue.equalsIgnoreCase("End Date")){
            date=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        if(date==0){
            return null;
        }
        formattedDate.append(DateTimeUtils.getDayDateFromLongTime(date));
        // Single-day cases leave lastDate at 0, and an end equal to the start is shown only once.
        if(lastDate!=0 && lastDate!=date){
            formattedDate.append(" - ");
            formattedDate.append(DateTimeUtils.getDayDateFromLongTime(lastDate));
        }
        return formattedDate.toString();
    }

    /**
     * Uses the same label cases as getDurationValue but returns the raw pair {start, end} for the
     * listener. End is 0 for single-day labels, and both values are 0 for unrecognised ones, so
     * the two methods must keep matching cases for the shown text and the reported values to
     * agree.
     */
    public long[] getDurationLongValue(String durationValue){
        long date=0;
        long lastDate=0;

        if(durationValue.equalsIgnoreCase("Today")){
             date=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        else if(durationValue.equalsIgnoreCase("Yesterday")){
            date=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis())-(24*60*60*1000);
        }
        else if(durationValue.equalsIgnoreCase("Last 7 Days")){
            date=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis())-(6*24*60*60*1000);
            lastDate=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        else if(durationValue.equalsIgnoreCase("Last Week")){
            date=DateTimeUtils.getDateMillisFromMillisTime(DateTimeUtils.getWeekStartDateInMillis());
            lastDate=date+(6*24*60*60*1000);
        }
        else if(durationValue.equalsIgnoreCase("This Week")){
            date=DateTimeUtils.getDateMillisFromMillisTime(DateTimeUtils.getFirstDayOfWeek());
            lastDate=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        else if(durationValue.equalsIgnoreCase("Last 30 Days")){
            date=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis())-(29L*24*60*60*1000);
            lastDate=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        else if(durationValue.equalsIgnoreCase("Last Month")){
            long[] lastMonth=DateTimeUtils.getLastMonthDateInMillis();
            date=DateTimeUtils.getDateMillisFromMillisTime(lastMonth[0]);
            lastDate=DateTimeUtils.getDateMillisFromMillisTime(lastMonth[1]);
        }
        else if(durationValue.equalsIgnoreCase("This Month")){
            date=DateTimeUtils.getDateMillisFromMillisTime(DateTimeUtils.getCurrentMonthFirstTimeInMillis());
            lastDate=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        else if(durationValue.equalsIgnoreCase("Start Date")){
            date=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        else if(durationValue.equalsIgnoreCase("End Date")){
            date=DateTimeUtils.getDateMillisFromMillisTime(System.currentTimeMillis());
        }
        return new long[]{date,lastDate};
    }

    @Override
    public int getItemCount() {
        // A null list passed to setItems counts as empty.
        if(items!=null){
            return items.size();
        }
        return 0;
    }

    /**
     * longValues holds {start, end} from getDurationLongValue for preset rows, only the start date
     * with position 0 from the start row, and both custom dates with position -1 from the end row
     * and the picker.
     */
    public interface OnSelectedPositionListener{
        public void onPositionSelected(int position,long... longValues);
    }
}
