/*
 * Builds an AppEntry for one package. It first resolves the label and icon, then reads the section
 * list from an XML raw resource looked up under the package or under a resource package named in
 * its meta-data. Each failure along the way is logged and returns the entry built so far, so
 * callers get a label and icon without sections rather than an error. Parsed sections become
 * ShortcutItems sorted into pinned, flagged and regular lists.
 */
package app.launcher.section;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.solmetro.launcher.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import launcher.util.LauncherLog;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class loads the sections configuration of applications
 *
 */
public class SectionsLoader {
    /** Xml tag of section configuration record */
    private static final String SECTION_TAG_NAME = "section";

    /** Section configuration record attributes */
    private static final String SECTION_ATTRIBUTE_NAME_TITLE = "title";
    private static final String SECTION_ATTRIBUTE_NAME_ACTION = "action";
    private static final String SECTION_ATTRIBUTE_NAME_ICON = "icon";
    private static final String SECTION_ATTRIBUTE_NAME_TYPE = "type";
    private static final String SECTION_ATTRIBUTE_NAME_ENABLED = "enabled";

    /**
     * The name of meta-data to extract resource package name
     */
    private static final String RESOURCE_PACKAGE_NAME_METADATA = "GOOD_LAUNCHER_RES_PKG";

    /**
     * The name of raw resource to load section configs
     */
    private static final String SECTIONS_CONFIG_RESOURCE_INTERNAL = "launcher_sections";

    /**
     * Supplies the package manager and this launcher's own resources, configuration and display
     * metrics.
     */
    public Context context;

    public SectionsLoader(final Context context) {
        this.context = context;
    }


