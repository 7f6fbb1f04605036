/*
 * Backs a sticky-header list of saved calls in which several rows can be picked at once. Each row
 * shows the call's name, a contact photo looked up by number in the device contacts, direction,
 * duration, a relative or clock time, a favourite mark and a theme-coloured checkbox drawable.
 * Selection state lives in a sparse map keyed by list position. Callers fill it through
 * setNewSelection and removeSelection, read it through getSelectedItems, and clearSelection
 * empties it and redraws. Headers group rows by the call's calendar day, read from the same list
 * by position, so the list should be ordered by date.
 */
package garvera.com.callrecorderpro.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.activities.ConfigurationManager;
import garvera.com.callrecorderpro.common.Utilities;
import garvera.com.callrecorderpro.dbmanager.DBManager;
import garvera.com.callrecorderpro.dbmodels.Call;
import garvera.com.callrecorderpro.dbmodels.CallType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CallsListSavedAdapter_multipleselection extends ArrayAdapter<Call> implements StickyListHeadersAdapter {

	private Context appContext = null;
	private ArrayList<Call> calls = null;
	/**
	 * Set once in the constructor from the DBManager singleton, after that singleton is
	 * initialized with this adapter's context.
	 */
	private DBManager dbManager = null;

	/**
	 * Keys are list positions, not call ids, so entries point at different calls if the list is
	 * reordered or shrunk without clearing.
	 */
	private SparseBooleanArray selectedItems = null;
	private LayoutInflater layoutInflater;

	private SimpleDateFormat formatter;
	private SimpleDateFormat hours;

	public CallsListSavedAdapter_multipleselection(Context context, int resource,
			ArrayList<Call> objects) {
		super(context, resource, objects);
		appContext = context;
		calls = objects;

		layoutInflater = (LayoutInflater) appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The field is still null at this point, so the database is initialized every time an
		// adapter is built.
		if (dbManager == null) {
			DBManager.initializeDB(appContext);
			dbManager = DBManager.getInstance();
		}

		selectedItems = new SparseBooleanArray();
	    ConfigurationManager.Init(context);
		// Format to the second; getView formats and reparses with it, so elapsed time is counted
		// in whole seconds.
		formatter = new SimpleDateFormat("dd-MMM-yy hh.mm.ss a",
				Locale.US);
		hours = new SimpleDateFormat("hh.mm a", Locale.US);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.deletecall_item, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.contact = (ImageView) convertView.findViewById(R.id.contact_imageView);
			viewHolder.phoneNumber = (TextView) convertView.findViewById(R.id.phoneNumber_textView);
			viewHolder.phoneDirection = (ImageView) convertView.findViewById(R.id.phone_imageView);
			viewHolder.details = (TextView) convertView.findViewById(R.id.callDetails_textView);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date_textView);
			viewHolder.ivcheck = (ImageView) convertView.findViewById(R.id.ivcheck);
			viewHolder.favoriteMark = (LinearLayout) convertView.findViewById(R.id.call_IsFavorite);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Call tempItemList = calls.get(position);
		// Checkbox selector by theme: 1 and 3 get their own drawables, 2 and 4 share the green
		// one, and any other theme keeps whatever drawable the layout or recycled row already had.
		// Only the drawable is set here; this method does not read the checked state from
		// selectedItems.
		if(ConfigurationManager.getInstance().getTheme() == 1){
			viewHolder.ivcheck.setImageResource(R.drawable.grid_checkbox_selectorthemechnaged);
		}else if(ConfigurationManager.getInstance().getTheme() == 2){
			viewHolder.ivcheck.setImageResource(R.drawable.grid_checkbox_selectorgreen);
		}else if(ConfigurationManager.getInstance().getTheme() == 3){
			viewHolder.ivcheck.setImageResource(R.drawable.grid_checkbox_selectoryellow);
		}else if(ConfigurationManager.getInstance().getTheme() == 4){
			viewHolder.ivcheck.setImageResource(R.drawable.grid_checkbox_selectorgreen);
		}

		viewHolder.phoneNumber.setText(tempItemList.getName());
		// Contacts are queried on every bind of a row, and the photo is decoded again from the
		// returned bytes each time.
		InputStream photo = getContactPhoto(tempItemList.getIncomingNumber(),
				tempItemList.getName());
		if (photo != null) {
			viewHolder.contact.setImageBitmap(BitmapFactory
					.decodeStream(photo));
		} else { 
			// Placeholder colour follows the theme: 1 blue, 2 red, 3 yellow, 4 cyan, any other
			// value green.
			if(ConfigurationManager.getInstance().getTheme() == 1){
				viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_blue);
			}else if(ConfigurationManager.getInstance().getTheme() == 2){
				viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_red);
			}else if(ConfigurationManager.getInstance().getTheme() == 3){
				viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_yellow);
			}else if(ConfigurationManager.getInstance().getTheme() == 4){
				viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_cyan);
			}else{
				viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_green);
			}
		}

		// Only INCOMING gets the incoming arrow; every other call type shows outgoing.
		if (tempItemList.getType().getType() == CallType.INCOMING.getType()) {
			viewHolder.phoneDirection.setImageResource(R.drawable.incoming);
		} else {
			viewHolder.phoneDirection.setImageResource(R.drawable.outgoing);
		}
		
		// Non-favourite rows use GONE, so the mark takes no space in the layout.
		if (tempItemList.getFavorite()) {
			viewHolder.favoriteMark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.favoriteMark.setVisibility(View.GONE);
		}

		viewHolder.details.setText(String.format("%s", Utilities.ConvertMilisecondsToHMS(tempItemList.getDuration())));
			String hour = hours.format(tempItemList.getDate());
			String calltime = formatter.format(tempItemList.getDate());
			String currenttimetemp = formatter.format(new Date());
			
	        Date date1 = null;
			try {
				date1 = formatter.parse(calltime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        Date date2 = null;
				try {
					date2 = formatter.parse(currenttimetemp);
				} catch (ParseException e) {
					e.printStackTrace();
				}

			// If either parse fails the date text is not updated, so a recycled row keeps its old
			// text.
			if (date1 != null && date2 != null) {
				long different = date2.getTime() - date1.getTime();

				long secondsInMilli = 1000;
				long minutesInMilli = secondsInMilli * 60;
				long hoursInMilli = minutesInMilli * 60;
				long daysInMilli = hoursInMilli * 24;

				// A call 3 hours 20 minutes ago gives 12,000,000 ms: 0 days, 3 hours, 1,200,000 ms
				// left, 20 minutes. Since hours exceed one, the text reads 3 hours ago plus the
				// clock time, and the minutes are not shown.
				long elapsedDays = different / daysInMilli;
				different = different % daysInMilli;

				long elapsedHours = different / hoursInMilli;
				different = different % hoursInMilli;

				long elapsedMinutes = different / minutesInMilli;

				// elapsedHours is a remainder after whole days and stays under 24, so a gap of a
				// day or more is decided by elapsedDays; such rows show only the clock time after
				// a leading space.
				if (elapsedDays >= 1 || elapsedHours > 24) {
					viewHolder.date.setText(String.format("%s %s","", hour));
				} else {
					if (elapsedHours < 1) {
						viewHolder.date.setText(String.format("%s %s %s, %s",
								String.valueOf(elapsedMinutes), appContext.getString(R.string.minutes),
								appContext.getString(R.string.ago), hour));
					} else if (elapsedHours == 1) {
						viewHolder.date.setText(String.format("%s %s %s, %s",
								String.valueOf(elapsedHours), appContext.getString(R.string.hour), appContext.getString(R.string.ago), hour));
					} else {
						viewHolder.date.setText(String.format("%s %s %s, %s",
								String.valueOf(elapsedHours), appContext.getString(R.string.hours), appContext.getString(R.string.ago), hour));
					}

				}
			}

		// The view id is the Call's id narrowed to int, so ids beyond int range wrap.
		convertView.setId((int) tempItemList.getId());
		return convertView;
	}

	private class ViewHolder {
		ImageView contact;
		TextView phoneNumber;
		ImageView phoneDirection;
		TextView details;
		TextView date;
		ImageView ivcheck;
		LinearLayout favoriteMark;

	}

	/**
	 * Stores the flag under the position without redrawing; a position stored as false still
	 * counts in getSelectedItemsCount.
	 */
	public void setNewSelection(int position, boolean isSelected) {
		selectedItems.put(position, isSelected);
	}

	/**
	 * Drops the position entirely, so it no longer counts; no redraw follows.
	 */
	public void removeSelection(int position) {
		selectedItems.delete(position);
	}

	public void clearSelection() {
		// A fresh map replaces the old one, so a map obtained earlier from getSelectedItems keeps
		// its old entries.
		selectedItems = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live map, so callers see and can change the adapter's selection directly.
	 */
	public SparseBooleanArray getSelectedItems() {
		return selectedItems;
	}

	public int getSelectedItemsCount() {
		// Counts stored entries, whether their value is true or false.
		return selectedItems.size();
	}

	/**
	 * Looks the number up in the device contacts only when the call has a name; a null name, a
	 * null cursor or any error gives null and the row falls back to the placeholder. With no
	 * matching contact the id stays 0 and the photo query still runs for that id.
	 */
	private InputStream getContactPhoto(String phoneNumber, String name) {
		Long contactId = Long.valueOf(0);

		if (name != null) {
			String[] projection = new String[]{ContactsContract.PhoneLookup._ID};
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			Cursor cursor =	this.appContext.getContentResolver().query(uri, projection, null, null, null);

			if (cursor != null) {
				try {
					// Only the first matching contact's id is used.
					if (cursor.moveToFirst()) {
						contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
					}
					cursor.close();
					return getContactPhoto(contactId);
				} catch (Throwable t) {
					if (cursor != null)
						cursor.close();
				}
			}
		}

		return null;
	}

	/**
	 * Reads the photo blob from the contact's photo directory; a null cursor, no row or a null
	 * blob each give null. The returned stream wraps the blob's byte array, so closing the cursor
	 * in the finally block leaves it readable.
	 */
	private InputStream getContactPhoto(long contactId) {
		Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = this.appContext.getContentResolver().query(photoUri, new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

		if (cursor == null) {
			return null;
		} else {
			try {
				if (cursor.moveToFirst()) {
					byte[] data = cursor.getBlob(0);
					if (data != null) {
						return new ByteArrayInputStream(data);
					}
				}
			}finally {
				cursor.close();
			}
		}
		return null;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = layoutInflater.inflate(R.layout.header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// Header text is the full weekday and date of the call at this position.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US);
		CharSequence headerChar = dateFormat.format(calls.get(position).getDate());
		holder.text.setText(headerChar);
		return convertView;

	}

	/**
	 * Year, month and day digits read as one number, so every call on the same calendar day shares
	 * an id and later days get larger ids.
	 */
	public long getHeaderId(int position) {
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(calls.get(position).getDate()));
	}

	class HeaderViewHolder {
		TextView text;
	}

}
