/*
 * Shows a product dialog where the user picks a size, a cooking variant, extra ingredients and a
 * quantity, then adds the configured product to the basket. initFragment looks up the menu entry
 * by the id argument, chooses a starting size option into the item field, builds one row per size,
 * ingredient and cooking variant, and wires the counter buttons. The item field is the shared
 * state: row listeners change its selection flags or replace it, and onCalculate and onTextSizeSet
 * read it to redraw the basket button total, the unit price and the weight/calorie line. After 100
 * ms, updateUi reapplies the starting size through clickBySize so the size rows' highlight and
 * text match the chosen option. clickIntoBasket copies the item with only the ticked ingredients
 * into BasketModel, asks the hosting screen to refresh, and closes the dialog.
 */
package ru.quarorel.dpsorder.dialogs;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBasket;
import ru.quarorel.dpsorder.ActivityBasket_;
import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivityProductInfo;
import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.BaseDPSOrderActivity;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.dialog_add_ingredients)
public class DialogAddIngredients extends BaseDPSOrderDialog {

    /**
     * Key passed to RequestManager.getMenuCategory; if it finds nothing, initFragment stops before
     * any view is filled or any button is wired.
     */
    @FragmentArg
    int id;
    /**
     * Starting quantity; 0 (the default when the argument is not supplied) is raised to 1 in
     * initFragment.
     */
    @FragmentArg
    int product_count;
    /**
     * When true, the ingredients section is hidden even though its rows are still built.
     */
    @FragmentArg
    boolean no_ingrs;

    @ViewById
    TextView parent_name_text;
    @ViewById
    TextView title_pizza;
    @ViewById
    TextView pizzaPrice;
    @ViewById
    TextView count;
    @ViewById
    TextView weight_text;

    @ViewById
    LinearLayout ingredients_layout;
    @ViewById
    LinearLayout ingredients_btn;
    @ViewById
    ImageView image_list_ingredients;
    @ViewById
    LinearLayout ingredients_list_layout;
    @ViewById
    LinearLayout variants_layout;
    @ViewById
    LinearLayout variants_btn;
    @ViewById
    ImageView image_list_variants;
    @ViewById
    LinearLayout variants_list_layout;
    @ViewById
    LinearLayout sizes_layout;
    @ViewById
    LinearLayout divider_size;
    @ViewById
    ListView list;
    @ViewById
    FrameLayout counter_layout;
    @ViewById
    ScrollView scrollView;

    @ViewById
    Button minus;
    @ViewById
    Button plus;

    @ViewById
    Button into_busket;

    /**
     * The currently selected size option. It is replaced by clickBySize, and it is the object that
     * prices, texts and the basket entry are read from.
     */
    MenuItemOptions item;

    MenuCategoryItem menuItem;

    /**
     * Cooking-variant rows, each tagged with its MenuItemCookingOption, so onVariantSelected can
     * re-style them all.
     */
    ArrayList<View> viewsVariants = new ArrayList<>();
    /**
     * Size rows, each tagged with its MenuItemOptions, so onOptionSelected can re-style them all.
     */
    ArrayList<View> views = new ArrayList<>();

