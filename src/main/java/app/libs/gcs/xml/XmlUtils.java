package app.libs.gcs.xml;

/**
 * Registered in ServiceLocator under the name "xmlUtilsApi".
 */
public class XmlUtils {
}
