/*
 * The outcomes of loading item properties. Loaded and Skipped carry no data and have a shared
 * instance each. PropertiesLoadingError carries the ConnectionError that caused the failure.
 */
package app.flagged.batch;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ItemPropertiesResult {
    public ItemPropertiesResult(DefaultConstructorMarker marker) {
    }

    public static final class Loaded extends ItemPropertiesResult {
        /**
         * Loaded and Skipped keep Object's equals, so only the same object compares equal, as with
         * ConnectionError.
         */
        public static final Loaded INSTANCE = new Loaded();

        public Loaded() {
            super(null);
        }
    }

    public static final class Skipped extends ItemPropertiesResult {
        public static final Skipped INSTANCE = new Skipped();

        public Skipped() {
            super(null);
        }
    }

    public static final class PropertiesLoadingError extends ItemPropertiesResult {
        public final ConnectionError connectionError;

        public PropertiesLoadingError(ConnectionError connectionError) {
            super(null);
            this.connectionError = connectionError;
        }

        /**
         * Errors are compared with Objects.equals, which uses ConnectionError's identity equality:
         * two results both holding NoInternet.INSTANCE are equal, but one holding a new
         * NoInternet() is not.
         */
        @Override
        public boolean equals(Object object) {
            if (this != object) {
                if (object instanceof PropertiesLoadingError) {
                    PropertiesLoadingError loadingError = (PropertiesLoadingError)object;
                    if (Objects.equals(this.connectionError, loadingError.connectionError)) return true;
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // A null error hashes to 0, which matches equals treating two nulls as equal.
            ConnectionError connectionError = this.connectionError;
            return connectionError != null ? connectionError.hashCode() : 0;
        }

        @Override
        public String toString() {
            // Builds text such as PropertiesLoadingError(connectionError=...), where the inner
            // part is the error's own toString.
            StringBuilder stringBuilder = new StringBuilder("PropertiesLoadingError(connectionError=");
            stringBuilder.append(this.connectionError);
            stringBuilder.append(")");
            return stringBuilder.toString();
        }
    }

}
