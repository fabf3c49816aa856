package app.flagged.batch;

import j.a.a.a.c.r.h0.f_2;

import java.util.List;

public interface PropertiesLoader {

    /**
     * Implementations must return Success or LoadError; any other result makes ItemsSyncTask
     * throw.
     */
    public PropertiesResult loadProperties(List<? extends f_2> items);
}
