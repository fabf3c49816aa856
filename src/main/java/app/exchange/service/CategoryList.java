/*
 * Reads, merges and writes an XML list of categories, each keyed by name and identified by a guid.
 * parse turns bytes into a CategoryList, using Category.read for each category element and
 * skipElement for anything else. toBytes writes the entries that are not deleted back through
 * Category.write. merge builds a new list from a server copy and folds in local additions, edits
 * and deletions; it marks entries deleted instead of removing them, so toBytes can leave them out.
 * put and findByGuid are the lookups that both paths rely on.
 */
package app.exchange.service;

import android.util.Log;
import android.util.Xml;

import network.logging.TraceLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import org.apache.commons.lang3.StringUtils;

public class CategoryList {
  /**
   * Keyed by category name; put decides whether a later entry with a name already present replaces
   * the earlier one.
   */
  public Map<String, Category> categories;
  /**
   * Copied from the root element by parse and null there when the attribute is absent; toBytes
   * writes null as an empty string.
   */
  public String lastSavedTime = "";

  public CategoryList(Map<String, Category> categories) {
    this.categories = categories;
  }

  public CategoryList() {
    categories = new HashMap<>();
  }

  /**
   * Returns null on any XML or I/O failure rather than a partial list; a document with no valid
   * category elements yields an empty map.
   */
  public static CategoryList parse(byte[] bytes) {
    TraceLog.debug("MCL", "read MCL from xml");

    CategoryList mcl = new CategoryList();

    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

    try {
      XmlPullParser parser = Xml.newPullParser();
      // With namespace processing off, the root that toBytes writes in its CategoryList.xsd
      // namespace still matches the empty namespace required below.
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      parser.setInput(bais, null);
      parser.nextTag();
      parser.require(XmlPullParser.START_TAG, "", "categories");
      mcl.lastSavedTime = parser.getAttributeValue("", "lastSavedTime");
      // The loop ends at the first END_TAG that next() returns; text and other events between
      // children fail the START_TAG check and are passed over.
      while (XmlPullParser.END_TAG != parser.next()) {
        if (XmlPullParser.START_TAG != parser.getEventType()) {
          continue;
        }
        String name = parser.getName();
        if ("category".equals(name)) {
          // Entries missing a name, color or guid come back null and are dropped.
          Category data = Category.read(parser);
          if (data != null) {
            // A repeated name keeps the first entry unless that entry has renameOnFirstUse set.
            mcl.put(data.name, data);
          }

        } else {
          skipElement(parser);
        }
      }
    } catch (XmlPullParserException | IOException e) {
      TraceLog.debugWithError("MCL", "xml exception", e);
      return null;
    } finally {
      try {
        bais.close();
      } catch (IOException e) {
        TraceLog.debugWithError("MCL", "failed to close xml stream", e);
      }
    }
    return mcl;
  }

  /**
   * Consumes the current element and all its children, leaving the parser on the matching end tag;
   * it must be called on a START_TAG or it throws IllegalStateException. Example: for <a><b/></a>,
   * depth is 1 at <a>, 2 at <b>, 1 at </b> and 0 at </a>.
   */
  public static void skipElement(XmlPullParser parser)
      throws XmlPullParserException, IOException {
    if (parser.getEventType() != XmlPullParser.START_TAG) {
      throw new IllegalStateException();
    }
    int depth = 1;
    while (depth != 0) {
      switch (parser.next()) {
        case XmlPullParser.END_TAG:
          depth--;
          break;
        case XmlPullParser.START_TAG:
          depth++;
          break;
      }
    }
  }

  /**
   * Inserts only when the name is new or the existing entry has renameOnFirstUse set; otherwise
   * the earlier entry stays and data is ignored. Example: putting two entries named Red keeps the
   * first unless the first is marked renameOnFirstUse.
   */
  public final void put(String name, Category data) {
    Category category = categories.get(name);
    if (category == null || category.renameOnFirstUse) {
      categories.put(name, data);
    }
  }

