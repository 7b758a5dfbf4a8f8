/*
 * Fills in DialogBanner at run time. It reads the height, width, cuisine id and banner arguments
 * into fields, finds the layout's views once the view exists, wires the close and banner clicks
 * and then calls initFragment. Lifecycle order matters here. onCreate injects the arguments before
 * the base onCreate runs, onViewCreated triggers the view binding, and onDestroyView drops the
 * view references again. The builder fills the same Bundle keys that injection reads back.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Banner;

/**
 * Binds the views, clicks and arguments of DialogBanner and runs getPosition and getBannerAction
 * off the main thread. onGetPosition and onGetBannerAction carry androidx's @UiThread, a lint
 * hint only, so they get no wrapper and run on the background thread that calls them.
 * The hosts build it with new DialogBanner_() and a Bundle under the keys below.
 */
public final class DialogBanner_
    extends DialogBanner
    implements HasViews, OnViewChangedListener
{

    /**
     * These Bundle keys are shared by the FragmentBuilder_ setters and by
     * injectFragmentArguments_, so changing a string here changes both sides together.
     */
    public static final String HEIGHT_ARG = "height";
    public static final String WIDTH_ARG = "width";
    public static final String SELECTED_CUISINE_ID_ARG = "selected_cuisine_id";
    public static final String BANNER_ARG = "banner";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current only while init_ runs, so the registration
        // there lands on it. The previous notifier is then restored for whatever is created next.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base class already sees its argument fields filled.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no content view, so lookups give
        // null and the binding code skips those views.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may return its own view; dialog_banner is inflated here only when it
        // returns null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_banner, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields once the view is destroyed stops the fragment from holding the
        // old view tree until the next onCreateView.
        contentView_ = null;
        main = null;
        image_banner = null;
        close_btn = null;
        text = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged runs with this instance only after the base onViewCreated, so binding
        // follows the base class's own setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogBanner_.FragmentBuilder_ builder() {
        return new DialogBanner_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        main = ((LinearLayout) hasViews.internalFindViewById(R.id.main));
        image_banner = ((ImageView) hasViews.internalFindViewById(R.id.image_banner));
        close_btn = ((ImageView) hasViews.internalFindViewById(R.id.close_btn));
        text = ((TextView) hasViews.internalFindViewById(R.id.text));
        // Each listener is set only when its id exists in the inflated layout; the banner image
        // and the caption both lead to clickBanner.
        if (close_btn!= null) {
            close_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DialogBanner_.this.clickCloseButton();
                }

            }
            );
        }
        if (image_banner!= null) {
            image_banner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DialogBanner_.this.clickBanner();
                }

            }
            );
        }
        if (text!= null) {
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DialogBanner_.this.clickBanner();
                }

            }
            );
        }
        // initFragment comes last so it can rely on all four view fields and their listeners being
        // in place.
        initFragment();
    }

    /**
     * height and width are read with getInt, which also reads the Integer values the hosts put
     * with putSerializable.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(HEIGHT_ARG)) {
                height = args_.getInt(HEIGHT_ARG);
            }
            if (args_.containsKey(WIDTH_ARG)) {
                width = args_.getInt(WIDTH_ARG);
            }
            if (args_.containsKey(SELECTED_CUISINE_ID_ARG)) {
                selectedCuisineId = ((Integer) args_.getSerializable(SELECTED_CUISINE_ID_ARG));
            }
            if (args_.containsKey(BANNER_ARG)) {
                banner = ((Banner) args_.getSerializable(BANNER_ARG));
            }
        }
    }

    @Override
    void getPosition() {
        // The base method's body runs on BackgroundExecutor's pool and this call returns at once.
        // The empty id and serial and the zero delay mean the task has no cancel id and no serial
        // queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DialogBanner_.super.getPosition();
                } catch (Throwable e) {
                    // A failure is handed to the default uncaught handler so it is reported rather
                    // than lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getBannerAction() {
        // Same pattern as getPosition; with no serial on either task, the two may run at the same
        // time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DialogBanner_.super.getBannerAction();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogBanner_.FragmentBuilder_, DialogBanner>
    {


        @Override
        public DialogBanner build() {
            // Always yields the DialogBanner_ subclass, so the bindings above apply, with args
            // holding whatever the setters below put in.
            DialogBanner_ fragment_ = new DialogBanner_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DialogBanner_.FragmentBuilder_ height(int height) {
            args.putInt(HEIGHT_ARG, height);
            return this;
        }

        public DialogBanner_.FragmentBuilder_ width(int width) {
            args.putInt(WIDTH_ARG, width);
            return this;
        }

        public DialogBanner_.FragmentBuilder_ selectedCuisineId(Integer selectedCuisineId) {
            args.putSerializable(SELECTED_CUISINE_ID_ARG, selectedCuisineId);
            return this;
        }

        public DialogBanner_.FragmentBuilder_ banner(Banner banner) {
            args.putSerializable(BANNER_ARG, banner);
            return this;
        }

    }

}
