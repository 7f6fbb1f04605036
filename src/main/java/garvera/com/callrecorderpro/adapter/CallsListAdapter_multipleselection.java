/*
 * Binds Call records to selectable rows of a sticky-header list, grouped by calendar day. It keeps
 * a SparseBooleanArray, keyed by whatever ids callers pass in, that the hosting screen reads and
 * changes. setNewSelection and removeSelection only change that array, getSelectedItemsCount
 * counts every stored key including those set to false, and clearSelection replaces the array and
 * also redraws the list. getView fills rows like the plain calls list, and also sets a favorite
 * marker and a theme-colored check image. It loads the contact photo synchronously: it looks up
 * the number in the contacts provider, then decodes that contact's photo blob. All dates are
 * formatted with Locale.US.
 */
package garvera.com.callrecorderpro.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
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

public class CallsListAdapter_multipleselection extends ArrayAdapter<Call> implements StickyListHeadersAdapter {

    /**
     * The application context
     */
    private Context appContext = null;

    /**
     * The calls list data
     */
    private ArrayList<Call> calls = null;


    /**
     * DBManager object instance
     */
    private DBManager dbManager = null;

    /**
     * SparseBooleanArray object instance to store the indexes
     * of the selected records
     */
    private SparseBooleanArray selectedItems = null;
    /**
     * The layout inflater to inflate custom layouts on the fly
     */
    private LayoutInflater layoutInflater;
    /**
     * formatter reaches to the second and is used only for the round trip in getView, and hours is
     * the clock text shown. Both use Locale.US, so the AM/PM marker parses back whatever the
     * device language is.
     */
    private SimpleDateFormat formatter,hours;

    /**
     * The constructor
     *
     * @param context    The context
     * @param objects    The objects to work with
     */
    public CallsListAdapter_multipleselection(Context context, int textViewResId, ArrayList<Call> objects) {
        super(context, textViewResId, objects);

        // Get the application's context
        appContext = context;

        // Get the calls data
        calls = objects;

        // Set the layout inflater
        layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Opens the database through the DBManager singleton. The field starts null, so this runs
        // for every adapter that is built.
        if(dbManager == null) {
            DBManager.initializeDB(appContext);
            dbManager = DBManager.getInstance();
        }
        // Starts with no selection.
        selectedItems = new SparseBooleanArray();
        // getView reads the theme from ConfigurationManager.getInstance(), so the manager is
        // initialized first.
        ConfigurationManager.Init(context);
        formatter = new SimpleDateFormat("dd-MMM-yy hh.mm.ss a",Locale.US);
        hours= new SimpleDateFormat("hh.mm a",Locale.US);
    }