  /**
   * The result's map starts as a copy of the server map, but the Category objects in it are
   * shared, so the steps below change the server's and the local list's objects in place.
   */
  public static CategoryList merge(CategoryList local, CategoryList server) {
    TraceLog.debugWithError("MCL", "merge categories", null);

    CategoryList result = new CategoryList();
    // The server's save time always wins.
    result.lastSavedTime = server.lastSavedTime;
    result.categories = new HashMap<>(server.categories);

    // new entries
    ArrayList<Category> list = new ArrayList<>();
    // Local entries with an empty guid are treated as new.
    for (Category category : local.categories.values()) {
      if (StringUtils.isEmpty(category.guid)) {
        list.add(category);
      }
    }

    for (Category category : list) {
      TraceLog.debugWithError("MCL", "new local category: " + category.displayName, null);
      String displayName = category.displayName;
      // New entries are matched to server entries by display name; if the server already has that
      // key, the local entry is left out and keeps its empty guid.
      Category l = result.categories.get(displayName);
      if (l == null) {
        // A fresh random UUID in braces; afterwards name equals displayName and color equals
        // originalColor, so the modified step below skips this entry.
        String newGuid = "{" + UUID.randomUUID().toString() + "}";
        category.guid = newGuid;
        category.name = category.displayName;
        category.color = category.originalColor;
        result.put(category.name, category);
      }
    }

    // modified entries
    list = new ArrayList<>();
    // An entry counts as modified when it has a guid and either its color differs from
    // originalColor or its name differs from displayName.
    for (Category category : local.categories.values()) {
      if (StringUtils.isEmpty(category.guid)) {
        continue;
      }
      if (category.color == category.originalColor &&
          category.name.equals(category.displayName)) {
        continue;
      }
      list.add(category);
    }

    for (Category category : list) {
      TraceLog.debugWithError("MCL", "modified local category: " + category.displayName, null);
      // Modified entries are matched by guid, not by name, so an entry the server has renamed is
      // still found.
      Category l = result.findByGuid(category.guid);
      if (l == null) {
        // Gone from the server: kept under its display name but marked deleted, so toBytes will
        // not write it; put leaves an existing entry with that name in place unless that entry is
        // renameOnFirstUse.
        category.deleted = true;
        result.put(category.displayName, category);
      } else {
        // If the server name still equals the local name, the local displayName becomes the new
        // name; otherwise the server's name is kept. Example: local name A and displayName B with
        // server name A gives B; with server name C it gives C.
        if (StringUtils.equals(l.name, category.name)) {
          l.displayName = category.displayName;
          l.name = category.displayName;
        } else {
          l.displayName = l.name;
        }
        // Same rule for color: if the server color still equals the local color, the local
        // originalColor is taken; otherwise the server color stays. In both cases originalColor is
        // set to the result, so the pair matches again.
        if (l.color == category.color) {
          l.color = category.originalColor;
          l.originalColor = l.color;
        } else {
          l.originalColor = l.color;
        }
      }
    }

    // deleted entries
    list = new ArrayList<>();
    // Local deletions apply only to server entries found by guid; a null guid makes findByGuid
    // return null, and the entry is skipped.
    for (Category category : local.categories.values()) {
      if (category.deleted) {
        list.add(category);
      }
    }

    for (Category category : list) {
      Category l = result.findByGuid(category.guid);
      if (l == null) {
        continue;
      }
      // A deletion is applied only if the server entry's name and color still match the local
      // copy, so a change made on the server survives. Example: local Red with color 5 is deleted,
      // but the server now has Red with color 7, so nothing is deleted.
      if (StringUtils.equals(category.name, l.name) && category.color == l.color) {
        TraceLog.debugWithError("MCL", "deleted local category: " + category.displayName, null);
        l.deleted = true;
      }
    }

    // entries removed on the server
    for (Category category : local.categories.values()) {
      if (category.deleted) {
        continue;
      }
      if (StringUtils.isEmpty(category.guid)) {
        continue;
      }
      Category l = result.findByGuid(category.guid);
      if (l == null) {
        TraceLog.debugWithError("MCL", "deleted server category: " + category.displayName, null);
        category.deleted = true;
        result.put(category.displayName, category);
      }
    }

    return result;
  }

  /**
   * Linear scan of all entries; returns the first match in map iteration order, or null for a null
   * guid or when nothing matches.
   */
  public final Category findByGuid(String guid) {
    if (guid != null) {
      for (Category category : categories.values()) {
        if (guid.equals(category.guid)) {
          return category;
        }
      }
    }
    return null;
  }

