/*
 * Row that carries the report URL to open when it is clicked.
 */
package app.bis.security.ui.adapter;

public class ReportEntry implements ListEntry {

    public final String url;

    public ReportEntry(String url) {
        this.url = url;
    }

    @Override
    public int getType() {
        return TYPE_REPORT;
    }
}
