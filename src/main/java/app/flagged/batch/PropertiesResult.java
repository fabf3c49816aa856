/*
 * Outcome of a property load: either the shared Success instance or a LoadError carrying a
 * non-null ConnectionError, which ItemsSyncTask tells apart with instanceof.
 */
package app.flagged.batch;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class PropertiesResult {
    /**
     * The marker is ignored; both subclasses pass null.
     */
    public PropertiesResult(DefaultConstructorMarker marker) {
    }

    public static final class Success extends PropertiesResult {
        /**
         * Callers test with instanceof, so separately constructed Success objects behave the same.
         */
        public static final Success instance = new Success();

        public Success() {
            super(null);
        }
    }

    public static final class LoadError extends PropertiesResult {
        public final ConnectionError connectionError;

        public LoadError(ConnectionError connectionError) {
            super(null);
            Intrinsics.checkNotNullParameter(connectionError, "connectionError");
            this.connectionError = connectionError;
        }

        @Override
        public boolean equals(Object other) {
            // Two LoadErrors are equal when their connection errors are equal.
            return this != other ? !(other instanceof PropertiesResult.LoadError) ? false : Intrinsics.areEqual(this.connectionError, ((PropertiesResult.LoadError) other).connectionError) : true;
        }

        @Override
        public int hashCode() {
            ConnectionError error = this.connectionError;
            return error != null ? error.hashCode() : 0;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // The text is labeled Error, not LoadError.
            builder.append("Error(connectionError=");
            builder.append(this.connectionError);
            builder.append(")");
            return builder.toString();
        }
    }
}
