/*
 * RecyclerView adapter for the quick action row, backed by a ListRepository of LauncherItem. It
 * starts out sharing the repository's own list. On attach it registers as a listener and swaps in
 * a copy, and each later change hands a fresh copy to a NotifyRunnable on the UI thread. Each
 * holder gets one click listener when it is created, and that listener launches whatever item sits
 * at the holder's position at click time.
 */
package app.launchpad.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.launcher.section.ChangeNotifier;
import app.launcher.section.LauncherItem;
import app.personalization.ListRepository;

import com.solmetro.gd.widget.GDTextView;
import com.solmetro.launcher.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QuickActionAdapter extends RecyclerView.Adapter implements ChangeNotifier.ChangeListener<LauncherItem> {

    public Activity activity;
    public ListRepository repository;
    public List<LauncherItem> items;

    public QuickActionAdapter(Activity activity, ListRepository repository) {
        this.activity = activity;
        this.repository = repository;
        // The repository's own list stays in use until the first NotifyRunnable runs, so
        // getItemCount works before attach.
        this.items = repository.items;
    }

    @Override
    public void onChanged(@NonNull Collection<LauncherItem> snapshot) {
        // A copy, so later changes to the snapshot do not alter the list the view is showing. It
        // replaces the shown list on the UI thread, right before the view is told.
        activity.runOnUiThread(new NotifyRunnable(this, new ArrayList<>(snapshot)));
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long.
        return items.get(position).hashCode();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        repository.listeners.add(this);
        // Loads the repository's current items right after registering, through the same UI-thread
        // swap that onChanged uses.
        activity.runOnUiThread(new NotifyRunnable(this, new ArrayList<>(repository.items)));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        QuickActionViewHolder view = (QuickActionViewHolder) holder;
        LauncherItem item = items.get(position);

        view.icon.setImageDrawable(item.icon);
        view.label.setText(item.label);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view_ = LayoutInflater.from(activity).inflate(R.layout.launchpad_quick_action_item, parent, false);
        QuickActionViewHolder holder = new QuickActionViewHolder(view_);
        // Set once per holder rather than on each bind, because the listener looks up the item by
        // adapter position when tapped.
        holder.itemView.setOnClickListener(new QuickActionClickListener(this, holder));
        return holder;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Undoes the registration made in onAttachedToRecyclerView, so a detached adapter gets no
        // change callbacks.
        repository.listeners.remove(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class QuickActionViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public GDTextView label;

        public QuickActionViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.quickActionItemImage);
            label = itemView.findViewById(R.id.quickActionItemText);
        }
    }

}
