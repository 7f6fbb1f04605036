package garvera.com.callrecorderpro.adapter;

import android.content.Context;

import garvera.com.callrecorderpro.R;

import java.util.ArrayList;

/**
 * The list navigation entries in the rows of the yellow theme.
 */
public class CustomSpinnerAdapterYellow extends CustomSpinnerAdapter {

    public CustomSpinnerAdapterYellow(Context context, ArrayList<String> items) {
        super(context, R.layout.spinner_rowyellow, items);
    }
}