  /**
   * Returns indented UTF-8 XML, or null if the serializer throws IOException; deleted entries are
   * left out, which is how merge's deletions take effect.
   */
  public byte[] toBytes() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    XmlSerializer serializer = Xml.newSerializer();
    try {
      serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
      serializer.setOutput(baos, "UTF-8");
      serializer.startDocument("UTF-8", false);
      // The root uses an empty prefix bound to CategoryList.xsd, so the output carries a default
      // namespace declaration.
      serializer.setPrefix("", "CategoryList.xsd");
      serializer.startTag("CategoryList.xsd", "categories");
      // Fixed values: default is empty and lastSavedSession is always 0.
      serializer.attribute("", "default", "");
      serializer.attribute("", "lastSavedSession", "0");
      serializer.attribute("", "lastSavedTime", lastSavedTime == null ? "" : lastSavedTime);

      for (Category c : categories.values()) {
        if (c.deleted) {
          continue;
        }
        Category.write(c, serializer);
      }
      serializer.endTag("CategoryList.xsd", "categories");
      serializer.endDocument();
      serializer.flush();
    } catch (IOException e) {
      TraceLog.debugWithError("MCL", "failed to write xml stream", e);
      return null;
    }
    return baos.toByteArray();
  }

  /**
   * Mutable entry used both as parsed data and as merge state; name and color hold the values
   * read, displayName and originalColor start equal to them, and merge treats any difference
   * within either pair as a modification.
   */
  public static final class Category {
    public String guid;
    public String name;
    public String displayName;
    public int color;
    public int keyboardShortcut;
    public String lastTimeUsed;
    /**
     * Marks an entry to be dropped on write instead of removing it from the map.
     */
    public boolean deleted;
    /**
     * Lets put replace this entry when another one arrives with the same name.
     */
    public boolean renameOnFirstUse;
    public int originalColor;

    public Category(String guid) {
      this.guid = guid;
    }

    /**
     * Reads attributes from the category start tag and returns null unless name, color and guid
     * are all present; the parser must be on a category START_TAG, and the loop stops at the first
     * END_TAG after it.
     */
    public static Category read(XmlPullParser parser) throws IOException, XmlPullParserException {
      TraceLog.debug("MCL", "read category from xml");
      String name = null;
      Category data = null;

      String code = null;
      String guid = null;
      String keyboardShortcutStr = null;
      String lastUsedTime = null;
      String renameOnFirstUseStr = null;

      parser.require(XmlPullParser.START_TAG, "", "category");
      while (true) {
        if (parser.getEventType() == XmlPullParser.START_TAG) {
          name = parser.getAttributeValue("", "name");
          code = parser.getAttributeValue("", "color");
          guid = parser.getAttributeValue("", "guid");
          lastUsedTime = parser.getAttributeValue("", "lastTimeUsed");
          keyboardShortcutStr = parser.getAttributeValue("", "keyboardShortcut");
          renameOnFirstUseStr = parser.getAttributeValue("", "renameOnFirstUse");
        }
        if (XmlPullParser.END_TAG == parser.next()) {
          break;
        }
      }

      if (name != null && code != null && guid != null) {
        data = new Category(guid);
        data.name = name;
        data.displayName = data.name;
        // color is read as a decimal integer; lastTimeUsed is kept as the raw string.
        data.color = Integer.valueOf(code);
        data.originalColor = data.color;

        // Shortcuts that are blank, outside 0..11 or unparsable become 0. Example: 12 gives 0, and
        // abc gives 0 with a warning.
        int keyboardShortcut = 0;
        if (!StringUtils.isBlank(keyboardShortcutStr)) {
          try {
            keyboardShortcut = Integer.valueOf(keyboardShortcutStr);
            if (keyboardShortcut < 0 || keyboardShortcut > 11) {
              keyboardShortcut = 0;
            }
          } catch (NumberFormatException e) {
            TraceLog.log(
                Log.WARN,

                null,

                CategoryList.class,

                "Can't parse keyboard shortcut: " + keyboardShortcutStr,

                null
            );
          }
        }
        data.keyboardShortcut = keyboardShortcut;
        data.lastTimeUsed = lastUsedTime;
        if (!StringUtils.isEmpty(renameOnFirstUseStr)) {
          // Only the value 1 sets renameOnFirstUse; any other number, or an absent attribute,
          // leaves it false.
          data.renameOnFirstUse = Integer.valueOf(renameOnFirstUseStr) == 1;
        }
        TraceLog.debugWithError("MCL", "parse category: " + data.name, null);
      }

      return data;
    }

    /**
     * Writes one empty category element without a namespace; renameOnFirstUse, displayName and
     * originalColor are not written, and lastSessionUsed is always 0. An IOException is printed,
     * not rethrown.
     */
    public static void write(Category category, XmlSerializer serializer) {
      try {
        serializer.startTag(null, "category");
        serializer.attribute(null, "name", category.name);
        serializer.attribute(null, "color", Integer.toString(category.color));
        serializer.attribute(null, "keyboardShortcut", String.valueOf(category.keyboardShortcut));
        serializer.attribute(null, "lastTimeUsed", category.lastTimeUsed == null ? "" : category.lastTimeUsed);
        serializer.attribute(null, "lastSessionUsed", "0");
        serializer.attribute(null, "guid", category.guid);
        serializer.endTag(null, "category");
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
