/*
 * Runs the launcher screen: a grid of apps, a horizontal row of favorites, tabs, a search field
 * and a security status indicator, switching layouts between normal, search and the edit modes
 * REORDERING and MOVE_OUTSIDE. onCreate checks authorization, lazily builds the shared
 * LaunchSectionManager, refreshes its app registry, then wires two AppsAdapter instances over the
 * same personalization repository that differ in section filter, drag listener and touch handling.
 * The mode is held in the activity and copied into both adapters, after which applyMode shows or
 * hides containers by device type and orientation. saveOrdering writes a new local marker whenever
 * the combined order changes and can hand that order to the sync service. Event bus and security
 * status listeners registered in onCreate are removed in onDestroy.
 */
package com.solmetro.launcher;

import androidx.fragment.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.notes.list.AppHelpers;
import app.contacts.model.Profile;
import app.security.SecurityStatusSource;
import app.security.SecurityProviderFactory;
import app.bis.security.model.RiskLevel;
import app.launcher.AuthorizationManager;
import app.launcher.LaunchpadButtonManager;
import app.launcher.SearchClickListener;
import app.launcher.SearchViewListener;
import app.launcher.SearchCallback;
import app.launcher.SearchButtonListener;
import app.launcher.EditModeMenuListener;
import app.launcher.NormalModeListener;
import app.launcher.LaunchPadStateListener;
import app.launcher.ModeChangeListener;
import app.launcher.ReorderAdapter;
import app.launcher.ItemTouchCallback;
import app.launcher.FixedCountAdapter;
import app.launcher.ItemTouchHandler;
import app.personalization.AppRepository;
import app.launcher.section.LaunchSectionManager;
import app.launcher.section.LauncherAppRegistry;
import app.launcher.section.LauncherPackageCollector;
import app.launcher.section.AppEntry;
import b.c.c.sync.PersonalizationService;
import b.c.c.sync.OrderingSyncService;
import b.c.c.sync.PersonalizationState;
import b.c.c.sync.IndexedOrderProvider;
import policy.AppStoreEntitlementWatcher;
import policy.EntitlementManager;
import policy.PolicyManager;
import policy.PolicySyncCallback;
import launcher.util.LauncherLog;
import launcher.util.UiUtils;
import launcher.util.EventBus;
import app.launchpad.LaunchMode;
import app.launchpad.dragdrop.DragHost;
import app.launchpad.dragdrop.DragCallbacks;
import app.launchpad.dragdrop.DragDropListener;
import app.launchpad.touch.DragCallback;
import app.launchpad.profile.ProfileFragment;
import app.launchpad.profile.CreateNewFragment;
import app.launchpad.filter.TextFilter;
import app.launchpad.filter.SectionFilter;
import app.launchpad.filter.ListSection;
import app.launchpad.ui.AppsAdapter;
import app.launchpad.ui2.PaddingDecoration;
import customization.icons.IconManager;
import customization.icons.IconCache;

import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import com.solmetro.gd.GDAndroid;
import com.solmetro.launcher.bis.security_screen.view.SecurityStatusActivity;
import com.solmetro.launcher.bis.view.BisShieldView;
import com.solmetro.launcher.button.LauncherButtonView;
import com.solmetro.launcher.ui.view.AppsSearchView;
import com.solmetro.launcher.ui.view.RightPaneLayout;

public class LaunchPadActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, DragHost, DragCallbacks {
	public static final int NO_FLAG;

	/**
	 * Tag of the selected tab, "APPS" or "NEW" in this class; onSaveInstanceState turns it into
	 * the QUICK_ACTIONS_MODE_KEY flag, and TabEntry.updateSelection reads and rewrites it.
	 */
	public String currentTab;
	/**
	 * Chooses the exit transition in finish(): the launchpad button and back set it to true, and
	 * onUserLeaveHint sets it to false.
	 */
	public boolean animateExit;
	/**
	 * True only while onCreate runs with a saved state, so that TabEntry.updateSelection does not
	 * treat restoring the current tab as a repeated tap.
	 */
	public boolean restoring;
	/**
	 * Set in onPause and cleared in onCreate and onResume; while set, onResume re-applies the tab
	 * selection without toggling the current tab off.
	 */
	public boolean paused;
	public View quickActionsContainer;
	public AppsSearchView searchView;
	public LaunchSectionManager sectionManager;
	public RecyclerView appsRecycler;
	public RecyclerView favoritesRecycler;
	public TextView sectionsEmptyView;
	public TextView favoritesEmptyView;
	public AppsAdapter appsAdapter;
	public AppsAdapter favoritesAdapter;
	/**
	 * Set just before the security status screen is started, so the onUserLeaveHint and onStop
	 * that follow neither finish the activity nor publish it as hidden; onStart clears it.
	 */
	public boolean securityOpened;
	/**
	 * Status indicator whose listener registration onDestroy removes; stays null when onCreate
	 * returns early.
	 */
	public UiStartTask securityTask;
	/**
	 * Filled by TabController.apply in onCreate; onClick, onCreate and onResume walk it to update
	 * the activated state of each tab.
	 */
	public final LinkedList<TabEntry> tabs = new LinkedList<>();
	public final TextFilter textFilter = new TextFilter();
	public final SectionFilter sectionFilter = new SectionFilter(ListSection.SECTIONS);
	/**
	 * Added to the favorites RecyclerView once; updateGridLayout rewrites its left and right
	 * padding whenever the favorites layout is recomputed.
	 */
	public final PaddingDecoration paddingDecoration = new PaddingDecoration();
	/**
	 * Source of truth for the current mode; every change must also be copied into appsAdapter and
	 * favoritesAdapter, as setMode and onLongClick do.
	 */
	public LaunchMode mode = LaunchMode.NORMAL;

