package garvera.com.callrecorderpro.adapter;

import android.content.Context;

import garvera.com.callrecorderpro.R;

import java.util.ArrayList;

/**
 * The list navigation entries in the rows of the blue theme.
 */
public class CustomSpinnerAdapter2 extends CustomSpinnerAdapter {

    public CustomSpinnerAdapter2(Context context, ArrayList<String> items) {
        super(context, R.layout.spinner_row2, items);
    }
}
