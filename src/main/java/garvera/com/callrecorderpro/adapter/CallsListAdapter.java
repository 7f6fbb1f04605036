/*
 * Binds a list of Call records to rows of a sticky-header list, with one header for each calendar
 * day. getView fills each recycled row through a ViewHolder with the contact name, a photo, the
 * incoming or outgoing icon, the duration and a relative or clock time. The photo goes through
 * Universal Image Loader and StreamImageDownloader when the call carries a photo stream; otherwise
 * a theme-colored placeholder is chosen from ConfigurationManager. getHeaderId and getHeaderView
 * both work from the call's date, so rows from the same day group under one header.
 */
package garvera.com.callrecorderpro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.activities.ConfigurationManager;
import garvera.com.callrecorderpro.common.Utilities;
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

public class CallsListAdapter extends ArrayAdapter<Call> implements StickyListHeadersAdapter {

    /**
     * The application context
     */
    private Context appContext = null;

    /**
     * The calls list data
     */
    private ArrayList<Call> calls = null;

    /**
     * The layout inflater to inflate custom layouts on the fly
     */
    private LayoutInflater layoutInflater;

    /**
     * formatter reaches to the second and is used for the format-then-parse round trip in getView,
     * and hours gives the clock text shown in each row. No Locale is passed, so these patterns
     * follow the device's default locale.
     */
    SimpleDateFormat formatter, hoursonly, hours;
    /**
     * The process-wide ImageLoader singleton, which getView uses to load photos from the streams
     * attached to calls.
     */
    ImageLoader imageLoader;
    ImageLoaderConfiguration config;

    /**
     * The constructor
     * @param context			The context
     * @param textViewResId		The resource id
     * @param objects			The objects to work with
     */
    @SuppressLint("SimpleDateFormat")
    public CallsListAdapter(Context context, int textViewResId, ArrayList<Call> objects) {
        super(context, textViewResId, objects);

        // Get the application's context
        appContext = context;

        // Get the calls data
        calls = objects;

        // Set the layout inflater
        layoutInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // getView reads the theme through ConfigurationManager.getInstance(), so the manager is
        // initialized here before any row is drawn.
        ConfigurationManager.Init(context);
        // Registers StreamImageDownloader so that ids built from STREAM_URI_PREFIX in getView
        // resolve to the stream passed as the display option extra.
        config = new ImageLoaderConfiguration.Builder(appContext)
                .imageDownloader(new StreamImageDownloader(appContext))
                .build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        formatter = new SimpleDateFormat("dd-MMM-yy hh.mm.ss a");
        hoursonly = new SimpleDateFormat(" hh.mm.ss ");
        hours = new SimpleDateFormat("hh.mm a");
    }

