/*
 * Lists CallRecorder entries by name in a plain list view, one text row per entry, and reuses row
 * views through a view holder.
 */
package garvera.com.callrecorderpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.dbmodels.CallRecorder;

import java.util.ArrayList;

public class ContactsIgnoreadpter extends BaseAdapter {

		private LayoutInflater layoutInflater;
	    private ArrayList<CallRecorder> contactnameIgnore = null;
	    /**
	     * Keeps the caller's list itself rather than a copy, so changes to it appear on the next
	     * redraw after notifyDataSetChanged.
	     */
	    public ContactsIgnoreadpter(Context context, ArrayList<CallRecorder> calls) {
	    	this.contactnameIgnore = calls; 
	    	layoutInflater = LayoutInflater.from(context);
	    }

	    @Override
	    public int getCount() {
	    	return contactnameIgnore.size();
	    }

	    @Override
	    public Object getItem(int position) {
	    	return contactnameIgnore.get(position);
	    } 

	    @Override
	    public long getItemId(int pos) {
	    	// Every row reports id 0, so only the position identifies an entry.
	    	return 0;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	ViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.singlecontactname,parent, false);
				viewHolder = new ViewHolder();
				viewHolder.contactName = (TextView) convertView.findViewById(R.id.tvSingleContcatname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			CallRecorder tempItemList = contactnameIgnore.get(position);
			// The empty first argument puts a single leading space before the name, and a null
			// name prints as the text null.
			viewHolder.contactName.setText(String.format("%s %s","", tempItemList.getName()));
	        return convertView;
	    }
	    
		private class ViewHolder {
			TextView contactName;
		}

}
