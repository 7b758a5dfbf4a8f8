/*
 * Connects ActivityBonusRegistration to its layout. onCreate registers this object with a view
 * notifier; setting the layout then binds the seven input views, attaches the birthday and next
 * click handlers, and runs initActivity. Up presses in the action bar go to home(). IntentBuilder_
 * builds the intent and starts the screen from an activity, a context or either kind of fragment,
 * including for a result.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the fields and clicks of ActivityBonusRegistration. DialogBirthday calls
 * setDateOfBirth through this class.
 */
public final class ActivityBonusRegistration_
    extends ActivityBonusRegistration
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds listeners until the layout is set; each setContentView overload notifies them.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that init_ registers this activity with its own
        // notifier; the former one is restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout at the end of onCreate is what fills the view fields below.
        setContentView(R.layout.activity_bonus_registration);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns the view cast to the caller's type; a wrong type fails with ClassCastException
        // at the assignment.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityBonusRegistration_.IntentBuilder_ intent(Context context) {
        return new ActivityBonusRegistration_.IntentBuilder_(context);
    }

    public static ActivityBonusRegistration_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityBonusRegistration_.IntentBuilder_(fragment);
    }

    public static ActivityBonusRegistration_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityBonusRegistration_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        surname = ((EditText) hasViews.internalFindViewById(R.id.surname));
        name = ((EditText) hasViews.internalFindViewById(R.id.name));
        phone = ((EditText) hasViews.internalFindViewById(R.id.phone));
        email = ((EditText) hasViews.internalFindViewById(R.id.email));
        sex_male = ((RadioButton) hasViews.internalFindViewById(R.id.sex_male));
        sex_female = ((RadioButton) hasViews.internalFindViewById(R.id.sex_female));
        // birthday is both a bound TextView, later written by setDateOfBirth, and the clickable
        // view that opens the picker.
        birthday = ((TextView) hasViews.internalFindViewById(R.id.birthday));
        {
            View view = hasViews.internalFindViewById(R.id.birthday);
            // A listener is attached only if the layout has the view, so a missing id leaves no
            // handler instead of throwing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityBonusRegistration_.this.chooseBirthday();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.next);
            // The next button triggers validation and, on success, saves the model and finishes
            // the screen.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityBonusRegistration_.this.next();
                    }
                });
            }
        }
        // initActivity runs last, once every field and listener is in place.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up press is consumed after home(); other items go to the parent.
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityBonusRegistration_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBonusRegistration_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityBonusRegistration_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // The support fragment's activity becomes the context, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), ActivityBonusRegistration_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the support fragment first, then the platform fragment, then an Activity; a
         * plain context starts the screen without a result, so the RESULT_OK set by next() reaches
         * a caller only in the first three cases.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
