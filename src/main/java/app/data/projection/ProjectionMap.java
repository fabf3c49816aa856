package app.data.projection;

import java.util.HashMap;
import java.util.Map;

/**
 * Projection column name to the SQL that gives it, written as "expression AS name" so the cursor
 * keeps the column name.
 */
public class ProjectionMap extends HashMap<String, String> {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static void addMapping(Map<String, String> columns, String name, String expression) {
        columns.put(name, expression + " AS " + name);
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.columns.putAll(this);
        return builder;
    }

    public static class Builder {
        public final ProjectionMap columns = new ProjectionMap();

        public Builder add(String name, String expression) {
            addMapping(columns, name, expression);
            return this;
        }

        public ProjectionMap build() {
            ProjectionMap map = new ProjectionMap();
            map.putAll(columns);
            return map;
        }
    }
}
