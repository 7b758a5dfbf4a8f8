/*
 * Full-screen dialog showing a server-provided Banner image, with close and tap actions. On view
 * setup it records the banner as shown, keeps the content hidden, and loads the image with Glide;
 * the content appears once the image is ready, and a load failure acts like pressing close. Close
 * sends the host activity to the main screen, with the method chosen by build flags. A tap
 * branches on banner.type: menu items and promotions are looked up in @Background methods that
 * pass their result to onGet* methods, which start activities and finish the host.
 */
package ru.quarorel.dpsorder.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityActionOld_;
import ru.quarorel.dpsorder.ActivityBrand;
import ru.quarorel.dpsorder.ActivityBrandOldDesign;
import ru.quarorel.dpsorder.ActivityCuisine;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.SplashActivity;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Action;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.dialog_banner)
public class DialogBanner extends BaseDPSOrderDialog {

    @ViewById
    LinearLayout main;
    @ViewById
    ImageView image_banner;
    @ViewById
    ImageView close_btn;
    @ViewById
    TextView text;
    /**
     * height and width are used as Glide override sizes for the banner image.
     */
    @FragmentArg
    int height;
    @FragmentArg
    int width;
    /**
     * Passed on as selectedCuisineId to every ActivityMain_ intent this dialog starts.
     */
    @FragmentArg("selected_cuisine_id")
    Integer selectedCuisineId;
    @FragmentArg
    Banner banner;