    /**
     * Retrieves sub-sections for application, specified by its fully-qualified package name
     * @param app - fully qualified package name of target application
     * @return list of sections as defined by launcher configuration file placed in application resources
     */
    public AppEntry loadSections(final String app) {

        // 1. Retrieve application label and icon
        final PackageManager packageManager = context.getPackageManager();
        Drawable icon;

        // Three chat package names use the launcher's own chat icon instead of the icon the app
        // declares.
        if (app.equals("com.solmetro.eagoodconnect") || app.equals("com.solmetro.goodconnect") || app.equals("com.solmetro.goodconnect2.enterprise")) {
            icon = context.getResources().getDrawable(R.drawable.launcher_chat);
        } else {
            try {
                icon = packageManager.getApplicationIcon(app);
            } catch (final PackageManager.NameNotFoundException nnfException) {
                LauncherLog.logInfoTagged(SectionsLoader.class, "LAUNCHER_LIB", "Failed to extract application icon for " + app + ", using default");
                // An uninstalled package still gets an entry, drawn with the system default
                // activity icon.
                icon = packageManager.getDefaultActivityIcon();
            }
        }

        // Stays empty if the package cannot be found.
        String appLabel = "";

        try {
            // This lookup runs before the chat-name check, so an uninstalled chat package keeps an
            // empty label rather than the chat title.
            final ApplicationInfo ai = packageManager.getApplicationInfo(app, 0);
            if (app.equals("com.solmetro.eagoodconnect") || app.equals("com.solmetro.goodconnect") || app.equals("com.solmetro.goodconnect2.enterprise")) {
                appLabel = context.getResources().getString(R.string.launcher_chat_title);
            } else if (ai != null) {
                appLabel = (String)packageManager.getApplicationLabel(ai);
            }
        } catch (final PackageManager.NameNotFoundException nnfException) {
            LauncherLog.logInfoTagged(SectionsLoader.class, "LAUNCHER_LIB", "Failed to extract application label for" + app);
        }

        // The AppEntry constructor also checks whether the package offers the launch service.
        AppEntry result = new AppEntry(icon, appLabel, app);


        // 2. Find and parse sections configuration
        Resources resources = null;
        try {
            AssetManager assetManager = context.getPackageManager()
                    .getResourcesForApplication(app).getAssets();

            Configuration configuration = context.getResources().getConfiguration();
            // Uses the target app's assets with this launcher's configuration and display metrics,
            // so strings and drawables resolve for the current locale and density.
            resources = new Resources(assetManager, context.getResources().getDisplayMetrics(), configuration);
        } catch (PackageManager.NameNotFoundException exception) {
            LauncherLog.logErrorTagged(SectionsLoader.class, "LAUNCHER_LIB",
                    "Failed to get resources for application package " + app);
        }
        // Null here only after the NameNotFoundException above; the entry is returned with no
        // sections.
        if (resources == null) {
            LauncherLog.logInfoTagged(SectionsLoader.class, "LAUNCHER_LIB", "Failed to extract " + app + " resources.");
            return result;
        }

        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setCoalescing(true); // put CDATA into text nodes

        DocumentBuilder docBuilder;
        try {
            docBuilder = docFactory.newDocumentBuilder();
        } catch (ParserConfigurationException exception) {
            LauncherLog.logInfoTagged(SectionsLoader.class, "LAUNCHER_LIB", "Failed to load parser configuration for " + app);
            return result;
        }

        // Defaults to the app itself. A valid meta-data value changes the package name used to
        // look up the sections file, titles and icons, while the assets stay those of the app.
        String targetApp = app;
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(app, PackageManager.GET_META_DATA);
            // A package without meta-data has a null metaData, and the NullPointerException branch
            // keeps targetApp as the app.
            final String appResPkg = appInfo.metaData.getString(RESOURCE_PACKAGE_NAME_METADATA);
            if (LauncherPackageCollector.isValidPackage(appResPkg)) {
                targetApp = appResPkg;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            LauncherLog.logInfoTagged(SectionsLoader.class, "LAUNCHER_LIB", "There are no sections resource package name provided in meta-data. Using " + app + " by default.");
        } catch (NullPointerException exception) {
            LauncherLog.logInfoTagged(SectionsLoader.class, "LAUNCHER_LIB", "Failed to retrieve meta-data for " + app + ".");
        }

        Document doc;
        InputStream inputStream = null;
        try {
            // getIdentifier returns 0 when no raw resource named launcher_sections exists.
            // openRawResource then throws Resources.NotFoundException, which is handled below.
            final int resId = resources.getIdentifier(SECTIONS_CONFIG_RESOURCE_INTERNAL, "raw", targetApp);

            inputStream = resources.openRawResource(resId);

            InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new InputStreamReader(inputStream));

            doc = docBuilder.parse(inputSource);
        } catch (IOException exception) {
            LauncherLog.logErrorTagged(SectionsLoader.class, "LAUNCHER_LIB", "Failed to extract sections configuration for " + targetApp);
            return result;
        } catch (SAXException exception) {
            LauncherLog.logErrorTagged(SectionsLoader.class, "LAUNCHER_LIB", "Failed to parse sections configuration for " + targetApp);
            return result;
        } catch (Resources.NotFoundException exception) {
            LauncherLog.logInfoTagged(SectionsLoader.class, "LAUNCHER_LIB", "Failed to extract sections configuration for" + targetApp);
            return result;
        } finally {
            // Runs on every exit path, including the early returns in the catch blocks, so the
            // stream is always closed once opened.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    LauncherLog.logInfoTagged(SectionsLoader.class, "LAUNCHER_LIB", "Failed to close sections configuration for " + targetApp);
                }
            }
        }

        if (doc == null)
            return result;

        // Retrieve section nodes
        NodeList sectionList = doc.getElementsByTagName(SECTION_TAG_NAME);
        if (sectionList == null) {
            return result;
        }
        // 3. Initialize sub-sections
        for (int i = 0; i < sectionList.getLength(); i++) {
            Node sectionNode = sectionList.item(i);

            String title = getAttribute(sectionNode, SECTION_ATTRIBUTE_NAME_TITLE);
            String action = getAttribute(sectionNode, SECTION_ATTRIBUTE_NAME_ACTION);
            String icon_string = getAttribute(sectionNode, SECTION_ATTRIBUTE_NAME_ICON);
            String type_string = getAttribute(sectionNode, SECTION_ATTRIBUTE_NAME_TYPE);
            String enabled_string = getAttribute(sectionNode, SECTION_ATTRIBUTE_NAME_ENABLED);

            // A section that lacks title, action, icon or type is skipped; enabled is optional.
            if (title != null && action != null && icon_string != null && type_string != null) {
                String sectionTitle;
                Drawable drawableIcon;
                int type = 0;
                boolean highPriority = false;

                try {
                    // A non-numeric type, for example "x", skips only this section.
                    type = Integer.valueOf(type_string);
                } catch (NumberFormatException exception) {
                    continue;
                }

                try {
                    // Title and icon are resource names, not display text. A name that does not
                    // resolve gives id 0 and a NotFoundException, which skips the section.
                    sectionTitle = resources.getText(resources.getIdentifier(title, "string", targetApp)).toString();
                    drawableIcon = resources.getDrawable(resources.getIdentifier(icon_string, "drawable", targetApp));
                } catch (Resources.NotFoundException exception) {
                    continue;
                }

                // an "enabled" value of 2 marks a flagged section
                try {
                    // A missing enabled attribute makes Integer.valueOf(null) throw
                    // NumberFormatException, so the section is not flagged. A value of "2" flags
                    // it and "1" does not.
                    highPriority = Integer.valueOf(enabled_string).intValue() == 2;
                } catch (NumberFormatException exception){
                    highPriority = false;
                }

                // Prepare sub-section and check is already added
                ShortcutItem shortcutItem = new ShortcutItem(sectionTitle, drawableIcon, result.packageName, action, type, highPriority);
                // Only regularSections is searched for an equal item; pinned and flagged items are
                // added without this check.
                if (!result.regularSections.contains(shortcutItem)) {
                    // Pinned, flagged and regular sections go to separate lists
                    if (shortcutItem.type == 2) {
                        // Type 2 is tested before the flag, so a section with type 2 and enabled 2
                        // goes only to pinnedSections.
                        result.pinnedSections.add(shortcutItem);
                    } else if (shortcutItem.highPriority) {
                        result.flaggedSections.add(shortcutItem);
                    } else {
                        result.regularSections.add(shortcutItem);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null when the attribute is absent. The nodes come from getElementsByTagName, which
     * yields only elements, so getAttributes is not null here.
     */
    public final String getAttribute(Node node, String name) {
        String result = null;
        NamedNodeMap attributes = node.getAttributes();
        Node attribute = attributes.getNamedItem(name);
        if (attribute != null) {
            result = attribute.getNodeValue();
        }
        return result;
    }
}
