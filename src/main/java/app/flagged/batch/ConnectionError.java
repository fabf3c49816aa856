/*
 * Defines the fixed set of connection failures that the sync code reports. Each kind is a final
 * subclass with a shared INSTANCE and a fixed, readable message. ItemsSyncSource tells kinds apart
 * with instanceof to choose its retry. None of the classes overrides equals, so two errors are
 * equal only when they are the same object.
 */
package app.flagged.batch;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ConnectionError {
    /**
     * Readable text for the failure, set once by the subclass; ItemsSyncSource writes it to the
     * log when a download fails.
     */
    public final String message;

    /**
     * The marker is never read, and every subclass passes null.
     */
    public ConnectionError(String message, DefaultConstructorMarker marker) {
        this.message = message;
    }

    public static final class NoError extends ConnectionError {
        /**
         * The constructor is public too, so other instances can exist; instanceof checks match
         * them, but equality against INSTANCE does not.
         */
        public static final NoError INSTANCE = new NoError();

        public NoError() {
            super("No error", null);
        }
    }

    /**
     * ItemsSyncSource answers this kind by switching the connection to basic auth and retrying
     * once, but only if enableBasicAuth returns true.
     */
    public static final class InvalidCredentials extends ConnectionError {
        public static final InvalidCredentials INSTANCE = new InvalidCredentials();

        public InvalidCredentials() {
            super("Invalid credentials entered", null);
        }
    }

    /**
     * ItemsSyncSource retries this kind and NoInternet once, right away and with the same sync
     * state.
     */
    public static final class ConnectionTimeout extends ConnectionError {
        public static final ConnectionTimeout INSTANCE = new ConnectionTimeout();

        public ConnectionTimeout() {
            super("Connection timed out", null);
        }
    }

    public static final class NoInternet extends ConnectionError {
        public static final NoInternet INSTANCE = new NoInternet();

        public NoInternet() {
            super("Request failed, lack of internet connection?", null);
        }
    }

    public static final class NoRoute extends ConnectionError {
        public static final NoRoute INSTANCE = new NoRoute();

        public NoRoute() {
            super("Request failed, no route to host", null);
        }
    }

    public static final class ItemNotFound extends ConnectionError {
        public static final ItemNotFound INSTANCE = new ItemNotFound();

        public ItemNotFound() {
            super("Item not found on the server", null);
        }
    }

    /**
     * ItemsSyncSource does not retry this kind, UntrustedSsl or WrongVersion; the error is passed
     * on as it is.
     */
    public static final class InvalidServer extends ConnectionError {
        public static final InvalidServer INSTANCE = new InvalidServer();

        public InvalidServer() {
            super("Invalid Exchange server entered", null);
        }
    }

    public static final class UntrustedSsl extends ConnectionError {
        public static final UntrustedSsl INSTANCE = new UntrustedSsl();

        public UntrustedSsl() {
            super("SSL certificate not trusted", null);
        }
    }

    public static final class WrongVersion extends ConnectionError {
        public static final WrongVersion INSTANCE = new WrongVersion();

        public WrongVersion() {
            super("Wrong Exchange version", null);
        }
    }

    public static final class MailboxFull extends ConnectionError {
        public static final MailboxFull INSTANCE = new MailboxFull();

        public MailboxFull() {
            super("Exceeded maximum mailbox size", null);
        }
    }

    public static final class PropertiesNotLoaded extends ConnectionError {
        public static final PropertiesNotLoaded INSTANCE = new PropertiesNotLoaded();

        public PropertiesNotLoaded() {
            super("Item properties not loaded", null);
        }
    }

    /**
     * This is the only kind that makes ItemsSyncSource download again from an empty sync state.
     */
    public static final class UnknownError extends ConnectionError {
        public static final UnknownError INSTANCE = new UnknownError();

        public UnknownError() {
            super("Unknown connection error", null);
        }
    }

}
