package ru.quarorel.dpsorder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;

import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Logger;

/**
 * Full-screen map with the restaurant's marker (the map menu item of ActivityInfoRestaurant).
 */
@EActivity(R.layout.activity_map_single)
public class ActivityMapSingle extends BaseDPSOrderActivity {

    @Extra
    Restaurant item;

    @AfterViews
    void initActivity() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(item.name);

        MapsInitializer.initialize(getApplicationContext());
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMyLocationEnabled(false);
                addMarker(googleMap);
            }
        });
    }

    /**
     * map_position is "lat,lng", as in ActivityInfoRestaurant. A restaurant without a valid one
     * gets no marker.
     */
    private void addMarker(GoogleMap map) {
        try {
            String[] coordinates = item.map_position.split(",");
            LatLng position = new LatLng(Double.parseDouble(coordinates[0].trim()), Double.parseDouble(coordinates[1].trim()));
            map.addMarker(new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location))
                    .title(item.name)
                    .snippet(item.address));
            map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(position)
                    .zoom(15f)
                    .build()));
        } catch (Exception e) {
            Logger.w(GLOBAL_TAG, "Error add marker to map:\n", e);
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
