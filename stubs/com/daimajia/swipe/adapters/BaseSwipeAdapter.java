// Stand-in for AndroidSwipeLayout's BaseSwipeAdapter (no registry serves the library): a list
// adapter whose rows hold a SwipeLayout, made once by generateView and filled by fillValues.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    private final List<SwipeLayout> layouts = new ArrayList<>();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
            SwipeLayout layout = view.findViewById(getSwipeLayoutResourceId(position));
            if (layout != null) {
                layouts.add(layout);
            }
        }
        fillValues(position, view);
        return view;
    }

    public void closeAllItems() {
        for (SwipeLayout layout : layouts) {
            layout.close(true);
        }
    }
}
