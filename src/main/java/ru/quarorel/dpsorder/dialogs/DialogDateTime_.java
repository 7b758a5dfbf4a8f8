/*
 * Fills in DialogDateTime once the view is created. It stores the date and time blocks, their
 * headers and pickers and the two buttons. It routes ok to onOkClick and as_soon to onSoonClick,
 * then calls initViews last. Every view field is cleared again when the view is destroyed.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

/**
 * Binds the date and time steps and the two buttons of DialogDateTime. It has no arguments; its
 * host must be ActivityDelivery_.
 */
public final class DialogDateTime_
    extends DialogDateTime
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs under this instance's notifier so its listener registration goes there; the
        // previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // There is no view before onCreateView or after onDestroyView, so lookups then return
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // dialog_date_time is used only if the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_date_time, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // All eight view fields are nulled, so nothing refers to the destroyed layout.
        contentView_ = null;
        date_la = null;
        dateHeader = null;
        datePicker = null;
        time_la = null;
        timeHeader = null;
        timePicker = null;
        as_soon = null;
        ok = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after the base onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogDateTime_.FragmentBuilder_ builder() {
        return new DialogDateTime_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These four are assigned without a cast; the type parameter of internalFindViewById is
        // inferred from each field's declared type.
        date_la = hasViews.internalFindViewById(R.id.date_la);
        dateHeader = ((TextView) hasViews.internalFindViewById(R.id.dateHeader));
        datePicker = ((DatePicker) hasViews.internalFindViewById(R.id.datePicker));
        time_la = hasViews.internalFindViewById(R.id.time_la);
        timeHeader = ((TextView) hasViews.internalFindViewById(R.id.timeHeader));
        timePicker = ((TimePicker) hasViews.internalFindViewById(R.id.timePicker));
        as_soon = hasViews.internalFindViewById(R.id.as_soon);
        ok = hasViews.internalFindViewById(R.id.ok);
        // Each listener is attached only when its button exists in the layout.
        if (ok!= null) {
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DialogDateTime_.this.onOkClick();
                }

            }
            );
        }
        if (as_soon!= null) {
            as_soon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DialogDateTime_.this.onSoonClick();
                }

            }
            );
        }
        // initViews comes after all fields and listeners are set, so it sees every view this
        // method found.
        initViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogDateTime_.FragmentBuilder_, DialogDateTime>
    {

        @Override
        public DialogDateTime build() {
            // Returns the DialogDateTime_ subclass, carrying whatever args the base builder holds.
            DialogDateTime_ fragment_ = new DialogDateTime_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
