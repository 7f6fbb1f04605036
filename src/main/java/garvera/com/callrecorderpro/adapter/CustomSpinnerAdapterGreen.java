package garvera.com.callrecorderpro.adapter;

import android.content.Context;

import garvera.com.callrecorderpro.R;

import java.util.ArrayList;

/**
 * The list navigation entries in the rows of the red theme.
 */
public class CustomSpinnerAdapterGreen extends CustomSpinnerAdapter {

    public CustomSpinnerAdapterGreen(Context context, ArrayList<String> items) {
        super(context, R.layout.spinner_rowgreen, items);
    }
}
