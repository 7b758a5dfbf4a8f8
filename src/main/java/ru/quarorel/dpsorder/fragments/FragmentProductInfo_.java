/*
 * Connects FragmentProductInfo to its layout. onCreate registers for view notifications and reads
 * the "id" argument. onViewChanged looks up every view field and attaches four click handlers
 * before calling initFragment, and onDestroyView clears those fields. viewDestroyed_ ties the two
 * halves together: it turns false in onCreateView and true again in onDestroyView. scrollToExtra
 * and initPrise consult it, so work that arrives between views does nothing, and scrollToExtra is
 * also moved onto a delayed main-thread task.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

/**
 * Binds the views, the "id" argument, the click handlers and the delayed scroll of
 * FragmentProductInfo. Create it through builder() so the id reaches the field before onCreate.
 */
public final class FragmentProductInfo_
    extends FragmentProductInfo
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key written by the builder's id setter and read by injectFragmentArguments_.
     */
    public final static String ID_ARG = "id";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * True before onCreateView and after onDestroyView: the delayed scroll and initPrise are
     * skipped then, because they work on the views.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While the fragment's own notifier is installed, init_ registers this instance on it. The
        // previous notifier is put back after the parent's onCreate.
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
        // Returns null whenever there is no current view, which would leave every field looked up
        // in onViewChanged null as well.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated from activity_single_product only when the parent returned no view.
            contentView_ = inflater.inflate(R.layout.activity_single_product, container, false);
        }
        // Cleared only once a view exists, so from here on the guards in scrollToExtra and
        // initPrise let work through.
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Each view field is cleared so the old hierarchy is not retained. onViewChanged reassigns
        // all of them for the next view.
        header = null;
        description = null;
        extra_description = null;
        title_pizza = null;
        pizzaSize = null;
        count = null;
        in_count = null;
        pizzaPrice = null;
        pizza_image = null;
        label = null;
        label2 = null;
        extra_image = null;
        into_busket = null;
        into_busket_buttom = null;
        plus = null;
        minus = null;
        basket = null;
        size_la = null;
        countLayout = null;
        description_layout = null;
        extraDescription_layout = null;
        also_try_layout = null;
        added_to_buscket = null;
        image_open_layout = null;
        aditional_la = null;
        price_layout = null;
        left_btn = null;
        right_btn = null;
        counter_layout = null;
        price_conteiner = null;
        scrollView = null;
        pager = null;
        // Raised last, after the fields are gone, so a scroll posted earlier finds the flag set
        // when it fires.
        viewDestroyed_ = true;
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

    public static FragmentProductInfo_.FragmentBuilder_ builder() {
        return new FragmentProductInfo_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        header = ((TextView) hasViews.internalFindViewById(R.id.header));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        extra_description = ((TextView) hasViews.internalFindViewById(R.id.extra_description));
        title_pizza = ((TextView) hasViews.internalFindViewById(R.id.title_pizza));
        pizzaSize = ((TextView) hasViews.internalFindViewById(R.id.pizzaSize));
        count = ((TextView) hasViews.internalFindViewById(R.id.count));
        in_count = ((TextView) hasViews.internalFindViewById(R.id.in_count));
        pizzaPrice = ((TextView) hasViews.internalFindViewById(R.id.pizzaPrice));
        pizza_image = ((ImageView) hasViews.internalFindViewById(R.id.pizza_image));
        label = ((TextView) hasViews.internalFindViewById(R.id.label));
        label2 = ((TextView) hasViews.internalFindViewById(R.id.label2));
        extra_image = ((ImageView) hasViews.internalFindViewById(R.id.extra_image));
        into_busket = ((Button) hasViews.internalFindViewById(R.id.into_busket));
        into_busket_buttom = ((Button) hasViews.internalFindViewById(R.id.into_busket_buttom));
        plus = ((Button) hasViews.internalFindViewById(R.id.plus));
        minus = ((Button) hasViews.internalFindViewById(R.id.minus));
        basket = ((LinearLayout) hasViews.internalFindViewById(R.id.basket));
        size_la = ((LinearLayout) hasViews.internalFindViewById(R.id.size_la));
        countLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.countLayout));
        description_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.description_layout));
        extraDescription_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.extraDescription_layout));
        also_try_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.also_try_layout));
        added_to_buscket = ((LinearLayout) hasViews.internalFindViewById(R.id.added_to_buscket));
        image_open_layout = ((FrameLayout) hasViews.internalFindViewById(R.id.image_open_layout));
        // No cast here, because the generic lookup takes its type from the field's declared type.
        aditional_la = hasViews.internalFindViewById(R.id.aditional_la);
        price_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.price_layout));
        left_btn = ((ImageButton) hasViews.internalFindViewById(R.id.left_btn));
        right_btn = ((ImageButton) hasViews.internalFindViewById(R.id.right_btn));
        counter_layout = ((FrameLayout) hasViews.internalFindViewById(R.id.counter_layout));
        price_conteiner = ((LinearLayout) hasViews.internalFindViewById(R.id.price_conteiner));
        scrollView = ((ParallaxScrollView) hasViews.internalFindViewById(R.id.scrollView));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        // Each listener is attached only when its view exists, so a layout lacking the id just
        // gets no handler.
        if (aditional_la!= null) {
            aditional_la.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentProductInfo_.this.aditional_la();
                }

            }
            );
        }
        if (into_busket!= null) {
            into_busket.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentProductInfo_.this.addToBusket();
                }

            }
            );
        }
        {
            // share has no field of its own, so the view is looked up just for the listener.
            View view = hasViews.internalFindViewById(R.id.share);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FragmentProductInfo_.this.share();
                    }

                }
                );
            }
        }
        if (image_open_layout!= null) {
            image_open_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentProductInfo_.this.image_open_layout();
                }

            }
            );
        }
        // initFragment comes last, when every field and handler is in place.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(ID_ARG)) {
                // getInt yields an int. Without the key, id keeps its prior value.
                id = args_.getInt(ID_ARG);
            }
        }
    }

    @Override
    void scrollToExtra() {
        // Posted 300 ms later on the UI thread; dropped if the view is gone by then.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (viewDestroyed_) {
                    return ;
                }
                FragmentProductInfo_.super.scrollToExtra();
            }

        }
        , 300L);
    }

    @Override
    void initPrise() {
        // When no view exists, the parent's initPrise is skipped entirely and nothing is queued to
        // redo it later.
        if (viewDestroyed_) {
            return ;
        }
        // Runs on the calling thread. Unlike scrollToExtra, there is no hand-off to another thread
        // here.
        super.initPrise();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentProductInfo_.FragmentBuilder_, FragmentProductInfo>
    {

        @Override
        public FragmentProductInfo build() {
            FragmentProductInfo_ fragment_ = new FragmentProductInfo_();
            // Arguments set here travel with the fragment when the framework recreates it, and
            // onCreate injects them again.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentProductInfo_.FragmentBuilder_ id(int id) {
            // Stored as an int, which is the type injectFragmentArguments_ reads back.
            args.putInt(ID_ARG, id);
            return this;
        }

    }

}