	/**
	 * Subscribed in onCreate to the authorized-state change event and removed in onDestroy; a
	 * false value closes the launchpad.
	 */
	public final EventBus.EventListener2<Boolean> finishOnUnauthorized = new EventBus.EventListener2<Boolean>() {
		@Override
		public void onEvent(Boolean authorized) {
			if (!authorized) {
				LaunchPadActivity.this.finish();
			}
		}
	};

	public final AppsAdapter.ActivityHost activityHost = new AppsHost();
	public boolean dragging;

	static {
		NO_FLAG = 0;
	}

	/**
	 * Keeps the activity and both adapters in the same mode but does not call applyMode, so the
	 * layout changes only when applyMode runs afterwards; both adapters must already exist, which
	 * holds only after onCreate has wired them.
	 */
	public static void setMode(LaunchPadActivity activity, LaunchMode mode) {
		activity.mode = mode;
		activity.appsAdapter.mode = mode;
		activity.favoritesAdapter.mode = mode;
	}

	/**
	 * Show quick action fragment
	 */
	public final void showQuickActionFragment(Fragment fragment) {
		// On tablets the option container is swapped for the quick action container, and the right
		// pane is given a fixed action count of 2; on phones the section landing becomes
		// INVISIBLE, keeping its space, while the details container is shown, and
		// showSectionLanding reverses that.
		int containerId;
		if (getResources().getBoolean(R.bool.isTablet)) {
			findViewById(R.id.option_container).setVisibility(View.GONE);
			containerId = R.id.quick_action_container;
			findViewById(containerId).setVisibility(View.VISIBLE);
			((RightPaneLayout) findViewById(R.id.right_pane_container)).setQuickActionCountGetter(new RightPaneLayout.QuickActionCountProvider() {
				public int getActionCount() {
					return 2;
				}
			});
		} else {
			findViewById(R.id.section_landing).setVisibility(View.INVISIBLE);
			containerId = R.id.section_details;
			findViewById(containerId).setVisibility(View.VISIBLE);
		}

		replaceFragment(fragment, containerId);
	}

