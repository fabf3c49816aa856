/*
 * Base for risk-level sources, exposing enablement, the current level and a detailed report;
 * listeners are kept in a public list that subclasses notify of changes.
 */
package app.security;

import app.bis.security.model.RiskLevel;
import app.bis.security.model.RiskReport;

import java.util.LinkedList;
import java.util.List;

public abstract class SecurityStatusSource {

    public interface StatusListener {
        void onStatusChanged(RiskLevel status);
    }

    public final List<StatusListener> listeners = new LinkedList<>();

    public abstract boolean isEnabled();

    public abstract RiskLevel getThreatLevel2();

    public abstract RiskReport getSecurityStatusDetails2();
}
