package garvera.com.callrecorderpro.adapter;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.util.Log;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * <class>DeleteAllAdapter</class> is class of type ArrayAdapter for Deleting all Calls
 * <p/>
 * this class don't need much to explain, it work the same as HistoryAdapter but only with:
 * - checkBox for delete all calls
 * <p/>
 */
public class DeleteAllAdapter extends ArrayAdapter<Call> implements StickyListHeadersAdapter {
    private Context appContext = null;                  // The main application context;

    /**
     * The same list is given to the superclass, and getView, getHeaderView and getHeaderId all
     * index it by position, so it must keep the adapter's order.
     */
    private ArrayList<Call> calls = null;
    private DBManager dbManager = null;
    private LayoutInflater layoutInflater;              // LayoutInflater

    /**
     * Keys are list positions, not call ids, and an entry stored with false still counts as a key.
     */
    private SparseBooleanArray selectedItems;           // Item selection variable
    /**
     * Only read and written through its getter and setter in this class.
     */
    boolean isadaptercheckall; // check all data selected or not
    private ImageLoaderConfiguration config;
    private ImageLoader imageLoader;
    /**
     * The pattern includes seconds, so formatting and then parsing with it drops the milliseconds
     * of a date.
     */
    private SimpleDateFormat formatter;
    private SimpleDateFormat hours;

    /**
     * public constructor for <class>DeleteAllAdapter</class>
     * <p/>
     *
     * @param context the context;
     * @param calls   the array of calls;
     * @param tb      the action bar (not used);
     */
    public DeleteAllAdapter(Context context, int resource, ArrayList<Call> calls, ActionBar tb) {
        super(context, resource, calls);

        this.appContext = context;
        this.calls = calls;

        layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // On a new instance the field is still null here, so this branch always runs.
        if (dbManager == null) {
            DBManager.initializeDB(appContext);
            dbManager = DBManager.getInstance();
        }

        selectedItems = new SparseBooleanArray();


        ConfigurationManager.Init(context);

        //init of imageLoaded image from stream or server only need once.
        config = new ImageLoaderConfiguration.Builder(appContext)
                .imageDownloader(new StreamImageDownloader(appContext))
                .build();
        // The stream downloader must be in the configuration the singleton is first given, because
        // ImageLoader keeps its first configuration and leaves it unchanged on later init calls.
        ImageLoader.getInstance().init(config);
        //for image loading
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // Locale.US keeps the month and AM/PM text parseable by the same formatter whatever the
        // device locale.
        formatter = new SimpleDateFormat("dd-MMM-yy hh.mm.ss a ", Locale.US);
        hours = new SimpleDateFormat("hh.mm a", Locale.US);
    }

    /**
     * public method to get the holding class <class>ViewHolder</class> that
     * contains the components to save as a pattern.
     */
    @Override
    public View getView(int position, View cachedView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated only when the list has no recycled view, and its holder is stored
        // in the tag for later reuse.
        if (cachedView == null) {
            cachedView = layoutInflater.inflate(R.layout.deletecall_item, parent, false);
            viewHolder = new ViewHolder();

            //get references to components and set to holder
            viewHolder.contact = (ImageView) cachedView.findViewById(R.id.contact_imageView);
            viewHolder.phoneNumber = (TextView) cachedView.findViewById(R.id.phoneNumber_textView);
            viewHolder.phoneDirection = (ImageView) cachedView.findViewById(R.id.phone_imageView);
            viewHolder.details = (TextView) cachedView.findViewById(R.id.callDetails_textView);
            viewHolder.date = (TextView) cachedView.findViewById(R.id.date_textView);
            viewHolder.ivcheck = (ImageView) cachedView.findViewById(R.id.ivcheck);

            viewHolder.favoriteMark = (LinearLayout) cachedView.findViewById(R.id.call_IsFavorite);
            cachedView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) cachedView.getTag();
        }

        //get call from list by position.
        Call tempItemList = calls.get(position);

        // Only theme values 1 to 4 set the checkbox drawable; for any other value ivcheck keeps
        // the image from the layout or an earlier binding.
        if(ConfigurationManager.getInstance().getTheme() == 1){
            viewHolder.ivcheck.setImageResource(R.drawable.grid_checkbox_selectorthemechnaged);
        } else if(ConfigurationManager.getInstance().getTheme() == 2){
            viewHolder.ivcheck.setImageResource(R.drawable.grid_checkbox_selectorgreen);
        } else if(ConfigurationManager.getInstance().getTheme() == 3){
            viewHolder.ivcheck.setImageResource(R.drawable.grid_checkbox_selectoryellow);
        } else if(ConfigurationManager.getInstance().getTheme() == 4){
            viewHolder.ivcheck.setImageResource(R.drawable.grid_checkbox_selectorcyan);
        }

