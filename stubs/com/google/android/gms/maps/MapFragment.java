// Stand-in for Google Play services Maps: a platform fragment (usable from a layout's <fragment>
// tag) that draws no map. Its view lists the markers of its map as text, and getMapAsync hands the
// map to the callback on the main thread, as the real one does once the map is loaded.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            showMarkers();
        }
    });
    private TextView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        showMarkers();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private void showMarkers() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (Marker marker : map.getMarkers()) {
            LatLng position = marker.getPosition();
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(marker.getTitle()).append(" (").append(position.latitude).append(", ")
                    .append(position.longitude).append(')');
        }
        view.setText(text);
    }
}
