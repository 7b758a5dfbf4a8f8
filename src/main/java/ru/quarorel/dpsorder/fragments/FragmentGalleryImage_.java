/*
 * Gives FragmentGalleryImage its view binding and argument injection. onCreate reads the "url"
 * argument into url before the parent's onCreate runs. Once the view exists, onViewChanged finds
 * the image, attaches the click handlers and only then calls initFragment, so initFragment sees
 * both url and image set. onDestroyView clears the view reference, and the next onViewCreated
 * binds it again.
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
 * Binds the image view, the close and image clicks and the url argument of FragmentGalleryImage,
 * then calls initFragment. Build it with builder().url(...).
 */
public final class FragmentGalleryImage_
    extends FragmentGalleryImage
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's url setter and injectFragmentArguments_, so both sides
     * must use the same string.
     */
    public static final String URL_ARG = "url";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register with this fragment's notifier. The previous notifier is
        // restored right after, so other components keep theirs.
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
        // findViewById is itself generic, so T is inferred here without a cast.
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the parent's onCreateView gives no view. The container supplies
            // layout parameters but the view is not attached to it here.
            contentView_ = inflater.inflate(R.layout.fragment_gallery_image, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Releases the image view along with the hierarchy. url is kept, since it comes from the
        // arguments and not from the view.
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

    public static FragmentGalleryImage_.FragmentBuilder_ builder() {
        return new FragmentGalleryImage_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        {
            // Looked up locally for its listener alone, and skipped when the layout lacks a close
            // id.
            View view = hasViews.internalFindViewById(R.id.close);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FragmentGalleryImage_.this.close();
                    }

                }
                );
            }
        }
        // Tapping the picture itself closes the fragment too, the same as the close view.
        if (image!= null) {
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentGalleryImage_.this.close();
                }

            }
            );
        }
        // Runs after the listeners, so initFragment works on fully wired views.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The containsKey guard keeps whatever url already holds when the key is absent,
            // instead of overwriting it with the null that getString would return.
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentGalleryImage_.FragmentBuilder_, FragmentGalleryImage>
    {


        @Override
        public FragmentGalleryImage build() {
            FragmentGalleryImage_ fragment_ = new FragmentGalleryImage_();
            // setArguments keeps the url across fragment re-creation, and onCreate reads it back
            // each time.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentGalleryImage_.FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

    }

}
