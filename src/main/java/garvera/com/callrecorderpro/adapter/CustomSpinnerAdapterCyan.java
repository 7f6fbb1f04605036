package garvera.com.callrecorderpro.adapter;

import android.content.Context;

import garvera.com.callrecorderpro.R;

import java.util.ArrayList;

/**
 * The list navigation entries in the rows of the cyan theme.
 */
public class CustomSpinnerAdapterCyan extends CustomSpinnerAdapter {

    public CustomSpinnerAdapterCyan(Context context, ArrayList<String> items) {
        super(context, R.layout.spinner_rowcyan, items);
    }
}
