/*
 * Wires the bonus card choice screen through AndroidAnnotations. After onViewCreated fires the
 * fragment's notifier, onViewChanged binds the two radio buttons, the two layouts and code_edit,
 * routes clicks and calls initFragment. Clicks on text_1 or rb_new_card both call newCard, clicks
 * on text_2 or rb_bind_card both call addCard, and apply calls buttonApply. bind runs the parent's
 * card request on a background thread, and onBind runs the parent's result handling on the main
 * thread. The five view fields are valid only between onCreateView and onDestroyView.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.BindResponse;

/**
 * Subclass that binds the views and clicks of FragmentRegistrationBonusCard and moves the card
 * binding request onto its threads.
 */
public final class FragmentRegistrationBonusCard_
    extends FragmentRegistrationBonusCard
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers the listener. The previous
        // notifier is restored after super.onCreate, so later registrations elsewhere do not reach
        // this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?(null):((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it builds one; otherwise the layout is inflated with
        // attachToRoot false, because the fragment framework attaches it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_registration_bonus_card, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All five view fields are dropped after super, so the parent's onDestroyView still sees
        // them; they are null until onViewChanged runs again.
        contentView_ = null;
        rb_new_card = null;
        rb_bind_card = null;
        add_number_card_la = null;
        code_edit = null;
        add_card_la = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentRegistrationBonusCard_.FragmentBuilder_ builder() {
        return new FragmentRegistrationBonusCard_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null, and a view of another type than the cast throws
        // ClassCastException.
        rb_new_card = ((RadioButton) hasViews.internalFindViewById(R.id.rb_new_card));
        rb_bind_card = ((RadioButton) hasViews.internalFindViewById(R.id.rb_bind_card));
        add_number_card_la = ((LinearLayout) hasViews.internalFindViewById(R.id.add_number_card_la));
        code_edit = ((EditText) hasViews.internalFindViewById(R.id.code_edit));
        // No cast is needed here: the generic return type is inferred from the field's declared
        // type.
        add_card_la = hasViews.internalFindViewById(R.id.add_card_la);
        {
            // text_1 and rb_new_card share newCard, so tapping the label acts like tapping its
            // radio button; text_2 and rb_bind_card do the same for addCard.
            View view = hasViews.internalFindViewById(R.id.text_1);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentRegistrationBonusCard_.this.newCard();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.rb_new_card);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentRegistrationBonusCard_.this.newCard();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.text_2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentRegistrationBonusCard_.this.addCard();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.rb_bind_card);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentRegistrationBonusCard_.this.addCard();
                    }
                });
            }
        }
        {
            // Each of the five listeners is set only when its view exists in the layout.
            View view = hasViews.internalFindViewById(R.id.apply);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentRegistrationBonusCard_.this.buttonApply();
                    }
                });
            }
        }
        // Called after all five fields and every present listener are set.
        initFragment();
    }

    @Override
    void onBind(final BindResponse response) {
        // Any call to onBind, from the parent or from a background task, lands here by dynamic
        // dispatch. The parent's handling is then handed to the main thread so it may update
        // views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentRegistrationBonusCard_.super.onBind(response);
            }
        }, 0L);
    }

    @Override
    void bind(final String card) {
        // The parent's bind runs with card on a BackgroundExecutor thread, where it must not touch
        // views; this method returns without waiting.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentRegistrationBonusCard_.super.bind(card);
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler, as an uncaught
                    // exception on this thread would.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentRegistrationBonusCard_.FragmentBuilder_, FragmentRegistrationBonusCard>
    {

        @Override
        public FragmentRegistrationBonusCard build() {
            // Returns the subclass, so the click and thread wiring apply though the declared type
            // is the parent.
            FragmentRegistrationBonusCard_ fragment_ = new FragmentRegistrationBonusCard_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
