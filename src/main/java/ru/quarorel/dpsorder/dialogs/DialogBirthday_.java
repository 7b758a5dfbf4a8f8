/*
 * Fills in DialogBirthday once its view exists. It finds the date picker, wires the ok view to
 * onOkClick and then calls initViews. It takes no arguments.
 */
package ru.quarorel.dpsorder.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

/**
 * Subclass that binds the date picker and the ok click of DialogBirthday.
 */
public final class DialogBirthday_
    extends DialogBirthday
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap around init_ makes the registration in init_ target this instance's
        // notifier, then restores whatever was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null while there is no content view, that is, before onCreateView or after
        // onDestroyView.
        return ((contentView_ == null)?(null):((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // dialog_birthday is inflated only when the base onCreateView returns null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_birthday, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The picker reference is dropped along with its view, so no destroyed widget is reached
        // later.
        datePicker = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DialogBirthday_.FragmentBuilder_ builder() {
        return new DialogBirthday_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        datePicker = ((DatePicker) hasViews.internalFindViewById(R.id.datePicker));
        {
            // The ok view is looked up only to attach the click; no field keeps it.
            View view = hasViews.internalFindViewById(R.id.ok);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogBirthday_.this.onOkClick();
                    }
                });
            }
        }
        // initViews runs after datePicker is assigned, so it can configure the picker.
        initViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DialogBirthday_.FragmentBuilder_, DialogBirthday>
    {

        @Override
        public DialogBirthday build() {
            // build() hands out the DialogBirthday_ subclass; with no setters, args stays as the
            // base builder made it.
            DialogBirthday_ fragment_ = new DialogBirthday_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
