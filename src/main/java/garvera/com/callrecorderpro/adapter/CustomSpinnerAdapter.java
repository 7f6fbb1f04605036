package garvera.com.callrecorderpro.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import garvera.com.callrecorderpro.R;

import java.util.ArrayList;

/**
 * The Inbox and Saved entries of the list navigation, in the rows of the green theme. The other
 * themes' adapters pass their own row layout.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    public CustomSpinnerAdapter(Context context, ArrayList<String> items) {
        this(context, R.layout.spinner_row, items);
    }

    protected CustomSpinnerAdapter(Context context, int rowLayout, ArrayList<String> items) {
        super(context, rowLayout, R.id.tvCategory, items);
    }
}
