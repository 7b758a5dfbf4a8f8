/*
 * Subclass of DialogAddIngredients that fills its argument fields from the fragment's Bundle,
 * inflates the dialog_add_ingredients layout, binds the superclass's view fields and click
 * handlers, and then calls initFragment. Control runs through the lifecycle in order: onCreate
 * registers this fragment as a view-change listener and reads arguments, onCreateView inflates the
 * content view, and onViewCreated fires onViewChanged, which does the binding. onDestroyView drops
 * every view reference. FragmentBuilder_ writes arguments under the same keys that
 * injectFragmentArguments_ reads.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

public final class DialogAddIngredients_
    extends DialogAddIngredients
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_; changing one side alone
     * leaves the matching field at its default.
     */
    public final static String PRODUCT_COUNT_ARG = "product_count";
    public final static String ID_ARG = "id";
    public final static String NO_INGRS_ARG = "no_ingrs";
    /**
     * Set in onCreateView and cleared in onDestroyView; internalFindViewById returns null while it
     * is null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registration inside init_ lands
        // in onViewChangedNotifier_; the previous notifier is put back after super.onCreate so
        // other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so product_count, id and no_ingrs already hold argument
        // values when the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked, so a view of the wrong type only fails with ClassCastException where
     * the result is assigned to a typed field.
     */
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the layout is inflated only when it returns
        // null, with attachToRoot false because the fragment manager attaches the view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_add_ingredients, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Runs after super.onDestroyView, then nulls every bound view so the destroyed hierarchy
        // is not kept alive; these fields stay null until the next onViewChanged.
        super.onDestroyView();
        contentView_ = null;
        scrollView = null;
        title_pizza = null;
        parent_name_text = null;
        weight_text = null;
        sizes_layout = null;
        variants_layout = null;
        ingredients_layout = null;
        variants_list_layout = null;
        ingredients_list_layout = null;
        variants_btn = null;
        ingredients_btn = null;
        image_list_variants = null;
        image_list_ingredients = null;
        counter_layout = null;
        list = null;
        pizzaPrice = null;
        count = null;
        plus = null;
        minus = null;
        into_busket = null;
        divider_size = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as HasViews, which is the point at which
        // contentView_ is set and lookups can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogAddIngredients_.FragmentBuilder_ builder() {
        return new DialogAddIngredients_.FragmentBuilder_();
    }

    /**
     * Each lookup searches contentView_ and yields null if the layout has no such id.
     */
    public void onViewChanged(HasViews hasViews) {
        scrollView = hasViews.internalFindViewById(R.id.scrollView);
        title_pizza = ((TextView) hasViews.internalFindViewById(R.id.title_pizza));
        parent_name_text = ((TextView) hasViews.internalFindViewById(R.id.parent_name_text));
        weight_text = ((TextView) hasViews.internalFindViewById(R.id.weight_text));
        sizes_layout = hasViews.internalFindViewById(R.id.sizes_layout);
        variants_layout = hasViews.internalFindViewById(R.id.variants_layout);
        ingredients_layout = hasViews.internalFindViewById(R.id.ingredients_layout);
        variants_list_layout = hasViews.internalFindViewById(R.id.variants_list_layout);
        ingredients_list_layout = hasViews.internalFindViewById(R.id.ingredients_list_layout);
        variants_btn = hasViews.internalFindViewById(R.id.variants_btn);
        ingredients_btn = hasViews.internalFindViewById(R.id.ingredients_btn);
        image_list_variants = ((ImageView) hasViews.internalFindViewById(R.id.image_list_variants));
        image_list_ingredients = ((ImageView) hasViews.internalFindViewById(R.id.image_list_ingredients));
        counter_layout = ((FrameLayout) hasViews.internalFindViewById(R.id.counter_layout));
        list = hasViews.internalFindViewById(R.id.list);
        pizzaPrice = ((TextView) hasViews.internalFindViewById(R.id.pizzaPrice));
        count = ((TextView) hasViews.internalFindViewById(R.id.count));
        plus = ((Button) hasViews.internalFindViewById(R.id.plus));
        minus = ((Button) hasViews.internalFindViewById(R.id.minus));
        into_busket = ((Button) hasViews.internalFindViewById(R.id.into_busket));
        divider_size = hasViews.internalFindViewById(R.id.divider_size);
        {
            // The listener is attached only if the view exists, so a layout without close_btn
            // simply has no close action.
            View view = hasViews.internalFindViewById(R.id.close_btn);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DialogAddIngredients_.this.close_btn();
                    }

                }
                );
            }
        }
        {
            // into_busket is looked up a second time here only to attach the click handler that
            // calls clickIntoBasket.
            View view = hasViews.internalFindViewById(R.id.into_busket);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DialogAddIngredients_.this.clickIntoBasket();
                    }

                }
                );
            }
        }
        // Called last, after all fields are bound and listeners set, so initFragment can use any
        // view.
        initFragment();
    }

    private void injectFragmentArguments_() {
        // With no arguments, or with a key missing, the field keeps its initial value. For
        // example, builder().id(5).build() sets id to 5 and leaves product_count and no_ingrs
        // untouched.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(PRODUCT_COUNT_ARG)) {
                product_count = args_.getInt(PRODUCT_COUNT_ARG);
            }
            if (args_.containsKey(ID_ARG)) {
                id = args_.getInt(ID_ARG);
            }
            if (args_.containsKey(NO_INGRS_ARG)) {
                no_ingrs = args_.getBoolean(NO_INGRS_ARG);
            }
        }
    }

    /**
     * Posts the superclass's updateUi to the UI thread with a 100 ms delay, so callers return at
     * once and the real update happens later.
     */
    void updateUi() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DialogAddIngredients_.super.updateUi();
            }

        }
        , 100L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogAddIngredients_.FragmentBuilder_, DialogAddIngredients>
    {


        @Override
        public DialogAddIngredients build() {
            // Creates the subclass so the caller gets the argument and view wiring, even though
            // the result is typed as DialogAddIngredients.
            DialogAddIngredients_ fragment_ = new DialogAddIngredients_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores its value in args under the matching key and returns the builder for
         * chaining.
         */
        public DialogAddIngredients_.FragmentBuilder_ product_count(int product_count) {
            args.putInt(PRODUCT_COUNT_ARG, product_count);
            return this;
        }

        public DialogAddIngredients_.FragmentBuilder_ id(int id) {
            args.putInt(ID_ARG, id);
            return this;
        }

        public DialogAddIngredients_.FragmentBuilder_ no_ingrs(boolean no_ingrs) {
            args.putBoolean(NO_INGRS_ARG, no_ingrs);
            return this;
        }

    }

}
