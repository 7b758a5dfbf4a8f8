/*
 * Shows the user's order history in a sticky-header list, taken from the server when an API key is
 * stored and otherwise from history kept on the device. onResume picks the source, getHistory runs
 * the request off the main thread, and onGetHistory gets the result on the UI thread. A null
 * result opens a retry dialog, and any other list reaches the adapter through the
 * fetchLocalHistory overloads. All of those overloads end in one method that rebuilds the
 * adapter's rows. FragmentHistory_ below adds the view binding and thread switching that the
 * annotations declare.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.HistoryAdapter;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(R.layout.fragment_history)
public class FragmentHistory extends BaseDPSOrderFragment {

	@ViewById
	StickyListHeadersListView list;

	@ViewById
	TextView empty;

	@ViewById
	View fab;

	private HistoryAdapter historyAdapter;

	@AfterViews
	void init() {
		// The autofill exclusion only exists from API 26 on. The adapter is created here, so
		// fetchLocalHistory must not run before views are bound.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			list.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
		}
		list.setEmptyView(empty);
		historyAdapter = new HistoryAdapter(getActivity());
		list.setAdapter(historyAdapter);
	}



	@Override
	public void onResume() {
		super.onResume();
		setHasOptionsMenu(true);
		trackPage(AnalyticsPages.HISTORY_ORDER_LIST_PAGE);

		// With an API key the spinner is shown before the request, and onGetHistory hides it.
		// Without a key, stored history is shown only when it is non-empty; otherwise the list
		// keeps its empty view.
		if (!TextUtils.isEmpty(Settings.getApiKey())) {
			Utils.showProgress(getActivity());
			getHistory();
		} else if (Settings.getLocalHistory() != null && !Settings.getLocalHistory().isEmpty()) {
			fetchLocalHistory();
		}
	}

	public void refreshHistory() {
		// Unlike onResume and the retry button, this shows no spinner. onGetHistory still calls
		// hideProgress.
		getHistory();
	}


	@Background
	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	void getHistory() {
		onGetHistory(RequestManager.getInstance().getHistory());
	}

	void fetchLocalHistory(List<HistoryModel> historyModels, boolean isAuth) {
		// Utils.fetchLocalHistory builds the rows from the server list and the isAuth flag.
		// Clearing before adding keeps rows from an earlier load out of the list.
		List<HistoryModel> data = Utils.fetchLocalHistory(historyModels, isAuth);

		historyAdapter.clear();
		historyAdapter.addAll(data);
		historyAdapter.notifyDataSetChanged();
	}

	void fetchLocalHistory(List<HistoryModel> historyModels) {
		fetchLocalHistory(historyModels, true);
	}

	void fetchLocalHistory() {
		// Takes the device-only path: an empty server list with isAuth false.
		fetchLocalHistory(new ArrayList<HistoryModel>(), false);
	}

	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	@UiThread
	void onGetHistory(List<HistoryModel> historyModels) {
		Utils.hideProgress();
		if (historyModels != null) {
			// A non-empty list is always applied. An empty one is applied only when local history
			// exists, so an empty reply with no local history leaves the current rows in place.
			if (!historyModels.isEmpty()) {
				fetchLocalHistory(historyModels);
			} else {
				if (Settings.getLocalHistory() != null && !Settings.getLocalHistory().isEmpty()) {
					fetchLocalHistory(historyModels);
				}
			}
		} else {
			Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// The positive button leaves the screen by popping the back stack. The
							// negative button shows the spinner and repeats the request.
							getActivity().getFragmentManager().popBackStack();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							Utils.showProgress(getActivity());
							getHistory();
							break;
						default:
							break;
					}
				}
			});
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		// Hides the category menu item while this screen is shown.
		menu.findItem(R.id.category).setVisible(false);
	}
}
