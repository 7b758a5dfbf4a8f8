/*
 * Shows a feedback dialog where the user scores service and kitchen on two rating bars, can type a
 * comment, and submits it for the restaurant passed in as fragment arguments. Each bar's listener
 * stores its score as a whole number and swaps its label text. The rate button checks that both
 * scores are nonzero, builds a Rating with app version, brand and contact details, and hands it to
 * a background send. The response comes back on the UI thread: on success an alert closes the
 * dialog and notifies the listener given to setListener, and a null response re-enables the button
 * and shows a connection message.
 */
package ru.quarorel.dpsorder.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.Rating;
import ru.quarorel.dpsorder.server.model.RatingResponse;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.order_done_layout)
public class DialogFeedbackService extends BaseDPSOrderDialog {
    /**
     * Set in onAttach; hideKeyboard casts it to Activity, so it relies on being the host activity.
     */
    Context mContext;
    /**
     * Name of the restaurant, inserted into the body text by initViews.
     */
    @FragmentArg
    String restaurant_name;
    /**
     * Restaurant id, copied into Rating.rest_id on submit.
     */
    @FragmentArg
    int restaurant_number;
    @ViewById
    TextView cancel_btn;
    @ViewById
    TextView rate_btn;
    @ViewById
    TextView body;
    @ViewById
    LinearLayout bodyLayout;
    @ViewById
    RatingBar ratingService;
    @ViewById
    RatingBar ratingKitchen;
    @ViewById
    TextView rate_text_service;
    @ViewById
    TextView rate_text_kitchen;
    @ViewById
    EditText rate_edit_text;
    /**
     * Optional callback, told BUTTON_NEGATIVE on cancel and BUTTON_POSITIVE after a confirmed
     * send. It is a plain field, not a fragment argument, and may stay null.
     */
    DialogInterface.OnClickListener mListener;
    /**
     * Last scores from the rating bars, truncated to int. A value of 0 means not rated yet and
     * blocks submission.
     */
    int rating_send_kitchen;
    int rating_send_service;

