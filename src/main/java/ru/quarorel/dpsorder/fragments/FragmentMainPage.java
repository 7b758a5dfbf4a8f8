/*
 * Menu screen: a sticky-header list of menu items under a horizontal promotion strip that scrolls
 * itself. Loading waits for the host activity's loaded flag, seen either in init or onResume or
 * through the LOAD_COMPLETED broadcast. initListViewPizza then loads promotions, or hides the
 * strip when NEW_ACTIONS is off, and loads the menu items. Each load runs in the background and is
 * applied on the UI thread by onActionsLoad and onDataLoad. Scrolling the list down hides the
 * strip and scrolling up shows it again, while slideAction moves the strip on every three seconds.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.UiThreadExecutor;

import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.MenuItemsAdapter;
import ru.quarorel.dpsorder.adapters.PromoAdapter;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(R.layout.fragment_main_page)
public class FragmentMainPage extends BaseDPSOrderFragment {

	/**
	 * Groups the delayed slide tasks under one id so initSlideAction can cancel any pending ones.
	 */
	private static final String SLIDE_ACTION = "SLIDE_ACTION";
	List<Promotion> actions;
	/**
	 * Copy of actions given to PromoAdapter. slideAction wraps around at its size.
	 */
	List<Promotion> actionsForUse;

	@ViewById
	StickyListHeadersListView list;

	@ViewById
	LinearLayout back_btn;

	@ViewById
	ImageView empty_favorite;

	@ViewById(R.id.recycle_picker)
	RecyclerView recycle_picker;

	@ViewById
	TextView empty;

	@ViewById
	LinearLayout empty_layout;

	@ViewById
	View progress;

	@ViewById
	View menuLayout;

	@FragmentArg
	Promotion bannerAction;

	MenuItemsAdapter pizzaAdapter;

	private LinearLayoutManager mLayoutManager;

	/**
	 * Set by init when the activity is already loaded, or by the LOAD_COMPLETED broadcast. onResume
	 * then skips the duplicate menu load.
	 */
	boolean isMenuListLoaded = false;




	@Override
	public void onResume() {
		super.onResume();

		// Basket texts and item rows are refreshed on every resume, even when no load happens.
		BasketModel.getInstance().refreshTexts();
		trackPage(AnalyticsPages.MENU_PAGE);

		if (pizzaAdapter != null) {
			pizzaAdapter.notifyDataSetChanged();
		}

		try {
			// One registered on an earlier resume is dropped first, so a broadcast reloads once.
			getActivity().unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
		try {
			getActivity().registerReceiver(broadcastReceiver, new IntentFilter(ActivityMain.LOAD_COMPLETED));
		} catch (Exception e) {
		}
		// The host must be ActivityMain_, or this cast throws. Promotions reload on each resume
		// once the activity is loaded, even when the menu list is not reloaded.
		if (((ActivityMain_) getActivity()).loaded) {
			if (BuildConfig.NEW_ACTIONS) {
				loadActions();
			} else {
				hide();
			}
			if (!isMenuListLoaded) {
				initListViewPizza();
			}
		}

	}


	@AfterViews
	public void init() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			list.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
		}

		// Only the spinner shows until onDataLoad swaps in the list.
		list.setDivider(null);
		progress.setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);
		empty.setVisibility(View.GONE);
		empty_layout.setVisibility(View.GONE);

		if (((ActivityMain_) getActivity()).loaded) {
			isMenuListLoaded = true;
			initListViewPizza();
		}
	}

	@UiThread
	public void refresh() {
		// Needs the adapter that onDataLoad creates; it is null before the first menu load.
		pizzaAdapter.notifyDataSetChanged();
	}

	/**
	 * Fires when the activity reports that loading has finished, and reloads both the promotions
	 * and the menu.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				isMenuListLoaded = true;
				initListViewPizza();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	public void initListViewPizza() {
		// The empty views are hidden again so neither flashes before data arrives. onDataLoad
		// decides which one the list uses.
		progress.setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);
		if (BuildConfig.NEW_ACTIONS) {
			loadActions();
		} else {
			hide();
		}
		loadData();
		empty.setVisibility(View.GONE);
		empty_layout.setVisibility(View.GONE);
	}

	private void initSlideAction() {
		// Cancelling first means repeated loads keep a single slide loop, not several loops each
		// moving the strip.
		UiThreadExecutor.cancelAll(SLIDE_ACTION);
		slideAction();
	}

	// Scrolls the promotion strip to the next item and reschedules itself.
	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	@UiThread(delay = 3000, id = SLIDE_ACTION)
	void slideAction() {
		// Example with four promotions: if index 3 (size minus 1) is the last fully visible one,
		// the target wraps to 0; if index 1 is, the target is 2. When no item is fully visible,
		// the target is the last partly visible one, which scrolls it fully into view.
		int position = mLayoutManager.findLastCompletelyVisibleItemPosition();
		Log.d("POSITION", "posiCOMP = " + position);
		Log.d("POSITION", "position = " + mLayoutManager.findLastVisibleItemPosition());
		if (position != RecyclerView.NO_POSITION) {
			if (position == actionsForUse.size() - 1) {
				position = 0;
			} else {
				++position;
			}
		} else {
			position = mLayoutManager.findLastVisibleItemPosition();
		}
		LinearLayoutManager currentLayoutManager = (LinearLayoutManager) recycle_picker.getLayoutManager();
		try {
			currentLayoutManager.smoothScrollToPosition(recycle_picker, null, position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The call is itself delayed by three seconds, so the loop keeps running until it is
		// cancelled under SLIDE_ACTION or the view is destroyed.
		slideAction();
	}

	@Background
	void loadActions() {
		onActionsLoad(RequestManager.getInstance().getSavedActions());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Both calls share one try block, so PositionManager is stopped only when
			// unregistering succeeds.
			getActivity().unregisterReceiver(broadcastReceiver);
			PositionManager.getInstance().stop();
		} catch (Exception e) {
		}
	}

	private PromoAdapter mAdapter;

	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	@UiThread
	void onActionsLoad(List<Promotion> localActions) {
		Utils.hideProgress();
		// A null result leaves the strip as it is, but the spinner is still hidden.
		if (localActions == null) {
			return;
		}

		try {
			actions = localActions;
			actionsForUse = new ArrayList<>(actions);

			// A new layout manager and adapter are built on each load. mLayoutManager must be set
			// before initSlideAction, because slideAction reads it.
			mLayoutManager = new LinearLayoutManagerWithSmoothScroller(getContext());
			recycle_picker.setLayoutManager(mLayoutManager);
			mAdapter = new PromoAdapter(this, actionsForUse);
			recycle_picker.setAdapter(mAdapter);

			if (!actionsForUse.isEmpty()) {
				initSlideAction();
			}

			if (getActivity() instanceof ActivityMain) {
				int pageForShow = ((ActivityMain) getActivity()).getPromoAction();
				// -1 means the activity requested no particular promotion.
				if (pageForShow != -1) {
					mAdapter.showPromotion(pageForShow);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void scrollToPosition() {
		recycle_picker.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// The listener removes itself, so it acts on the first layout change only.
				recycle_picker.removeOnLayoutChangeListener(this);
				final RecyclerView.LayoutManager layoutManager = recycle_picker.getLayoutManager();
				View v = layoutManager.findViewByPosition(0);
				// Scroll back to the first item unless it is fully visible
				if (v == null || layoutManager.isViewPartiallyVisible(v, true, true)) {
					recycle_picker.post(new Runnable() {
						@Override
						public void run() {
							layoutManager.scrollToPosition(0);
							layoutManager.scrollToPosition(0);
						}
					});
				}
			}
		});
	}

	@Background
	void loadData() {
		onDataLoad(RequestManager.getInstance()
				.getAllMenuItems());
	}

	@Click(R.id.back_btn)
	void onBackClick() {
		((ActivityMain) getActivity()).onBackMenu();
	}

	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	@UiThread
	void onDataLoad(List<MenuCategoryItem> localItems) {
		progress.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);

		// Each load replaces the adapter, which drops the previous rows.
		pizzaAdapter = new MenuItemsAdapter(getActivity());
		pizzaAdapter.addAll(localItems);

		// Favorites use empty_layout as the empty view, other categories the plain text view.
		if (Settings.category != null && Settings.category.is_favorites) {
			list.setEmptyView(empty_layout);
		} else {
			list.setEmptyView(empty);
		}
		list.setAdapter(pizzaAdapter);

		if (Settings.category != null && !Settings.category.is_favorites) {
			// Jumps to the selected category's section. Favorites keep the list at the top.
			list.setSelection(pizzaAdapter.getScrollPosition(Settings.category));
		}
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Updated only when scrolling stops, so direction is measured from where the last
			// scroll settled. Example: settled at row 10; during a drag or fling, row 12 hides the
			// strip and row 8 shows it. Scrolling in any other state, such as programmatic
			// scrolling, changes nothing.
			private int mLastFirstVisibleItem;
			private int mScrollState;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				if (scrollState == SCROLL_STATE_IDLE) {
					mLastFirstVisibleItem = view.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem > mLastFirstVisibleItem) && ((mScrollState == SCROLL_STATE_FLING) || (mScrollState == SCROLL_STATE_TOUCH_SCROLL))) {
					hide();
				}
				if ((firstVisibleItem < mLastFirstVisibleItem) && ((mScrollState == SCROLL_STATE_FLING) || (mScrollState == SCROLL_STATE_TOUCH_SCROLL))) {
					showPromotionLayout();
				}
			}
		});
		Integer cuisineId = ((ActivityMain) getActivity()).getSelectedCuisineId();
		// A pending cuisine opens its category once and is then cleared, so later loads don't
		// reopen it.
		if (cuisineId != null) {
			MenuCategory category = RealmManager.getInstance().getMenuCategory(cuisineId);
			((ActivityMain) getActivity()).onItemClick(category);
			((ActivityMain) getActivity()).setSelectedCuisineId(null);
		}
	}

	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	public void hide() {
		recycle_picker.setVisibility(View.GONE);
	}

	@IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
	public void showPromotionLayout() {
		recycle_picker.setVisibility(View.VISIBLE);
	}

	@Nullable
	public MenuCategory getCurrentMenuCategory() {
		if (list != null) {
			MenuCategoryItem item = (MenuCategoryItem) list.getItemAtPosition(list.getFirstVisiblePosition());
			if (item != null) {
				return RealmManager.getInstance().getMenuCategory(item.parent_menu);
			}
		}
		return null;
	}


	/**
	 * Horizontal by default. Smooth scrolling is replaced so the target item lines up with the
	 * start edge.
	 */
	public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

		public LinearLayoutManagerWithSmoothScroller(Context context) {
			super(context, LinearLayoutManager.HORIZONTAL, false);
		}

		public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		@Override
		public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
			RecyclerView.SmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
			smoothScroller.setTargetPosition(position);
			startSmoothScroll(smoothScroller);
		}

		private class TopSnappedSmoothScroller extends LinearSmoothScroller {
			public TopSnappedSmoothScroller(Context context) {
				super(context);
			}

			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				// Scroll direction is taken from the outer layout manager.
				return LinearLayoutManagerWithSmoothScroller.this
						.computeScrollVectorForPosition(targetPosition);
			}

			@Override
			protected int getHorizontalSnapPreference() {
				// Aligns the target item's start edge with the strip's start rather than scrolling
				// it just into view.
				return SNAP_TO_START;
			}
		}
	}
}
