package ru.quarorel.dpsorder;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;

import ru.quarorel.dpsorder.dialogs.DialogImage_;
import ru.quarorel.dpsorder.fragments.FragmentProductInfo;
import ru.quarorel.dpsorder.fragments.FragmentProductInfo_;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;

/**
 * Dish card host: shows FragmentProductInfo for the dish at "position" in
 * RequestManager.getAllMenuItems(). A "try also" suggestion opens the chosen dish in its place;
 * Back returns to the dish shown before, Up closes the card.
 */
@EActivity(R.layout.activity_product_info)
public class ActivityProductInfo extends BaseDPSOrderActivity {

    /**
     * Index in RequestManager.getAllMenuItems(), the list the menu adapters show. A position
     * outside it (DialogBanner passes -1 for a dish that is not on the menu) closes the screen.
     */
    @Extra
    int position;

    /**
     * True while the full-size image dialog is open, so a second tap doesn't open another one.
     */
    private boolean imageShow = false;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        // After a re-creation the fragment manager restores the fragments itself.
        if (getCurrentFragmentProductInfo() != null) {
            return;
        }
        List<MenuCategoryItem> items = RequestManager.getInstance().getAllMenuItems();
        if (position < 0 || position >= items.size()) {
            finish();
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.product_container, FragmentProductInfo_.builder().id(items.get(position).id).build())
                .commit();
    }

    public FragmentProductInfo getCurrentFragmentProductInfo() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.product_container);
        return fragment instanceof FragmentProductInfo ? (FragmentProductInfo) fragment : null;
    }

    public boolean isImageShow() {
        return imageShow;
    }

    public void setImageShow(boolean imageShow) {
        this.imageShow = imageShow;
    }

    public void showImage(String url) {
        DialogImage_ dialog = new DialogImage_();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_image);
        Bundle args = new Bundle();
        args.putString("url", url);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Shows the dish with this id in place of the current one.
     */
    public void onSlide(int id) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.product_container, FragmentProductInfo_.builder().id(id).build())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The basket sum, as on the main screen: the add animation flies to it, a tap opens the basket.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        prepareBasketItem(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Up leaves the dish card, whatever dishes were opened from the suggestions.
     */
    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
