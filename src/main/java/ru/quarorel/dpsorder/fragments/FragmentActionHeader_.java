/*
 * Subclass of FragmentActionHeader that fills its fields and starts initFragment. onCreate
 * registers this instance with its own notifier and reads the promotion from the arguments bundle.
 * onCreateView inflates fragment_action_in_slide unless the parent returned a view. onViewCreated
 * then fires the notifier, which calls onViewChanged; that finds both views by id and runs
 * initFragment. onDestroyView drops every view reference, and builder() stores the promotion in
 * the bundle that build() attaches.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Promotion;

public final class FragmentActionHeader_
    extends FragmentActionHeader
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier makes the registration inside init_ attach to this
        // fragment's notifier. The previous notifier is put back afterwards, so later
        // registrations elsewhere are not redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no content view, so every lookup
        // returns null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_action_in_slide, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        image_action = null;
        info_text = null;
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

    public static FragmentActionHeader_.FragmentBuilder_ builder() {
        return new FragmentActionHeader_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields must be set before initFragment runs, because it uses them immediately.
        image_action = ((ImageView) hasViews.internalFindViewById(R.id.image_action));
        info_text = ((TextView) hasViews.internalFindViewById(R.id.info_text));
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves promotion as it was, which is null for a new instance.
            if (args_.containsKey(PROMOTION_ARG)) {
                promotion = ((Promotion) args_.getSerializable(PROMOTION_ARG));
            }
        }
    }


    public static final String PROMOTION_ARG = "promotion";

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentActionHeader_.FragmentBuilder_, FragmentActionHeader>
    {


        @Override
        public FragmentActionHeader build() {
            // build always creates this subclass so the wiring above runs, while callers see only
            // the base type.
            FragmentActionHeader_ fragment_ = new FragmentActionHeader_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentActionHeader_.FragmentBuilder_ promotion(Promotion promotion) {
            // putSerializable only compiles if Promotion is Serializable, and the same key is read
            // back in injectFragmentArguments_.
            args.putSerializable(PROMOTION_ARG, promotion);
            return this;
        }

    }

}