    /**
     * @see ArrayAdapter#getView(int, View, ViewGroup)
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated and looked up once. A recycled row reuses the ViewHolder kept in
        // its tag.
        if (convertView == null) {
            // inflate the layout
            convertView = layoutInflater.inflate(R.layout.deletecall_item, parent, false);

            // well set up the ViewHolder
            viewHolder = new ViewHolder();
            viewHolder.contact = (ImageView) convertView.findViewById(R.id.contact_imageView);
            viewHolder.phoneNumber = (TextView) convertView.findViewById(R.id.phoneNumber_textView);
            viewHolder.phoneDirection = (ImageView) convertView.findViewById(R.id.phone_imageView);
            viewHolder.details = (TextView) convertView.findViewById(R.id.callDetails_textView);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date_textView);
            viewHolder.ivcheck = (ImageView) convertView.findViewById(R.id.ivcheck);
            viewHolder.favoriteMark = (LinearLayout) convertView.findViewById(R.id.call_IsFavorite);

            // store the holder with the view.
            convertView.setTag(viewHolder);
        }
        else
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            viewHolder = (ViewHolder) convertView.getTag();


        final Call tempItemList = calls.get(position);
        // The check image follows the theme: 1 themechnaged, 2 green, 3 yellow, 4 cyan. For any
        // other value the image is not touched, so a new row keeps the drawable from its layout.
        if(ConfigurationManager.getInstance().getTheme()==1)
            viewHolder.ivcheck.setImageResource(R.drawable.grid_checkbox_selectorthemechnaged);
        else if(ConfigurationManager.getInstance().getTheme()==2)
            viewHolder.ivcheck.setImageResource(R.drawable.grid_checkbox_selectorgreen);
        else if(ConfigurationManager.getInstance().getTheme()==3)
            viewHolder.ivcheck.setImageResource(R.drawable.grid_checkbox_selectoryellow);
        else if(ConfigurationManager.getInstance().getTheme()==4)
            viewHolder.ivcheck.setImageResource(R.drawable.grid_checkbox_selectorcyan);
        viewHolder.phoneNumber.setText(tempItemList.getName());
        // This runs two contacts provider queries every time the row is bound, with no caching. A
        // null stream means there is no name, no matching contact, or no photo.
        InputStream contactPhotoStream = getContactPhoto(tempItemList.getIncomingNumber(),tempItemList.getName());
        if(contactPhotoStream != null)
        {
            // decodeStream returns null for bytes it cannot decode, and the image view is then
            // left empty.
            Bitmap contactPhotoBitmap = BitmapFactory.decodeStream(contactPhotoStream);

            viewHolder.contact.setImageBitmap(contactPhotoBitmap);
        }

        else {
            if(ConfigurationManager.getInstance().getTheme()==1)
                viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_blue);
            else if(ConfigurationManager.getInstance().getTheme()==2)
                viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_red);
            else if(ConfigurationManager.getInstance().getTheme()==3)
                viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_yellow);
            else if(ConfigurationManager.getInstance().getTheme()==4)
                viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_cyan);
            else
                viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_green);
        }
        if(tempItemList.getType().getType() == CallType.INCOMING.getType()) {
            viewHolder.phoneDirection.setImageResource(R.drawable.incoming);
        } else {
            viewHolder.phoneDirection.setImageResource(R.drawable.outgoing);
        }
        // The marker is set both ways because a recycled row may still be showing it from an
        // earlier call.
        if(tempItemList.getFavorite()) {
            viewHolder.favoriteMark.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.favoriteMark.setVisibility(View.GONE);
        }
        viewHolder.details.setText(String.format("%s",Utilities.ConvertMilisecondsToHMS(tempItemList.getDuration())));
        String hour=hours.format(tempItemList.getDate());
        String calltime = formatter.format(tempItemList.getDate());
        // Formatting and parsing back with the same pattern drops milliseconds, so the difference
        // below is in whole seconds.
        String currenttimetemp=formatter.format(new Date());

        Date d1 = null;
        try {
            d1 = formatter.parse(calltime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date d2 = null;
        try {
            d2 = formatter.parse(currenttimetemp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Get time difference in milliseconds
        if(d1 != null && d2 != null)
        {
            long diff = d2.getTime() - d1.getTime();
            // Example: a call made 50 min before the row is drawn gives diffDays 0, diffHours 0
            // and diffMinutes 50, which shows the minutes text. A call made 26 h 10 min before
            // gives diffDays 1, so only the clock time is shown.
            long diffDays = diff / (24 * 60 * 60 * 1000);
            diff=diff%(24 * 60 * 60 * 1000);
            long diffHours=diff/(60 * 60 * 1000);
            long diffMinutes=(diff%(60 * 60 * 1000))/(60 * 1000);
            // For older calls the else branch formats an empty string before the clock time, so
            // the text starts with a space.
            if (diffDays < 1&& diffHours<=24)
            {
                if (diffHours < 1) {
                    viewHolder.date.setText(String.format("%s %s %s, %s", String.valueOf(diffMinutes),appContext.getString(R.string.minutes), appContext.getString(R.string.ago), hour));
                }

                else if (diffHours==1) {
                    viewHolder.date.setText(String.format("%s %s %s, %s", String.valueOf(diffHours),appContext.getString(R.string.hour), appContext.getString(R.string.ago), hour));
                }
                else
                    viewHolder.date.setText(String.format("%s %s %s, %s", String.valueOf(diffHours),appContext.getString(R.string.hours),appContext.getString(R.string.ago), hour));
            }
            else
                viewHolder.date.setText(String.format("%s %s","", hour));

        }
        // The view id carries the call's database id, narrowed from long to int, so ids above
        // Integer.MAX_VALUE wrap around.
        convertView.setId((int) tempItemList.getId());
        return convertView;
    }

    // holds the DataView (fields of the layout)
    private class ViewHolder {
        ImageView contact;
        TextView phoneNumber;
        TextView date;
        ImageView phoneDirection;
        TextView details;
        LinearLayout favoriteMark;
        ImageView ivcheck;
    }

    /**
     * Set the new selection value as true/false which is passed as an argument to the method
     * @param id    The selected record's index
     * @param value    The true/false value passed as argument
     */
    public void setNewSelection(int id, boolean value) {
        // Add the selected record's index to the selectedItems list
        selectedItems.put(id, value);
    }

