/*
 * Collects the owner's fields on screen, checks that the three required ones are not blank, and
 * builds a request model whose optional parts are set only when filled in. The e-mail is set when
 * it is non-blank, the sex when a radio button is checked, and the birthday when a date was
 * picked. The birthday arrives from the picker dialog through setDateOfBirth and is both shown on
 * screen and kept for next().
 */
package ru.quarorel.dpsorder;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.quarorel.dpsorder.dialogs.DialogBirthday;
import ru.quarorel.dpsorder.dialogs.DialogBirthday_;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * Owner's data step of the new card registration, started by ActivityBonusCard.registerNewCard:
 * surname, name, phone, e-mail, sex and birthday go into the RegisterCardRequestModel kept in
 * Settings, and the screen returns RESULT_OK. Surname, name and phone are required.
 */
@EActivity(R.layout.activity_bonus_registration)
public class ActivityBonusRegistration extends BaseDPSOrderActivity {

    /** Values of the card service's sex field. */
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    /** How the birthday is sent to the card service. */
    public static final String BIRTHDAY_FORMAT = "yyyy-MM-dd";
    /** How the birthday is shown. */
    public static final String BIRTHDAY_SHOW_FORMAT = "dd.MM.yyyy";

    @ViewById
    EditText surname;

    @ViewById
    EditText name;

    @ViewById
    EditText phone;

    @ViewById
    EditText email;

    @ViewById
    RadioButton sex_male;

    @ViewById
    RadioButton sex_female;

    @ViewById
    TextView birthday;

    /**
     * Null until a date is picked, so the birthday is then left out of the model.
     */
    private DateTime dateOfBirth;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.bonus_registration_title);
        }
    }

    @Click(R.id.birthday)
    void chooseBirthday() {
        DialogBirthday dialog = DialogBirthday_.builder().build();
        // STYLE_NO_TITLE with theme 0 drops the dialog title and keeps the default dialog theme.
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * The date picked in DialogBirthday.
     */
    public void setDateOfBirth(DateTime date) {
        dateOfBirth = date;
        // The label shows the picked date in BIRTHDAY_SHOW_FORMAT, so 5 March 1990 appears as
        // 05.03.1990.
        birthday.setText(DateTimeFormat.forPattern(BIRTHDAY_SHOW_FORMAT).print(date));
    }

    @Click(R.id.next)
    void next() {
        // Every empty required field gets its error at once.
        boolean filled = checkRequired(surname);
        // Using &= rather than && calls checkRequired for each field, so all three are checked
        // even after one fails.
        filled &= checkRequired(name);
        filled &= checkRequired(phone);
        if (!filled) {
            return;
        }

        RegisterCardRequestModel model = new RegisterCardRequestModel();
        model.setSurname(surname.getText().toString().trim());
        model.setName(name.getText().toString().trim());
        model.setPhone(phone.getText().toString().trim());
        String mail = email.getText().toString().trim();
        // A blank e-mail becomes null, not an empty string.
        model.setEmail(TextUtils.isEmpty(mail) ? null : mail);
        // With neither button checked, setSex is not called and the model keeps its own default.
        if (sex_male.isChecked()) {
            model.setSex(SEX_MALE);
        } else if (sex_female.isChecked()) {
            model.setSex(SEX_FEMALE);
        }
        if (dateOfBirth != null) {
            // The same 5 March 1990 is sent as 1990-03-05.
            model.setBirthday(DateTimeFormat.forPattern(BIRTHDAY_FORMAT).print(dateOfBirth));
        }
        Settings.updateRegisterCardRequestModel(model);

        setResult(RESULT_OK);
        finish();
    }

    private boolean checkRequired(EditText field) {
        // The text is trimmed first, so a field of spaces counts as empty and gets the
        // hint_necessary error.
        if (TextUtils.isEmpty(field.getText().toString().trim())) {
            field.setError(getString(R.string.hint_necessary));
            return false;
        }
        return true;
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
