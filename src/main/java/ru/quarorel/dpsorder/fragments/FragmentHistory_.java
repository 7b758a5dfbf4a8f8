/*
 * Subclass of FragmentHistory that binds views, hooks into the lifecycle and switches threads for
 * it. onCreate registers this fragment on its own notifier. onCreateView inflates fragment_history
 * when the parent gives no view. onViewCreated triggers onViewChanged, which looks up list, empty
 * and fab and then calls init. getHistory and onGetHistory run the parent bodies on a background
 * executor and on the UI thread, and each skips its body once viewDestroyed_ is set. builder()
 * produces instances with their arguments attached.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.HistoryModel;

@SuppressWarnings("unused")
public final class FragmentHistory_ extends ru.quarorel.dpsorder.fragments.FragmentHistory
        implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;
	/**
	 * Starts true, so background or UI work that runs before onCreateView is skipped. It is false
	 * only between onCreateView and onDestroyView. It is volatile because the background task
	 * reads it.
	 */
	private volatile boolean viewDestroyed_ = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this fragment's notifier so the registration in init_ lands on it, then
		// restores the previous notifier for other code.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
  @Override
	public <T extends View> T internalFindViewById(int id) {
		View view = contentView_;
		// Before onCreateView, or after onDestroyView clears contentView_, lookups return null
		// instead of searching a stale view.
		if (view == null) {
			return null;
		}
		return (T) view.findViewById(id);
	}

@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_history, container, false);
		}
		viewDestroyed_ = false;
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the references to destroyed views. onViewChanged binds them again when a new view
		// is created.
		contentView_ = null;
		list = null;
		empty = null;
		fab = null;
		viewDestroyed_ = true;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		list = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) hasViews.internalFindViewById(R.id.list));
		empty = ((TextView) hasViews.internalFindViewById(R.id.empty));
		fab = hasViews.internalFindViewById(R.id.fab);
		init();
	}

	@Override
	void getHistory() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					// The check runs when the task executes, not when it is posted, so a request
					// queued just before the view is destroyed is not sent. Any exception goes to
					// the default uncaught handler instead of being lost inside the executor.
					if (!viewDestroyed_) {
						FragmentHistory_.super.getHistory();
					}
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	@Override
	void onGetHistory(final List<HistoryModel> historyModels) {
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				// The result is checked on the UI thread at run time, so a reply that arrives
				// after the view is destroyed is dropped.
				if (!viewDestroyed_) {
					FragmentHistory_.super.onGetHistory(historyModels);
				}
			}
		}, 0L);
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ru.quarorel.dpsorder.fragments.FragmentHistory> {

		@Override
		public ru.quarorel.dpsorder.fragments.FragmentHistory build() {
			// Builds the subclass, not FragmentHistory, so the binding and threading above apply.
			FragmentHistory_ fragment_ = new FragmentHistory_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
