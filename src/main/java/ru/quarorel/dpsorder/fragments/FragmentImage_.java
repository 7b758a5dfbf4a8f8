/*
 * Completes FragmentImage. During onCreate it registers for view notifications and copies the
 * "url" argument into url. After onViewCreated it binds image and calls initFragment, which starts
 * the Glide load. The builder's url setter and injectFragmentArguments_ share URL_ARG, so a value
 * set through the builder reaches the field on every creation, including re-creation.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

/**
 * Binds the image view and the "url" argument of FragmentImage. Create it through builder().
 */
public final class FragmentImage_
    extends FragmentImage
    implements HasViews, OnViewChangedListener
{

    public final static String URL_ARG = "url";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier only for the duration of init_, so the listener
        // registration inside it targets this instance. The prior notifier goes back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // contentView_ is null before onCreateView and after onDestroyView, so lookups in those
        // windows find nothing.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the parent supplies no view. The container gives layout parameters
            // but is not attached to.
            contentView_ = inflater.inflate(R.layout.fragment_image, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The image reference goes with the view, so a destroyed hierarchy is not held.
        image = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentImage_.FragmentBuilder_ builder() {
        return new FragmentImage_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        // initFragment needs image to be set, so it runs only after the lookup.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Without the key, url keeps its current value.
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentImage_.FragmentBuilder_, FragmentImage>
    {

        @Override
        public FragmentImage build() {
            FragmentImage_ fragment_ = new FragmentImage_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentImage_.FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

    }

}
