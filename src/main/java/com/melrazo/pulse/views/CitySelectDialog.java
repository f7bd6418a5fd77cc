/*
 * Shows a cancelable list of all city names with no item checked at first. Tapping a name maps it
 * back to a City and passes that to the callback, and the dialog closes on any tap or on Cancel.
 * Nothing is shown when parent is null.
 */
package com.melrazo.pulse.views;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.melrazo.pulse.data.City;
import com.melrazo.pulse.screens.BaseActivity;

public class CitySelectDialog {

    public static void show(final BaseActivity parent, final CitySelectionCallback callback) {
        final String[] cityNames = City.getValuesAsString();
        if (parent != null) {
            new AlertDialog.Builder(parent).setTitle("Change City").setSingleChoiceItems(cityNames, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // If the name maps to no City, the callback is skipped but the dialog is still
                    // dismissed.
                    City city = City.getCity(cityNames[i]);
                    if (city != null)
                        callback.onCityChanged(city);
                    dialogInterface.dismiss();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setCancelable(true).show();
        }
    }

    public interface CitySelectionCallback {
        void onCityChanged(final City city);
    }
}
