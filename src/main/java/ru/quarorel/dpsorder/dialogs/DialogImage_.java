/*
 * Fills in DialogImage once the view is created. It finds the image, sends its clicks to
 * onImageClick and then calls initImage. The image field is dropped again when the view is
 * destroyed.
 */
package ru.quarorel.dpsorder.dialogs;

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
 * Binds the image and its click for DialogImage. There are no fragment arguments to inject:
 * DialogImage reads its "url" argument itself.
 */
public final class DialogImage_
    extends DialogImage
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap around init_ points its listener registration at this instance's notifier, then
        // restores the earlier one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no content view exists, before onCreateView or after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // dialog_image is the fallback used only when the base onCreateView returns null.
            contentView_ = inflater.inflate(R.layout.dialog_image, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        image = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the base onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogImage_.FragmentBuilder_ builder() {
        return new DialogImage_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        // The click is attached only if the layout has an image view with this id.
        if (image!= null) {
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DialogImage_.this.onImageClick();
                }

            }
            );
        }
        // initImage runs after the field is set, so it finds the bound ImageView; if the id is
        // missing from the layout it sees null.
        initImage();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogImage_.FragmentBuilder_, DialogImage>
    {

        @Override
        public DialogImage build() {
            // Returns the DialogImage_ subclass, so the bindings above apply, with the builder's
            // args attached.
            DialogImage_ fragment_ = new DialogImage_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
