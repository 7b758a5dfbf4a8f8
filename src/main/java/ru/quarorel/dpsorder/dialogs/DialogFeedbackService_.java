/*
 * Fills in DialogFeedbackService. It injects the restaurant name and number before the base
 * onCreate, binds the rating bars, texts, edit field and buttons once the view exists, and then
 * calls initViews. A click on cancel_btn calls cancel_btn(), a click on the message area calls
 * hideKeyboard, and a click on rate_btn calls clickRateButton. The base sendFeedBack runs on a
 * background thread, and the base onSendFeedBack is queued onto the main thread.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Rating;
import ru.quarorel.dpsorder.server.model.RatingResponse;

/**
 * Binds the views, the click handlers and the restaurant arguments of DialogFeedbackService, and
 * moves the rating's sending off the main thread and its answer back onto it. Create it through
 * builder() (see Utils.showServiceDialog).
 */
public final class DialogFeedbackService_
    extends DialogFeedbackService
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys written by FragmentBuilder_ and read by injectFragmentArguments_; both sides use these
     * constants.
     */
    public final static String RESTAURANT_NAME_ARG = "restaurant_name";
    public final static String RESTAURANT_NUMBER_ARG = "restaurant_number";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ registers with it, then puts back the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The arguments are injected before super.onCreate so the base class sees restaurant_name
        // and restaurant_number already set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // order_done_layout is inflated only when the base class returns no view.
            contentView_ = inflater.inflate(R.layout.order_done_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All nine view fields are cleared along with the content view.
        contentView_ = null;
        cancel_btn = null;
        rate_btn = null;
        body = null;
        bodyLayout = null;
        ratingService = null;
        ratingKitchen = null;
        rate_text_service = null;
        rate_text_kitchen = null;
        rate_edit_text = null;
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

    public static DialogFeedbackService_.FragmentBuilder_ builder() {
        return new DialogFeedbackService_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cancel_btn = ((TextView) hasViews.internalFindViewById(R.id.cancel_btn));
        rate_btn = ((TextView) hasViews.internalFindViewById(R.id.rate_btn));
        body = ((TextView) hasViews.internalFindViewById(R.id.body));
        bodyLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.bodyLayout));
        ratingService = ((RatingBar) hasViews.internalFindViewById(R.id.ratingService));
        ratingKitchen = ((RatingBar) hasViews.internalFindViewById(R.id.ratingKitchen));
        rate_text_service = ((TextView) hasViews.internalFindViewById(R.id.rate_text_service));
        rate_text_kitchen = ((TextView) hasViews.internalFindViewById(R.id.rate_text_kitchen));
        rate_edit_text = ((EditText) hasViews.internalFindViewById(R.id.rate_edit_text));
        if (cancel_btn != null) {
            cancel_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DialogFeedbackService_.this.cancel_btn();
                }

            });
        }
        {
            // message_layout is found only for its click and is kept in no field; a tap there just
            // calls hideKeyboard.
            View view = hasViews.internalFindViewById(R.id.message_layout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        DialogFeedbackService_.this.hideKeyboard();
                    }

                });
            }
        }
        if (rate_btn != null) {
            rate_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DialogFeedbackService_.this.clickRateButton();
                }

            });
        }
        // initViews runs last, after all nine fields and the three listeners are in place.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A key missing from the Bundle leaves that field unchanged, because each read is
            // guarded by containsKey.
            if (args_.containsKey(RESTAURANT_NAME_ARG)) {
                restaurant_name = args_.getString(RESTAURANT_NAME_ARG);
            }
            if (args_.containsKey(RESTAURANT_NUMBER_ARG)) {
                restaurant_number = args_.getInt(RESTAURANT_NUMBER_ARG);
            }
        }
    }

    @Override
    void sendFeedBack(final Rating rating) {
        // The base body runs on BackgroundExecutor's pool and this call returns at once. The empty
        // id and serial with zero delay mean there is no cancel id and no serial queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DialogFeedbackService_.super.sendFeedBack(rating);
                } catch (Throwable e) {
                    // An exception is passed to the default uncaught handler so it is reported
                    // rather than lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void onSendFeedBack(final RatingResponse response) {
        // UiThreadExecutor queues the base onSendFeedBack on the main thread, whichever thread
        // delivers the response.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                DialogFeedbackService_.super.onSendFeedBack(response);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogFeedbackService_.FragmentBuilder_, DialogFeedbackService>
    {

        @Override
        public DialogFeedbackService build() {
            // Returns the subclass, with args holding whatever restaurant_name and
            // restaurant_number put in.
            DialogFeedbackService_ fragment_ = new DialogFeedbackService_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DialogFeedbackService_.FragmentBuilder_ restaurant_name(String restaurant_name) {
            args.putString(RESTAURANT_NAME_ARG, restaurant_name);
            return this;
        }

        public DialogFeedbackService_.FragmentBuilder_ restaurant_number(int restaurant_number) {
            args.putInt(RESTAURANT_NUMBER_ARG, restaurant_number);
            return this;
        }

    }

}
