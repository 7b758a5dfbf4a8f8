/*
 * Shows one restaurant passed in the "item" intent extra: name, address, working hours,
 * highlighted extra info, an underlined phone number, a swipeable image gallery, and a Google map
 * with a marker. The map is set up asynchronously; its callback stores the GoogleMap and calls
 * addMarker, which parses map_position as "latitude,longitude". The share and route buttons read
 * the same map_position and are hidden when it is empty. The options menu opens a full map of the
 * restaurant. When "backToBrands" is set, back navigation opens the brand screen first.
 */
package ru.quarorel.dpsorder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.fragments.FragmentImage_;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.restaraunt_activity)
public class ActivityInfoRestaurant extends BaseDPSOrderActivity {

	@ViewById
	TextView restaraunt_name, restaraunt_adress, restaraunt_worktime, share_btn, additional_info, get_route, phone;
	@ViewById
	CirclePageIndicator titles;
	@ViewById
	ViewPager pager;
	@ViewById
	View images_la, phones_la, address_la, map_la;

	Restaurant model;

	MyPagerAdapter mPagerAdapter;

	/**
	 * One page fragment per restaurant image, filled in initActivity before MyPagerAdapter is
	 * created; the adapter serves pages straight from this list.
	 */
	ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	boolean backToBrands = false;

	@Override
	protected void onResume() {
		super.onResume();

		trackPage(AnalyticsPages.RESTAURANT_INFO_PAGE);
	}

	@AfterViews
	void initActivity() {

		if (getSupportActionBar() != null)
			getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Initialize Google Maps
		try { MapsInitializer.initialize(getApplicationContext()); }
		catch (Exception e) { e.printStackTrace(); }

		// Проверка на наличие только одного ресторана для вывода в собственный заголовок
		if (RequestManager.getInstance().getSavedRestaurants().size() == 1) {
			getSupportActionBar().setTitle(R.string.side_menu_contacts);
		}

		model = (Restaurant) getIntent().getSerializableExtra("item");
		// Read from the intent; onBackPressed uses it to decide whether to reopen the brand
		// screen.
		backToBrands = (Boolean) getIntent().getSerializableExtra("backToBrands");

		restaraunt_name.setText(model.name);
		restaraunt_adress.setText(model.address);
		// work time
		restaraunt_worktime.setText(model.operating_time);

		// additional info
		if (!TextUtils.isEmpty(model.info)) {
			Spannable sb = Utils.getTextWithHighlighted(this, model.info, Utils.OPTIONS.LINK, Utils.OPTIONS.EMAIL, Utils.OPTIONS.HASHTAG);
			additional_info.setText(sb);
			additional_info.setMovementMethod(LinkMovementMethod.getInstance());
			additional_info.setHighlightColor(Color.TRANSPARENT);
			additional_info.setVisibility(View.VISIBLE);
		}

		// phone
		if (model.phones != null) {
			try {
				// Underlines the whole phone string. If building the span throws, the plain text
				// is shown instead.
				SpannableString content = new SpannableString(model.phones);
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				phone.setText(content);
			} catch (Exception e) {
				phone.setText(model.phones);
			}
		}
		// The phone row is hidden when phones is null or empty, and the address row below follows
		// the same rule.
		if (TextUtils.isEmpty(model.phones)) {
			phones_la.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(model.address)) {
			address_la.setVisibility(View.GONE);
		}

		// image pager gallery
		if (model.images != null && !model.images.isEmpty()) {
			for (Restaurant.RestaurantImage carouselImage : model.images) {
				// Pages follow the order of model.images.
				mFragments.add(FragmentImage_.builder().url(carouselImage.src).build());
			}

			mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
			pager.setAdapter(mPagerAdapter);
			// Keeps up to four pages on each side of the current one alive.
			pager.setOffscreenPageLimit(4);

			titles.setVisibility(View.VISIBLE);
			titles.setViewPager(pager);
			// Converts a 3dp indicator radius to pixels for the current screen density.
			titles.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
			titles.setStrokeColor(getResources().getColor(android.R.color.transparent));
			titles.setPageColor(getResources().getColor(R.color.circle_indicators_inactive));
			titles.setFillColor(getResources().getColor(R.color.circle_indicators_active));

			// Load a bitmap from the drawable folder
			try {
				// Loaded before the map callback so addMarker can use it. If loading fails, mIcon
				// stays null.
				mIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The map fragment is looked up through the platform fragment manager, not the support
			// one used for the pager.
			MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
			try {
				mapFragment.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						mMap = googleMap;

						// Отключаем "мои координаты" на карте
						mMap.setMyLocationEnabled(false);

						// Отключаем кнопки +- зума
						mMap.getUiSettings().setZoomControlsEnabled(false);

						// Отключаем компас
						mMap.getUiSettings().setCompassEnabled(false);

						// Runs only after the map is ready, because addMarker needs mMap set.
						addMarker(model);
					}
				});
			} catch (SecurityException exception) {
			}

