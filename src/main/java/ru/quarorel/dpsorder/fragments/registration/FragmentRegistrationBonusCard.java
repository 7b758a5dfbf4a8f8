/*
 * First screen of the bonus card flow, where the user picks between creating a new card and
 * binding an existing one. The choice is kept in a static field and reapplied to the radio buttons
 * and card number field on each resume. For a new card, apply calls
 * ActivityBonusCard.registerNewCard. For binding, it sends the typed card number to the server off
 * the main thread. Success opens FragmentAddBonusCard_ with the formatted phone from the response,
 * and each failure reason maps to a tracked error and a message. The bind option is shown only
 * when the build flag allows it.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBonusCard;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.BaseDPSOrderFragment;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.BindResponse;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

@EFragment(R.layout.fragment_registration_bonus_card)
public class FragmentRegistrationBonusCard extends BaseDPSOrderFragment {

    /**
     * Reason strings compared with response.reason in responseFailure; each also serves as the
     * tracked error name.
     */
    private static final String CARD_ALREADY_BOUND = "CARD_ALREADY_BOUND";

    private static final String BINDING_ACCEPTED = "BINDING_ACCEPTED";

    private static final String BINDING_REJECTED = "BINDING_REJECTED";

    private static final String ACCOUNT_NOT_FOUND = "ACCOUNT_NOT_FOUND";

    private static final String WRONG_CARD_NUMBER = "WRONG_CARD_NUMBER";

    /**
     * The selected option; it drives both the radio state and what apply does.
     */
    private enum ACTION {
        CREATE_NEW_CARD,
        BIND_EXISTING_CARD
    }

    @ViewById
    RadioButton rb_new_card;

    @ViewById
    RadioButton rb_bind_card;

    @ViewById
    LinearLayout add_number_card_la;

    @ViewById
    EditText code_edit;

    @ViewById
    View add_card_la;

    /**
     * Static, so every instance shares it and a newly created screen opens with whichever option
     * was last picked while the process lives.
     */
    static private ACTION currentAction = ACTION.CREATE_NEW_CARD;

    /**
     * Holds the last submitted number so the retry button in onBind can resend it; starts empty.
     */
    private String card = "";

    @AfterViews
    void initFragment() {
        // Only the option's views are hidden here; currentAction itself is not changed.
        if (BuildConfig.BIND_EXISTING_CARD) {
            add_card_la.setVisibility(View.VISIBLE);
        } else {
            add_card_la.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied on resume rather than in initFragment, so the views match currentAction
        // whenever the screen returns.
        selectAction();
    }

    @Click({R.id.text_1, R.id.rb_new_card})
    void newCard() {
        // Tapping the option that is already selected does nothing. The label and its radio button
        // share each handler.
        if (currentAction != ACTION.CREATE_NEW_CARD) {
            currentAction = ACTION.CREATE_NEW_CARD;

            selectAction();
        }
    }

    @Click({R.id.text_2, R.id.rb_bind_card})
    void addCard() {
        if (currentAction != ACTION.BIND_EXISTING_CARD) {
            currentAction = ACTION.BIND_EXISTING_CARD;
            selectAction();
        }
    }

    @Click(R.id.apply)
    void buttonApply() {
        switch (currentAction) {
            case CREATE_NEW_CARD: {
                FragmentActivity activity = getActivity();
                if (activity instanceof ActivityBonusCard) {
                    ((ActivityBonusCard) activity).registerNewCard();
                }
            }
            break;

            case BIND_EXISTING_CARD: {
                // Not trimmed, so spaces count as content and are sent as entered.
                card = code_edit.getText().toString();

                if (!TextUtils.isEmpty(card)) {
                    Utils.showProgress(getActivity());
                    bind(card);
                } else {
                    // An empty field shows an error without any request or progress dialog.
                    Utils.showCardBindingError(getActivity(), R.string.card_bind_empty_field);
                }
            }
            break;
        }
    }

    private void selectAction() {
        switch (currentAction) {
            case CREATE_NEW_CARD: {
                rb_new_card.setChecked(true);
                rb_bind_card.setChecked(false);

                add_number_card_la.setVisibility(View.GONE);
            }
            break;

            case BIND_EXISTING_CARD: {
                rb_new_card.setChecked(false);
                rb_bind_card.setChecked(true);

                add_number_card_la.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    @Background
    void bind(final String card) {
        BindResponse response = RequestManager.getInstance().bindAccount(card);
        // Runs in the background through the annotation; onBind is posted back to the UI thread.
        onBind(response);
    }

    @UiThread
    void onBind(final BindResponse response) {
        Utils.hideProgress();

        if (response != null) {
            if (response.success) {
                ((ActivityBonusCard) getActivity())
                        .switchFragment(FragmentAddBonusCard_.builder()
                                .phone(response.getPhoneNumberFormat())
                                .build(), true);
            } else {
                responseFailure(response);
            }
        } else {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
            Utils.showNetworkErrorRetry(getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button only closes the dialog, while the negative one
                            // calls bind again with the number kept in the card field.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                            }

                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                bind(card);
                            }
                        }
                    });
        }
    }

    private void responseFailure(BindResponse response) {
        // A failure with a null reason shows no message and tracks nothing.
        if (response.reason != null) {
            switch (response.reason) {
                case CARD_ALREADY_BOUND: {
                    trackError(CARD_ALREADY_BOUND);
                    Utils.showCardBindingError(getActivity(), R.string.card_bind_card_already_bound);
                }
                break;

                case BINDING_ACCEPTED: {
                    trackError(BINDING_ACCEPTED);
                    Utils.showCardBindingError(getActivity(), R.string.card_bind_binding_accepted);
                }
                break;

                case BINDING_REJECTED: {
                    trackError(BINDING_REJECTED);
                    Utils.showCardBindingError(getActivity(), R.string.card_bind_binding_rejected);
                }
                break;

                case ACCOUNT_NOT_FOUND: {
                    trackError(ACCOUNT_NOT_FOUND);
                    Utils.showCardBindingError(getActivity(), R.string.card_bind_account_not_found);
                }
                break;

                // Any reason not listed, as well as WRONG_CARD_NUMBER itself, is tracked as
                // WRONG_CARD_NUMBER and shown with error_card_number.
                case WRONG_CARD_NUMBER:
                default: {
                    trackError(WRONG_CARD_NUMBER);
                    Utils.showCardBindingError(getActivity(), R.string.error_card_number);
                }
                break;
            }
        }
    }
}
