/*
 * Mutable holder for a list of risk-list entries, starting empty.
 */
package app.bis.security.ui;

import app.bis.security.ui.adapter.ListEntry;

import java.util.LinkedList;
import java.util.List;

public class RiskItemList {

    public List<ListEntry> items = new LinkedList<>();
}
