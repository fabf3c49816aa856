/*
 * RecyclerView adapter for the launchpad app grid, fed by a ChangeNotifier repository of
 * LaunchItem. On attach it registers as a repository listener, loads the current snapshot and
 * registers a data observer, and detaching undoes the listener and the observer. Every snapshot,
 * whether it comes from attach, a repository change or a new filter, goes through updateItems,
 * which filters it, copies it and swaps it in on the main looper before notifying the view.
 * Binding styles each cell from the adapter's mode, and each view holder gets a DragTouchListener
 * that drives reordering and dragging out.
 */
package app.launchpad.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.LauncherConfig;
import app.launcher.section.ChangeNotifier;
import app.launcher.section.LauncherItem;
import app.launchpad.LaunchMode;
import app.launchpad.dragdrop.ItemDropListener;
import app.launchpad.filter.Filter;
import app.launchpad.filter.ListSection;
import app.launchpad.model.LaunchItem;
import app.launchpad.ui2.AlphaStateDrawable;
import app.webapp.WebAppsResponse;
import launcher.util.LauncherLog;
import launcher.util.UiUtils;

import com.solmetro.launcher.R;
import com.solmetro.launcher.ui.view.AppsTitleTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AppsAdapter extends RecyclerView.Adapter implements ChangeNotifier.ChangeListener<LaunchItem> {
    public ChangeNotifier<LaunchItem> repository;
    public List<LaunchItem> items;
    public Filter<LaunchItem> filter;

    public Context context;
    public View.OnDragListener dragListener;
    public View.OnLongClickListener longClickListener;
    public ItemDropListener actionListener;

    public ModeListener modeListener;
    public LaunchMode mode = LaunchMode.NORMAL;

    public ActivityHost host;

    /**
     * Cell width in pixels applied in onCreateViewHolder; the default -1 equals
     * ViewGroup.LayoutParams.MATCH_PARENT, so cells fill the parent width until it is set.
     */
    public int itemWidth = -1;


    /**
     * Called after each list swap with the adapter's mode and whether the filtered list is empty.
     */
    public interface ModeListener {
        void onModeChanged(LaunchMode newMode, boolean isListEmpty);
    }

    public interface ActivityHost {

    }

    // Keeps the local item list in step with moves and removals reported to the adapter.
    public RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            List<LaunchItem> filteredItems = items;
            // Mirrors a single move in items by rotating the span between the two positions.
            // Moving 1 to 3 in [a,b,c,d,e] rotates [b,c,d] left by one, giving [a,c,d,b,e]; moving
            // 3 to 1 rotates the same span right, giving [a,d,b,c,e].
            if (fromPosition <= toPosition) {
                Collections.rotate(filteredItems.subList(fromPosition, toPosition + 1), -1);
            } else {
                Collections.rotate(filteredItems.subList(toPosition, fromPosition + 1), 1);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Drops the element at positionStart so the list stays aligned with the removal the
            // adapter reported.
            items.remove(positionStart);
        }
    };

    public AppsAdapter(Context context, ChangeNotifier<LaunchItem> repository, View.OnDragListener dragListener) {
        this.context = context;
        this.repository = repository;
        this.dragListener = dragListener;
    }

    public final void updateItems(Collection<LaunchItem> source) {
        // Applies the filter when one is set, then copies the result into a new list, so the
        // adapter never holds the caller's collection.
        final List<LaunchItem> newItems = new ArrayList<>(filter != null ? filter.filter(source) : source);
        // The first call installs the list at once, so getItemCount has a list before the posted
        // swap runs; later calls keep showing the old list until then.
        if (items == null) {
            items = newItems;
        }

        // The swap and notifyDataSetChanged run on the main looper, the thread RecyclerView reads
        // the adapter from.
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LauncherLog.logInfoTagged(AppsAdapter.class, "Personalization Service", "notifyDataSetChanged");
                items = newItems;
                notifyDataSetChanged();
                // After the swap, so that the listener's layout sees the new item count.
                if (modeListener != null) {
                    modeListener.onModeChanged(mode, newItems.isEmpty());
                }
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        LauncherLog.logInfoTagged(AppsAdapter.class, "Personalization Service", "Add repository listener.");
        // While attached, every repository change calls onChanged, which reloads through
        // updateItems.
        repository.listeners.add(this);

        updateItems(repository.snapshot());
        // Registered after the first load, because the observer edits items in place and needs the
        // list that first updateItems call installs.
        registerAdapterDataObserver(dataObserver);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppViewHolder view = (AppViewHolder) holder;
        LauncherItem appInfo = items.get(position).app;

        // Items without an icon get the web app placeholder; requireNonNull throws if the drawable
        // has no constant state.
        Drawable iconDrawable = appInfo.icon != null ? appInfo.icon : ContextCompat.getDrawable(context, R.drawable.launcher_webapp_placeholder);
        Drawable.ConstantState constantState = Objects.requireNonNull(iconDrawable.getConstantState());
        // A mutated copy made from the constant state, so alpha changes on this cell do not reach
        // other drawables sharing that state.
        Drawable wrapped = constantState.newDrawable().mutate();
        int disabledAlpha = context.getResources().getInteger(R.integer.nav_bar_icon_disable_alpha);
        int enableAlpha = context.getResources().getInteger(R.integer.nav_bar_icon_enabled_alpha);
        // The wrapper gets the disabled and enabled alpha values from resources and a flag that is
        // true in every mode except NORMAL.
        view.icon.setImageDrawable(new AlphaStateDrawable(wrapped, disabledAlpha, enableAlpha, mode != LaunchMode.NORMAL));

        view.title.setText(appInfo.label);

        LaunchItem launchItem = items.get(position);
        boolean isAppStore = "bbappStore".equals(appInfo.activityName);
        WebAppsResponse.AppStoreType storeType = WebAppsResponse.AppStoreType.fromIndex(LauncherConfig.getAppStoreType());
        // The badge shows only on the item whose activity name is bbappStore, when the stored
        // unseen count is above zero and the store type is ACCESS or UEM; a count of 3 with UEM
        // shows it, the same count with another type hides it.
        boolean isBadgeVisible = isAppStore &&
                LauncherConfig.config.getInt("webAppsUnseenCountKey", 0) > 0 &&
            (storeType == WebAppsResponse.AppStoreType.ACCESS
                || storeType == WebAppsResponse.AppStoreType.UEM);

        if (isBadgeVisible && !UiUtils.isTablet(context)) {
            // On phones the badge end margin is reset on every bind, to the padding dimension for
            // SECTIONS items or in search mode and to 0 otherwise, so a recycled view does not
            // keep an old margin; on tablets it is left unchanged.
            int paddingRight = 0;

            if (launchItem.section == ListSection.SECTIONS || mode == LaunchMode.SEARCH) {
                paddingRight = context.getResources().getDimensionPixelSize(R.dimen.launchpad_item_app_badge_padding_right);
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.badge.getLayoutParams();
            params.setMarginEnd(paddingRight);
            view.badge.setLayoutParams(params);
        }
        view.badge.setVisibility(isBadgeVisible ? View.VISIBLE : View.GONE);

        view.itemLayout.setContentDescription(appInfo.label);
        // Tag and id both carry the bound position, and every cell shares the same drag listener.
        view.itemLayout.setTag(position);
        view.itemLayout.setId(position);
        view.itemLayout.setOnDragListener(dragListener);
        // A new click listener on each bind holds the item now shown, so a recycled view never
        // launches the item it showed before.
        view.itemLayout.setOnClickListener(new AppClickListener(this, appInfo));
    }

    @NonNull
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.launchpad_apps_item, parent, false);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Params are replaced only when the inflated width differs from itemWidth, and the
        // replacement keeps the inflated height.
        if (params.width != itemWidth) {
            view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, params.height));
        }

        AppViewHolder holder = new AppViewHolder(view);
        // Icon and title share one touch listener, so a press on either starts reordering or
        // dragging.
        DragTouchListener dragTouchListener = new DragTouchListener(this, holder);

        holder.icon.setOnTouchListener(dragTouchListener);
        holder.title.setOnTouchListener(dragTouchListener);
        // The long-click listener is read when the holder is made, so one assigned later reaches
        // only holders created afterwards.
        holder.itemLayout.setOnLongClickListener(longClickListener);
        return holder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        LauncherLog.logInfoTagged(AppsAdapter.class, "Personalization Service", "Remove repository listener.");
        repository.listeners.remove(this);

        unregisterAdapterDataObserver(dataObserver);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onChanged(Collection<LaunchItem> snapshot) {
        LauncherLog.logInfoTagged(AppsAdapter.class, "Personalization Service", "Launch action repository has changed. Update Adapter data.");
        updateItems(snapshot);
    }

    public void setFilter(Filter<LaunchItem> filter2) {
        filter = filter2;
        // Re-filters the repository's current snapshot right away; the new list reaches the view
        // when the posted swap runs.
        updateItems(repository.snapshot());
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public AppsTitleTextView title;
        public View itemLayout;
        public View badge;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.appName);
            icon = itemView.findViewById(R.id.appImage);
            itemLayout = itemView.findViewById(R.id.app_item_layout);
            badge = itemView.findViewById(R.id.appBadgeView);
        }
    }
}
