/*
 * Last step of new card registration. Both buttons hand the result to
 * ActivityBonusCard.registerCard: apply passes the typed code and next passes null, so an empty
 * field and skipping end in the same call. If the host is any other activity, nothing happens.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBonusCard;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.BaseDPSOrderFragment;

@EFragment(R.layout.fragment_new_bonus_card_promocode)
public class FragmentNewBonusCardPromocode extends BaseDPSOrderFragment {

    @ViewById
    EditText code_edit;

    @AfterViews
    void initFragment() {

    }

    @Click(R.id.apply)
    void buttonApply() {
        String code = code_edit.getText().toString();
        FragmentActivity activity = getActivity();

        if (activity instanceof ActivityBonusCard) {
            // Empty text becomes null. Text is not trimmed, so a code made only of spaces is
            // passed as typed.
            if (TextUtils.isEmpty(code)) {
                ((ActivityBonusCard) activity).registerCard(null);
            } else {
                ((ActivityBonusCard) activity).registerCard(code);
            }
        }
    }

    @Click(R.id.button_next)
    void gotoNext() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActivityBonusCard) {
            ((ActivityBonusCard) activity).registerCard(null);
        }
    }
}
