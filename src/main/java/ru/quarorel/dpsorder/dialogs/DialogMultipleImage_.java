/*
 * Subclass that carries out what the annotations on DialogMultipleImage declare. It reads the
 * promotion argument, inflates dialog_multiple_image, looks up pager and titles, hooks the titles
 * click to close, and then calls init. During onCreate it installs its own view-changed notifier,
 * so onViewCreated can hand the inflated view to onViewChanged. FragmentBuilder_ puts the
 * promotion into the arguments bundle, and injectFragmentArguments_ reads it back under the same
 * key.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Promotion;

public final class DialogMultipleImage_
    extends DialogMultipleImage
    implements HasViews, OnViewChangedListener
{

    public static final String PROMOTION_ARG = "promotion";
    /**
     * Holds this fragment as its listener and is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static DialogMultipleImage_.FragmentBuilder_ builder() {
        return new DialogMultipleImage_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ lands on it, then
        // restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null until onCreateView has run, and again after onDestroyView clears the view.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the parent supplies no view, the layout is inflated here without attaching it to the
        // container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_multiple_image, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops view references so the destroyed hierarchy is not held; onViewChanged sets them
        // again for a new view.
        super.onDestroyView();
        contentView_ = null;
        pager = null;
        titles = null;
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are looked up before init runs, because init uses pager and titles.
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        titles = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.titles));
        if (titles!= null) {
            titles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogMultipleImage_.this.close();
                }
            });
        }
        init();
    }

    private void injectFragmentArguments_() {
        // With no arguments or no promotion key, promotion keeps its current value, which is null
        // for a new instance.
        Bundle args = this.getArguments();
        if (args!= null) {
            if (args.containsKey(PROMOTION_ARG)) {
                promotion = ((Promotion) args.getSerializable(PROMOTION_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogMultipleImage_.FragmentBuilder_, DialogMultipleImage>
    {


        @Override
        public DialogMultipleImage build() {
            // Always creates the subclass, so the wiring above runs even though the declared
            // return type is DialogMultipleImage.
            DialogMultipleImage_ fragment_ = new DialogMultipleImage_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DialogMultipleImage_.FragmentBuilder_ promotion(Promotion promotion) {
            // Stored as Serializable under PROMOTION_ARG, the same key injectFragmentArguments_
            // reads.
            args.putSerializable(PROMOTION_ARG, promotion);
            return this;
        }

    }

}
