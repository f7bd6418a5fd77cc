/*
 * Creates this fragment with an empty argument bundle; it inflates no view and holds no state of
 * its own.
 */
package com.melrazo.pulse.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class CustomDateFilterFragment extends Fragment {

    public static CustomDateFilterFragment newInstance(){
        Bundle args = new Bundle();
        CustomDateFilterFragment fragment = new CustomDateFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }



}
