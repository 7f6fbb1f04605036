package garvera.com.callrecorderpro.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * <class>HistoryAdapter</class> is class of type ArrayAdapter
 * <p/>
 * Extends from ArrayAdapter in order to implement some stuff to show the
 * calls in a screen. Use the pattern to hold the view components in a
 * class to reuse them later, like findViewById is expensive method to call
 * some times.
 * <p/>
 * MUST BE OPTIMIZED FOR IMAGE LOADING MECHANISM, NOW ITS AS A BASIC ACTIONS LOADING IMAGES AND, AUTO GC
 * <p/>
 *
 */
public class HistoryAdapter extends ArrayAdapter<Call> implements StickyListHeadersAdapter {
    private Context appContext = null;                  // The main application context;

    private ArrayList<Call> calls = null;
    private DBManager dbManager = null;
    private LayoutInflater layoutInflater;              // LayoutInflater

    /**
     * public constructor for <class>HistoryAdapter</class>
     * <p/>
     *
     * @param context the context;
     * @param calls   the array of calls;
     */
    public HistoryAdapter(Context context, int resource, ArrayList<Call> calls) {
        super(context, resource, calls);

        this.appContext = context;
        this.calls = calls;

        layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The field is still null at this point in the constructor, so the database is initialized
        // on every adapter creation.
        if (dbManager == null) {
            DBManager.initializeDB(appContext);
            dbManager = DBManager.getInstance();
        }
        //Icon Theme change
        ConfigurationManager.Init(context);
    }

    /**
     * public method to get the holding class <class>ViewHolder</class> that
     * contains the components to save as a pattern.
     */
    @Override
    public View getView(int position, View cachedView, ViewGroup parent) {
        ViewHolder viewHolder;

        //get call from list by position.
        Call tempItemList = calls.get(position);

        if (cachedView == null) {
            cachedView = layoutInflater.inflate(R.layout.call_item, parent, false);
            viewHolder = new ViewHolder();

            //get references to components and set to holder
            viewHolder.contact = (ImageView) cachedView.findViewById(R.id.contact_imageView);
            viewHolder.phoneNumber = (TextView) cachedView.findViewById(R.id.phoneNumber_textView);
            viewHolder.phoneDirection = (ImageView) cachedView.findViewById(R.id.phone_imageView);
            viewHolder.details = (TextView) cachedView.findViewById(R.id.callDetails_textView);
            viewHolder.date = (TextView) cachedView.findViewById(R.id.date_textView);
            viewHolder.favoriteMark = (LinearLayout) cachedView.findViewById(R.id.call_IsFavorite);
            cachedView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) cachedView.getTag();
        }

