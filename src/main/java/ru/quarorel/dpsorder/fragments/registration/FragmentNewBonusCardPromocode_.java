/*
 * Wires the promo code screen through AndroidAnnotations. onCreate registers this fragment on its
 * own notifier, onViewCreated fires that notifier, and onViewChanged binds code_edit. It then
 * sends apply clicks to buttonApply and button_next clicks to gotoNext, and calls initFragment.
 * The fragment reads no arguments, and code_edit is valid only between onCreateView and
 * onDestroyView.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

/**
 * Subclass that binds the promo code field and the clicks of FragmentNewBonusCardPromocode.
 */
public final class FragmentNewBonusCardPromocode_
    extends FragmentNewBonusCardPromocode
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that init_ registers on it, then restores the
        // previous one after super.onCreate. Without the swap, the listener would be added to
        // whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before the view is created and after it is destroyed.
        return ((contentView_ == null)?(null):((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the promo code layout only when the parent builds no view. attachToRoot is
        // false because the fragment framework attaches the result.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_new_bonus_card_promocode, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropped so that the destroyed EditText is not kept; it is bound again on the next
        // onViewChanged.
        code_edit = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentNewBonusCardPromocode_.FragmentBuilder_ builder() {
        return new FragmentNewBonusCardPromocode_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout has no code_edit; throws ClassCastException if that view is not an
        // EditText.
        code_edit = ((EditText) hasViews.internalFindViewById(R.id.code_edit));
        {
            View view = hasViews.internalFindViewById(R.id.apply);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentNewBonusCardPromocode_.this.buttonApply();
                    }
                });
            }
        }
        {
            // Each button gets a listener only if it is present in the layout; a missing one is
            // skipped without error.
            View view = hasViews.internalFindViewById(R.id.button_next);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentNewBonusCardPromocode_.this.gotoNext();
                    }
                });
            }
        }
        // Runs after code_edit and both listeners are set.
        initFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentNewBonusCardPromocode_.FragmentBuilder_, FragmentNewBonusCardPromocode>
    {

        @Override
        public FragmentNewBonusCardPromocode build() {
            // Builds the subclass with the builder's bundle; this screen has no arguments to set.
            FragmentNewBonusCardPromocode_ fragment_ = new FragmentNewBonusCardPromocode_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
