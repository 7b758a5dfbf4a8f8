/*
 * Wires FragmentDeliveryInfo into the AndroidAnnotations lifecycle. onCreate registers the
 * instance with a private notifier, onCreateView keeps the root view, and onViewCreated fires the
 * notifier so onViewChanged can look up web_view and call initFragment. The three overridden
 * methods reroute the parent's work by thread. isURLReachable runs on a background executor, while
 * showErrorDialog and loadEmptyPage are queued on the main thread, so the probe can report back
 * from its worker without touching views there.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

/**
 * Binds the web view of FragmentDeliveryInfo and moves its reachability probe off the main thread
 * and its dialog and page reset onto it.
 */
public final class FragmentDeliveryInfo_
    extends FragmentDeliveryInfo
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view returned by onCreateView. It is null outside the view's lifetime, and
     * internalFindViewById returns null then.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so the registration inside init_ lands on
        // this fragment's own notifier. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the layout when the parent returns no view. attachToRoot is false
            // because the fragment manager adds the view to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_delivery_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping both references lets the old view hierarchy be collected while the fragment
        // instance lives on, for example on the back stack. onViewChanged binds them again for the
        // next view.
        web_view = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentDeliveryInfo_.FragmentBuilder_ builder() {
        return new FragmentDeliveryInfo_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Cast from the generic lookup. It yields null if the layout has no web_view id.
        web_view = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        initFragment();
    }

    @Override
    void isURLReachable(final Context context) {
        // Each call queues a new task with no delay, so the parent's probe runs on a worker
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    FragmentDeliveryInfo_.super.isURLReachable(context);
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught-exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showErrorDialog(final boolean serverAvailable) {
        // Queued on the main thread with no delay, so the probe's worker thread can request the
        // dialog while the dialog itself is shown from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                FragmentDeliveryInfo_.super.showErrorDialog(serverAvailable);
            }

        }, 0L);
    }

    @Override
    void loadEmptyPage() {
        // Same hand-off as showErrorDialog, because loading a page into the WebView has to happen
        // on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                FragmentDeliveryInfo_.super.loadEmptyPage();
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentDeliveryInfo_.FragmentBuilder_, FragmentDeliveryInfo>
    {

        @Override
        public FragmentDeliveryInfo build() {
            FragmentDeliveryInfo_ fragment_ = new FragmentDeliveryInfo_();
            // Arguments go through setArguments so the fragment framework keeps them when it
            // recreates the fragment. This builder adds no setters of its own, so args holds only
            // what the generic builder's arg calls put there.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
