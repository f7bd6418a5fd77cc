/*
 * Adapter item for a promotion package card. It carries the package, the activity, the event id
 * and the customized flag. When the row is bound, it passes all four to
 * PromotionPackageCard.bindData together with the row position.
 */
package com.melrazo.pulse.ui;

import android.support.v7.widget.RecyclerView;

import com.melrazo.pulse.data.PromotionPackageObj;
import com.melrazo.pulse.screens.BaseActivity;

public class PromotionPackageData implements AdapterData {

    PromotionPackageObj obj;
    BaseActivity activity;
    String eventId;
    boolean isCustomizedPackage;

    public PromotionPackageData(PromotionPackageObj obj, BaseActivity activity,
                                String eventId, boolean isCustomizedPackage) {
        this.obj = obj;
        this.activity = activity;
        this.eventId = eventId;
        this.isCustomizedPackage = isCustomizedPackage;
    }

    @Override
    public DataType getType() {
        return DataType.PROMOTION_PACKAGE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PromotionPackageCard)holder).bindData(obj, position, activity, eventId, isCustomizedPackage);
    }

    @Override
    public String getId() {
        // The id is the package title, or the fixed string "customized" when no package object is
        // held.
        if (obj != null) {
            return obj.getTitle();
        }
        return "customized";
    }
}