	public final void replaceFragment(Fragment fragment, int containerId) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Skips the transaction when the same fragment instance already occupies the container, so
		// selecting a tab again does not commit a redundant replace.
		if (fragmentManager.findFragmentById(containerId) != fragment) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(containerId, fragment, null);
			transaction.commit();
		}
	}

	public final void applyMode(LaunchMode newMode) {
		// Three branches: NORMAL, SEARCH, and every other mode treated as an edit mode.
		// updateGridLayout runs at the end because favorites visibility and item count may have
		// changed.
		if (newMode == LaunchMode.NORMAL) {
			findViewById(R.id.edit_mode_container).setVisibility(View.GONE);
			if (!getResources().getBoolean(R.bool.isTablet)) {
				findViewById(R.id.quickActionsContainer).setVisibility(View.VISIBLE);
				if (UiUtils.isPortrait(this)) {
					findViewById(R.id.profile_container).setVisibility(View.VISIBLE);
					findViewById(R.id.search_container).setVisibility(View.GONE);
				} else {
					findViewById(R.id.search_container).setVisibility(View.VISIBLE);
				}
			} else {
				findViewById(R.id.search_container).setVisibility(View.VISIBLE);
			}

			// In normal mode the favorites row is shown only when it has items.
			setFavoritesVisible(!favoritesAdapter.items.isEmpty());
		} else if (newMode == LaunchMode.SEARCH) {
			findViewById(R.id.search_container).setVisibility(View.VISIBLE);
			findViewById(R.id.edit_mode_container).setVisibility(View.GONE);
			// Only on phone portrait is the profile row hidden and the soft keyboard requested for
			// the search field; tablets and landscape only make the search container visible.
			if (!getResources().getBoolean(R.bool.isTablet) && UiUtils.isPortrait(this)) {
				findViewById(R.id.profile_container).setVisibility(View.GONE);
				AppsSearchView view = searchView;
				view.searchEditText.requestFocus();
				((InputMethodManager) view.searchEditText.getContext().getSystemService("input_method")).showSoftInput(view.searchEditText, 1);
			}
		} else {
			findViewById(R.id.search_container).setVisibility(View.GONE);
			findViewById(R.id.edit_mode_container).setVisibility(View.VISIBLE);
			if (!getResources().getBoolean(R.bool.isTablet)) {
				findViewById(R.id.quickActionsContainer).setVisibility(View.GONE);
				if (UiUtils.isPortrait(this)) {
					findViewById(R.id.profile_container).setVisibility(View.GONE);
				}
			}

			// Reads the field rather than newMode, so callers set this.mode first, as onLongClick
			// and onCreate do; in MOVE_OUTSIDE the row stays visible even when empty so apps can
			// be dropped into it.
			boolean favoritesVisible = this.mode == LaunchMode.MOVE_OUTSIDE || !this.favoritesAdapter.items.isEmpty();
			setFavoritesVisible(favoritesVisible);
			updateEditTitles(this.mode);
		}

		updateGridLayout();
	}

	/**
	 * Stores the current ordering locally and, if requested, sends it to the server.
	 */
	public final void saveOrdering(boolean sendToServer) {
		// The order is apps first, then favorites, converted item by item with ItemConverter and
		// compared with the stored order list; the same sequence is what gets sent to the server
		// below.
		ArrayList list = new ArrayList<>();
		list.addAll(appsAdapter.items);
		list.addAll(favoritesAdapter.items);
		PersonalizationService service = sectionManager.sectionProvider;
		List order = AppHelpers.mapList(list, new OrderingSyncService.ItemConverter());
		// A new marker is generated only when the order really differs, so saving an unchanged
		// order leaves both markers untouched.
		if (!service.state.markerState.orderList.equals(order)) {
			LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service",
					"Ordering has been updated by the user. Save ordering.");
			// When the state reports itself unmarked, the service's order provider is replaced by
			// an IndexedOrderProvider over the same state before the first local marker is
			// written.
			if (service.state.isUnmarked()) {
				service.orderProvider = new IndexedOrderProvider(service.state);
			}
			// Each change gets a fresh random local marker while the last server marker is kept,
			// which makes the two differ and triggers the send branch below.
			String localMarker = UUID.randomUUID().toString();
			String syncMarker = service.state.markerState.serverMarker;
			LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service",
					"Generated new local marker : " + localMarker + " ; sync marker : " + syncMarker);
			PersonalizationState state = service.state;
			state.markerState = new PersonalizationState.MarkerState(localMarker, syncMarker, order);
			// The new marker state is persisted before the repository is notified, so observers
			// see stored data.
			state.persistState();
			service.notifyRepository();
		}

		if (sendToServer) {
			PersonalizationService personalizationService = sectionManager.sectionProvider;
			// For example, right after a change in this call localMarker is a new UUID and
			// serverMarker the previous one, so the order is sent; if the markers were already
			// equal and nothing changed, only the log line is written.
			PersonalizationState.MarkerState current = personalizationService.state.markerState;
			String localMarker = current.localMarker;
			String syncMarker = current.serverMarker;
			// Only local changes that have not been synced yet are sent
			if (localMarker != null && (syncMarker == null || !localMarker.equals(syncMarker))) {
				OrderingSyncService orderSync = personalizationService.orderSync;
				String marker = personalizationService.state.markerState.localMarker;
				// The order sent is the current apps-then-favorites list, tagged with the stored
				// local marker.
				List serverOrder = AppHelpers.mapList(list, new OrderingSyncService.ItemConverter());
				LauncherLog.logInfoTagged(OrderingSyncService.class, "Personalization Service", "Send ordering to server.");
				orderSync.cacheOrdering(serverOrder, marker);
			} else {
				LauncherLog.logInfoTagged(PersonalizationService.class, "Personalization Service",
						"User exit edit mode without modifying order.");
			}
		}
	}

	public final void hideQuickActions() {
		// On tablets quickActionsContainer is never looked up in onCreate and stays null, so the
		// tablet check also avoids dereferencing it.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			this.quickActionsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Changes appearance of row of favorites, depending on itemcount
	 */
	public final void updateGridLayout() {
		// itemCount is floored at 1, so an empty favorites row is laid out as if it held one item.
		// Example with 5 columns: 3 favorites gives WRAP_CONTENT (-2) with the grid spacing as
		// padding; 7 favorites gives MATCH_PARENT (-1), and with layoutWidth 1000 and item width
		// 120 the padding is (1000 / 5 - 120) / 2 = 40 pixels per side.
		final Resources resources = this.getResources();
		final int itemCount = Integer.max(favoritesAdapter.getItemCount(), 1);
		final int columns = AppHelpers.calculateGridColumns(this);

		final ViewGroup.LayoutParams layoutParams = this.favoritesRecycler.getLayoutParams();

		if (itemCount < columns) {
			layoutParams.width = -2;
			int horizontalSpacing = resources.getDimensionPixelOffset(R.dimen.launchpad_apps_grid_item_horizontal_spacing);
			paddingDecoration.leftPadding = horizontalSpacing;
			paddingDecoration.rightPadding = horizontalSpacing;
		} else {
			layoutParams.width = -1;
			int item_width = resources.getDimensionPixelSize(R.dimen.launchpad_apps_grid_item_width);
			int layoutWidth = AppHelpers.calculateLayoutWidth(this);
			// In this branch itemCount is at least columns, so the divisor is the column count and
			// each item is centered in an equal share of the width.
			int offset = (layoutWidth / Integer.min(columns, itemCount) - item_width) / 2;
			paddingDecoration.leftPadding = offset;
			paddingDecoration.rightPadding = offset;
		}

		this.favoritesRecycler.setLayoutParams(layoutParams);
		this.favoritesAdapter.itemWidth = resources.getDimensionPixelSize(R.dimen.launchpad_apps_grid_item_width);
		// Horizontal, non-reversed layout whose scrolling is allowed only when favorites outnumber
		// columns; itemCount and columns are captured at this call, so the method must run again
		// whenever either changes, as applyMode and onMultiWindowModeChanged do.
		this.favoritesRecycler.setLayoutManager(new LinearLayoutManager(this, 0, false) {
			@Override
			public boolean canScrollHorizontally() {
				return itemCount > columns;
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The launchpad button finishes with the exit animation, the settings tab finishes with
		// result code 100, and any other id is handled as a tab click without finishing.
		int viewId = view.getId();
		if (viewId == R.id.launchpadButton) {
			this.animateExit = true;
		} else {
			if (viewId != R.id.launchpad_tab_settings) {
				if (viewId == R.id.launchpad_tab_new) {
					boolean activated = false;
					// The drawable state is read before updateSelection below changes activation,
					// so a tab that was activated gets its open label back, and an inactive one
					// gets the close label for the panel it is about to open.
					for (int state : view.getDrawableState()) {
						if (state == android.R.attr.state_activated) {
							activated = true;
							break;
						}
					}

					String description = view.getResources().getString(activated
							? R.string.accessibility_launchpad_tab_new
							: R.string.launchpad_quick_actions_close);
					view.sendAccessibilityEvent(1024);
					view.setContentDescription(description);
					if (getResources().getBoolean(R.bool.isTablet)) {
						((TextView) findViewById(R.id.create_new_action)).setText(description);
					}
				}

				// Only the tab whose view id matches the clicked view is selected; all others are
				// deactivated.
				for (TabEntry tab : this.tabs) {
					tab.updateSelection(tab.viewId == viewId);
				}
				return;
			}

			this.setResult(100);
			AuthorizationManager.getInstance();
		}

		this.finish();
	}

	@Override
	public void onCreate(Bundle savedState) {
		// Without authorization the activity finishes before any layout or listener is set up;
		// onDestroy then finds securityTask still null.
		super.onCreate(savedState);
		if (!AuthorizationManager.getInstance().isAuthorized()) {
			this.finish();
			return;
		}

		setContentView(R.layout.launchpad_activity);
		GDAndroid.getInstance().activityInit(this);
		// Double-checked lazy creation of the shared LaunchSectionManager under the class lock; if
		// AuthorizationManager is not initialized, the exception is rethrown unchecked and
		// onCreate fails.
		if (LaunchSectionManager.instance == null) {
			synchronized (LaunchSectionManager.class) {
				if (LaunchSectionManager.instance == null) {
					try {
						Context context = AuthorizationManager.getInstance().getContext();
						LauncherAppRegistry appRegistry = new LauncherAppRegistry(context, new LauncherPackageCollector());
						AppStoreEntitlementWatcher policyCache = new AppStoreEntitlementWatcher(EntitlementManager.EntitlementManagerHolder.INSTANCE);
						PolicyManager policyManager = PolicyManager.PolicyManagerHolder.INSTANCE;
						LaunchSectionManager.instance = new LaunchSectionManager(context, appRegistry, policyManager, policyCache);
					} catch (AuthorizationManager.NotInitializedException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}

		PolicySyncCallback syncCallback = PolicyManager.PolicyManagerHolder.INSTANCE.syncCallback;
		LauncherLog.logInfo(PolicySyncCallback.class, "Receive policies from server.");
		syncCallback.dataStore.get(Profile.class);

		LaunchSectionManager manager = LaunchSectionManager.instance;
		LauncherLog.logInfoTagged(LaunchSectionManager.class, "LAUNCHER_LIB", "Refresh applicaitons repository.");
		// Rebuilds the registry on every creation: the package set is seeded with the registry's
		// own package, the controller adds the rest, and the app map is cleared and reloaded per
		// package before refresh and the web apps reload.
		LauncherAppRegistry registry = manager.repository;
		HashSet<String> packageNames = new HashSet<>();
		packageNames.add(registry.packageName);
		registry.controller.collectPackages(packageNames);
		registry.apps.clear();
		for (String packageName : packageNames) {
			AppEntry entry = registry.sectionsLoader.loadSections(packageName);
			registry.apps.put(packageName, entry);
		}
		registry.refresh();
		manager.loadWebApps(false);
		this.sectionManager = LaunchSectionManager.instance;

		EventBus.EventType openedEvent = new EventBus.EventType("launcher_opened");
		// The opened event is dispatched before this activity subscribes to authorization changes.
		EventBus.instance.dispatch(openedEvent, EventBus.EventType.class, "launcher_opened");
		EventBus.subscribe(this.finishOnUnauthorized, Boolean.class, "gd_authorized_state_changed");

		// The mode is restored under the same key onSaveInstanceState writes it with.
		this.restoring = savedState != null;
		if (this.restoring) {
			this.mode = (LaunchMode) savedState.getSerializable("MOVEMENT_MODE_EXTRA_KEY");
		}

		// currentTab is null on a new instance, so the screen always starts on APPS here; a saved
		// NEW tab is restored further down from QUICK_ACTIONS_MODE_KEY.
		if (this.currentTab == null) {
			this.currentTab = "APPS";
		}

		this.replaceFragment(new ProfileFragment(), R.id.profile_row);
		this.findViewById(R.id.launchpad_tab_settings).setOnClickListener(this);
		TabController tabController;
		if (getResources().getBoolean(R.bool.isTablet)) {
			tabController = new TabletTabController();
		} else {
			tabController = new PhoneTabController();
		}

		// The NEW tab is offered only when the personalizer holds at least one item.
		tabController.apply(this.sectionManager.personalizer.items.size() != 0);

		if (this.currentTab.equals("APPS")) {
			if (getResources().getBoolean(R.bool.isTablet)) {
				this.findViewById(R.id.option_container).setVisibility(View.VISIBLE);
				this.findViewById(R.id.quick_action_container).setVisibility(View.GONE);
			} else {
				this.showSectionLanding();
			}
		}

		// With currentTab set to APPS, the NEW tab added above is deactivated here.
		for (TabEntry tab : this.tabs) {
			tab.updateSelection(tab.tag.equals(this.currentTab));
		}

		// Both flags are cleared after the initial selection, so later taps on the current tab
		// toggle it off in updateSelection.
		this.restoring = false;
		this.paused = false;
		LauncherButtonView buttonView = (LauncherButtonView) this.findViewById(R.id.launchpadButtonContainer);
		IconManager iconManager = IconManager.instance;
		// A custom button icon is applied only when the icon manager is both configured and
		// enabled; if no icon loads for the density bucket, the error is logged and the default
		// image stays.
		if (iconManager.configured && iconManager.enabled) {
			UiUtils.DensityBucket densityBucket = UiUtils.getDensityBucket(this);
			Drawable icon = IconManager.instance.getIcon(densityBucket, IconCache.IconState.ACTIVE);
			if (icon != null) {
				buttonView.setButtonImageDrawable(icon);
			} else {
				LauncherLog.logErrorTagged(this, "Customization Service", "Failed to apply customization : load icon for " + densityBucket + " failed");
			}
		}

		buttonView.setOnClickListener(this);
		this.findViewById(R.id.edit_mode_more_options).setOnClickListener(new EditModeMenuListener(this));
		if (!getResources().getBoolean(R.bool.isTablet)) {
			this.quickActionsContainer = this.findViewById(R.id.quickActionsContainer);
		}

		this.appsRecycler = (RecyclerView) this.findViewById(R.id.appsRecyclerView);
		this.favoritesRecycler = (RecyclerView) this.findViewById(R.id.favoritesRecyclerView);
		this.sectionsEmptyView = (TextView) this.findViewById(R.id.tvSectionsEmpty);
		this.favoritesEmptyView = (TextView) this.findViewById(R.id.tvEmptyFavorites);
		int columns = AppHelpers.calculateGridColumns(this);
		this.appsRecycler.setLayoutManager(new GridLayoutManager(this, columns));

		// Both adapters read the same repository and differ only in their filter, drag listener
		// and touch handling; the filter is assigned before updateItems so the first snapshot is
		// already filtered.
		AppRepository repository = this.sectionManager.personalizationService;
		ReorderAdapter appsDragListener = new ReorderAdapter(this, this, this, repository);
		AppsAdapter apps = new AppsAdapter(this, repository, appsDragListener);
		this.appsAdapter = apps;
		apps.mode = this.mode;
		apps.filter = new SectionFilter(ListSection.SECTIONS);
		apps.updateItems(apps.repository.snapshot());
		this.appsAdapter.longClickListener = this;
		this.appsRecycler.setAdapter(this.appsAdapter);
		// The drag listener sits on both the empty view and the RecyclerView, so drops still land
		// when the list is empty and hidden.
		this.sectionsEmptyView.setOnDragListener(appsDragListener);
		this.appsRecycler.setOnDragListener(appsDragListener);
		ItemTouchHelper appsTouchHelper = new ItemTouchHelper(new DragCallback(this.appsAdapter, this));
		appsTouchHelper.attachToRecyclerView(this.appsRecycler);
		AppsAdapter appsWithListeners = this.appsAdapter;
		appsWithListeners.actionListener = new ItemTouchCallback(this, appsTouchHelper);
		appsWithListeners.host = this.activityHost;
		appsWithListeners.modeListener = new ModeChangeListener(this);
		this.updateAppsEmptyState(appsWithListeners.items.isEmpty());

		// The favorites listener gets the resource-defined item count, unlike the apps listener,
		// which gets the repository.
		int favoritesCount = this.getResources().getInteger(R.integer.favorites_count);
		FixedCountAdapter favoritesDragListener = new FixedCountAdapter(this, this, this, favoritesCount);
		AppsAdapter favorites = new AppsAdapter(this, this.sectionManager.personalizationService, favoritesDragListener);
		this.favoritesAdapter = favorites;
		favorites.filter = new SectionFilter(ListSection.FAVORITES);
		favorites.updateItems(favorites.repository.snapshot());
		this.favoritesAdapter.mode = this.mode;
		this.favoritesAdapter.longClickListener = this;
		this.favoritesRecycler.setAdapter(this.favoritesAdapter);
		this.favoritesEmptyView.setOnDragListener(favoritesDragListener);
		this.favoritesRecycler.setOnDragListener(favoritesDragListener);
		this.favoritesRecycler.addItemDecoration(this.paddingDecoration);
		// These three drop targets are the same views GridAdapter.getFavoriteIds reports.
		this.findViewById(R.id.favoritesContainer).setOnDragListener(favoritesDragListener);
		ItemTouchHelper favoritesTouchHelper = new ItemTouchHelper(new DragCallback(this.favoritesAdapter, this));
		favoritesTouchHelper.attachToRecyclerView(this.favoritesRecycler);
		AppsAdapter favoritesWithListeners = this.favoritesAdapter;
		favoritesWithListeners.actionListener = new ItemTouchHandler(this, favoritesTouchHelper);
		favoritesWithListeners.host = this.activityHost;
		favoritesWithListeners.modeListener = new LaunchPadStateListener(this);
		// Favorites start hidden in search mode or when empty.
		this.setFavoritesVisible(!favoritesWithListeners.items.isEmpty() && this.mode != LaunchMode.SEARCH);
		this.updateFavoritesEmptyState(this.favoritesAdapter.items.isEmpty());
		// Runs only after favoritesAdapter is assigned, because it reads its item count.
		this.updateGridLayout();
		this.findViewById(R.id.edit_mode_done).setOnClickListener(new NormalModeListener(this));
		// A restored edit mode hides the quick actions; MOVE_OUTSIDE also forces the favorites row
		// visible even when empty, so apps can be dropped into it.
		if (this.mode == LaunchMode.REORDERING) {
			this.hideQuickActions();
		} else if (this.mode == LaunchMode.MOVE_OUTSIDE) {
			this.hideQuickActions();
			this.updateFavoritesEmptyState(this.favoritesAdapter.items.isEmpty());
			this.setFavoritesVisible(true);
		}

		if (!getResources().getBoolean(R.bool.isTablet) && UiUtils.isPortrait(this)) {
			this.findViewById(R.id.searchButton).setOnClickListener(new SearchClickListener(this));
		}

		this.searchView = (AppsSearchView) this.findViewById(R.id.searchView);
		this.searchView.setOnQueryTextListener(new SearchViewListener(this));
		this.searchView.setOnCloseListener(new SearchCallback(this));
		this.searchView.setOnSearchClickListener(new SearchButtonListener(this));
		// applyMode must run after searchView is assigned, because the SEARCH branch focuses its
		// edit text.
		this.applyMode(this.mode);
		// Restores the NEW tab the way a click would: shows its fragment, marks the view activated
		// and switches its label to the close text.
		if (savedState != null && savedState.getBoolean("QUICK_ACTIONS_MODE_KEY")) {
			this.showQuickActionFragment(new CreateNewFragment());
			this.currentTab = "NEW";
			int newTabId = R.id.launchpad_tab_new;
			this.findViewById(newTabId).setActivated(true);
			String closeDescription = this.getResources().getString(R.string.launchpad_quick_actions_close);
			this.findViewById(newTabId).setContentDescription(closeDescription);
			if (getResources().getBoolean(R.bool.isTablet)) {
				((TextView) this.findViewById(R.id.create_new_action)).setText(closeDescription);
			}
		}

		SecurityStatusSource statusSource = SecurityProviderFactory.create();
		// securityOpened is set before the start, so the onUserLeaveHint and onStop caused by
		// leaving do not finish this activity.
		View.OnClickListener openSecurityStatus = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LaunchPadActivity activity = LaunchPadActivity.this;
				activity.securityOpened = true;
				activity.startActivity(new Intent(activity, SecurityStatusActivity.class));
			}
		};
		UiStartTask task;
		// Tablets anchor the indicator to the option container and phones to the shield view; the
		// task constructor registers the listener, and refreshVisibility sets the initial
		// visibility.
		if (getResources().getBoolean(R.bool.isTablet)) {
			task = new UiEndTask(statusSource, openSecurityStatus);
		} else {
			task = new PostRedirectTask(statusSource, openSecurityStatus);
		}

		this.securityTask = task;
		task.refreshVisibility();
	}

	@Override
	public void onDestroy() {
		// The bus listener is removed under the bus lock, and the security task is unregistered
		// only if onCreate got far enough to create it.
		EventBus.EventListener2<Boolean> listener = this.finishOnUnauthorized;
		EventBus bus = EventBus.instance;
		synchronized (bus) {
			bus.listeners.remove(listener);
		}
		UiStartTask task = this.securityTask;
		if (task != null) {
			task.statusSource.listeners.remove(task);
		}
		super.onDestroy();
	}

	@Override
	public boolean onLongClick(View view) {
		// Long clicks are not consumed in search mode; otherwise they enter REORDERING in the
		// activity and both adapters, then update the layout.
		if (mode == LaunchMode.SEARCH) {
			return false;
		}
		LaunchMode reordering = LaunchMode.REORDERING;
		mode = reordering;
		appsAdapter.mode = reordering;
		favoritesAdapter.mode = reordering;
		applyMode(reordering);
		hideQuickActions();
		return true;
	}

	@Override
	public void onResume() {
		// Because paused is still true during this loop, updateSelection re-activates the current
		// tab instead of toggling it back to APPS.
		super.onResume();
		LaunchpadButtonManager.overlayHelper.onActivityChanged(this);
		if (this.paused) {
			for (TabEntry tab : this.tabs) {
				tab.updateSelection(tab.tag.equals(this.currentTab));
			}
		}

		this.paused = false;
	}

	public void updateAppsEmptyState(boolean empty) {
		// Exactly one of the empty message and the grid is visible at a time; the favorites method
		// below follows the same rule.
		this.sectionsEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		this.appsRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	public final void updateEditTitles(LaunchMode editMode) {
		((TextView) findViewById(R.id.edit_mode_title)).setText(editMode == LaunchMode.MOVE_OUTSIDE ? R.string.menu_edit_favorites : R.string.drag_mode_top_view_title);
		((TextView) findViewById(R.id.edit_mode_tooltip)).setText(editMode == LaunchMode.MOVE_OUTSIDE ? R.string.edit_favorite_mode_top_view_description : R.string.drag_mode_top_view_description);
	}

	public void updateFavoritesEmptyState(boolean empty) {
		this.favoritesEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		this.favoritesRecycler.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	/**
	 * The divider under the right panel is not present in every layout, hence the null check; 0
	 * and 8 are VISIBLE and GONE.
	 */
	public final void setFavoritesVisible(boolean visible) {
		this.findViewById(R.id.favoritesContainer).setVisibility(visible ? View.VISIBLE : View.GONE);
		this.findViewById(R.id.favoritesTopDivider).setVisibility(visible ? View.VISIBLE : View.GONE);
		View dividerUnderRightPanel = this.findViewById(R.id.favoritesTopDividerUnderRightPanel);
		if (dividerUnderRightPanel != null) {
			int visibility;
			if (visible) {
				visibility = 0;
			} else {
				visibility = 8;
			}

			dividerUnderRightPanel.setVisibility(visibility);
		}

	}

	public final void showSectionLanding() {
		this.findViewById(R.id.section_landing).setVisibility(View.VISIBLE);
		this.findViewById(R.id.section_details).setVisibility(View.INVISIBLE);
	}

	@Override
	public void finish() {
		// With animateExit the screen leaves by the dock exit animation; otherwise on API levels
		// above 27 all transitions are turned off, and older levels keep the default.
		super.finish();
		if (this.animateExit) {
			this.overridePendingTransition(0, R.anim.dock_bottom_exit);
		} else if (Build.VERSION.SDK_INT > 27) {
			this.overridePendingTransition(0, 0);
		}

	}

	/**
	 * Finish activity when move out of launchpad.
	 */
	@Override
	public void onUserLeaveHint() {
		// Leaving the app closes the launchpad without the exit animation, unless the security
		// screen was opened from here; in that case only an active search is cleared.
		super.onUserLeaveHint();
		if (!this.securityOpened) {
			this.animateExit = false;
			this.finish();
		} else if (this.mode == LaunchMode.SEARCH) {
			searchView.clearSearch();
		}
	}

	/**
	 * Let user finish activity by pressing back button.
	 */
	@Override
	public void onBackPressed() {
		this.animateExit = true;
		this.finish();
	}

	@Override
	public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
		// Column count and layout width can change with the window size, so the favorites layout
		// is recomputed.
		super.onMultiWindowModeChanged(inMultiWindowMode);
		this.updateGridLayout();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.paused = true;
	}

	/**
	 * Called to retrieve per-instance state from an activity before being killed
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Ordering is saved locally only; the tab flag and mode written here are the keys onCreate
		// reads back.
		this.saveOrdering(false);
		outState.putBoolean("QUICK_ACTIONS_MODE_KEY", "NEW".equals(this.currentTab));
		outState.putSerializable("MOVEMENT_MODE_EXTRA_KEY", this.mode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		// Visibility is published as true on each start; onStop publishes false only when the stop
		// was not caused by opening the security screen.
		super.onStart();
		this.securityOpened = false;
		EventBus.publish(true, "launchpad_activity_visibility_change");
	}

	@Override
	public void onStop() {
		if (!this.securityOpened) {
			EventBus.publish(false, "launchpad_activity_visibility_change");
		}

		super.onStop();
	}

	/**
	 * Called when user make touches on the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On a touch down (action 0) that reaches the activity while the search field has focus,
		// the event goes to the search view instead.
		if (event.getAction() == 0) {
			View currentFocus = this.getCurrentFocus();
			if (currentFocus != null && currentFocus.getId() == R.id.search_edit_text) {
				return searchView.dispatchTouchEvent(event);
			}
		}

		return super.onTouchEvent(event);
	}

	public abstract class GridAdapter extends DragDropListener {
		public final LaunchPadActivity activity = LaunchPadActivity.this;

		public GridAdapter(DragHost host, DragCallbacks callbacks) {
			super(host, callbacks);
		}

		@Override
		public List<Integer> getFavoriteIds() {
			// Lists the three views onCreate attaches the favorites drag listener to.
			return Arrays.asList(R.id.tvEmptyFavorites, R.id.favoritesRecyclerView, R.id.favoritesContainer);
		}
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	/**
	 * The adapters' host; item clicks reach the activity through it.
	 */
	public class AppsHost implements AppsAdapter.ActivityHost {
		public final LaunchPadActivity activity = LaunchPadActivity.this;
	}

	public class TabEntry {
		public final Fragment fragment;
		public final String tag;
		public final View view;
		public final int viewId;

		public TabEntry(Fragment fragment, String tag, View view) {
			this.fragment = fragment;
			this.tag = tag;
			this.view = view;
			this.viewId = view.getId();
		}

		/**
		 * Deselecting only clears activation; selecting either toggles the current tab back to
		 * APPS or activates this tab and records its tag.
		 */
		public void updateSelection(boolean selected) {
			if (selected) {
				String newTab;
				// Selecting the already active tab again toggles back to the apps view
				if (this.tag.equals(LaunchPadActivity.this.currentTab) && !LaunchPadActivity.this.restoring && !LaunchPadActivity.this.paused) {
					this.view.setActivated(false);
					if (UiUtils.isTablet(LaunchPadActivity.this)) {
						LaunchPadActivity.this.findViewById(R.id.option_container).setVisibility(View.VISIBLE);
						LaunchPadActivity.this.findViewById(R.id.quick_action_container).setVisibility(View.GONE);
					} else {
						LaunchPadActivity.this.showSectionLanding();
					}

					newTab = "APPS";
				} else {
					// For example, tapping NEW while APPS is current activates it, shows
					// CreateNewFragment and sets currentTab to NEW; tapping it again takes the
					// branch above and returns to APPS.
					this.view.setActivated(true);
					if (this.tag.equals("NEW")) {
						LaunchPadActivity.this.showQuickActionFragment(this.fragment);
					}

					newTab = this.tag;
				}

				LaunchPadActivity.this.currentTab = newTab;
			} else {
				this.view.setActivated(false);
			}

		}
	}

	public class UiEndTask extends UiStartTask {
		public UiEndTask(SecurityStatusSource statusSource, View.OnClickListener listener) {
			super(statusSource, listener);
		}

		@Override
		public View getAnchorView() {
			// The tablet anchor for the status indicator.
			return LaunchPadActivity.this.findViewById(R.id.bis_status_option_container);
		}
	}

	public class PostRedirectTask extends UiStartTask {
		@Override
		public View getAnchorView() {
			// The phone anchor for the status indicator.
			return (BisShieldView) LaunchPadActivity.this.findViewById(R.id.shieldViewContainer);
		}

		public PostRedirectTask(SecurityStatusSource statusSource, View.OnClickListener listener) {
			super(statusSource, listener);
		}
	}

	public abstract class UiStartTask implements SecurityStatusSource.StatusListener {
		public final SecurityStatusSource statusSource;

		/**
		 * The constructor calls getAnchorView, so the anchor must already be in the inflated
		 * layout; it also registers this task on the status source, and onDestroy removes it.
		 */
		public UiStartTask(SecurityStatusSource statusSource, View.OnClickListener listener) {
			this.statusSource = statusSource;
			this.getAnchorView().setOnClickListener(listener);
			this.getAnchorView().setContentDescription(this.describeLevel(statusSource.getThreatLevel2()));
			statusSource.listeners.add(this);
		}

		public void refreshVisibility() {
			// Shown only when the source is enabled and the threat level is past the first
			// constant of its enum.
			boolean visible = this.statusSource.isEnabled() && this.statusSource.getThreatLevel2().ordinal() > 0;
			LauncherLog.logInfoTagged(this, "LAUNCHER_LIB LBIS", "show shield:" + visible);
			this.getAnchorView().setVisibility(visible ? 0 : 8);
		}

		public final CharSequence describeLevel(RiskLevel level) {
			return LaunchPadActivity.this.getString(R.string.accessibility_launcher_bis_status_shield_content_description, level.getLabel());
		}

		public abstract View getAnchorView();

		@Override
		public void onStatusChanged(RiskLevel level) {
			// Each status change updates both the spoken description and the visibility.
			this.getAnchorView().setContentDescription(this.describeLevel(level));
			this.refreshVisibility();
		}
	}

	public class PhoneTabController extends TabController {
		@Override
		public void apply(boolean enabled) {
			// When enabled, the tab is shown, its clicks go to the activity's onClick, and a NEW
			// TabEntry is registered; when disabled, it stays INVISIBLE, keeping its space, and
			// loses its click listener.
			View newTab = LaunchPadActivity.this.findViewById(R.id.launchpad_tab_new);
			if (enabled) {
				newTab.setVisibility(View.VISIBLE);
				newTab.setOnClickListener(LaunchPadActivity.this);
				LaunchPadActivity activity = LaunchPadActivity.this;
				activity.tabs.add(activity.new TabEntry(new CreateNewFragment(), "NEW", newTab));
			} else {
				newTab.setVisibility(View.INVISIBLE);
				newTab.setOnClickListener(null);
			}
		}
	}

	public class TabletTabController extends TabController {
		@Override
		public void apply(boolean enabled) {
			// The tablet variant follows the same rule: an enabled tab is shown and registered as
			// NEW, and a disabled one is made INVISIBLE with no click listener.
			View newTab = LaunchPadActivity.this.findViewById(R.id.launchpad_tab_new);
			if (enabled) {
				newTab.setVisibility(View.VISIBLE);
				newTab.setOnClickListener(LaunchPadActivity.this);
				LaunchPadActivity activity = LaunchPadActivity.this;
				activity.tabs.add(activity.new TabEntry(new CreateNewFragment(), "NEW", newTab));
			} else {
				newTab.setVisibility(View.INVISIBLE);
				newTab.setOnClickListener(null);
			}
		}
	}

	/**
	 * onCreate picks the tablet or phone subclass and calls apply once, passing whether the
	 * personalizer has items.
	 */
	public abstract class TabController {
		public abstract void apply(boolean enabled);
	}
}