    @AfterViews
    void initFragment() {
        menuItem = RequestManager.getInstance().getMenuCategory(id);
        if (menuItem == null)
            return;

        if (product_count == 0)
            product_count = 1;

        parent_name_text.setText(RequestManager.getInstance().getCategoryNamebyId(menuItem.parent_menu));
        title_pizza.setText(menuItem.name);
        // Medium and high density screens allow a third title line; every other density gets two.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        if(densityDpi == DisplayMetrics.DENSITY_MEDIUM || densityDpi == DisplayMetrics.DENSITY_HIGH)
            title_pizza.setMaxLines(3);
        else
            title_pizza.setMaxLines(2);


        // The first pass clears is_check on every option and marks the one named default. If
        // several options carry that name, the last one becomes item.
        for (MenuItemOptions option : menuItem.options) {
            if (MenuCategoryItem.DEFAULT.equals(option.name)) {
                option.is_check = true;
                item = option;
            } else
                option.is_check = false;
        }

        // "large" is only a fallback when no option is named "default"; the loop also clears
        // is_check on every other option. With neither, the first option is taken, as the menu
        // takes it for the price.
        if (item == null) {
            for (MenuItemOptions option : menuItem.options) {
                if (MenuCategoryItem.LARGE.equals(option.name)) {
                    option.is_check = true;
                    item = option;
                } else
                    option.is_check = false;
            }
        }
        // Reached when no option is named default or large. An empty options list would make
        // get(0) throw.
        if (item == null) {
            item = menuItem.options.get(0);
            item.is_check = true;
        }

        // The loop does not break, so if several cooking options are flagged is_main, the last one
        // becomes the current variant.
        if (menuItem.cooking_options != null && !menuItem.cooking_options.isEmpty()) {
            for (MenuItemCookingOption cookingOption : menuItem.cooking_options) {
                if (cookingOption.is_main) {
                    item.currentVariant = cookingOption;
                }
            }
        }

        if (item != null)
            pizzaPrice.setText(Utils.doubleToFormattedString(item.price_kop / 100d));

        // Size rows are shown only when there is a choice. With one option or none, the section is
        // hidden and no row is built.
        if (menuItem.options != null && menuItem.options.size() > 1) {
            for (MenuItemOptions option : menuItem.options) {
                addSizeOption(option);
                sizes_layout.setVisibility(View.VISIBLE);
            }
        } else {
            sizes_layout.setVisibility(View.GONE);
        }

        count.setText(String.valueOf(product_count));

        // Both counter buttons redraw the count and call onCalculate, so the basket button total
        // follows the quantity.
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product_count++;
                count.setText(String.valueOf(product_count));
                onCalculate();
            }
        });
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // minimum order minus what is already in the basket, but never below one
                int count_min = menuItem.min_order - BasketModel.getInstance().getProductCountWithoutVariants(menuItem);
                count_min = count_min < 1 ? 1 : count_min;

                // Worked case: min_order 3 with 1 already in the basket gives count_min 2, so the
                // count can be lowered from 4 to 3 to 2 but no further.
                if (product_count > count_min) {
                    product_count--;
                    count.setText(String.valueOf(product_count));
                    onCalculate();
                }
            }
        });

        // Every ingredient starts unticked, because is_check lives on the shared model objects and
        // could still hold an earlier dialog's choice. The list starts collapsed with a down
        // arrow.
        if (item.ingredients != null && !item.ingredients.isEmpty()) {
            for (MenuItemIngredient ingredient : item.ingredients) {
                ingredient.is_check = false;
                addIngredient(ingredient);

                ingredients_layout.setVisibility(View.VISIBLE);
                ingredients_list_layout.setVisibility(View.GONE);
                image_list_ingredients.setImageResource(R.drawable.ic_down);
                ingredients_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickByIngredients();
                    }
                });
            }
            // On screens denser than high, the ingredient list is expanded once after all rows are
            // added.
            if(getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH) {
                clickByIngredients();
            }
        } else {
            ingredients_layout.setVisibility(View.GONE);
        }

        // Runs after the section may already have been shown above, so it always wins.
        if (no_ingrs) {
            ingredients_layout.setVisibility(View.GONE);
        }

        // Variant rows are built without setting the list's starting visibility here, so the
        // toggle below flips whatever state the layout gives it.
        if (menuItem.cooking_options != null && !menuItem.cooking_options.isEmpty()) {
            for (MenuItemCookingOption option : menuItem.cooking_options) {
                addCookingOption(option);

                variants_layout.setVisibility(View.VISIBLE);
                variants_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickByVariants();
                    }
                });
            }
            if(getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH) {
                clickByVariants();
            }
        } else {
            variants_layout.setVisibility(View.GONE);
        }

        // The size description serves as the weight text and is the prefix of the calorie line.
        String ingrWeight = "";
        if (!TextUtils.isEmpty(item.description))
            ingrWeight = item.description;

        onTextSizeSet(ingrWeight);

        // Prices are drawn now; updateUi then runs 100 ms later on the UI thread to redo the size
        // selection.
        onCalculate();
        updateUi();
    }

    /**
     * Chooses the option named default or, failing that, the first one named large, and passes it
     * to clickBySize. If there is neither, nothing happens. The condition parses as DEFAULT ||
     * (none yet && LARGE), so a default option found later replaces a large one found earlier.
     */
    @UiThread(delay = 100)
    void updateUi() {
        MenuItemOptions menuItemOptions = null;
        for (MenuItemOptions options : menuItem.options)
            if (MenuCategoryItem.DEFAULT.equals(options.name) || menuItemOptions == null && MenuCategoryItem.LARGE.equals(options.name))
                menuItemOptions = options;
        if (menuItemOptions != null)
            clickBySize(menuItemOptions);
    }

    /**
     * Toggles the ingredient list and its arrow. The scroll is posted so it runs after the newly
     * shown list has been laid out, moving the view down by the header button's height.
     */
    private void clickByIngredients() {
        if (ingredients_list_layout.getVisibility() == View.GONE) {
            ingredients_list_layout.setVisibility(View.VISIBLE);
            image_list_ingredients.setImageResource(R.drawable.ic_up);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollBy(0, ingredients_btn.getHeight());
                }
            });
        } else {
            ingredients_list_layout.setVisibility(View.GONE);
            image_list_ingredients.setImageResource(R.drawable.ic_down);
        }
    }

    /**
     * Toggles the variant list and its arrow, with no scrolling.
     */
    private void clickByVariants() {
        if (variants_list_layout.getVisibility() == View.GONE) {
            variants_list_layout.setVisibility(View.VISIBLE);
            image_list_variants.setImageResource(R.drawable.ic_up);
        } else {
            variants_list_layout.setVisibility(View.GONE);
            image_list_variants.setImageResource(R.drawable.ic_down);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_PRODUCT_INFO);
    }

    @Click
    void close_btn() {
        dismiss();
    }

    /**
     * Only ticked ingredients go into the basket entry. Because they are set on a new
     * MenuItemOptions, the dialog's item keeps its full ingredient list.
     */
    @Click(R.id.into_busket)
    void clickIntoBasket() {
        ArrayList<MenuItemIngredient> ingredients = new ArrayList<>();
        for (MenuItemIngredient ingredient : item.ingredients) {
            if (ingredient.is_check)
                ingredients.add(ingredient);
        }
        MenuItemOptions itemToBasket = new MenuItemOptions(item);
        itemToBasket.ingredients = ingredients;
        BasketModel.getInstance().add(itemToBasket,(BaseDPSOrderActivity) getActivity(), product_count);
        // The hosting screen is refreshed according to its type: the basket list, the main screen,
        // or the product-info fragment via a direct onResume call.
        if (getActivity() instanceof ActivityBasket)
            ((ActivityBasket_) getActivity()).notifyChanged();

        if (getActivity() instanceof ActivityMain)
            ((ActivityMain_) getActivity()).refresh();

        if (getActivity() instanceof ActivityProductInfo) {
            ((ActivityProductInfo_) getActivity()).getCurrentFragmentProductInfo().onResume();
        }

        dismiss();
    }

    /**
     * The total is item.getPriceWithIngridients() multiplied by product_count. The unit price is
     * price_kop / 100, for example 45900 gives 459.
     */
    void onCalculate() {
        into_busket.setText(getString(R.string.into_basket_dialog_sum, Utils.doubleToFormattedString(item.getPriceWithIngridients() * product_count)));
        pizzaPrice.setText(Utils.doubleToFormattedString(item.price_kop / 100d));
    }

    /**
     * The parameter shadows the item field. Each tap flips this ingredient's is_check and redraws
     * the row and the total, and setChecked keeps the radio button in step with is_check in both
     * directions.
     */
    void addIngredient(MenuItemIngredient item) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_ingridients, null, false);
        Variants variants = new Variants();
        variants.radioButton = view.findViewById(R.id.radio_button);
        variants.priceLayout = view.findViewById(R.id.price_layout);
        variants.price = view.findViewById(R.id.price);
        variants.rub = view.findViewById(R.id.rub);
        variants.priceLayout.setVisibility(View.VISIBLE);

        variants.radioButton.setText(item.name);
        variants.price.setText(Utils.doubleToFormattedString(item.price_kop / 100d));
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.is_check = !item.is_check;
                variants.radioButton.setChecked(item.is_check);
                variants.radioButton.setTextColor(getResources().getColor(item.is_check ? R.color.dialog_add_ingredients_highlight : R.color.dialog_add_ingredients_normal));

                if(getActivity() != null)
                    variants.radioButton.setTypeface(Utils.getFont(getActivity(), item.is_check ? R.font.roboto_bold : R.font.roboto_light));

                onCalculate();
            }
        };

        // The row and its radio button share one listener, so a tap on either toggles the
        // ingredient once.
        view.setOnClickListener(onClickListener);
        variants.radioButton.setOnClickListener(onClickListener);

        ingredients_list_layout.addView(view);
    }

    /**
     * A row starts checked only if its option is_main. A tap always selects it and never clears
     * it; clearing the others is left to onVariantSelected.
     */
    void addCookingOption(final MenuItemCookingOption item) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_ingridients, null, false);
        Variants variants = new Variants();
        variants.radioButton = view.findViewById(R.id.radio_button);
        variants.priceLayout = view.findViewById(R.id.price_layout);
        variants.price = view.findViewById(R.id.price);
        variants.rub = view.findViewById(R.id.rub);
        variants.radioButton.setText(item.name);
        item.is_check = item.is_main;
        variants.radioButton.setChecked(item.is_check);
        if(getActivity() != null)
            variants.radioButton.setTypeface(Utils.getFont(getActivity(), item.is_check ? R.font.roboto_bold : R.font.roboto_light));
        variants.radioButton.setTextColor(getResources().getColor(item.is_check ? R.color.dialog_add_ingredients_highlight : R.color.dialog_add_ingredients_normal));

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.is_check = true;
                variants.radioButton.setChecked(true);
                onVariantSelected(item);
            }
        };

        view.setOnClickListener(onClickListener);

        variants.radioButton.setOnClickListener(onClickListener);

        // The tag is what onVariantSelected compares ids against.
        view.setTag(item);

        viewsVariants.add(view);
        variants_list_layout.addView(view);
    }

    /**
     * Builds the weight/calorie line. With no current variant, or a variant without a calorie
     * string, it shows the size's own values. Otherwise the variant's calories are added to the
     * size's, or to the menu item's if the size has none.
     */
    void onTextSizeSet(String ingrWeight)
    {
        if(item.currentVariant == null)
        {
            setCallorieTextFromItem(ingrWeight);
        }
        else
        {
            if(item.currentVariant.calorie != null && !item.currentVariant.calorie.isEmpty())
            {
                try
                {
                    // Worked case: item.calorie "250", variant calorie "30" and weight "300 g"
                    // give "300 g /" plus 280 formatted, plus the calorie suffix. If the weight is
                    // empty, only the number and the suffix remain.
                    double callorieCooked = Double.parseDouble(item.currentVariant.calorie);
                    if(item.calorie != null && !item.calorie.isEmpty()) {
                        double callorie = Double.parseDouble(item.calorie) + callorieCooked;
                        weight_text.setText((!TextUtils.isEmpty(ingrWeight) ? ingrWeight + " /" : "") + Utils.doubleToFormattedString(callorie) + getString(R.string.calorie));
                    }
                    else if(!TextUtils.isEmpty(menuItem.calorie))
                    {
                        double callorie = Double.parseDouble(menuItem.calorie) + callorieCooked;
                        weight_text.setText((!TextUtils.isEmpty(ingrWeight) ? ingrWeight + " /" : "") + Utils.doubleToFormattedString(callorie) + getString(R.string.calorie));
                    }
                    else
                    {
                        weight_text.setText(ingrWeight);
                    }
                }
                catch (Exception e)
                {
                    // A calorie string that cannot be parsed is logged, and the line falls back to
                    // the size's own values.
                    Log.e("ERROR", e.getLocalizedMessage(), e);
                    setCallorieTextFromItem(ingrWeight);
                }
            }
            else
            {
                setCallorieTextFromItem(ingrWeight);
            }
        }
    }

    /**
     * The first else belongs to the inner if. So: calorie and weight gives "weight /calorie" plus
     * the suffix, calorie alone gives calorie plus the suffix, and no calorie gives the weight
     * only.
     */
    private void setCallorieTextFromItem(String ingrWeight) {
        if(item.calorie != null && !item.calorie.isEmpty())
            if (!TextUtils.isEmpty(ingrWeight))
                weight_text.setText(ingrWeight + " /" + item.calorie + getString(R.string.calorie));
            else
            {
                weight_text.setText(item.calorie + getString(R.string.calorie));
            }
        else
            weight_text.setText(ingrWeight);
    }

    /**
     * Size rows are labelled with the option's description, not its name. Building the checked row
     * also writes the weight/calorie line at once.
     */
    void addSizeOption(final MenuItemOptions item) {
        divider_size.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_ingridients, null, false);
        final Variants variants = new Variants();
        variants.radioButton = view.findViewById(R.id.radio_button);
        variants.priceLayout = view.findViewById(R.id.price_layout);
        variants.price = view.findViewById(R.id.price);
        variants.rub = view.findViewById(R.id.rub);
        if (item.is_check) {
            String ingrWeight = "";
            if (!TextUtils.isEmpty(item.description))
                ingrWeight = item.description;
            onTextSizeSet(ingrWeight);
        }

        variants.radioButton.setText(item.description);
        variants.radioButton.setChecked(item.is_check);
        variants.radioButton.setTextColor(getResources().getColor(item.is_check ? R.color.dialog_add_ingredients_highlight : R.color.dialog_add_ingredients_normal));
        if(getActivity() != null)
            variants.radioButton.setTypeface(Utils.getFont(getActivity(), item.is_check ? R.font.roboto_bold : R.font.roboto_light));


        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBySize(item);
            }
        };
        variants.radioButton.setOnClickListener(onClickListener);
        view.setOnClickListener(onClickListener);

        view.setTag(item);

        views.add(view);
        sizes_layout.addView(view);
    }

    /**
     * Called from size rows and from updateUi. The is_check toggle is immediately overwritten by
     * onOptionSelected, which sets every flag by id. Reassigning item before onCalculate makes the
     * new size's price show.
     */
    private void clickBySize(MenuItemOptions item) {
        item.is_check = !item.is_check;
        // the new size keeps the current cooking variant and ingredient selection
        item.currentVariant = DialogAddIngredients.this.item.currentVariant;
        item.ingredients = DialogAddIngredients.this.item.ingredients;
        item.cookingOptions = DialogAddIngredients.this.item.cookingOptions;
        DialogAddIngredients.this.item = item;
        onCalculate();
        onOptionSelected(item);
    }

    /**
     * Exactly the options whose id equals the chosen one are flagged. Each size row is re-styled,
     * bold with the highlight colour when checked and light with the normal colour otherwise.
     */
    void onOptionSelected(MenuItemOptions item) {
        for (MenuItemOptions option : menuItem.options)
            option.is_check = item.id == option.id;

        for (View view : views) {
            Variants variants = new Variants();
            variants.radioButton = view.findViewById(R.id.radio_button);
            variants.priceLayout = view.findViewById(R.id.price_layout);
            variants.price = view.findViewById(R.id.price);
            variants.rub = view.findViewById(R.id.rub);
            boolean checked = item.id == ((MenuItemOptions) view.getTag()).id;
            if (checked) {
                // For the checked row, the line is rebuilt from the now-current item's
                // description, so a size change updates the weight and calories.
                String ingrWeight = "";
                if (!TextUtils.isEmpty(DialogAddIngredients.this.item.description))
                    ingrWeight = DialogAddIngredients.this.item.description;
                onTextSizeSet(ingrWeight);
            }
            variants.radioButton.setChecked(checked);
            variants.radioButton.setTextColor(getResources().getColor(checked ? R.color.dialog_add_ingredients_highlight : R.color.dialog_add_ingredients_normal));
            if(getActivity() != null)
                variants.radioButton.setTypeface(Utils.getFont(getActivity(), checked ? R.font.roboto_bold : R.font.roboto_light));
        }
    }

    /**
     * Makes the tapped variant the only checked one and stores it on the current size, so
     * onTextSizeSet adds its calories. Variants are matched by id. The price text is not
     * recalculated here.
     */
    void onVariantSelected(MenuItemCookingOption item) {
        for (MenuItemCookingOption option : menuItem.cooking_options)
            option.is_check = item.id == option.id;
        DialogAddIngredients.this.item.currentVariant = item;

        for (View view : viewsVariants) {
            final Variants variants = new Variants();
            variants.radioButton = view.findViewById(R.id.radio_button);
            variants.priceLayout = view.findViewById(R.id.price_layout);
            variants.price = view.findViewById(R.id.price);
            variants.rub = view.findViewById(R.id.rub);
            boolean checked = item.id == ((MenuItemCookingOption) view.getTag()).id;
            if (checked) {
                String ingrWeight = "";
                if (!TextUtils.isEmpty(DialogAddIngredients.this.item.description))
                    ingrWeight = DialogAddIngredients.this.item.description;
                onTextSizeSet(ingrWeight);
            }
            variants.radioButton.setChecked(checked);
            variants.radioButton.setTextColor(getResources().getColor(checked ? R.color.dialog_add_ingredients_highlight : R.color.dialog_add_ingredients_normal));
            if(getActivity() != null)
                variants.radioButton.setTypeface(Utils.getFont(getActivity(), checked ? R.font.roboto_bold : R.font.roboto_light));
        }
    }

    /**
     * Holds the views found in one inflated item_add_ingridients row. It is rebuilt on every pass
     * over the rows rather than stored with them.
     */
    class Variants {
        public RadioButton radioButton;
        public View priceLayout;
        public TextView price;
        public TextView rub;
    }

}
