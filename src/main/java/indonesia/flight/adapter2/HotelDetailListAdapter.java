/*
 * Feeds a sticky-header list of hotel detail rows from the details list passed in, where each
 * row's from value tags it as facilities, description or image. getView uses that value to pick
 * which section of a recycled row to show. getHeaderView and getHeaderId group rows by each row's
 * header text. Row views and header views each cache their child views in a holder kept as the
 * view's tag, so findViewById runs only when a view is first inflated.
 */
package indonesia.flight.adapter2;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import indonesia.flight.R;
import indonesia.flight.gson.hotel.gSonHotelDetailListDetailModel;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.gson.hotel.gSonPhotoHotelDetail;
import indonesia.flight.util.NestedListTagHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class HotelDetailListAdapter extends ArrayAdapter<gSonHotelDetailListDetailModel> implements StickyListHeadersAdapter {

	private Context context;
	private ArrayList<gSonHotelDetailListDetailModel> details;

	private LayoutInflater inflater;
	gSonHotelDetailModel.AllPhoto allPhoto;
	List<gSonPhotoHotelDetail> photos;


	public HotelDetailListAdapter(Context context, int textViewId, ArrayList<gSonHotelDetailListDetailModel> details,List<gSonPhotoHotelDetail> photos) {
		// The superclass gets no list, so its own item store stays empty; the count and the rows
		// come from details instead.
		super(context, textViewId);
		this.context = context;
		this.details = details;
		this.inflater = LayoutInflater.from(context);
		this.photos = photos;
   		allPhoto = new gSonHotelDetailModel.AllPhoto();
   

	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HotelDetailListViewHolder holder;
		// The model for this position drives every field set below, whether the view is new or
		// recycled.
		gSonHotelDetailListDetailModel detailModel =  details.get(position);
		if (convertView == null) {
			// Only a fresh inflate looks up child views; the holder stored as the tag spares those
			// lookups on recycled rows.
			convertView = inflater.inflate(
					R.layout.row_hoteldetail_listdetail, null);
			holder = new HotelDetailListViewHolder();

			holder.facilityLayout = (LinearLayout) convertView.findViewById(R.id.layout_item);
			holder.facilityText = (TextView) convertView.findViewById(R.id.tvFacilities);
			holder.descriptionLayout = (LinearLayout) convertView.findViewById(R.id.layout_description);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.tvDescription_content);
			holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.layout_image);
			holder.detailImage = (ImageView) convertView.findViewById(R.id.iv_detail);
			holder.imageCaption = (TextView) convertView.findViewById(R.id.textViewImagedetail);
			convertView.setTag(holder);
		} else {
			holder = (HotelDetailListViewHolder) convertView.getTag();
		}

		// Striped list view
		if (position % 2 == 0)
			convertView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
		else
			convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.airport_row_odd));

		// Both sections are hidden first, then the one for this row's type is shown.
		// A null from throws.
		holder.facilityLayout.setVisibility(View.GONE);
		holder.descriptionLayout.setVisibility(View.GONE);
		// Matching on from ignores case, so "Image" takes the same branch as "image"; any other
		// value leaves both sections hidden.
		if(detailModel.from.equalsIgnoreCase("facilities")){
			holder.facilityLayout.setVisibility(View.VISIBLE);
			holder.facilityText.setText(detailModel.facility);
		}else if(detailModel.from.equalsIgnoreCase("description")){
			holder.descriptionLayout.setVisibility(View.VISIBLE);
			try{
				// The description arrives URL-encoded: it is decoded as UTF-8, then rendered as
				// HTML with NestedListTagHandler as the tag handler. A malformed percent escape
				// makes decode throw IllegalArgumentException, and the raw encoded text is shown
				// instead.
				holder.descriptionText.setText(Html.fromHtml(URLDecoder.decode(detailModel.description_detail,"UTF-8"),null,new NestedListTagHandler()));
			}catch (UnsupportedEncodingException e){
				holder.descriptionText.setText(detailModel.description_detail);
			}catch (IllegalArgumentException e){
				holder.descriptionText.setText(detailModel.description_detail);
			}
		}else if(detailModel.from.equalsIgnoreCase("image")){
			// Image rows reuse the facility section, showing image_desc as its text.
			holder.facilityLayout.setVisibility(View.VISIBLE);
			holder.facilityText.setText(detailModel.image_desc);
		}

		return convertView;
	}

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        final ListHeaderHolder holder;

        if (convertView == null) {
            holder = new ListHeaderHolder();
            convertView = inflater.inflate(R.layout.row_airport_flight_header, parent, false);
            holder.label = (TextView) convertView.findViewById(R.id.textViewCategory);

            convertView.setTag(holder);
        } else {
            holder = (ListHeaderHolder) convertView.getTag();
        }

        // With an empty list the label is blanked rather than indexing into details.
        if (details.size() > 0) {
            String headerTag = details.get(position).header;
            // capitalize upper-cases only the first letter, e.g. "facilities" becomes
            // "Facilities".
            holder.label.setText(capitalize(headerTag));

        } else {
            holder.label.setText("");
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {

        long id=0;
        try{
            // The id is the code of the header's first character, e.g. "Facilities" gives 70, so
            // adjacent rows whose headers start with the same letter share one header. A null or
            // empty header throws, which is caught and leaves the id at 0.
            id = (long) details.get(i).header.subSequence(0,1).charAt(0);
        }catch (Exception e){

        }

        return id;
    }

    /**
     * Caches the header's label view on the header view's tag.
     */
    class ListHeaderHolder {
        TextView label;
    }

    private String capitalize(String s) {
        // Needs at least one character; an empty string throws StringIndexOutOfBoundsException.
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

}
