/*
 * Shows the detail screen for one menu item looked up by the id argument: it fills in the item's
 * texts, labels, image and price, and lets the user pick a quantity and add it to the basket.
 * initFragment runs once the views are bound. It loads the item from RequestManager, seeds
 * itemCount from the item's minimum order minus what the basket already holds, and wires the
 * price, plus and minus listeners. The listeners, calculate and addToBusket all share itemCount,
 * and each change is followed by calculate to refresh the price and button text. Adding goes
 * straight to BasketModel, or through an ingredients dialog when the item has ingredients, cooking
 * options or more than one option. An optional pager shows related item ids, two per page.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.dialogs.DialogAddIngredients_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuLabel;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

@EFragment(R.layout.activity_single_product)
public class FragmentProductInfo extends BaseDPSOrderFragment {

    @ViewById
    TextView header;
    @ViewById
    TextView description;
    @ViewById
    TextView extra_description;
    @ViewById
    TextView title_pizza;


    @ViewById
    TextView pizzaSize;
    @ViewById
    TextView count;
    @ViewById
    TextView in_count;
    @ViewById
    TextView pizzaPrice;
    /**
     * Menu item id supplied as a fragment argument; it is used both to look up the item and as the
     * argument to the ingredients dialog.
     */
    @FragmentArg
    int id;

    @ViewById
    ImageView pizza_image;

    @ViewById
    TextView label;

    @ViewById
    TextView label2;
    @ViewById
    ImageView extra_image;

    @ViewById
    Button into_busket;

    @ViewById
    Button into_busket_buttom;
    @ViewById
    Button plus;
    @ViewById
    Button minus;

    @ViewById
    LinearLayout basket;
    @ViewById
    LinearLayout size_la;
    @ViewById
    LinearLayout countLayout;
    @ViewById
    LinearLayout description_layout;
    @ViewById
    LinearLayout extraDescription_layout;

    @ViewById
    LinearLayout also_try_layout;

    @ViewById
    LinearLayout added_to_buscket;

    @ViewById
    FrameLayout image_open_layout;

    @ViewById
    View aditional_la;

    @ViewById
    LinearLayout price_layout;

    @ViewById
    ImageButton left_btn;

    @ViewById
    ImageButton right_btn;

    @ViewById
    FrameLayout counter_layout;

    @ViewById
    LinearLayout price_conteiner;

    @ViewById
    ParallaxScrollView scrollView;

    /**
     * Null until initFragment runs, and stays null when the id is not found, which is why most
     * methods check it first.
     */
    MenuCategoryItem item;

    @ViewById
    ViewPager pager;
    /**
     * Index of the selected page in the related-items pager; onPageSelected writes it and the
     * arrow buttons read it.
     */
    int currentPosition = 0;
    MyPagerAdapter mPagerAdapter;

    /**
     * One page fragment per pair of related ids; MyPagerAdapter reads this list directly, so it
     * must be filled before the adapter is set.
     */
    ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Quantity the next add will put in the basket; it starts at 0 and initialiseItemCount raises
     * it to at least 1 once an item is loaded.
     */
    int itemCount;

    /**
     * Copy of id that each related-items page receives as its parentId argument.
     */
    int currentId;

    @AfterViews
    void initFragment() {
        item = RequestManager.getInstance().getMenuCategory(id);
        // When the menu item can't be found, the views are left unfilled and no listeners are
        // attached. calculate, initPrise, share and image_open_layout return early in that case.
        if (item == null) {
            return;
        }
        currentId = id;
        // initialiseItemCount also calls calculate, so the button text is already set before the
        // remaining views are filled.
        initialiseItemCount();
        // Turns the HTML into plain text: each tag becomes a space, whitespace runs collapse,
        // &nbsp; becomes a space and the ends are trimmed, e.g. "<p>Hot&nbsp;sauce</p>" gives "Hot
        // sauce".
        String htmlText = item.extra_description.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").replace("&nbsp;", " ").trim();
        if (!TextUtils.isEmpty(htmlText)) {
            // Only the toggle row is shown here; extraDescription_layout keeps its layout
            // visibility until aditional_la() toggles it.
            aditional_la.setVisibility(View.VISIBLE);
            extra_description.setText(htmlText);
        } else {
            extraDescription_layout.setVisibility(View.GONE);
            aditional_la.setVisibility(View.GONE);
            extra_description.setText("");
        }
        title_pizza.setText(item.name);
        header.setText(RequestManager.getInstance().getCategoryNamebyId(item.parent_menu));
        // At most two labels are shown, from the first two list entries. Each label background
        // must be a GradientDrawable for the cast, and Color.parseColor throws
        // IllegalArgumentException for a colour string it can't parse.
        if (item.label != null && !item.label.isEmpty()) {
            MenuLabel labelStyle = item.label.get(0);
            GradientDrawable shape = (GradientDrawable) label.getBackground();
            shape.setColor(Color.parseColor(labelStyle.backgroundColor));
            label.setTextColor(Color.parseColor(labelStyle.textColor));
            label.setText(labelStyle.text);
            label.setVisibility(View.VISIBLE);

            if (item.label.size() > 1) {
                MenuLabel labelStyle2 = item.label.get(1);
                GradientDrawable shape2 = (GradientDrawable) label2.getBackground();
                shape2.setColor(Color.parseColor(labelStyle2.backgroundColor));
                label2.setTextColor(Color.parseColor(labelStyle2.textColor));
                label2.setText(labelStyle2.text);
                label2.setVisibility(View.VISIBLE);
            } else {
                label2.setVisibility(View.GONE);
            }
        } else {
            label.setVisibility(View.GONE);
            label2.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.description)) {
            description.setText(item.description);
        } else {
            description_layout.setVisibility(View.GONE);
            description.setText("");
        }

        // On large and xlarge screens the image is set to 400dp, converted to pixels for the
        // display, e.g. 800 px at density 2.0.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
                || (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            ViewGroup.LayoutParams layoutParams = pizza_image.getLayoutParams();
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
            pizza_image.setLayoutParams(layoutParams);
        }

        // Image source in order of preference: the item's own src, then its category's default
        // dish image, then a transparent colour resource with no_image as placeholder and error
        // image.
        if (TextUtils.isEmpty(item.src)) {
            String defaultMenuCategoryImagePath = RequestManager.getInstance().getMenuCategoryDefaultDishImage(item.parent_menu);
            if (TextUtils.isEmpty(defaultMenuCategoryImagePath)) {
                Glide.with(getActivity()).load(android.R.color.transparent).placeholder(R.drawable.no_image).error(R.drawable.no_image).dontAnimate().into(pizza_image);
            } else {
                Glide.with(getActivity()).load("https://menu.example" + defaultMenuCategoryImagePath).placeholder(R.drawable.no_image).error(R.drawable.no_image).dontAnimate().into(pizza_image);
            }
        } else {
            Glide.with(getActivity()).load("https://menu.example" + item.src).placeholder(R.drawable.no_image).error(R.drawable.no_image).dontAnimate().into(pizza_image);
        }

        price_conteiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.PRICE_CLICK);
                // A tap on the price raises a zero count to 1 before recalculating; with a loaded
                // item the count is already at least 1, so usually only calculate has an effect.
                if (itemCount == 0) {
                    itemCount++;
                    count.setText(String.valueOf(itemCount));
                }
                calculate();
            }
        });


        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.INCREASE_PRODUCT_COUNT_CLICK);
                // There is no upper limit on the count.
                itemCount++;
                count.setText(String.valueOf(itemCount));
                plus(count);
                calculate();
            }
        });
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.DECREASE_PRODUCT_COUNT_CLICK);
                // The lowest count allowed is the item's min_order minus how many of this product
                // the basket already holds, never below 1. For example, min_order 3 with 1 in the
                // basket gives 2, so a count of 2 stays 2. The slide animation still plays when
                // nothing is decremented.
                int min_order = item.min_order - BasketModel.getInstance().getProductCountWithoutVariants(item);
                if (min_order <= 1) {
                    min_order = 1;
                }
                if (itemCount > min_order) {
                    itemCount--;
                }
                count.setText(String.valueOf(itemCount));
                minus(count);
                calculate();
            }
        });
        if (item.hasTryAlso()) {
            initTryAlsoSection();
        } else {
            also_try_layout.setVisibility(View.GONE);
        }

        calculate();
    }

    private void initTryAlsoSection() {
        // The pager always starts on page 0, so the left arrow starts hidden.
        if (currentPosition == 0) {
            left_btn.setVisibility(View.INVISIBLE);
        }
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPosition <= item.try_also.size()) {
                    // Selecting the next page fires onPageSelected, which updates currentPosition
                    // and both arrows.
                    pager.setCurrentItem(currentPosition + 1);
                }
            }
        });
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPosition != 0) {
                    pager.setCurrentItem(currentPosition - 1);
                }
            }
        });
        // Each page holds two ids, so the right arrow is needed only when there are more than two
        // ids; for example, 3 ids make 2 pages.
        right_btn.setVisibility(item.try_also.size() > 2 ? View.VISIBLE : View.INVISIBLE);
        initTryAlsoPager();
        also_try_layout.setVisibility(View.VISIBLE);
    }

    private void initTryAlsoPager() {
        mFragments.clear();
        // Ids are paired into pages: 5 ids give pages (0,1), (2,3) and (4), and the last page gets
        // no ID2 argument.
        for (int i = 0; i < item.try_also.size(); i += 2) {
            FragmentTryAlso_.FragmentBuilder_ fragmentBuilder = FragmentTryAlso_.builder();
            fragmentBuilder.arg(FragmentTryAlso_.ID1_ARG, item.try_also.get(i));
            if (item.try_also.size() != i + 1) {
                fragmentBuilder.arg(FragmentTryAlso_.ID2_ARG, item.try_also.get(i + 1));
            }
            fragmentBuilder.arg("parentId", currentId);
            mFragments.add(fragmentBuilder.build());
        }
        // The child fragment manager is used because the pages are nested inside this fragment.
        mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(mPagerAdapter);
        pager.setCurrentItem(0);
        // With clipping off and a 50 px page margin, neighbouring pages can be drawn in the
        // pager's padding.
        pager.setClipToPadding(false);
        pager.setClipChildren(false);
        pager.setPageMargin(50);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the selected page so the arrow click handlers move relative to it.
                currentPosition = position;
                checkPagePosition();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sets the quantity to whatever is still missing from the minimum order, floored at 1. For
     * example, min_order 5 with 2 already in the basket gives 3, and with 6 in the basket the -1
     * becomes 1. It is called on init, on resume and after each add.
     */
    private void initialiseItemCount() {
        if (item != null) {
            int productCount = BasketModel.getInstance().getProductCountWithoutVariants(item);
            itemCount = item.min_order - productCount;
            if (itemCount <= 0) {
                itemCount = 1;
            }
            count.setText(String.valueOf(itemCount));
            calculate();
        }
    }


    /**
     * With a single page both arrows are hidden, because position 0 is also the last index.
     */
    void checkPagePosition() {
        left_btn.setVisibility(currentPosition == 0 ? View.INVISIBLE : View.VISIBLE);
        right_btn.setVisibility(currentPosition == mPagerAdapter.getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Bound by method name to the aditional_la view. It toggles the extra description, swaps the
     * arrow icon to match, and scrolls down only when the section opens.
     */
    @Click
    void aditional_la() {
        extraDescription_layout.setVisibility(extraDescription_layout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        extra_image.setImageResource(extraDescription_layout.getVisibility() == View.GONE ? R.drawable.ic_down : R.drawable.ic_up);
        if(extraDescription_layout.getVisibility() == View.VISIBLE)
        {
            scrollToExtra();
        }
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.ADDITIONAL_INFO_CLICK);
    }

    /**
     * Runs 300 ms later on the UI thread and is skipped if the view has been destroyed, so the
     * scroll happens after the opened section has had a layout pass.
     */
    @UiThread(delay = 300)
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void scrollToExtra()
    {
        scrollView.fullScroll(ParallaxScrollView.FOCUS_DOWN);
    }

    @Click(R.id.into_busket)
    void addToBusket() {
        // A zero count adds nothing.
        if (itemCount == 0) {
            return;
        }
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.ADD_TO_CART);
        if (hasAdditionVariants()) {
            // Items with choices go through the dialog, which gets the item id and the chosen
            // count. The count here is reset right after show, from the basket as it stands before
            // the dialog adds anything.
            DialogAddIngredients_ fregment = new DialogAddIngredients_();
            fregment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
            Bundle bundle = new Bundle();
            bundle.putInt(DialogAddIngredients_.ID_ARG, id);
            bundle.putInt(DialogAddIngredients_.PRODUCT_COUNT_ARG, itemCount);
            fregment.setArguments(bundle);
            fregment.show(getFragmentManager(), "");
            initialiseItemCount();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_INGREDIENTS_DIALOG);
        } else {
            // Adds itemCount units of the item's current option, then resets the count, plays the
            // fly-to-cart animation and refreshes the in-basket count.
            BasketModel.getInstance().add(item.getCurrentOption(), getBaseActivity(), itemCount);
            initialiseItemCount();
            animateAddToCart();
            initPrise();
        }
        calculate();
    }

    /**
     * Two buttons animate in parallel for 300 ms. into_busket_buttom flies from its place toward
     * the top-right corner (screen width minus 50, y -50) and then snaps back invisible in 1 ms.
     * into_busket fades, drops by its own height and shrinks to half width, then returns over 200
     * ms.
     */
    private void animateAddToCart() {
        // The start position is captured first so the end action can put the flying button back
        // where it began.
        final float beforeX = into_busket_buttom.getX();
        final float beforeY = into_busket_buttom.getY();

        final Point point = new Point();
        // Display size in pixels; its width sets the target x of the flight.
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);

        final Runnable onFirstAnimEnd = new Runnable() {
            @Override
            public void run() {
                into_busket_buttom.animate()
                        .alpha(0)
                        .x(beforeX)
                        .y(beforeY)
                        .setDuration(1)
                        .start();
            }
        };

        final Runnable onSecondAnimEnd = new Runnable() {
            @Override
            public void run() {
                into_busket.animate()
                        .alpha(1)
                        .translationY(0)
                        .scaleX(1)
                        .setInterpolator(new LinearOutSlowInInterpolator())
                        .setDuration(200)
                        .start();
            }
        };

        into_busket.animate()
                .alpha(0)
                .translationY(into_busket.getHeight())
                .scaleX(0.5f)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .setDuration(300)
                .withEndAction(onSecondAnimEnd)
                .start();

        into_busket_buttom.animate()
                .alpha(1)
                .x(point.x - 50)
                .y(-50)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300)
                .withEndAction(onFirstAnimEnd)
                .start();
    }

    @Click
    void share() {
        if (item == null) return;
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.SHARE_CLICK);
        // The shared text is the image URL, a newline and the description. The URL stays empty
        // when neither the item nor its category has an image, so the text then starts with the
        // newline.
        String imageUrl = "";
        if (TextUtils.isEmpty(item.src)) {
            String defaultMenuCategoryImagePath = RequestManager.getInstance().getMenuCategoryDefaultDishImage(item.parent_menu);
            if (!TextUtils.isEmpty(defaultMenuCategoryImagePath)) {
                imageUrl = "https://menu.example" + defaultMenuCategoryImagePath;
            }
        } else {
            imageUrl = "https://menu.example" + item.src;
        }
        String text = imageUrl + "\n" + item.description;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
    }

    @Click
    void image_open_layout() {
        // The full image opens only for a found item with its own image. The isImageShow flag
        // stops it opening twice.
        if (item == null || TextUtils.isEmpty(item.src)) {
            return;
        }
        // The cast requires the host activity to be ActivityProductInfo_.
        if (!((ActivityProductInfo_) getActivity()).isImageShow()) {
            ((ActivityProductInfo_) getActivity()).setImageShow(true);
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FULL_IMAGE_CLICK);
            String defaultMenuCategoryImagePath = RequestManager.getInstance().getMenuCategoryDefaultDishImage(item.parent_menu);
            ((ActivityProductInfo_) getActivity()).showImage("https://menu.example" + (!TextUtils.isEmpty(item.src) ? item.src : defaultMenuCategoryImagePath));
        }
    }

    /**
     * Slides the count text in from the right over 200 ms after an increase; minus below slides it
     * in from the left.
     */
    private void plus(TextView textView) {
        YoYo.with(Techniques.SlideInRight)
                .duration(200)
                .playOn(textView);

    }

    private void minus(TextView textView) {
        YoYo.with(Techniques.SlideInLeft)
                .duration(200)
                .playOn(textView);

    }

    /**
     * Shows how many units of the current option are already in the basket, the unit price and the
     * size line. With calorie data the size line is built like "30 cm(250" followed by the calorie
     * string resource, and it is hidden when it comes out empty.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void initPrise() {
        if (item == null) return;
        in_count.setText(BasketModel.getInstance().getProductCount(item.getCurrentOption()) + " " + getString(R.string.piece));
        Double price = item.getPrise();
        if (price != null) {
            pizzaPrice.setText(Utils.doubleToFormattedString(price));
        }
        if (TextUtils.isEmpty(item.calorie)) {
            pizzaSize.setText(item.getSizeName());
        } else {
            pizzaSize.setText(item.getSizeName() + "(" + item.calorie + getString(R.string.calorie_per_gramm));
        }
        if (TextUtils.isEmpty(pizzaSize.getText())) {
            pizzaSize.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The basket may have changed while the screen was away, so the basket count and the
        // suggested quantity are both recomputed on each resume.
        initPrise();
        initialiseItemCount();
        if (item != null) {
            trackProductDetails(item.getProduct());
        }
    }

    /**
     * True when the item needs the ingredients dialog: any ingredients, any cooking options, or
     * more than one option. options is read without a null check.
     */
    private boolean hasAdditionVariants() {
        return (item.ingredients != null && !item.ingredients.isEmpty())
                || (item.cooking_options != null && !item.cooking_options.isEmpty())
                || (item.options.size() > 1);
    }

    /**
     * Refreshes the unit price and the add button text. Without variants, the button shows price
     * times itemCount, e.g. 250.0 × 3 gives 750 formatted. With variants it shows a fixed label
     * and no total. A null price leaves both views unchanged.
     */
    void calculate() {
        if (item == null) {
            return;
        }
        Double price = item.getPrise();
        if (price == null) {
            return;
        }
        pizzaPrice.setText(Utils.doubleToFormattedString(price));
        if (!hasAdditionVariants()) {
            into_busket.setText(getString(R.string.into_basket_dialog_sum, Utils.doubleToFormattedString(price * itemCount)));
        } else {
            into_busket.setText(getString(R.string.into_basket_variants));
        }
    }

    /**
     * Pages come straight from the prebuilt mFragments list; the adapter never creates pages
     * itself.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Parcelable saveState() {
            // The base class returns a Bundle here, and the cast relies on that.
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
            }
            return bundle;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page count as changed, so notifyDataSetChanged rebuilds
            // all pages.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for that index rather than a new fragment.
            return mFragments.get(position);
        }
    }
}