			// Share and route need the map position, as in the branch without images.
			if (TextUtils.isEmpty(model.map_position)) {
				share_btn.setVisibility(View.GONE);
				get_route.setVisibility(View.GONE);
			}

		} else {
			// With no images but with a position, the gallery is hidden and the map area is shown
			// instead.
			if (!TextUtils.isEmpty(model.map_position)) {

				titles.setVisibility(View.GONE);
				pager.setVisibility(View.GONE);
				images_la.setVisibility(View.GONE);
				map_la.setVisibility(View.VISIBLE);

				// Load a bitmap from the drawable folder
				try {
					mIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_location);
				} catch (Exception e) {
					e.printStackTrace();
				}

				MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
				try {
					mapFragment.getMapAsync(new OnMapReadyCallback() {
						@Override
						public void onMapReady(GoogleMap googleMap) {
							mMap = googleMap;

							// Отключаем "мои координаты" на карте
							mMap.setMyLocationEnabled(false);

							// Отключаем кнопки +- зума
							mMap.getUiSettings().setZoomControlsEnabled(false);

							// Отключаем компас
							mMap.getUiSettings().setCompassEnabled(false);

							addMarker(model);
						}
					});
				} catch (SecurityException securityException) {
					Log.i("DB", "---- ActivityInfoRestaurant ---- SecurityException ----");
				}

			} else {
				// With neither images nor a position there is nothing to show on the map, and
				// share and route would have no coordinates, so all of these are hidden.
				titles.setVisibility(View.GONE);
				pager.setVisibility(View.GONE);
				images_la.setVisibility(View.GONE);
				map_la.setVisibility(View.GONE);
				share_btn.setVisibility(View.GONE);
				get_route.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Assigned only inside the onMapReady callbacks, which is also the only place addMarker is
	 * called from.
	 */
	private GoogleMap mMap;
	private BitmapDescriptor mIcon;

	/**
	 * Example: map_position "55.75,37.61" gives latitude 55.75 and longitude 37.61. The snippet
	 * keeps only the address text before ", тел", so "Main st. 1, тел. 123" becomes "Main st. 1".
	 * A missing or unparsable coordinate throws; the exception is logged and no marker or camera
	 * move happens.
	 */
	private void addMarker(Restaurant restaurantItem) {
		try {
			String[] coordinates = restaurantItem.map_position.split(",");

			// Add a marker to the geolocation
			mMap.addMarker(new MarkerOptions()
					.position(new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1])))
					.icon(mIcon)
					.title(restaurantItem.name)
					.snippet(restaurantItem.address.split(", тел")[0]));


			// Инициализируем начальный вид камеры
			CameraPosition gpsCamera = new CameraPosition.Builder()
					.target(
							new LatLng(
									Double.parseDouble(coordinates[0]),
									Double.parseDouble(coordinates[1])
							)
					)
					.zoom(15f)
					.tilt(30)
					.build();

			// Moves the camera smoothly to the marker at zoom 15 with a 30-degree tilt.
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(gpsCamera));

		} catch (Exception e) {
			Logger.w(GLOBAL_TAG, "Error add marker to map:\n", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The map item opens the single-restaurant map with the same "item" extra. Any other item,
		// including the home arrow, acts as back. Both paths report the event as handled.
		if (item.getItemId() == R.id.map) {
			trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.SHOW_MAP_CLICK);
			ActivityMapSingle_.intent(this).extra(ActivityMapSingle_.ITEM_EXTRA, getIntent().getSerializableExtra("item")).start();
			return true;
		} else {
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		if (backToBrands) {
			// The brand screen is started and this activity finished, and super.onBackPressed
			// still runs afterwards.
			ActivityBrandOldDesign_.intent(this).fromMainByBack(true).start();
			finish();
		}
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The map menu is added only when at least one restaurant is saved in RequestManager.
		if (RequestManager.getInstance().getSavedRestaurants().size() > 0) {
			getMenuInflater().inflate(R.menu.restaurant, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	// actions
	@Click
	void share_btn() {

		trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.SHARE_CLICK);

		// Only the first two comma-separated parts are used as coordinates.
		String[] coordinates = model.map_position.split(",");

		String image = "";

		if (model.images != null && !model.images.isEmpty()) {
			image = model.images.get(0).src;
		}

		// Each field goes on its own line, a missing info as an empty one. When there is no image,
		// the trailing newline is removed by the trim below.
		String shareBody = "http://maps.google.com/maps?q=loc:" + coordinates[0] + "," + coordinates[1] + "\n" + model.name + "\n" + (model.info != null ? model.info : "") + "\n" + image;

		// share
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody.trim());
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	@Click
	void get_route() {
		trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.GET_ROUTE_CLICK);
        String[] coordinates = model.map_position.split(",");
        String coord = coordinates[0]+ "," + coordinates[1];

        // Builds a geo URI such as "geo:55.75,37.61?q=55.75,37.61(Name)", which labels the point
        // with the restaurant name in a map app.
        Uri gmmIntentUri = Uri.parse("geo:"+ coord + "?q=" + coord + "(" + model.name + ")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);


		try {
			startActivity(mapIntent);
		} catch (ActivityNotFoundException e) {
			// if Map apps not found
			Utils.showNoMapApplicationDialog(this);
		}
	}

	@Click
	void phone() {
		// ACTION_DIAL opens the dialer with the displayed number filled in and does not place the
		// call itself.
		if (!TextUtils.isEmpty(phone.getText())) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone.getText().toString()));
			startActivity(intent);
		}
	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Parcelable saveState() {
			// Overwrites the "states" entry with null, so saved page fragment states are left out
			// of the saved pager state.
			Bundle bundle = (Bundle) super.saveState();
			bundle.putParcelableArray("states", null);
			return bundle;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every page as changed, so the pager recreates all pages whenever the adapter
			// is notified of changes.
			return POSITION_NONE;
		}

	}
}