    /**
     * Removes the call index from the selectedItems
     * in order to unselect it
     * @param id    The CallRecorder object ID
     */
    public void removeSelection(int id) {

        // Remove the call index from selectedItems
        selectedItems.delete(id);
    }


    /**
     * Clear the selectedItems list and refresh the view
     */
    public void clearSelection() {

        // Clear the selected items
        selectedItems = new SparseBooleanArray();

        // Refresh the view
        notifyDataSetChanged();
    }


    /**
     * Return the selectedItems
     * @return    SparseBooleanArray    The object where the selected items are stored
     */
    public SparseBooleanArray getSelectedItems() {

        // Return the selected items
        return selectedItems;
    }


    /**
     * Return the items count
     * @return    int    The items count
     */
    public int getSelectedItemsCount() {

        // Return the items count
        return selectedItems.size();
    }
    /**
     * Returns the photo of the contact that matches the number, or null. The lookup is skipped
     * when name is null. If no contact matches, contactId stays 0 and the photo query runs for
     * that id. Any Throwable during the lookup closes the cursor and returns null.
     */
    private InputStream getContactPhoto(String phoneNo,String name){
        InputStream inputStream = null;
        if (name != null) {
            // The number is URI-encoded because it becomes a path segment of the PhoneLookup
            // filter URI.
            Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNo));
            Cursor phoneCursor = appContext.getContentResolver().query(phoneUri, new String[]{ ContactsContract.PhoneLookup._ID }, null, null, null);
            long contactId = 0;
            if (phoneCursor != null) {
                try {
                    // Only the first matching contact is used.
                    if (phoneCursor.moveToFirst()) {
                        contactId = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    }
                    // The lookup cursor is closed before the photo query runs, so only one cursor
                    // is open at a time.
                    phoneCursor.close();
                    inputStream = getContactPhoto(contactId);

                } catch (Throwable ignore) {
                    phoneCursor.close();
                }
            }
        }
        return inputStream;
    }

    /**
     * Reads the photo blob stored under the contact's photo directory. Returns null when there is
     * no row or the blob is null.
     */
    private InputStream getContactPhoto(long contactId) {
        InputStream inputStream = null;
        Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor photoCursor = appContext.getContentResolver().query(photoUri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (photoCursor != null) {
            try {
                if (photoCursor.moveToFirst()) {
                    // Column 0 is PHOTO, the only column in the projection. The bytes are held in
                    // memory, so the returned ByteArrayInputStream supports reset.
                    byte[] data = photoCursor.getBlob(0);
                    if (data != null) {
                        inputStream = new ByteArrayInputStream(data);
                    }
                }
            }
            finally {
                // This runs on every path, so the cursor is closed even if reading the blob
                // throws. Such an exception still reaches the caller, where the number lookup's
                // catch handles it.
                photoCursor.close();
            }
        }
        return inputStream;
    }

    /**
     * Headers are recycled like rows. The text is the call's weekday, month, day and year in US
     * English, so every row from the same day shows the same header.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = layoutInflater.inflate(R.layout.header, viewGroup, false);
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // set header text as the call's full date
        String text = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US).format(calls.get(position).getDate());
        holder.text.setText(text);
        return convertView;
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Calls from the same day share the same header id.
     */
    @Override
    public long getHeaderId(int position) {
        // the call's date as yyyyMMdd is the header id
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(calls.get(position).getDate()).replaceAll("-", ""));
    }
}
