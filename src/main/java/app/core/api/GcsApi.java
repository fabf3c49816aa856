package app.core.api;

/**
 * The shared library's entry point, as registered in ServiceLocator under this type.
 */
public interface GcsApi {
}
