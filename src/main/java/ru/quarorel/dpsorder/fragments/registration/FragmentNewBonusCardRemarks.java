/*
 * Registration step that stores an optional remark, taken from the old card field, into the
 * RegisterCardRequestModel kept in Settings. It then moves ActivityBonusCard on to the promo code
 * step. Apply passes the typed text and next passes null; empty text is stored as null too.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBonusCard;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.BaseDPSOrderFragment;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.utils.Settings;

@EFragment(R.layout.fragment_new_bonus_card_remarks)
public class FragmentNewBonusCardRemarks extends BaseDPSOrderFragment {
    @ViewById
    EditText old_card;

    @AfterViews
    void initFragment() {

    }

    @Click(R.id.apply)
    void buttonApply() {
        registerCard(old_card.getText().toString());
    }

    @Click(R.id.button_next)
    void gotoNext() {
        registerCard(null);
    }

    private void registerCard(@Nullable String remarks) {
        if (TextUtils.isEmpty(remarks)) {
            remarks = null;
        }

        // set remarks
        RegisterCardRequestModel model = Settings.getRegisterCardRequestModel();

        // If no model was saved earlier in the flow, nothing is written and the screen does not
        // advance.
        if (model != null) {
            model.setRemarks(remarks);
            Settings.updateRegisterCardRequestModel(model);

            // go to the promo code step
            ((ActivityBonusCard) getActivity()).switchFragment(
                    FragmentNewBonusCardPromocode_.builder().build(), true);
        }
    }
}
