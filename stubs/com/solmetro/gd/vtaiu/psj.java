// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.vtaiu;

/** An analytics request record. */
public class psj {
    public final String type;
    public final Object params;

    public psj(String type, Object params) {
        this.type = type;
        this.params = params;
    }
}
