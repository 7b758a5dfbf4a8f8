/*
 * Supplies FragmentTryAlso with its ids and views. During onCreate the id1 and id2 arguments are
 * copied into fields before the parent's onCreate runs. After the view is created, onViewChanged
 * fills the layout, image and text fields of the left and right halves and calls initFragment. The
 * builder writes both keys as ints through the same constants the injector reads. onDestroyView
 * clears all six view fields, so a later view binds afresh.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

/**
 * Binds the two halves of a "try also" page and the id1/id2 arguments of FragmentTryAlso.
 */
public final class FragmentTryAlso_
    extends FragmentTryAlso
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by the builder setters and injectFragmentArguments_, so changing one side alone
     * breaks the hand-over.
     */
    public final static String ID1_ARG = "id1";
    public final static String ID2_ARG = "id2";
    /**
     * Root view; internalFindViewById gives null while it is unset.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers against this fragment's own notifier while it is installed. Afterwards
        // the previous notifier is restored.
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
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // item_recommended is inflated only if the parent's onCreateView returns null.
            contentView_ = inflater.inflate(R.layout.item_recommended, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing all six fields releases the old hierarchy. onViewChanged sets them again for
        // the next view.
        left_layout = null;
        left_image = null;
        left_text = null;
        right_layout = null;
        right_image = null;
        right_text = null;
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

    public static FragmentTryAlso_.FragmentBuilder_ builder() {
        return new FragmentTryAlso_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        left_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.left_layout));
        left_image = ((ImageView) hasViews.internalFindViewById(R.id.left_image));
        left_text = ((TextView) hasViews.internalFindViewById(R.id.left_text));
        right_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.right_layout));
        right_image = ((ImageView) hasViews.internalFindViewById(R.id.right_image));
        right_text = ((TextView) hasViews.internalFindViewById(R.id.right_text));
        // initFragment runs after all six fields are looked up, with null in any field whose id
        // the layout lacks.
        initFragment();
    }

    /**
     * FragmentProductInfo stores the ids as Integer through arg(String, Serializable); getInt
     * reads them back all the same. A page without a second dish has no "id2", so id2 stays 0 and
     * finds no dish.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each key is checked separately, so a bundle holding only id1 sets id1 and leaves id2
            // untouched.
            if (args_.containsKey(ID1_ARG)) {
                id1 = args_.getInt(ID1_ARG);
            }
            if (args_.containsKey(ID2_ARG)) {
                id2 = args_.getInt(ID2_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentTryAlso_.FragmentBuilder_, FragmentTryAlso>
    {

        @Override
        public FragmentTryAlso build() {
            FragmentTryAlso_ fragment_ = new FragmentTryAlso_();
            // Arguments attached here are read again on every onCreate, including after
            // re-creation.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentTryAlso_.FragmentBuilder_ id1(int id1) {
            // Both setters return the builder. For example, builder().id1(5).id2(7).build() yields
            // a fragment whose onCreate sets id1 = 5 and id2 = 7.
            args.putInt(ID1_ARG, id1);
            return this;
        }

        public FragmentTryAlso_.FragmentBuilder_ id2(int id2) {
            args.putInt(ID2_ARG, id2);
            return this;
        }

    }

}
