/*
 * Runs the basket screen: a list of basket entries from AddIngAdapter, a footer of recent items
 * that can be added with one tap, and a horizontal promotion carousel that scrolls itself.
 * initActivity builds the list and footer once the views are injected. Each onResume refreshes the
 * list and loads promotions in the background, and onActionsLoad then fills the carousel and
 * starts the slideAction loop, which onStop cancels. The next button checks the order through the
 * shared BasketModel singleton and may show the promotion slides fragment once; otherwise it opens
 * the delivery screen for a result, and coming back with an empty basket closes this screen.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.UiThreadExecutor;

import ru.quarorel.dpsorder.adapters.AddIngAdapter;
import ru.quarorel.dpsorder.adapters.PromoAdapter;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides_;
import ru.quarorel.dpsorder.fragments.FragmentBrandMenu;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.activity_basket)
public class ActivityBasket extends BaseDPSOrderActivity {

    /**
     * Id under which every delayed slideAction call is queued, so one UiThreadExecutor.cancelAll
     * call stops the whole carousel loop.
     */
    private static final String SLIDE_ACTION = "SLIDE_ACTION";
    /**
     * Layout manager for the promotion carousel: a smooth scroll ends with the target item aligned
     * to the start edge instead of just being brought into view.
     */
    public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager  {

        /**
         * This one-argument form fixes the orientation to horizontal and not reversed, and it is
         * the form onActionsLoad uses.
         */
        public LinearLayoutManagerWithSmoothScroller(Context context) {
            super(context, LinearLayoutManager.HORIZONTAL, false);
        }

        public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private class TopSnappedSmoothScroller extends LinearSmoothScroller {
            public TopSnappedSmoothScroller(Context context) {
                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Asks the enclosing layout manager for the direction, so it follows that
                // manager's orientation and current first child.
                return LinearLayoutManagerWithSmoothScroller.this
                        .computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getHorizontalSnapPreference() {
                // Aligns the target's leading edge with the RecyclerView's leading edge, so each
                // slide shows one promotion from its start.
                return SNAP_TO_START;
            }
        }
    }
    /**
     * Created in initActivity; onLong, the footer click handler and notifyChanged all call it, so
     * they depend on initActivity having run.
     */
    AddIngAdapter adapterIng;

    @ViewById(R.id.btn_conditions)
    Button buttonApply;

    @ViewById
    View conditions;

    @ViewById
    ListView list;

    @ViewById
    View next;

    @ViewById
    TextView empty;

    @ViewById
    View menuLayout;
    /**
     * The fragment last passed to switchFragment; onBackPressed reads it to hide the slide page
     * indicator.
     */
    Fragment mFragment;
    @ViewById(R.id.recycle_picker)
    RecyclerView recycle_picker;
    private PromoAdapter mAdapter;
    /**
     * Assigned only in onActionsLoad, yet onNextClick and slideAction call it, so both depend on
     * promotions having loaded first.
     */
    private LinearLayoutManager mLayoutManager;

    @ViewById(R.id.app_bar)
    AppBarLayout appBarLayout;

    public Fragment getCurrentFragment(){
        return mFragment;
    }

    /**
     * Shows a confirmation dialog for the basket row at position; on yes, every unit of that entry
     * is removed, not just one.
     */
    public void onLong(final int position) {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.LONG_TAP);
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.remove_item_from_basket);
            // The item is fetched before the dialog opens, so the yes handler acts on the row that
            // was pressed when the dialog appeared.
            final MenuItemOptions item = adapterIng.getItem(position);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        BasketModel.getInstance().removeAll(item);
                        adapterIng.notifyDataSetChanged();
                        // When the removed entry belongs to a promotion, the basket's applied
                        // promotion is dropped as well, so the promotion is not left applied
                        // without its item.
                        if(item != null &&  item.is_action){
                            BasketModel.getInstance().deletePromotion();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.no, null);
            builder.create().show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ON_LONG_TAP_DIALOG);
        }catch (Exception ex){
            ex.printStackTrace();
            trackError(ex.getLocalizedMessage());
        }
    }

    /**
     * Sets up the up button, the footer of recent items, the basket list adapter and the scroll
     * listener; it must run before onResume calls notifyChanged.
     */
    @AfterViews
    void initActivity() {
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Updates the basket counter texts already registered with BasketModel, so they show the
        // current contents as the screen opens.
        BasketModel.getInstance().refreshTexts();
        buttonApply.setText(R.string.cont);

        conditions.setVisibility(View.GONE);

        // The footer stays GONE until at least one recent-item view has been added, so an empty
        // recent list shows no footer at all.
        View footer = LayoutInflater.from(this).inflate(R.layout.dont_forget_window, null, false);
        LinearLayout linearLayout = footer.findViewById(R.id.dont_forget_layout);

        List<MenuCategoryItem> menuCategoryItems = RequestManager.getInstance().getRecentItems();
        footer.setVisibility(View.GONE);
        for (final MenuCategoryItem recentItem : menuCategoryItems) {

            View additionalItem = LayoutInflater.from(this).inflate(R.layout.dont_forget_item, null, false);
            LinearLayout mainLayout = additionalItem.findViewById(R.id.mainLayoutAdditionalItem);

            ImageView imageView = additionalItem.findViewById(R.id.image);
            TextView name = additionalItem.findViewById(R.id.name);
            TextView textPrice = additionalItem.findViewById(R.id.pizzaPriceRuble);
            View cartAdd = additionalItem.findViewById(R.id.add_button);
            // Items with an empty src show the no_image drawable; other items load the image
            // host's base address followed by the relative src.
            if (TextUtils.isEmpty(recentItem.src)) {
                Glide
                        .with(ActivityBasket.this)
                        .load(R.drawable.no_image)
                        .placeholder(R.drawable.no_image) // Placeholder - используется пока не загрузится картинка или если не указан src/произошла ошибка получения
                        .error(R.drawable.no_image) // drawable при ошибке загрузки
                        .centerCrop()
                        .dontAnimate()
                        .into(imageView);
            } else {
                Glide
                        .with(ActivityBasket.this)
                        .load("https://images.example" + recentItem.src)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .centerCrop()
                        .dontAnimate()
                        .into(imageView);
            }

            name.setText(recentItem.name);
            // When the price is null, the price text keeps its layout default instead of showing a
            // formatted number.
            Double price = recentItem.getPrise();
            if (price != null) {
                textPrice.setText(Utils.doubleToFormattedString(price.doubleValue()));
            }
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap tops the item up to its minimum order: with min_order 3 and 1 already
                    // in the basket it adds 2, and at or above the minimum it adds 1.
                    int productCount = BasketModel.getInstance().getProductCount(recentItem.getCurrentOption());
                    if( productCount < recentItem.min_order){
                        BasketModel.getInstance().add(recentItem.getCurrentOption(), ActivityBasket.this, recentItem.min_order - productCount);
                    }else{
                        BasketModel.getInstance().add(recentItem.getCurrentOption(), ActivityBasket.this, 1);
                    }
                    adapterIng.notifyDataSetChanged();
                }
            });
            linearLayout.addView(additionalItem);
            footer.setVisibility(View.VISIBLE);
        }
        // The footer is added as not selectable and before setAdapter; it then sits after the
        // basket rows.
        this.list.addFooterView(footer, null, false);
        this.list.setEmptyView(this.empty);
        adapterIng = new AddIngAdapter(this);
        this.list.setAdapter(adapterIng);
        // The continue button shows only if the basket has entries when the screen is built; after
        // that, other callers change it through showButtonContinue.
        boolean showBtn = adapterIng.getCount() != 0;

        showButtonContinue(showBtn);
        // Records the first visible row on every scroll. When promotions exist,
        // mLastFirstVisibleItem follows the list down once scrolling settles and follows it up at
        // once.
        this.list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;
            private int mCurrentFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (null == actions || actions.isEmpty()) {
                    return;
                }
                if (scrollState == SCROLL_STATE_IDLE) {

                    if (mLastFirstVisibleItem < mCurrentFirstVisibleItem) {
                        mLastFirstVisibleItem = mCurrentFirstVisibleItem;
                    }

                }
                if (mLastFirstVisibleItem > mCurrentFirstVisibleItem) {
                    mLastFirstVisibleItem = mCurrentFirstVisibleItem;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mCurrentFirstVisibleItem = firstVisibleItem;
            }
        });

    }

    public void showButtonContinue(boolean show) {
        this.buttonApply.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    /**
     * Request code for the delivery screen, checked again in onActivityResult.
     */
    int DELIVERY = 1;
    @Click(R.id.next)
    void onNextClick() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FLOATING_ACTION_BUTTON_CLICK);
        // A null result means the order passes the half-order check; any other value is the
        // message shown in the error dialog below.
        String validOrderHalf = BasketModel.getInstance().isValidOrderHalf();

        if (validOrderHalf == null) {
            // With NEW_ACTIONS on, no promotion applied and promotions loaded, the first tap opens
            // the slide fragment. isActionShown then sends every later tap straight to delivery.
            if(BuildConfig.NEW_ACTIONS) {
                if (BasketModel.getInstance().getPromotion() == null) {
                    if (actions != null && !actions.isEmpty() && !isActionShown) {
                        Utils.showProgress(this);
                        showOkDialog();
                        // Index of the last fully visible carousel promotion, or -1 if none is
                        // fully visible, so the slides open on the promotion the user was looking
                        // at.
                        int position = mLayoutManager.findLastCompletelyVisibleItemPosition();
                        FragmentActionSlides fragment = FragmentActionSlides_.builder().position(position).build();
                        Fade fade = new Fade();
                        fade.setInterpolator(new AccelerateInterpolator(2f));
                        fade.setDuration(600);
                        fragment.setEnterTransition(fade);
                        switchFragment(fragment);
                        isActionShown = true;
                    } else {
                        goToDelivery();
                    }
                } else {
                    goToDelivery();
                }


            }else {
                    goToDelivery();
                }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(null);
            // The check runs a second time here to get the same message for the dialog.
            alertDialogBuilder.setMessage(BasketModel.getInstance().isValidOrderHalf());
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                }
            });
            alertDialogBuilder.create().show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ORDER_HALF_ERROR_DIALOG);
        }
    }

    private void goToDelivery() {
        ActivityDelivery_.intent(this).startForResult(DELIVERY);
    }


    /**
     * isDialogShown lets onLoadAction show its dialog once; after that it goes to delivery.
     * isActionShown limits the slide fragment to one showing.
     */
    boolean isDialogShown = false;
    boolean isActionShown = false;
    @UiThread
    void onLoadAction(Promotion promotion, int position) {
        Utils.hideProgress();
        if (position == -1 || isDialogShown) {
            goToDelivery();
        } else {
            isDialogShown = true;
            showOkDialog();
            // actionsForUse is the same list PromoAdapter displays, so the appended promotion
            // becomes part of the carousel data.
            actionsForUse.add(promotion);
        }
    }

    @Background
    void checkAction(List<Promotion> actions) {
        List<Promotion> actionTmp = new ArrayList<>(actions);
        // index of the first promotion that is not available in the basket, -1 if none
        int position = -1;
        for (int i = 0; i < actionTmp.size(); i++) {
            Promotion item = actionTmp.get(i);
            if (!Utils.isAvailable(item, Utils.CheckAvailabilityLocation.BASKET)) {
                position = i;
                break;
            }
        }

        onLoadAction(position != -1 ? actionTmp.get(position) : null, position);
    }

    @UiThread
    void showProgress() {
        Utils.showProgress(this);
    }

    /**
     * Shows the actions_basket notice with no title, which cannot be cancelled; the OK button only
     * records an analytics event.
     */
    @UiThread
    void showOkDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(null);
        alertDialogBuilder.setMessage(R.string.actions_basket);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
            }
        });
        alertDialogBuilder.create().show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        notifyChanged();
        trackPage(AnalyticsPages.CART_PAGE);
        if (BuildConfig.NEW_ACTIONS) {
            loadActions();
        }
    }

    public void notifyChanged() {
        adapterIng.notifyDataSetChanged();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.card).setVisible(true);
        BasketModel.getInstance().addBasketText(menu.findItem(R.id.card).getActionView().findViewById(R.id.card_menu));
        BasketModel.getInstance().addBasketMenu(menu.findItem(R.id.card));
        BasketModel.getInstance().refreshTexts();
        // Find the clear basket menu item and make the item invisible when basket is empty
        final MenuItem clearBasket = menu.findItem(R.id.clearBasket);
        clearBasket.setVisible(!BasketModel.getInstance().isEmpty());
        clearBasket.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showClearBasketDialog(clearBasket);
                // Returning false leaves the click unconsumed, so normal menu dispatch still runs
                // after the dialog is shown.
                return false;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus inflate into the same Menu; the basket menu supplies clearBasket and the main
        // menu is added after it.
        getMenuInflater().inflate(R.menu.basket, menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void showClearBasketDialog(final MenuItem clearBasket) {
        // Dialogs tracked by Utils are closed first; any exception while building or showing this
        // dialog is swallowed.
        Utils.dismissDialogs();
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(null);
            alertDialogBuilder.setMessage(R.string.clear_basket_dialog);
            alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.DELETE_ALL_ITEMS_CLICK);
                    trackPurchaseCancel();
                    // After the basket is cleared, the clear item is hidden and the list is
                    // refreshed so the empty view appears.
                    BasketModel.getInstance().clearBasket();

                    clearBasket.setVisible(false);
                    notifyChanged();
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEGATIVE_CLICK);
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.create().show();
        } catch (Exception ignored) {
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }


    /**
     * The last loaded promotion list; the scroll listener and onNextClick treat null or empty as
     * no promotions.
     */
    List<Promotion> actions;
    /**
     * A separate copy of actions that backs the carousel adapter; onLoadAction appends to it.
     */
    List<Promotion> actionsForUse;

    @Background
    void loadActions() {

        // App settings and the saved basket promotions are both read on the background thread,
        // then passed to onActionsLoad on the UI thread.
        onActionsLoad(RequestManager.getInstance().getAppSettings(), RequestManager.getInstance().getSavedActionsForBasket());
    }

    @UiThread
    void onActionsLoad(AppSettings appSettings, List<Promotion> actions) {
        // Hides any progress indicator that Utils is showing, such as the one started in
        // onNextClick.
        Utils.hideProgress();
        // A null list leaves the earlier carousel, actions and layout manager unchanged.
        if (actions == null) {
            return;
        }
        try {
            this.actions = actions;
            this.actionsForUse = new ArrayList<>(actions);
            // A fresh layout manager and adapter are made on every load, and onStop's
            // setAdapter(null) is reversed here.
            mLayoutManager = new LinearLayoutManagerWithSmoothScroller(getApplicationContext());
            recycle_picker.setLayoutManager(mLayoutManager);
            mAdapter = new PromoAdapter(this, actionsForUse);
            recycle_picker.setAdapter(mAdapter);
            // The slide loop starts only when there is at least one promotion to move through.
            if (!actionsForUse.isEmpty()) {
                initSlideAction();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void initSlideAction() {
        // Cancels any queued slide step first, so repeated loads from onResume do not run two
        // loops at once.
        UiThreadExecutor.cancelAll(SLIDE_ACTION);
        slideAction();
    }

    @UiThread(delay = 3000, id = SLIDE_ACTION)
    void slideAction() {
        int position = mLayoutManager.findLastCompletelyVisibleItemPosition();
        if (position != -1) {
            if (position == actionsForUse.size() - 1) { //last
                position = 0;
            } else {
                position++;
            }
        } else {
            position = mLayoutManager.findLastVisibleItemPosition();
        }

        // Reads the manager back from the view; after onActionsLoad this is the start-snapping
        // mLayoutManager, so the override above does the scroll.
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recycle_picker.getLayoutManager());
        try {
            layoutManager.smoothScrollToPosition(recycle_picker, null, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The call goes through the generated subclass, so it queues the next step 3000 ms later
        // under SLIDE_ACTION instead of recursing; the loop continues until onStop or
        // initSlideAction cancels that id.
        slideAction();
    }

    /**
     * Puts fragments over frame_basket_container with a back-stack entry named after the fragment
     * class. A FragmentBrandMenu also sets the action bar title to the saved brand name when there
     * is one.
     */
    public void switchFragment(final Fragment fragment) {
        try {
            Brand brand = Settings.getBrand();
            if (fragment instanceof FragmentBrandMenu && null != brand && null != getSupportActionBar()) {
                getSupportActionBar().setTitle(brand.name);
            }
            // On API 21 and above the slide fragment is added with reordering allowed, which is
            // where the Fade enter transition set in onNextClick is applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fragment instanceof FragmentActionSlides) {
                mFragment = fragment;
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setReorderingAllowed(true);

                fragmentTransaction.add(R.id.frame_basket_container, fragment);
                fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
                fragmentTransaction.commit();
                return;
            }

            // Below API 21, passing a FragmentActionSlides fades out its main container, then pops
            // the back stack and records the fragment once the animation ends; without a container
            // it goes to delivery instead.
            if (fragment instanceof FragmentActionSlides) {

                Animation slide = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                slide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getSupportFragmentManager().popBackStackImmediate();
                        mFragment = fragment;

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                View mainContainer = ((FragmentActionSlides) fragment).getMainContainer();
                if(mainContainer != null) {
                    mainContainer.startAnimation(slide);
                }else{
                    goToDelivery();
                }
            } else {
                mFragment = fragment;


                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.frame_basket_container, fragment);
                fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
                fragmentTransaction.commit();
            }


        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onBackPressed() {
        // Hides the slide page indicator before the default back handling pops the slide fragment.
        if (mFragment != null && mFragment instanceof FragmentActionSlides) {
            if (((FragmentActionSlides) mFragment).getCirclePageIndicator() != null) {
                ((FragmentActionSlides) mFragment).getCirclePageIndicator().setVisibility(View.GONE);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //или мы вернулись с Cart, потому что корзина пуста
        if(DELIVERY == requestCode && BasketModel.getInstance().getProducts() == null || BasketModel.getInstance().getProducts().isEmpty()){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the queued slide steps and detaches the carousel adapter while the screen is
        // hidden; the next loadActions from onResume attaches a new adapter and restarts the loop.
        UiThreadExecutor.cancelAll(SLIDE_ACTION);
        recycle_picker.setAdapter(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
