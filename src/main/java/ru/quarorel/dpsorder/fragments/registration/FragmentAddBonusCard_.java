/*
 * Runs the wiring for the bonus card confirmation screen through AndroidAnnotations. onCreate
 * registers this fragment on its own notifier and reads the phone argument, and onViewCreated
 * fires that notifier. onViewChanged then binds number_start, last_digits, tries_counter and the
 * apply click, and calls initFragment. acceptBind and updateAccountAndFinish run the parent's code
 * on a background thread, while onAcceptBind and onUpdateAccount run it on the main thread. Views
 * can be reached only between onCreateView and onDestroyView.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.AcceptBindResponse;
import ru.quarorel.dpsorder.server.model.Account;

/**
 * Subclass that binds the views, the "phone" argument and the click of FragmentAddBonusCard and
 * moves its requests onto their threads.
 */
public final class FragmentAddBonusCard_
    extends FragmentAddBonusCard
    implements HasViews, OnViewChangedListener
{

    /**
     * Key written by the builder's phone setter and read by injectFragmentArguments_; both go
     * through this constant, so renaming it changes both sides together.
     */
    public final static String PHONE_ARG = "phone";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so that init_ registers the listener on it. The
        // earlier notifier is put back after super.onCreate, so registrations made elsewhere
        // afterwards are not sent here. Because init_ runs first, phone is already set when the
        // parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null while no view exists, that is before onCreateView or after onDestroyView.
        return ((contentView_ == null)?(null):((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it returns one. Otherwise the layout is inflated with
        // attachToRoot false, because the fragment framework adds the returned view to container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_add_bonus_card, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These are cleared after super, so the parent's onDestroyView can still use them; they
        // stay null until the next onViewChanged.
        contentView_ = null;
        number_start = null;
        last_digits = null;
        tries_counter = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentAddBonusCard_.FragmentBuilder_ builder() {
        return new FragmentAddBonusCard_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null, and an id bound to a view of another type throws
        // ClassCastException here.
        number_start = ((TextView) hasViews.internalFindViewById(R.id.number_start));
        last_digits = ((EditText) hasViews.internalFindViewById(R.id.last_digits));
        tries_counter = ((TextView) hasViews.internalFindViewById(R.id.tries_counter));
        {
            View view = hasViews.internalFindViewById(R.id.apply);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentAddBonusCard_.this.buttonApply();
                    }
                });
            }
        }
        // Runs last, once the fields and the click listener are set.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments, or without the key, phone keeps its value; a key stored with null
        // sets phone to null.
        if (args_!= null) {
            if (args_.containsKey(PHONE_ARG)) {
                phone = args_.getString(PHONE_ARG);
            }
        }
    }

    @Override
    void onAcceptBind(final AcceptBindResponse response) {
        // Any call to onAcceptBind, from the parent or from a background task, lands here by
        // dynamic dispatch. The parent's code is then handed to the main thread, where it may
        // touch views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentAddBonusCard_.super.onAcceptBind(response);
            }
        }, 0L);
    }

    @Override
    void onUpdateAccount(final Account account) {
        // Same main-thread hand-off as onAcceptBind, for the updated account.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentAddBonusCard_.super.onUpdateAccount(account);
            }
        }, 0L);
    }

    @Override
    void acceptBind(final String lastDigits) {
        // The parent's acceptBind runs with the digits on a BackgroundExecutor thread, where it
        // must not touch views; this method does not wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentAddBonusCard_.super.acceptBind(lastDigits);
                } catch (Throwable e) {
                    // A failure is routed to the default uncaught-exception handler, as an
                    // uncaught exception on this thread would be.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateAccountAndFinish() {
        // Same background hand-off and error routing as acceptBind.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentAddBonusCard_.super.updateAccountAndFinish();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentAddBonusCard_.FragmentBuilder_, FragmentAddBonusCard>
    {

        @Override
        public FragmentAddBonusCard build() {
            // The instance is the subclass, so the view and thread wiring apply even though the
            // declared type is the parent.
            FragmentAddBonusCard_ fragment_ = new FragmentAddBonusCard_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentAddBonusCard_.FragmentBuilder_ phone(String phone) {
            // Returns the builder for chaining, e.g. builder().phone(p).build(); if this call is
            // skipped, phone stays unset.
            args.putString(FragmentAddBonusCard_.PHONE_ARG, phone);
            return this;
        }

    }

}
