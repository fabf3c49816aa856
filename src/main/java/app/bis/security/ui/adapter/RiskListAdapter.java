/*
 * Feeds the security risk list to a RecyclerView. The adapter owns a RiskListModel, shows its
 * visibleEntries and picks a view holder by entry type; holders that take clicks call the shared
 * clickListener. A header click toggles that group's key in collapsedIds, rebuilds the visible
 * list and sends range notifications. A report click sends the URL to an installed open-url
 * service provider through ICC, and a settings click opens the analytics settings.
 */
package app.bis.security.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.launcher.AuthorizationManager;
import app.notes.list.AppHelpers;
import app.webapp.UrlWebApp;
import app.bis.security.ui.SecurityScreen;
import launcher.util.LauncherLog;

import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.security_screen.view.SecurityStatusActivity;

import java.util.Objects;

public class RiskListAdapter extends RecyclerView.Adapter implements RiskListModel.Listener {

    public final SecurityScreen screen;
    /**
     * The model gets this adapter as its listener, which is why the click code can cast that
     * listener back to RecyclerView.Adapter.
     */
    public RiskListModel model = new RiskListModel(this);

    public final ClickListener clickListener = new ClickListener() {

        @Override
        public void onEntryClicked(ListEntry entry) {

            if (entry.getType() == ListEntry.TYPE_RISK_HEADER) {
                RiskHeaderEntry riskEntry = (RiskHeaderEntry) entry;

                RiskListModel listModel = RiskListAdapter.this.model;
                // Read before rebuilding; headers are never filtered out, so the header keeps this
                // index after rebuildVisible.
                int pos = listModel.visibleEntries.indexOf(riskEntry);
                Integer key = riskEntry.key;
                // A key in collapsedIds means its items are visible, so this branch hides them:
                // with the header at 2 and itemCount 3, rows 3 to 5 are removed. itemCount must
                // equal the number of item entries that directly follow the header, or the
                // notifications disagree with visibleEntries.
                if (listModel.collapsedIds.contains(key)) {
                    listModel.collapsedIds.remove(key);
                    listModel.rebuildVisible();
                    ((RecyclerView.Adapter) listModel.listener).notifyItemRangeRemoved(pos + 1, riskEntry.itemCount);
                }
                else {
                    // Adding the key makes the group's items visible again, inserted right after
                    // the header.
                    listModel.collapsedIds.add(key);
                    listModel.rebuildVisible();
                    ((RecyclerView.Adapter) listModel.listener).notifyItemRangeInserted(pos + 1, riskEntry.itemCount);
                }

                ((RecyclerView.Adapter) listModel.listener).notifyItemChanged(pos);
            }
            else if (entry.getType() == ListEntry.TYPE_REPORT) {
                SecurityScreen securityScreen = RiskListAdapter.this.screen;
                String url = ((ReportEntry) entry).url;
                // The screen must be a SecurityStatusActivity, or this cast throws
                // ClassCastException.
                Activity activity = (SecurityStatusActivity) securityScreen;
                // When this app's own package is an open-url provider, this branch only requires a
                // non-null AuthorizationManager instance.
                if (AppHelpers.isOpenUrlProvider(activity.getPackageName())) {
                    Objects.requireNonNull(AuthorizationManager.getInstance());
                } else {
                    // Asks the GD runtime for application providers of the open-url service at
                    // this version and lets AppHelpers pick one.
                    GDServiceProvider provider = AppHelpers.findPreferredProvider(GDAndroid.getInstance()
                            .getServiceProvidersFor("com.solmetro.gdservice.open-url.http", "1.0.0.0",
                            GDServiceType.GD_SERVICE_TYPE_APPLICATION));
                    if (provider == null) {
                        // With no provider, a short toast tells the user, and nothing is sent.
                        Toast.makeText(activity, R.string.web_app_bba_not_installed, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // The listener is set before sendTo, so callbacks for this request go
                            // to the authorization manager's listener.
                            GDServiceClient.setServiceClientListener(AuthorizationManager.getInstance().getListener());
                            // Calls the service method "open" with the URL as its parameters and
                            // no attachments, and asks for the provider to be brought to the
                            // foreground.
                            GDServiceClient.sendTo(provider.getAddress(), "com.solmetro.gdservice.open-url.http", "1.0.0.0",
                                    "open", url, null, GDICCForegroundOptions.PreferPeerInForeground);
                        } catch (GDServiceException e) {
                            // A failed send is only logged; the user sees no message.
                            LauncherLog.logErrorTagged(UrlWebApp.class, "LAUNCHER_LIB", "Failed to launch Access through ICC");
                        }
                    }
                }
            }
            else if (entry.getType() == ListEntry.TYPE_SETTINGS) {
                BlackberryAnalyticsCommon analytics = BlackberryAnalyticsCommon.INSTANCE;
                // The call runs while holding the class lock, so it cannot overlap other code
                // synchronized on that class.
                synchronized (BlackberryAnalyticsCommon.class) {
                    BlackberryAnalyticsCommon.displayAnalyticsSettings();
                }
            }

        }
    };

    public RiskListAdapter(SecurityScreen screen) {
        this.screen = screen;
    }

    @Override
    public int getItemCount() {
        // Counts only visible entries, so hidden items take no positions.
        return model.visibleEntries.size();
    }

    @Override
    public int getItemViewType(int position) {
        return model.visibleEntries.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ListViewHolder)holder).bind(model.visibleEntries.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        ClickListener cl = clickListener;
        // View types come from ListEntry.getType. The update and risk item holders take no click
        // listener, and any unlisted type falls through to the risk item layout. SpacerEntry
        // reports TYPE_SETTINGS, so it gets the settings layout.
        switch (type) {
            case ListEntry.TYPE_RISK_HEADER:
                return new RiskHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bis_risk_header, parent, false), cl);
            case ListEntry.TYPE_REPORT:
                return new ReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bis_report_item, parent, false), cl);
            case ListEntry.TYPE_UPDATE:
                return new UpdateTimeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bis_update_time_item, parent, false));
            case ListEntry.TYPE_SETTINGS:
                SettingsViewHolder vh = new SettingsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bis_settings_item, parent, false), cl);
                return vh;
            case ListEntry.TYPE_RISK_ITEM:
            default:
                return new RiskItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bis_risk_item, parent, false));
        }
    }

    /**
     * Base for every holder here; onBindViewHolder calls bind with the entry at that position each
     * time a row is shown or rebound.
     */
    public static abstract class ListViewHolder extends RecyclerView.ViewHolder {

        public ListViewHolder(View parent) {
            super(parent);
        }

        public abstract void bind(ListEntry entry);
    }

    /**
     * Shared by the clickable holders; they pass the bound entry, and the adapter acts on its
     * type.
     */
    public interface ClickListener {

        void onEntryClicked(ListEntry entry);
    }
}
