// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.dzzal;

public interface tfpzj {
    void eahy(String token);

    void jcf(int errorCode);
}