        //set UI values
        viewHolder.phoneNumber.setText(tempItemList.getName());
        if (tempItemList.getIsUserPhoto() != null) {
            InputStream is = tempItemList.getIsUserPhoto();
            // The key comes from the stream's hashCode, so the same stream object gives the same
            // URI, and the same cache entry, on every redraw.
            final String imageId = STREAM_URI_PREFIX + is.hashCode();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .extraForDownloader(is)
                    .build();
            imageLoader.displayImage(imageId, viewHolder.contact, options);
        } else {
            // With no photo, a default picture is picked by theme, with green for any value
            // outside 1 to 4.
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

        // The numeric type codes are compared, and every call that is not incoming shows the
        // outgoing icon.
        if (tempItemList.getType().getType() == CallType.INCOMING.getType()) {
            viewHolder.phoneDirection.setImageResource(R.drawable.incoming);
        }
        else {

            viewHolder.phoneDirection.setImageResource(R.drawable.outgoing);
        }

        // Both branches set the visibility, because a recycled row may carry the mark of another
        // call.
        if (tempItemList.getFavorite()) {

            viewHolder.favoriteMark.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.favoriteMark.setVisibility(View.GONE);
        }


        viewHolder.details.setText(String.format("%s", Utilities.ConvertMilisecondsToHMS(tempItemList.getDuration())));

        // date
        String hour = hours.format(tempItemList.getDate());

        // Both dates go through the same format and parse, so the difference below is in whole
        // seconds.
        String calltime = formatter.format(tempItemList.getDate());
        String currenttimetemp = formatter.format(new Date());
        Log.e("Foldername", " foldername " + calltime + "currnt " + currenttimetemp);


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
        // If either parse fails, the date text is left as it was, which on a recycled row is
        // another call's text.
        if (d1 != null && d2 != null) {

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            // Example: a diff of 2 h 5 min 30 s is 7,530,000 ms, giving 125 % 60 = 5 minutes, 2 %
            // 24 = 2 hours and 0 days, so the row reads "2 hours ago" followed by the time. A call
            // dated after now gives a negative diff and falls into the diffHours < 1 branch.
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            if (diffDays >= 1 || diffHours > 24) {
                // A call a day or more old shows only its time, after a leading space from the
                // empty first argument; the day itself appears in the sticky header.
                viewHolder.date.setText(String.format("%s %s", "", hour));
            } else if (diffHours < 1) {
                viewHolder.date.setText(String.format("%s %s %s, %s", String.valueOf(diffMinutes), appContext.getString(R.string.minutes), appContext.getString(R.string.ago), hour));
            } else if (diffHours == 1) {
                viewHolder.date.setText(String.format("%s %s %s, %s", String.valueOf(diffHours), appContext.getString(R.string.hour), appContext.getString(R.string.ago), hour));
            } else {
                viewHolder.date.setText(String.format("%s %s %s, %s", String.valueOf(diffHours), appContext.getString(R.string.hours), appContext.getString(R.string.ago), hour));
            }
        }
        //sets the id to easy get the id for some events
        cachedView.setId((int) tempItemList.getId());
        return cachedView;
    }
    public void setNewSelection(int position, boolean value) {
        // Marks a position with the given value, replacing any earlier value for it.
        selectedItems.put(position, value);
    }

    public void removeSelection(int position) {
        // Removes the key entirely, so it no longer counts toward getSelectedItemsCount.
        selectedItems.delete(position);
    }

    public void clearSelection() {
        // A new array replaces the old one, so a reference taken earlier from getSelectedItems no
        // longer follows the adapter; the data-change notice makes the list redraw its rows.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedItems() {
        // Returns the adapter's own array, so changes made by the caller change the selection.
        return selectedItems;
    }

    public int getSelectedItemsCount() {
        // Counts keys, so positions stored with false are counted as well.
        return selectedItems.size();
    }

    public boolean isIsadaptercheckall() {
        return isadaptercheckall;
    }

    public void setIsadaptercheckall(boolean isadaptercheckall) {
        this.isadaptercheckall = isadaptercheckall;
    }

    /**
     * Caches the header's text view so getHeaderView looks it up only once for each inflated
     * header.
     */
    class HeaderViewHolder {
        TextView text;
    }

    /**
     * internal class called <class>ViewHolder</class> to hold and reuse the
     * components instead of calling findViewById many times.
     */
    private class ViewHolder {
        TextView date;
        TextView details;
        LinearLayout favoriteMark;
        ImageView contact;
        ImageView phoneDirection;
        TextView phoneNumber;
        ImageView ivcheck;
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
        // The header is drawn for the first row of a group, so this shows the day shared by every
        // row with the same header id.
        CharSequence date = format.format(calls.get(position).getDate());


        holder.text.setText(date);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The eight-digit year-month-day string becomes a number, so all calls on one calendar day
        // share a header id, and later days get larger ids.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String date = format.format(calls.get(position).getDate());

        return Long.parseLong(date.replaceAll("-", ""));
    }
    /**
     * Marks the image URIs that StreamImageDownloader serves from an in-memory stream instead of a
     * network or file source.
     */
    private static final String STREAM_URI_PREFIX = "stream://";

    /**
     * Lets the image loader read a contact photo straight from the InputStream held by a Call.
     */
    public static class StreamImageDownloader extends BaseImageDownloader {
        /**
         * @param context Application context
         */
        public StreamImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
            // URIs with any other scheme go to the base downloader's handling.
            if (imageUri.startsWith(STREAM_URI_PREFIX)) {
                // The same stream serves every redraw of the row, so it is read again from its start.
                ((InputStream) extra).reset();
                return (InputStream) extra;
            }
            return super.getStreamFromOtherSource(imageUri, extra);
        }
    }
}