        //load image if exists from the user contacts
        String name = getContactName(tempItemList.getIncomingNumber());
        InputStream inputStream = getContactPhoto(tempItemList.getIncomingNumber(), name);
        // decodeStream returns null for bytes it cannot decode, which leaves the image empty.
        if (inputStream != null) {
            viewHolder.contact.setImageBitmap(BitmapFactory.decodeStream(inputStream));
        } else {
            if (ConfigurationManager.getInstance().getTheme() == 1) {
                viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_blue);
            } else if (ConfigurationManager.getInstance().getTheme() == 2) {
                viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_red);
            } else if(ConfigurationManager.getInstance().getTheme() == 3){
                viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_yellow);
            } else if(ConfigurationManager.getInstance().getTheme() == 4){
                viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_cyan);
            } else {
                viewHolder.contact.setImageResource(R.drawable.ic_default_contact_photo_green);
            }
        }

        //set UI values
        if (name != null) {
            viewHolder.phoneNumber.setText(name);
        }
        else{
            viewHolder.phoneNumber.setText(tempItemList.getIncomingNumber());
        }

        if (tempItemList.getType().getType() == CallType.INCOMING.getType()) {
            viewHolder.phoneDirection.setImageResource(R.drawable.incoming);
        }
        else {

            viewHolder.phoneDirection.setImageResource(R.drawable.outgoing);
        }

        if (tempItemList.getFavorite()) {

            viewHolder.favoriteMark.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.favoriteMark.setVisibility(View.GONE);
        }


        viewHolder.details.setText(String.format("%s", Utilities.ConvertMilisecondsToHMS(tempItemList.getDuration())));

        // date
        SimpleDateFormat hours = new SimpleDateFormat("hh.mm a", Locale.US);
        Date currentdate = new Date();
        Log.e(" time get", "" + tempItemList.getDate());
        String hour = hours.format(tempItemList.getDate());

        // Both strings keep only the hour, minute and AM/PM and are only logged; the difference
        // below is taken from the full dates, so calls on earlier days count their whole days.
        String calltime = hours.format(tempItemList.getDate());
        String currenttimetemp = hours.format(currentdate);
        Log.e("Foldername", " foldername " + calltime + "currnt " + currenttimetemp);

        //in milliseconds
        long diff = currentdate.getTime() - tempItemList.getDate().getTime();

        // Example: a diff of 5,400,000 ms (1 h 30 min) gives diffMinutes 30, diffHours 1 and
        // diffDays 0, which shows "1 hour ago".
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        if (diffDays >= 1 || diffHours > 24) {
            viewHolder.date.setText(String.format("%s %s", "", hour));
        } else if (diffHours < 1) {
            viewHolder.date.setText(String.format("%s %s %s, %s", String.valueOf(diffMinutes), appContext.getString(R.string.minutes), appContext.getString(R.string.ago), hour));
        } else if (diffHours == 1) {
            viewHolder.date.setText(String.format("%s %s %s, %s", String.valueOf(diffHours), appContext.getString(R.string.hour), appContext.getString(R.string.ago), hour));
        } else {
            viewHolder.date.setText(String.format("%s %s %s, %s", String.valueOf(diffHours), appContext.getString(R.string.hours), appContext.getString(R.string.ago), hour));
        }
        //sets the id to easy get the id for some events
        cachedView.setId((int) tempItemList.getId());
        return cachedView;
    }

    /**
     * Looks up the contact name for a phone number
     *
     * @param phoneNumber incoming phone number
     * @return the display name, or null if not found or the lookup failed
     */
    private String getContactName(String phoneNumber) {
        ContentResolver cr = appContext.getContentResolver();
        // Uri.encode escapes characters such as '+' and '#' in the number so they are not read as
        // URI syntax.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        // getColumnIndex returns -1 for a missing column, and getString then throws. Any failure
        // closes the cursor and returns null.
        try {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            cursor.close();
        } catch (Throwable e) {
            cursor.close();
            return null;
        }
        return contactName;
    }

    /**
     * Gets contact photo
     *
     * @param phoneNumber incoming phone number
     * @param name        contact name; no lookup is done when null
     * @return photo stream, or null if there is none
     */
    private InputStream getContactPhoto(String phoneNumber, String name) {
        InputStream inputStream = null;
        // With no matching contact there is no photo to fetch, so the second query is skipped.
        if (name != null) {
            ContentResolver cr = appContext.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            if (cursor == null) {
                return null;
            }
            long id = 0;
            try {
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                }
                // The cursor is closed before the photo query, and the photo comes back as an
                // in-memory stream, so nothing is left open.
                cursor.close();
                inputStream = getContactPhoto(id);
            } catch (Throwable e) {
                cursor.close();
            }
        }
        return inputStream;
    }

    /**
     * Gets contact photo
     *
     * @param contactId contact id
     * @return photo stream, or null if there is none
     */
    private InputStream getContactPhoto(long contactId) {
        InputStream inputStream = null;
        byte[] photoByteArray = null;
        // Get the Uri of the photo which is in the ContactsContract
        Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // Contacts.Photo.CONTENT_DIRECTORY points to the contact's thumbnail photo row.
        Uri photoUri = Uri.withAppendedPath(contactPhotoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = appContext.getContentResolver().query(photoUri,
                new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // Column 0 is the only projected column, PHOTO. A contact without a photo gives
                // null here.
                photoByteArray = cursor.getBlob(0);
                if (photoByteArray != null) {
                    // Copying the bytes into a byte-array stream lets the cursor close before the
                    // bitmap is decoded.
                    inputStream = new ByteArrayInputStream(photoByteArray);
                }
            }
        } finally {
            cursor.close();
        }

        return inputStream;
    }

    class HeaderViewHolder {
        TextView text;
    }

    /**
     * internal class called <class>ViewHolder</class> to hold and reuse the
     * components instead of calling findViewById many times.
     */
    private class ViewHolder {
        ImageView contact;
        ImageView phoneDirection;
        TextView phoneNumber;
        TextView details;
        TextView date;

        LinearLayout favoriteMark;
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
        //set header text as the full date of the call

        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US);
        CharSequence date = format.format(calls.get(position).getDate());


        holder.text.setText(date);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Calls on the same calendar day share one id, and consecutive rows with the same id are
        // grouped under one header.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String date = format.format(calls.get(position).getDate());

        return Long.parseLong(date.replaceAll("-", ""));
    }

}
