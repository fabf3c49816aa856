/*
 * Deduplicates a provider list while keeping the order and the first occurrence of each. Entries
 * with an empty identifier and this application's own entry are dropped, and the result is
 * returned as an unmodifiable list.
 */
package app.gcs2;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;

import org.apache.commons.lang3.StringUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class ProviderFilter
{
  public static List<GDServiceProvider> filterProviders(List<GDServiceProvider> ps)
  {
    // A null input gives null rather than an empty list, so callers must still check for null.
    if (ps == null) {
      return null;
    }
    List result = new LinkedList();
    Set addrs = new HashSet();
    Set ids = new HashSet();
    Iterator iter = ps.iterator();
    while (iter.hasNext())
    {
      GDServiceProvider gp = (GDServiceProvider)iter.next();
      // skips this application itself and providers already seen by address or identifier
      if (StringUtils.isEmpty(gp.getIdentifier())
          || gp.getIdentifier().equals(GDAndroid.getInstance().getApplicationId())
          || addrs.contains(gp.getAddress()) || ids.contains(gp.getIdentifier()))
      {
        continue;
      }
      // Address and identifier are tracked separately, so a later provider that repeats either one
      // is dropped; a second provider with a null address is also dropped, because the set keeps
      // one null.
      addrs.add(gp.getAddress());
      ids.add(gp.getIdentifier());
      result.add(gp);
    }
    return Collections.unmodifiableList(result);
  }
}
