// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.dzzal;

public class cxs {
    public final tfpzj listener;

    public cxs(tfpzj listener) {
        this.listener = listener;
    }
}
