/*
 * Extends ActivityMyCard to wire it up at creation. onCreate registers the activity with a
 * view-change notifier around the parent onCreate, then sets activity_my_card, which fires
 * onViewChanged to bind the card fields and clicks and finally call initActivity. The card update
 * chain is split across threads here: updateCardAccount and sendJobID run their parent bodies on a
 * background executor, the latter after 2000 ms, while onGetJobIdForUpdateCard and onSendJobID are
 * handed to the main thread. The card_info options menu and the static intent builders for
 * starting this screen complete it.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.CardAccount;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;

/**
 * Subclass that binds the views, clicks and the card_info options menu of ActivityMyCard, and
 * moves its card update calls onto their threads.
 */
public final class ActivityMyCard_
    extends ActivityMyCard
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; every setContentView overload fires it, so onViewChanged follows each
     * change of the content view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier the current one while init_ and the parent onCreate run, so the
        // registration in init_ lands here; the previous notifier is put back right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent onCreate, so onViewChanged, and with it
        // initActivity, runs once the base class has finished creating the activity.
        setContentView(R.layout.activity_my_card);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current; onCreate has just made that
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The layout is in place before the notification, so the lookups in onViewChanged find the
        // new views.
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

    public static ActivityMyCard_.IntentBuilder_ intent(Context context) {
        return new ActivityMyCard_.IntentBuilder_(context);
    }

    public static ActivityMyCard_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityMyCard_.IntentBuilder_(fragment);
    }

    public static ActivityMyCard_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityMyCard_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.card_info, menu);
        // Keeps the inflated item in menuCardInfo for the parent class; the parent's
        // onCreateOptionsMenu result decides whether the menu is shown.
        menuCardInfo = menu.findItem(R.id.card_info);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        surname = ((TextView) hasViews.internalFindViewById(R.id.surname));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        bonusCard = ((TextView) hasViews.internalFindViewById(R.id.bonusCard));
        bonus_balance = ((TextView) hasViews.internalFindViewById(R.id.bonus_balance));
        balance_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.balance_layout));
        qr_code = ((ImageView) hasViews.internalFindViewById(R.id.qr_code));
        transactionsLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.transactionsLayout));
        transaction_header = ((RelativeLayout) hasViews.internalFindViewById(R.id.transaction_header));
        parent = ((RelativeLayout) hasViews.internalFindViewById(R.id.parent));
        expand_button = ((ImageView) hasViews.internalFindViewById(R.id.expand_button));
        transactionsList = ((ListView) hasViews.internalFindViewById(R.id.transactionsList));
        // Each listener is set only if its view was found, so a layout lacking that view leaves
        // the click unbound instead of throwing.
        if (transaction_header!= null) {
            transaction_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMyCard_.this.changeStateTransactions();
                }
            });
        }
        if (qr_code!= null) {
            qr_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMyCard_.this.showQRCodeActivity();
                }
            });
        }
        if (transactionsList!= null) {
            transactionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // clickTransaction takes no position.
                    ActivityMyCard_.this.clickTransaction();
                }
            });
        }
        // Runs last, after every view field above has been assigned.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.card_info) {
            this.showCardInfoDialog();
            // Returning true marks card_info as handled; any other item goes to the parent.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onGetJobIdForUpdateCard(final ServerJobIdRequest serverJobIdRequest) {
        // Posts the parent body to the main thread with no delay, whichever thread made the call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMyCard_.super.onGetJobIdForUpdateCard(serverJobIdRequest);
            }
        }, 0L);
    }

    @Override
    void onSendJobID(final CardAccount cardAccount, final String jobId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMyCard_.super.onSendJobID(cardAccount, jobId);
            }
        }, 0L);
    }

    @Override
    void updateCardAccount() {
        // Runs the parent body off the main thread with no delay; this override returns at once,
        // so the caller gets nothing back from it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityMyCard_.super.updateCardAccount();
                } catch (Throwable e) {
                    // A throw inside the task is passed, with the worker thread, to the process's
                    // default uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendJobID(final String jobId) {
        // @Background(delay = DELAY): the status is asked 2000 ms after the call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 2000L, "") {
            @Override
            public void execute() {
                try {
                    ActivityMyCard_.super.sendJobID(jobId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the intent for ActivityMyCard_; start() comes from ActivityIntentBuilder, while
     * startForResult is decided below.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityMyCard_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityMyCard_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context and keeps the fragment, so a result is
            // delivered to it.
            super(fragment.getActivity(), ActivityMyCard_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityMyCard_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter in this order: support fragment, platform fragment, Activity
            // context. A plain Context can't receive a result, so in that case requestCode is
            // dropped and the screen is simply started.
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
