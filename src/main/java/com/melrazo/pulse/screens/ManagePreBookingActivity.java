/*
 * An activity screen that runs only BaseActivity's creation setup and adds nothing of its own.
 */
package com.melrazo.pulse.screens;

import android.os.Bundle;

public class ManagePreBookingActivity extends BaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }


}
