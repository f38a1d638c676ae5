/*
 * Feeds a sticky-header list with one row per room result, showing its description, its facility
 * list and policy text. The header above each row is the room name, and getHeaderId groups
 * adjacent rows by that name's first character. The hotel-wide detail model supplies the policies,
 * which getView matches to a room by name when there is more than one. Each section's visibility
 * is set on every bind because row views are recycled.
 */
package indonesia.flight.adapter2;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import indonesia.flight.R;
import indonesia.flight.gson.hotel.gSonHotelDetailModel;
import indonesia.flight.util.NestedListTagHandler;

import java.net.URLDecoder;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class HotelRoomAdapter extends ArrayAdapter<gSonHotelDetailModel.Result> implements StickyListHeadersAdapter {

	private Context context;
	private ArrayList<gSonHotelDetailModel.Result> results;

	private LayoutInflater inflater;
	gSonHotelDetailModel detail;


	/**
	 * results drives the count and the rows; detail may be null, which only hides the policy
	 * section.
	 */
	public HotelRoomAdapter(Context context, int textViewId, ArrayList<gSonHotelDetailModel.Result> results, gSonHotelDetailModel detail) {
		super(context, textViewId);
		this.context = context;
		this.results = results;
		this.inflater = LayoutInflater.from(context);
		this.detail = detail;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RoomViewHolder holder;
		gSonHotelDetailModel.Result result =  results.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.row_hotel_detail_room, null);
			holder = new RoomViewHolder();

			holder.descriptionLayout = (LinearLayout) convertView.findViewById(R.id.layout_description);
			holder.facilityLayout = (RelativeLayout) convertView.findViewById(R.id.layout_facility);
			holder.policyLayout = (RelativeLayout) convertView.findViewById(R.id.layout_policy);
			holder.facilityText = (TextView) convertView.findViewById(R.id.list_facility);
			holder.policyText = (TextView) convertView.findViewById(R.id.list_policy);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.tvdesctiption);

			convertView.setTag(holder);
		} else {
			holder = (RoomViewHolder) convertView.getTag();
		}

		try{
			// An empty string or the text "false" counts as no description.
			if(result.room_description != null && !result.room_description.equalsIgnoreCase("") && !result.room_description.equalsIgnoreCase("false")){
				// Decodes URL-encoded UTF-8, then parses HTML; a failure in either step lands in
				// the catch and hides the section.
				holder.descriptionText.setText(Html.fromHtml(URLDecoder.decode(result.room_description,"UTF-8"),null,new NestedListTagHandler()));
				holder.descriptionLayout.setVisibility(View.VISIBLE);
			}else{
				// Sections are hidden here and shown again when a recycled row has content for
				// them.
				holder.descriptionLayout.setVisibility(View.GONE);
			}
		}catch (Exception e){
			holder.descriptionLayout.setVisibility(View.GONE);
		}

		if(result.room_facility != null && result.room_facility.size() > 0){
			String facility = "";
			// Each facility is followed by a newline, so ["Wifi", "Pool"] gives "Wifi\nPool\n".
			for(String s : result.room_facility){
				facility += s + "\n";
			}
			holder.facilityText.setText(facility);
			holder.facilityLayout.setVisibility(View.VISIBLE);

		}else{
			holder.facilityLayout.setVisibility(View.GONE);
		}

		if(detail != null && detail.policy != null && detail.policy.size() > 0){
			holder.policyLayout.setVisibility(View.VISIBLE);
			// With several policies, the one whose name equals this room's name ignoring case is
			// shown; if more than one matches, the last one wins.
			if(detail.policy.size() > 1){
				for(gSonHotelDetailModel.Policy p : detail.policy){
					if(p.name.equalsIgnoreCase(result.room_name)){
						// Equal tiers are shown once; different ones are shown on two lines.
						if(p.tier_one.equalsIgnoreCase(p.tier_two)){
							holder.policyText.setText(p.tier_one);
						}else{
							String policy = p.tier_one + "\n" + p.tier_two;
							holder.policyText.setText(policy);
						}

					}
				}

			}else{
				// A single policy applies to every room, whatever its name.
				if(detail.policy.get(0).tier_one.equalsIgnoreCase(detail.policy.get(0).tier_two)){
					holder.policyText.setText(detail.policy.get(0).tier_one);
				}else{
					String policy = detail.policy.get(0).tier_one + "\n" + detail.policy.get(0).tier_two;
					holder.policyText.setText(policy);
				}

			}

		}else{
			holder.policyLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent) {
		final RoomHeaderHolder holder;

		if (convertView == null) {
			holder = new RoomHeaderHolder();
			convertView = inflater.inflate(R.layout.row_airport_flight_header, parent, false);
			holder.label = (TextView) convertView.findViewById(R.id.textViewCategory);

			convertView.setTag(holder);
		} else {
			holder = (RoomHeaderHolder) convertView.getTag();
		}

		if (results.size() > 0) {
			String headerTag = results.get(position).room_name;
			// The room name is shown as is, without capitalizing.
			holder.label.setText(headerTag);

		} else {
			holder.label.setText("");
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int i) {

		long id=0;
		try{
			// The id is the first character's code of the room name, e.g. "Deluxe" gives 68; a
			// null or empty name is caught and yields 0.
			id = (long) results.get(i).room_name.subSequence(0,1).charAt(0);
		}catch (Exception e){

		}

		return id;
	}

	class RoomHeaderHolder {
		TextView label;
	}

}
