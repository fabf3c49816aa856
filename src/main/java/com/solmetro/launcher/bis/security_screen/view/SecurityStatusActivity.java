/*
 * Shows the device's current security risk level and a grouped list of the risks behind it.
 * onCreate reads the level and the report once from a provider created for this activity, colours
 * the header, picks a message and flattens the report into list entries for the adapter. onStart
 * and onStop register and unregister the activity as a status listener and publish launchpad
 * visibility events around that span.
 */
package com.solmetro.launcher.bis.security_screen.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.security.SecurityProviderFactory;
import app.security.SecurityStatusSource;
import app.bis.security.model.RiskLevel;
import app.bis.security.model.RiskReport;
import app.bis.security.ui.adapter.RiskListModel;
import app.bis.security.ui.RiskMessages;
import app.bis.security.ui.SecurityScreen;
import app.bis.security.ui.adapter.RiskListAdapter;
import app.bis.security.ui.adapter.ListEntry;
import app.bis.security.ui.adapter.ReportEntry;
import app.bis.security.ui.adapter.RiskHeaderEntry;
import app.bis.security.ui.adapter.RiskItemEntry;
import app.bis.security.ui.adapter.SpacerEntry;
import app.bis.security.ui.adapter.UpdateTimeEntry;
import app.security.screen.listener.CloseClickListener;
import launcher.util.EventBus;

import com.solmetro.gd.GDAndroid;
import com.solmetro.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SecurityStatusActivity extends AppCompatActivity implements SecurityStatusSource.StatusListener, SecurityScreen
{

    public static final int INITIAL_STATE = 0;

    public final SecurityStatusSource statusProvider = SecurityProviderFactory.create();
    public View statusShapeView;
    public TextView shapeTitleView;
    public SecurityStatusToolbar toolbar;
    public final RiskListAdapter adapter = new RiskListAdapter(this);

    @CallSuper
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Initialises the GD runtime for this activity before any content is set.
        GDAndroid.getInstance().activityInit(this);

        setContentView(R.layout.activity_security_status);
        statusShapeView = findViewById(R.id.statusShape);
        shapeTitleView = findViewById(R.id.shapeTitleTV);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnBackClickListener(new CloseClickListener(SecurityStatusActivity.this));

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The level drives the toolbar icon, the header colour and the message below, so all three
        // agree.
        RiskLevel securityLevel = statusProvider.getThreatLevel2();
        toolbar.setSecurityStatus(securityLevel);
        statusShapeView.setBackgroundColor(getColor(RiskMessages.getColorRes(securityLevel)));
        int messageRes;
        // NONE, LOW and any other level not listed fall to the low message; for example MEDIUM
        // picks the medium text, while NONE picks the low one.
        switch (securityLevel)
        {
            case CRITICAL:
                messageRes = R.string.bis_security_status_message_critical;
                break;
            case HIGH:
                messageRes = R.string.bis_security_status_message_high;
                break;
            case MEDIUM:
                messageRes = R.string.bis_security_status_message_medium;
                break;
            case UNKNOWN:
                messageRes = R.string.bis_security_status_message_unknown;
                break;
            default:
                messageRes = R.string.bis_security_status_message_low;
                break;
        }
        shapeTitleView.setText(messageRes);

        // A null report leaves items null, which becomes an empty list further down, so the list
        // shows nothing.
        RiskReport report = statusProvider.getSecurityStatusDetails2();
        List<ListEntry> items;
        if (report == null)
        {
            items = null;
        }
        else
        {
            items = new ArrayList<>();
            // Each category with risks becomes a header entry followed by one entry per risk; a
            // category holding two risks yields a header with count 2 and then two item entries.
            for (Integer category : report.ids)
            {
                // categories without risks get no header
                if (report.getItems(category).size() == 0)
                {
                    continue;
                }
                String categoryName = report.titles.get(category.intValue());
                // A category missing from levels gets a NONE header level instead of a null.
                RiskLevel categoryLevel = !report.levels.containsKey(category) ? RiskLevel.NONE
                        : report.levels.get(category);
                items.add(new RiskHeaderEntry(category, categoryName, categoryLevel,
                        report.getItems(category).size()));
                for (RiskReport.RiskItem risk : report.getItems(category))
                {
                    items.add(new RiskItemEntry(category, risk.title, risk.level));
                }
            }
            // After all categories come the update time, the source entry only when source is
            // non-empty, and a closing spacer.
            items.add(new UpdateTimeEntry(report.date));
            if (!TextUtils.isEmpty(report.source))
            {
                items.add(new ReportEntry(report.source));
            }
            items.add(new SpacerEntry());
        }
        RiskListModel listModel = adapter.model;
        // allEntries has to be replaced before rebuildVisible and notifyDataSetChanged so the
        // adapter redraws from the new entries.
        listModel.allEntries = items != null ? items : Collections.emptyList();
        listModel.rebuildVisible();
        adapter.notifyDataSetChanged();
        // show the top of the content
        findViewById(R.id.scrollView).scrollTo(0, 0);
    }

    @CallSuper
    @Override
    public void onStart()
    {
        super.onStart();

        EventBus.publish(true, "launchpad_activity_visibility_change");
        // Paired with the removal in onStop, so the provider holds this activity as a listener
        // only between start and stop.
        statusProvider.listeners.add(this);
    }

    @CallSuper
    @Override
    public void onStop()
    {
        super.onStop();

        statusProvider.listeners.remove(this);

        // In multi-window mode the hidden event is skipped, so launchpad listeners keep the
        // visible state published in onStart.
        if (!isInMultiWindowMode())
        {
            EventBus.publish(false, "launchpad_activity_visibility_change");
        }
    }

    @Override
    public void onStatusChanged(@NonNull final RiskLevel securityLevel)
    {
    }



}