    public void setListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_FEEDBACK_PUSH);
    }

    /**
     * Runs once the views are bound. It resets both labels to the unrated text, fills the body and
     * installs listeners that keep rating_send_service and rating_send_kitchen in step with the
     * bars.
     */
    @AfterViews
    void initViews() {
        ratingService.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        ratingKitchen.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        rate_text_service.setText(R.string.dialog_rate_label);
        rate_text_kitchen.setText(R.string.dialog_rate_label);
        // feedback_service_body is a format string that takes the restaurant name.
        body.setText(getString(R.string.feedback_service_body, restaurant_name));

        ratingService.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingService, float rating, boolean fromUser) {
                // The float is truncated, so 4.5 becomes 4. Values outside 0..5 match no case and
                // leave the label as it was.
                rating_send_service = (int) rating;
                switch (rating_send_service) {
                    case 1:
                        rate_text_service.setText(R.string.dialog_rate_label1);
                        break;
                    case 2:
                        rate_text_service.setText(R.string.dialog_rate_label2);
                        break;
                    case 3:
                        rate_text_service.setText(R.string.dialog_rate_label3);
                        break;
                    case 4:
                        rate_text_service.setText(R.string.dialog_rate_label4);
                        break;
                    case 5:
                        rate_text_service.setText(R.string.dialog_rate_label5);
                        break;
                    case 0:
                        rate_text_service.setText(R.string.dialog_rate_label);
                        break;
                }
            }
        });
        ratingKitchen.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingKitchen, float rating, boolean fromUser) {
                // Same mapping as the service bar, applied to the kitchen score and label.
                rating_send_kitchen = (int) rating;
                switch (rating_send_kitchen) {
                    case 1:
                        rate_text_kitchen.setText(R.string.dialog_rate_label1);
                        break;
                    case 2:
                        rate_text_kitchen.setText(R.string.dialog_rate_label2);
                        break;
                    case 3:
                        rate_text_kitchen.setText(R.string.dialog_rate_label3);
                        break;
                    case 4:
                        rate_text_kitchen.setText(R.string.dialog_rate_label4);
                        break;
                    case 5:
                        rate_text_kitchen.setText(R.string.dialog_rate_label5);
                        break;
                    case 0:
                        rate_text_kitchen.setText(R.string.dialog_rate_label);
                        break;
                }
            }
        });
    }

    @Click
    void cancel_btn() {
        if (mListener != null) {
            // The listener receives an empty DialogInterface whose cancel and dismiss do nothing;
            // this fragment closes itself with the dismiss call below.
            mListener.onClick(new DialogInterface() {
                @Override
                public void cancel() {

                }

                @Override
                public void dismiss() {

                }
            }, DialogInterface.BUTTON_NEGATIVE);
        }
        dismiss();
    }

    /**
     * Builds a string such as "2.3 build 41" from the package info, and returns an empty string if
     * the package lookup throws.
     */
    private String getVersion(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pinfo.versionName;
            int versionCode = pinfo.versionCode;
            return versionName + " build " + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Click(R.id.message_layout)
    void hideKeyboard() {
        // Depends on mContext holding the host Activity, as stored by onAttach.
        Utils.hideKeyboard((Activity) mContext);
    }

    @Click(R.id.rate_btn)
    void clickRateButton() {
        // Disabled first so repeated taps cannot queue duplicate sends; the empty-score path and
        // the failed-send path turn it back on.
        rate_btn.setEnabled(false);
        Utils.showProgress(getActivity());
        // Both scores must be at least 1. For example, service 4 with kitchen 0 skips the request
        // and shows the empty-rating alert instead.
        if (rating_send_service != 0 && rating_send_kitchen != 0) {
            Rating rating = new Rating();
            rating.app_version = getVersion(getContext());
            rating.stars_service = rating_send_service;
            rating.stars_kitchen = rating_send_kitchen;
            rating.text = rate_edit_text.getText().toString();
            rating.platform = "android";
            rating.rest_id = restaurant_number;
            // Constant codes sent with every rating from this dialog.
            rating.type = 1;
            rating.source = 0;
            if (BuildConfig.MULTIBRAND) {
                Brand currentBrand = Settings.getBrand();
                if (currentBrand != null) {
                    // Brand ids are held as strings; parseInt throws NumberFormatException on a
                    // non-numeric id.
                    rating.brand = Integer.parseInt(currentBrand.id);
                }
            }
            // A stored account supplies phone and name only where they are non-empty, and the
            // other fields stay unset. Without an account, the phone and name kept in Settings are
            // used as they are.
            Account account = Settings.getAccount();
            if (account != null) {
                if (!TextUtils.isEmpty(account.phone)) {
                    rating.phone = account.phone;
                }
                if (!TextUtils.isEmpty(account.first_name)) {
                    rating.name = account.first_name;
                }
            } else {
                rating.phone = Settings.getPhone();
                rating.name = Settings.getName();
            }

            sendFeedBack(rating);
        } else {
            rate_btn.setEnabled(true);
            Utils.hideProgress();
            // Non-cancelable alert with a single OK that only closes it, so the feedback dialog
            // stays open for another try.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(null);
            builder.setMessage(getString(R.string.dialog_service_send_empty));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Runs off the main thread so the network call does not block the UI; its result is passed
     * straight to onSendFeedBack.
     */
    @Background
    void sendFeedBack(Rating rating) {
        onSendFeedBack(RequestManager.getInstance().sendRating(rating));
    }

    /**
     * Back on the UI thread. Progress is hidden in every case, but the alerts appear only while
     * the fragment is still attached, because getActivity returns null after detach.
     */
    @UiThread
    void onSendFeedBack(RatingResponse response) {
        Utils.hideProgress();
        if (getActivity() != null) {
            if (response != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(null);
                builder.setMessage(getString(R.string.sent));
                builder.setCancelable(false);
                // The listener is told BUTTON_POSITIVE, with a null dialog, and the feedback
                // dialog is dismissed only when the user acknowledges the success alert.
                builder.setPositiveButton(android.R.string.ok, new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (mListener != null) {
                                    mListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                                }
                                dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            } else {
                // A null response is treated as a connection failure, and the button is re-enabled
                // so the user can send again.
                rate_btn.setEnabled(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(null);
                builder.setMessage(R.string.no_internet_connection);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for hideKeyboard, which needs the host activity.
        this.mContext = context;
    }
}
