/*
 * Lists hotel search results both as map markers and as a horizontal pager of cards, and keeps the
 * two in step. onCreate reads the search data and starting index from the intent and the result
 * list from the app session. It stamps each hotel with a toolbar subtitle, builds the pager, and
 * then requests the map asynchronously. When the map is ready, onMapReady adds one gray marker per
 * hotel that has coordinates, tagged with that hotel's list index. Choosing a page recolours the
 * markers and moves the camera, and tapping a marker turns the pager. Both paths rely on the
 * marker tag equalling the pager index, and both share selectedPosition.
 */
package indonesia.flight.hotel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import indonesia.flight.BaseActivity;
import indonesia.flight.R;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.data.DataHotel;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.gson.hotel.gSonHotelListItem;
import indonesia.flight.ui.HeaderView;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.CardPageListener;
import indonesia.flight.util.view.CardSource;

import java.util.ArrayList;

public class HotelSearchMapActivity extends BaseActivity implements
		OnMapReadyCallback {

	private GoogleMap map;
	private ViewPager pager;
	private View mapView;
	private DataHotel dataHotel;
	String nightLabel, roomLabel;
	/**
	 * Index into hotels of the card in focus. It starts from the intent's "Position" extra (0 when
	 * absent), is updated by onPageSelected, and is read by onMapReady to pick the marker to
	 * highlight.
	 */
	Integer selectedPosition;
	Integer tempSelectedPos;
	gSonHotelListItem.Results searchResults;
	SupportMapFragment mapFragment;
	/**
	 * Holds markers only for hotels with coordinates, so a marker's place in this list can differ
	 * from its tag, which is the hotel's index in hotels.
	 */
	ArrayList<Marker> markers;
	private HeaderView headerView;
	HotelCardFragment currentFragment;
	private ArrayList<gSonHotelItem> hotels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(indonesia.flight.R.layout.activity_hotel_search_map);

		// get intent data
		dataHotel = getIntent().getExtras().getParcelable("DataHotel");
		selectedPosition = getIntent().getIntExtra("Position", 0);

		// When the session holds no results, hotels stays empty and setupPager adds a single
		// placeholder card.
		searchResults = AnalyticsApplication.getInstance().getSession().getHotelResults();

		// Pluralised only for English. For example, a duration of 2 with language "en" gives the
		// malam string plus "s", while a duration of 1 or any other language leaves it unchanged.
		nightLabel = dataHotel.duration > 1 && getLanguage().equalsIgnoreCase("en")
				? this.getResources().getString(R.string.malam) + "s"
				: this.getResources().getString(R.string.malam);
		this.hotels = new ArrayList<gSonHotelItem>();
		this.markers = new ArrayList<Marker>();
		if (searchResults != null) {
			for (gSonHotelItem o : searchResults.result) {
				// The room label is pluralised by the same rule as the night label, using the room count.
				if (dataHotel.room > 1 && getLanguage().equalsIgnoreCase("en")) {
					roomLabel = this.getResources().getString(R.string.hotel_fragment_home_room)
							+ "s";
				} else {
					roomLabel = this.getResources().getString(R.string.hotel_fragment_home_room);
				}
				// The result looks like "<date> ,2 <nights> ,1 <room>". The same DataHotel values
				// are used for every hotel, so all of them get the same subtitle.
				o.tittle_toolbar = AppUtils2
						.formatFullDate(dataHotel.datePergi)
						+ " ," + dataHotel.duration + " " + nightLabel + " ,"
						+ dataHotel.room + " " + roomLabel;

				hotels.add(o);
			}
		}

		resetTitle();
		bindViews();
		setupPager();
	}

	private void setupPager() {

		// The title falls back to the raw query q when no autocomplete entry was chosen. The
		// subtitle repeats the date and nights but leaves out rooms.
		headerView.setTitles(
				dataHotel.autoCompleteReturnData == null ? dataHotel.q : dataHotel.autoCompleteReturnData.label,
				AppUtils2.formatFullDate(dataHotel.datePergi) + " ,"
						+ dataHotel.duration + " " + nightLabel);

		// The second argument is 2dp converted to pixels; the adapter reports this value from
		// getCardElevation.
		HotelPagerAdapter mCardAdapter = new HotelPagerAdapter(
				getSupportFragmentManager(),
				AppUtils2.dpToPx(this, 2));

		if (hotels != null && hotels.size() > 0) {
			int i = 0;
			for (gSonHotelItem o : hotels) {
				// Card index i equals the hotel's index in hotels, which is also the tag its
				// marker gets in onMapReady. That equality is what links pages to markers.
				currentFragment = new HotelCardFragment().newInstance(o, i);
				mCardAdapter.addFragment(currentFragment);
				i++;
			}
		} else {
			currentFragment = new HotelCardFragment().newInstance(null, 0);
			mCardAdapter.addFragment(currentFragment);
		}

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			// This runs when a new page is selected. The marker whose tag holds the page index is
			// turned red and the camera moves to it; every other marker is turned gray.
			@Override
			public void onPageSelected(int marker) {
				int i = 0;
				if (hotels != null && hotels.size() > 0 & markers != null
						&& markers.size() > 0) {
					for (Marker item : markers) {
						// Integer.equals matches only an Integer tag of the same value, so a
						// marker with a null tag is always treated as unselected.
						if (Integer.valueOf(marker).equals(item.getTag())) {
							item.showInfoWindow();
							item.setIcon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_marker_hotel_red_big));
							map.moveCamera(CameraUpdateFactory
									.newLatLngZoom(item.getPosition(),
											15f));
							tempSelectedPos = selectedPosition;
							selectedPosition = marker;
						} else {
							item.setIcon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_marker_hotel_gray_big));
						}
						i++;
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		CardPageListener mCardCallback = new CardPageListener(pager, mCardAdapter);
		mCardCallback.setEnlarged(true);

		pager.setAdapter(mCardAdapter);
		pager.setPageTransformer(false, mCardCallback);
		pager.setOffscreenPageLimit(3);
		// This runs before the map is ready. If onPageSelected fires now, markers is still empty,
		// so the guard makes it do nothing, and onMapReady later highlights selectedPosition
		// itself.
		pager.setCurrentItem(selectedPosition);

	}

	private void bindViews() {
		headerView = (HeaderView) findViewById(R.id.toolbar_header_view);
		mapView = findViewById(R.id.map);
		pager = (ViewPager) findViewById(R.id.pagerMap);
		mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// onMapReady is called later, so map stays null until then. Code paths that touch map are
		// reached only once markers is non-empty, and markers is filled only after map is set.
		mapFragment.getMapAsync(this);

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.map = googleMap;

		// Check permission
		boolean locationGranted = android.support.v4.app.ActivityCompat
				.checkSelfPermission((Context) this,
						android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| android.support.v4.app.ActivityCompat
						.checkSelfPermission((Context) this,
								android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

			// The location layer is set up only when fine or coarse location permission is
			// granted. Markers and the click listener are added either way.
			if (locationGranted) {
				this.map.setMyLocationEnabled(true);
				this.map.getUiSettings().setMyLocationButtonEnabled(true);
			}
			this.map.getUiSettings().setMapToolbarEnabled(false);

			if (hotels != null && hotels.size() > 0) {
				for (int i = 0; i < hotels.size(); i++) {
					// A hotel with an empty latitude or longitude gets no marker, and its card has
					// nothing to highlight on the map.
					if (!hotels.get(i).latitude.isEmpty()
							&& !hotels.get(i).longitude.isEmpty()
							&& !hotels.get(i).latitude.equalsIgnoreCase("")
							&& !hotels.get(i).longitude
									.equalsIgnoreCase("")) {

						LatLng latLng = new LatLng(
								Double.parseDouble(hotels.get(i).latitude),
								Double.parseDouble(hotels.get(i).longitude));
						MarkerOptions marker = new MarkerOptions();
						marker.position(latLng);
						marker.title(hotels.get(i).name);
						// The snippet is the formatted price followed by the per-night-per-room
						// string. parseDouble throws on a non-numeric price.
						marker.snippet(AppUtils2
								.formatPrice(Double.parseDouble(hotels
										.get(i).price))
								+ " "
								+ getResources().getString(R.string.hotel_pernight_perroom));
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_marker_hotel_gray_big));

						Marker markerItem = map.addMarker(marker);
						markerItem.setTag(Integer.valueOf(i));
						markers.add(markerItem);

					}
				}

				// The marker tagged with selectedPosition is highlighted, if that hotel has one.
				for (Marker item : markers) {
					if (selectedPosition.equals(item.getTag())) {
						item.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_marker_hotel_red_big));
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(
								item.getPosition(), 15f));
					}
				}
			}
			// Returning true consumes the click, so the map skips its default handling; that is
			// why showInfoWindow is called here. Setting the pager page triggers onPageSelected,
			// which recolours the markers and moves the camera. With no hotels or no pager, false
			// is returned and the default behaviour applies.
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					boolean b = false;
					if (hotels != null && hotels.size() > 0
							&& pager != null) {
						marker.showInfoWindow();
						Integer position = (Integer) marker.getTag();
						pager.setCurrentItem(position);
						b = true;
					}
					return b;
				}

			});
			// The my-location button is enabled only under this same permission check, so its
			// layout is adjusted only then.
			if (locationGranted) {
				adjustMapLayout();
			}
	}

	private void adjustMapLayout() {
		// Looks up a view by numeric id inside mapView, climbs to its parent, and finds a second
		// numeric-id view there. That second view is what locationButton holds.
		View locationButton = ((View) mapView.findViewById(Integer
				.parseInt("1")).getParent())
				.findViewById(Integer.parseInt("4"));
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// These fresh WRAP_CONTENT params replace the view's previous layout params, so any
		// earlier rules or margins are dropped.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 6);
		locationButton.setLayoutParams(rlp);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds a "Share" item with id 99 in both branches. setShowAsAction exists only from
		// Honeycomb on, so older versions just add it. Returning true makes the menu show.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			menu.addSubMenu(0, 99, 1, "Share")
					.setIcon(indonesia.flight.R.drawable.banner_transparent)
					.getItem();
		} else {

			MenuItem item = menu.addSubMenu(0, 99, 1, "Share")
					.setIcon(indonesia.flight.R.drawable.banner_transparent)
					.getItem();
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	public static class HotelCardFragment extends Fragment {
		private CardView cardView;
		private ImageView hotelImage;
		private TextView nameText, priceText, tripAdvisorText, ratingText,
				reviewText;
		private RatingBar ratingBar;

		public HotelCardFragment() {
		}

		/**
		 * An instance method that ignores its receiver and returns a new fragment. The item may be
		 * null (the placeholder card) and is stored with its position in the arguments.
		 */
		public HotelCardFragment newInstance(gSonHotelItem item, int position) {

			HotelCardFragment hcf = new HotelCardFragment();
			Bundle args = new Bundle(1);
			args.putParcelable("items", item);
			args.putInt("pos", position);
			hcf.setArguments(args);

			return hcf;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(indonesia.flight.R.layout.view_map_detail, container, false);
			cardView = (CardView) v.findViewById(indonesia.flight.R.id.cardView);
			// Allows the card to grow to eight times its current elevation, for example 2px up to
			// 16px.
			cardView.setMaxCardElevation(cardView.getCardElevation()
					* 8.0F);

			bindViews(v);
			return v;
		}

		public CardView getCardView() {
			return cardView;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		private void bindViews(View v) {

			hotelImage = (ImageView) v
					.findViewById(indonesia.flight.R.id.ivHotel);
			nameText = (TextView) v
					.findViewById(indonesia.flight.R.id.tvHotelName);
			ratingBar = (RatingBar) v.findViewById(indonesia.flight.R.id.starHotel);
			ratingText = (TextView) v
					.findViewById(indonesia.flight.R.id.ratingHotel);
			reviewText = (TextView) v
					.findViewById(indonesia.flight.R.id.tvReviewHotel);
			priceText = (TextView) v
					.findViewById(indonesia.flight.R.id.textviewPrice);
			tripAdvisorText = (TextView) v
					.findViewById(indonesia.flight.R.id.tvTripAdvisor);
		}

		/**
		 * Reads the "language" preference, defaulting to "id" when it is absent or null, and
		 * lowercases it so callers can compare with "en".
		 */
		public String getLanguage() {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			String data = sp.getString("language", "id");
			if (data == null) {
				data = "id";
			}
			return data.toLowerCase();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Arguments are read here because the views already exist by this point. For a null
			// item the card is left blank and gets no click listener.
			final int position = getArguments().getInt("pos");
			final gSonHotelItem item = getArguments().getParcelable(
					"items");

			if (item != null) {
				if (!item.star_rating.equalsIgnoreCase("")) {
					ratingBar.setRating(Float
							.parseFloat(item.star_rating));
				}
				priceText.setText(AppUtils2.formatPrice(Double
						.parseDouble(item.price)));
				AppUtils2.loadImage(this.getContext(),
						item.photo_primary, hotelImage);
				// Only the "&amp;" entity is decoded in the name.
				nameText.setText(item.name.replace("&amp;", "&"));

				if (item.tripadvisor_avg_rating != null) {
					tripAdvisorText.setVisibility(View.VISIBLE);
					String reviewLabel;
					
					// review_count is a string parsed as an int. For example, "12" with language
					// "en" gives the review label plus "s", and "1" stays singular; a non-numeric
					// count throws.
					if (Integer.parseInt(item.tripadvisor_avg_rating.review_count) > 1 && getLanguage().equalsIgnoreCase("en")) {
						reviewLabel = this.getResources()
								.getString(R.string.hotel_review) + "s";
					} else {
						reviewLabel = this.getResources()
								.getString(R.string.hotel_review);
					}
					
					ratingText
					.setText(item.tripadvisor_avg_rating.avg_rating);
					reviewText
					.setText("("+item.tripadvisor_avg_rating.review_count + " " + reviewLabel + ")");
				}

				// Opens the detail screen with the hotel under "DataHotel" and its list index
				// under "Position".
				cardView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								HotelDetailActivity.class);
						intent.putExtra("DataHotel", item);
						intent.putExtra("Position", position);
						startActivity(intent);

					}
				});

			}
		}

	}

	private class HotelPagerAdapter extends FragmentStatePagerAdapter implements CardSource {

		/**
		 * Fragments in pager order. Index i holds the card built for hotels[i], or the single
		 * placeholder card.
		 */
		private ArrayList<HotelCardFragment> fragments = new ArrayList<HotelCardFragment>();
		private float pageWidth;

		public HotelPagerAdapter(FragmentManager fm, float width) {
			super(fm);
			fragments = new ArrayList<HotelCardFragment>();
			this.pageWidth = width;
		}

		public void addFragment(HotelCardFragment fragment) {

			if (fragment != null) {
				fragments.add(fragment);
			}
		}

		@Override
		public float getCardElevation() {
			// Returns the width argument given to the constructor, which setupPager sets to 2dp in
			// pixels.
			return pageWidth;
		}

		@Override
		public CardView getCard(int position) {
			// Returns null until that fragment's onCreateView has run, because cardView is
			// assigned there.
			return fragments.get(position).getCardView();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			HotelCardFragment fragment = (HotelCardFragment) super
					.instantiateItem(container, position);
			// The state adapter may hand back a fragment restored from saved state rather than the
			// one added. Storing it keeps getCard pointed at the fragment that is actually
			// attached.
			fragments.set(position, fragment);
			return fragment;
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCardCount() {
			return fragments.size();
		}

	}
}