    /**
     * Stretches the dialog window to match_parent in both directions; does nothing when there is
     * no dialog or window.
     */
    private void changeDialogSize() {
        Dialog dialog = DialogBanner.this.getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when the dialog is being shown, so the layout applies to the
        // displayed window.
        changeDialogSize();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_BANNER);
    }

    @AfterViews
    void initFragment() {

        // The content stays hidden until onResourceReady makes it visible.
        main.setVisibility(View.GONE);
        // The key joins id and image as a string, for example id 7 and image "b.jpg" give
        // "7b.jpg", so a new image under the same id counts as a different banner.
        Settings.setBannerShown(banner.id + banner.image);

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // A null or empty btn_text keeps the text from the layout.
        if (!TextUtils.isEmpty(banner.btn_text)) {
            text.setText(banner.btn_text);
        }

        // The first load limits only the width and keeps the original height; its listener decides
        // between revealing the dialog and closing it.
        Glide.with(getContext())
                .load(banner.image)
                .placeholder(android.R.color.transparent)
                .error(android.R.color.transparent)
                .override(width, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // A failed image closes the dialog and navigates on exactly as the close
                        // button does; returning false lets Glide apply the transparent error
                        // drawable.
                        clickCloseButton();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        try {
                            resource.getIntrinsicWidth();
                            resource.getIntrinsicHeight();

                            // Reloads the same image at width by height into image_banner; this is
                            // inside try so an exception cannot stop the reveal below.
                            Glide.with(getContext())
                                    .load(banner.image)
                                    .placeholder(android.R.color.transparent)
                                    .error(android.R.color.transparent)
                                    .override(width, height)
                                    .into(image_banner);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The content is shown and the progress indicator hidden whether or not
                        // the second load threw.
                        main.setVisibility(View.VISIBLE);
                        Utils.hideProgress();

                        // Returning false lets Glide put the resource into image_banner as usual.
                        return false;
                    }
                })
                .into(image_banner);
    }

    @Click(R.id.close_btn)
    void clickCloseButton() {
        // The host activity is cast according to build flags: MULTIBRAND means
        // ActivityBrandOldDesign or ActivityBrand, MULTIKITCHEN means ActivityCuisine, and
        // otherwise SplashActivity. A host of another type throws ClassCastException.
        Utils.showProgress(getActivity());
        if (BuildConfig.MULTIBRAND) {
            if (BuildConfig.BRAND_OLD_DESIGN) {
                final ActivityBrandOldDesign activity = ((ActivityBrandOldDesign) getActivity());
                activity.startActivityMain(null, activity.isNeedSplashLoad(), -1);
            } else {
                final ActivityBrand activity = ((ActivityBrand) getActivity());
                activity.startActivityMain(null, activity.isNeedSplashLoad(), -1);
            }
        } else if (BuildConfig.MULTIKITCHEN) {
            ActivityCuisine activity = ((ActivityCuisine) getActivity());
            activity.startActivityMain(null, activity.isNeedSplashLoad(), -1);
        } else {
            ((SplashActivity) getActivity()).startActivityMain(null);
        }
        // Dismissed only after the main screen has been requested.
        dismiss();
    }

    /**
     * The image and the button text both trigger the same action.
     */
    @Click({R.id.image_banner, R.id.text})
    void clickBanner() {
        Utils.showProgress(getActivity());
        // 0 - menu item, 1 - promotion, 2 - external link
        switch (banner.type) {
            case 0:
                getPosition();
                break;
            case 1:
                getBannerAction();
                break;
            case 2:
                // The main screen is started first and the URL opens above it, then the host
                // finishes, so going back from the viewer lands on the main screen.
                ActivityMain_.intent(getActivity()).selectedCuisineId(selectedCuisineId).start();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.url)));
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Background
    void getPosition() {
        // getMenu is called before getAllMenuItems is read. The first item whose id equals
        // banner.item gives the position; for example, ids [10, 25, 40] with item 25 give 1, and
        // no match leaves -1.
        RequestManager.getInstance().getMenu();
        List<MenuCategoryItem> allMenuItems = RequestManager.getInstance().getAllMenuItems();
        int position = -1;
        for (int i = 0; i < allMenuItems.size(); i++) {
            if (allMenuItems.get(i).id == banner.item) {
                position = i;
                break;
            }
        }
        // Hands the found index, possibly -1, to onGetPosition.
        onGetPosition(position);
    }

    @UiThread
    void onGetPosition(final int productPosition) {
        // Main screen first, product info on top with the index, then the host is finished.
        ActivityMain_.intent(getActivity()).selectedCuisineId(selectedCuisineId).start();
        ActivityProductInfo_.intent(getActivity()).position(productPosition).start();
        getActivity().finish();
    }

    /**
     * Runs on a background thread. getPromotionsForUser is called before the saved lists are read,
     * and only NEW_ACTIONS builds fall back to anything but null.
     */
    @Background
    void getBannerAction() {
        Promotion bannerPromotion = null;
        RequestManager.getInstance().getPromotionsForUser();
        if (BuildConfig.NEW_ACTIONS) {
            List<Promotion> events = RequestManager.getInstance().getSavedEvents();
            List<Promotion> promotions = RequestManager.getInstance().getSavedActions();
            // Events are added before actions, so if both contain the promo_action id the event is
            // picked.
            List<Promotion> eventsAndPromotions = new ArrayList<>();
            if (events != null) {
                eventsAndPromotions.addAll(events);
            }
            if (promotions != null) {
                eventsAndPromotions.addAll(promotions);
            }

            for (Promotion promotion : eventsAndPromotions) {
                if (promotion.id == banner.promo_action) {
                    bannerPromotion = promotion;
                    break;
                }
            }
        }

        // Null when NEW_ACTIONS is off or no promotion matches.
        onGetBannerAction(bannerPromotion);

    }

    @UiThread
    void onGetBannerAction(final Promotion bannerPromotion) {
        if (BuildConfig.NEW_ACTIONS) {
            if (bannerPromotion != null) {
                // In multi-brand or multi-kitchen builds, a host opened from the splash or reached
                // by going back from main starts the main screen with the promotion. Any other
                // host returns the promotion to its caller as an OK result.
                if (BuildConfig.MULTIBRAND || BuildConfig.MULTIKITCHEN) {
                    final Intent intent = new Intent();
                    intent.putExtra("action", bannerPromotion);
                    intent.putExtra("promo_action", bannerPromotion.id);
                    intent.putExtra("actionToShow", -1);
                    intent.putExtra("selectedCuisineId", selectedCuisineId);
                    if ((getActivity() instanceof ActivityBrandOldDesign) && (((ActivityBrandOldDesign) getActivity()).isFromSplash() || ((ActivityBrandOldDesign) getActivity()).isFromMainByBack()) || (getActivity() instanceof ActivityBrand) && (((ActivityBrand) getActivity()).isFromSplash() || ((ActivityBrand) getActivity()).isFromMainByBack())
                            || (getActivity() instanceof ActivityCuisine) && (((ActivityCuisine) getActivity()).isFromSplash() || ((ActivityCuisine) getActivity()).isFromMainByBack())) {
                        ActivityMain_.intent(getActivity()).selectedCuisineId(selectedCuisineId).actionToShow(-1).promo_action(bannerPromotion.id).start();
                    } else {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                } else {
                    ActivityMain_.intent(getActivity()).actionToShow(-1).promo_action(bannerPromotion.id).start();
                }
            } else {
                // With NEW_ACTIONS on but no matching promotion, only the main screen opens.
                ActivityMain_.intent(getActivity()).selectedCuisineId(selectedCuisineId).start();
            }
        } else {
            Action bannerAction = null;
            List<Action> actions = RequestManager.getInstance().getSavedActionsOld();
            // There is no break here, so the last action with a matching id is the one used.
            for (Action action : actions) {
                if (action.id == banner.action) {
                    bannerAction = action;
                }
            }
            ActivityMain_.intent(getActivity()).start();
            if (bannerAction != null) {
                ActivityActionOld_.intent(getActivity()).extra(ActivityActionOld_.ACTION_EXTRA, bannerAction).start();
            }
        }
        // Every branch ends by finishing the host activity.
        getActivity().finish();
    }
}
