/*
 * Backs a sticky-header list of saved calls. Each row shows the call's name, a contact photo or a
 * theme-coloured placeholder, a direction icon, the duration and a relative or clock time, and
 * each header shows the call's full day. Rows and headers read the shared Call list by position,
 * so headers group by day only when that list is ordered by date. Photo streams carried on each
 * Call reach Universal Image Loader through a custom downloader. That downloader recognises a
 * stream-prefixed key and returns the stream passed as the downloader extra. The constructor must
 * run first, since it sets up the image loader, the theme configuration and the date formats that
 * getView uses.
 */
package garvera.com.callrecorderpro.adapter;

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

public class CallsListSavedAdapter extends ArrayAdapter<Call> implements
		StickyListHeadersAdapter {

	private Context appContext = null;
	/**
	 * The list passed in, indexed by the same positions the list view asks for in getView,
	 * getHeaderView and getHeaderId.
	 */
	private ArrayList<Call> calls = null;
	
	private LayoutInflater layoutInflater;
	private ImageLoaderConfiguration config;
	private ImageLoader imageLoader;
	
	/**
	 * Date and time to the second, with a trailing space; getView formats with it and parses back,
	 * which drops milliseconds so elapsed time is counted in whole seconds.
	 */
	private SimpleDateFormat formatter;
	/**
	 * Clock time appended to every row's date text.
	 */
	private SimpleDateFormat hours;

	public CallsListSavedAdapter(Context context, int resource,
			ArrayList<Call> objects) {
		super(context, resource, objects);

		appContext = context;
		calls = objects;

		layoutInflater = (LayoutInflater) appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Must come before getView, which reads the theme from ConfigurationManager.getInstance().
		ConfigurationManager.Init(context);
		
		// Installs the stream-aware downloader so the keys built in getView resolve to the Call's
		// photo stream.
		config = new ImageLoaderConfiguration.Builder(appContext).imageDownloader(new StreamImageDownloader(appContext)).build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		formatter = new SimpleDateFormat("dd-MMM-yy hh.mm.ss a ",
				Locale.US);
		hours = new SimpleDateFormat("hh.mm a", Locale.US);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.call_item, parent,
					false);

			viewHolder = new ViewHolder();

			viewHolder.contact = (ImageView) convertView.findViewById(R.id.contact_imageView);
			viewHolder.phoneNumber = (TextView) convertView.findViewById(R.id.phoneNumber_textView);
			viewHolder.phoneDirection = (ImageView) convertView.findViewById(R.id.phone_imageView);
			viewHolder.details = (TextView) convertView.findViewById(R.id.callDetails_textView);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date_textView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Call tempItemList = calls.get(position);

		viewHolder.phoneNumber.setText(tempItemList.getName());
		if (tempItemList.getIsUserPhoto() != null) {
			// The key is the stream prefix plus the stream object's hash code, so each distinct
			// stream gets its own cache key while redraws of the same Call reuse it.
			InputStream is = tempItemList.getIsUserPhoto();
			// the stream itself is handed to StreamImageDownloader as the downloader extra
			String imageId = StreamImageDownloader.STREAM_URI_PREFIX + is.hashCode();
			DisplayImageOptions options = new DisplayImageOptions.Builder().extraForDownloader(is).build();
			imageLoader.displayImage(imageId, viewHolder.contact, options);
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

		viewHolder.details.setText(String.format("%s", Utilities.ConvertMilisecondsToHMS(tempItemList.getDuration())));
		String hour = hours.format(tempItemList.getDate());
		// The call time and the current time both go through the same format and parse round trip,
		// so the difference is taken between whole-second values.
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

		// If either parse fails the date text is left unchanged, which on a recycled row keeps the
		// previous call's text.
		if (date1 != null && date2 != null) {
			long different = date2.getTime() - date1.getTime();

			long secondsInMilli = 1000;
			long minutesInMilli = secondsInMilli * 60;
			long hoursInMilli = minutesInMilli * 60;
			long daysInMilli = hoursInMilli * 24;

			// Splits the gap into whole days, then hours and minutes of the remainder. A call 90
			// minutes ago gives 5,400,000 ms: 0 days, 1 hour, 1,800,000 ms left, 30 minutes, so
			// the text reads 1 hour ago plus the clock time, and the minutes are not shown.
			long elapsedDays = different / daysInMilli;
			different = different % daysInMilli;

			long elapsedHours = different / hoursInMilli;
			different = different % hoursInMilli;

			long elapsedMinutes = different / minutesInMilli;

			// elapsedHours is a remainder after whole days and stays under 24, so elapsedDays
			// alone decides this branch; such rows show only the clock time after a leading space
			// from the empty first argument.
			if (elapsedDays >= 1 || elapsedHours > 24) {
				viewHolder.date.setText(String.format("%s %s","", hour));
			} else {
				// Under an hour shows whole minutes, so a call a few seconds old reads 0 minutes
				// ago.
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
	 * an id and later days get larger ids; adjacent rows with equal ids sit under one header.
	 */
	public long getHeaderId(int position) {
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US)
				.format(calls.get(position).getDate()).replaceAll("-", ""));
	}

	class HeaderViewHolder {
		TextView text;
	}

	private class ViewHolder {
		ImageView contact;
		TextView phoneNumber;
		ImageView phoneDirection;
		TextView details;
		TextView date;
	}

	/**
	 * Serves keys starting with the stream prefix from the InputStream given as the display
	 * option's extra, and hands every other key to the base downloader.
	 */
	public static class StreamImageDownloader extends BaseImageDownloader {
	    private static final String STREAM_URI_PREFIX = "stream://";

	    public StreamImageDownloader(Context context) {
	        super(context);
	    }

	    @Override
	    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
	        // reset needs a stream that supports mark and reset; otherwise it throws IOException
	        // and that image does not load.
	        if (imageUri.startsWith(STREAM_URI_PREFIX)) {
	            // The same stream serves every redraw of the row, so it is read again from its start.
	            ((InputStream) extra).reset();
	            return (InputStream) extra;
	        }
	        return super.getStreamFromOtherSource(imageUri, extra);
	    }
	}
}