    /**
     * @see ArrayAdapter#getView(int, View, ViewGroup)
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once. A recycled row reuses the
        // ViewHolder kept in its tag, so those lookups are skipped.
        if (convertView == null) {
            // inflate the layout
            convertView = layoutInflater.inflate(R.layout.call_item, parent, false);

            // well set up the ViewHolder
            viewHolder = new ViewHolder();
            viewHolder.contact = (ImageView) convertView.findViewById(R.id.contact_imageView);
            viewHolder.phoneNumber = (TextView) convertView.findViewById(R.id.phoneNumber_textView);
            viewHolder.phoneDirection = (ImageView) convertView.findViewById(R.id.phone_imageView);
            viewHolder.details = (TextView) convertView.findViewById(R.id.callDetails_textView);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date_textView);

            // store the holder with the view.
            convertView.setTag(viewHolder);
        }
        else
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            viewHolder = (ViewHolder) convertView.getTag();

        Call tempItemList = calls.get(position);

        // The call's name, not its number, is written into the view held as phoneNumber.
        viewHolder.phoneNumber.setText(tempItemList.getName());

        // When the call has a photo stream, loading goes through ImageLoader. Otherwise the
        // placeholder follows the theme: 1 blue, 2 red, 3 yellow, 4 cyan, and any other value
        // green.
        if(tempItemList.getIsUserPhoto()!=null) {
            String imageId;
            InputStream is = tempItemList.getIsUserPhoto();
            // The key is the prefix plus the stream's hashCode, so the same stream object gives
            // the same id each time its row is bound. The prefix is what StreamImageDownloader
            // checks for.
            imageId = StreamImageDownloader.STREAM_URI_PREFIX + is.hashCode();
            // The stream itself is passed as the downloader extra, and getStreamFromOtherSource
            // hands it back for this id.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .extraForDownloader(is)
                    .build();
            imageLoader.displayImage(imageId, viewHolder.contact, options);
        }
        else
        {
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

        // Types are compared by their numeric code, so every type other than INCOMING gets the
        // outgoing icon.
        if(tempItemList.getType().getType() == CallType.INCOMING.getType()) {
            viewHolder.phoneDirection.setImageResource(R.drawable.incoming);
        } else {
            viewHolder.phoneDirection.setImageResource(R.drawable.outgoing);
        }

        viewHolder.details.setText(String.format("%s",Utilities.ConvertMilisecondsToHMS(tempItemList.getDuration())));
        String hour=hours.format(tempItemList.getDate());
        // The call time and the current time are both formatted and then parsed back with the same
        // pattern. This drops milliseconds, so the difference below is in whole seconds.
        String calltime = formatter.format(tempItemList.getDate());
        String currenttimetemp=formatter.format(new Date());

        Date d1 = null;
        // If either parse fails, the date stays null and this row's date text is left as it was.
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
            // Example: a call at 09:15:00 with the row drawn at 11:47:30 gives diff 9,150,000
            // ms, so diffDays 0, diffHours 2 and diffMinutes 32, which shows "2 hours ago, 09.15
            // AM".
            long diff = d2.getTime() - d1.getTime();
            // Whole days are split off first, and the remainder within the day is split into hours
            // and minutes. Java's / and % truncate toward zero, so a call time later than now
            // gives diffDays 0 and non-positive hours, which leads to the minutes text.
            long diffDays = diff / (24 * 60 * 60 * 1000);
            diff=diff%(24 * 60 * 60 * 1000);
            long diffHours=diff/(60 * 60 * 1000);
            long diffMinutes=(diff%(60 * 60 * 1000))/(60 * 1000);
            // Example: a difference of 1 h 59 min gives diffHours 1 and the singular hour text. A
            // difference of 26 h gives diffDays 1, so only the clock time is shown.
            if(diffDays<1&& diffHours<=24) {
                if (diffHours < 1) {
                    viewHolder.date.setText(String.format("%s %s %s, %s", String.valueOf(diffMinutes), appContext.getString(R.string.minutes), appContext.getString(R.string.ago), hour));
                } else if (diffHours == 1) {
                    viewHolder.date.setText(String.format("%s %s %s, %s", String.valueOf(diffHours), appContext.getString(R.string.hour), appContext.getString(R.string.ago), hour));
                } else {
                    viewHolder.date.setText(String.format("%s %s %s, %s", String.valueOf(diffHours), appContext.getString(R.string.hours), appContext.getString(R.string.ago), hour));
                }
            }
            else
                viewHolder.date.setText(hour);
        }
        // The view id carries the call's database id, narrowed from long to int, so ids above
        // Integer.MAX_VALUE wrap around.
        convertView.setId((int)tempItemList.getId());
        return convertView;
    }

    // holds the DataView (fields of the layout)
    private class ViewHolder {
        ImageView contact;
        TextView phoneNumber;
        TextView date;
        ImageView phoneDirection;
        TextView details;
    }

    /**
     * Header rows are recycled the same way as call rows. The text is the call's weekday, month,
     * day and year in US English, so every row from the same day shows the same header.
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

    /**
     * A Universal Image Loader downloader that serves an image directly from an InputStream handed
     * over as the display extra.
     */
    public static class StreamImageDownloader extends BaseImageDownloader {

        private static final String STREAM_URI_PREFIX = "stream://";

        public StreamImageDownloader(Context context) {
            super(context);
        }

        /**
         * The base class calls this for URIs whose scheme it does not handle itself.
         * Stream-prefixed ids return the extra cast from Object, so that extra must be an
         * InputStream.
         */
        @Override
        protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
            if (imageUri.startsWith(STREAM_URI_PREFIX)) {
                // The same stream serves every redraw of the row, so it is read again from its start.
                ((InputStream) extra).reset();
                return (InputStream) extra;
            }

            // Ids without the stream prefix fall back to the base class behavior.
            return super.getStreamFromOtherSource(imageUri, extra);
        }

    }
}
