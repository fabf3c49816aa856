package app.gcs2;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import l.g.a.p;

/**
 * Marks the first quoted-text element so QuoteElidingSink can open an "elided-text" div before it.
 * All state is static, so sanitize is synchronized.
 */
public class HtmlSanitizer
{
  public static final l.g.a.l_2 classIdFilter = new l.g.a.l_2()
  {
    @Override
    public String a(String paramAnonymousString, List<String> paramAnonymousList)
    {
      // Once a quote is found, later elements in the same sanitize call are left unmarked.
      if (!HtmlSanitizer.quoteFound)
      {
        // The class filter is tried first; the id filter runs only if it does not match.
        HtmlSanitizer.quoteFound = HtmlSanitizer.markQuotedBlock("class", paramAnonymousList, GmailQuoteFilter.INSTANCE)
            || HtmlSanitizer.markQuotedBlock("id", paramAnonymousList, OutlookQuoteFilter.INSTANCE);
      }
      return paramAnonymousString;
    }
  };
  /**
   * Built on first use by sanitize and reused afterwards; there is one cached policy per quotes
   * setting.
   */
  public static l.g.a.v defaultPolicy = null;
  public static final l.g.a.l_2 idFilter = new l.g.a.l_2()
  {
    
    @Override
    public String a(String str, List<String> list) {
      if (!HtmlSanitizer.quoteFound) {
        boolean bRet = HtmlSanitizer.markQuotedBlock("id", list, SourceBodySectionFilter.INSTANCE);
        HtmlSanitizer.quoteFound = bRet | HtmlSanitizer.quoteFound;
      }
      return str;
    }
  };
  public static final l.g.a.l_2 typeFilter = new l.g.a.l_2()
  {
    @Override
    public String a(String paramAnonymousString, List<String> paramAnonymousList)
    {
      if (!HtmlSanitizer.quoteFound) {
    	  boolean bRet = HtmlSanitizer.markQuotedBlock("type", paramAnonymousList, HtmlSanitizer.quoteTypeFilter);
    	  HtmlSanitizer.quoteFound = bRet | HtmlSanitizer.quoteFound;
      }
      return paramAnonymousString;
    }
  };
  public static l.g.a.v quotePolicy = null;
  public static final Filter2<String> quoteTypeFilter = new Filter2<String>()
  {
	  
   @Override 
   public boolean accept(String input) {
	   return "cite".equals(input);   
   }
  };
  /**
   * Reset at the start of each sanitize call and read by QuoteElidingSink.
   */
  public static boolean quoteFound;
  public static boolean elisionInserted;

  // Scans name/value attribute pairs; on a match, tags the element as quoted text
  public static boolean markQuotedBlock(String name, List<String> tags, Filter2<String> filter)
  {
    // Entries are name/value pairs; an odd trailing name is ignored.
    Iterator localIterator = tags.iterator();
    boolean bRet = false;
    while (localIterator.hasNext()) {
      String key = (String)localIterator.next();
      if (!localIterator.hasNext()) {
        break;
      }
      String value = (String)localIterator.next();
      if ((key != null) && (key.equals(name)) && (filter.accept(value)))
      {
        // Mutates the caller's list, so it must be modifiable; the marker pair goes after the
        // existing attributes.
        tags.add("class");
        tags.add("__quoted_text__");
        bRet = true;
        // Only the first matching pair is marked.
        break;
      }
    }
    return bRet;
  }
  
  public static l.g.a.v createPolicy(boolean quotes)
  {
    l.g.a.l_2 textRule = l.g.a.l_2.c;  
    List<String> list = new ArrayList<String>();
    list.add("table");
    list.add("thead");
    list.add("tbody");
    list.add("tr");
    list.add("th");
    list.add("td");
    list.add("pre");
    list.add("em");    
    // Quote mode also allows html and body elements.
    if (quotes){
      list.add("html");
      list.add("body");
    }
    String[] arrayOfString = (String[])list.toArray(new String[0]);
    
    l.g.a.v localV = new l.g.a.v();
    localV.c(textRule, new String[] { "b", "i", "font", "s", "u", "o", "sup", "sub", "ins", "del", "strong", "strike", "tt", "code", "big", "small", "br", "span", "em" });
    localV.c(textRule, new String[] { "p", "h1", "h2", "h3", "h4", "h5", "h6", "ul", "ol", "li" });
    localV.c(classIdFilter, new String[] { "div" });
    l.g.a.v divPolicy = localV.a(new String[] { "align", "background", "class", "id" }).b(new String[] { "div" });
    divPolicy.c(idFilter, new String[] { "span" });
    l.g.a.v spanPolicy = divPolicy.a(new String[] { "class", "id" }).b(new String[] { "span" });
    spanPolicy.c(typeFilter, new String[] { "blockquote" });
    l.g.a.v blockquotePolicy = spanPolicy.a(new String[] { "class", "type" }).b(new String[] { "blockquote" });
    l.g.a.h_2 styleRule = l.g.a.h_2.e;
    blockquotePolicy.l_3 = null;
    l.g.a.h_2 currentRule = blockquotePolicy.i;
    blockquotePolicy.i = currentRule != null ? l.g.a.h_2.c(currentRule, styleRule) : styleRule;
    blockquotePolicy.b(l.g.a.d_2.a_4, b.d.b.b.m.r("style"));
    blockquotePolicy.d(new String[] { "http", "https", "content", "cid", "data" });
    blockquotePolicy.c(textRule, new String[] { "img" });
    l.g.a.v.d_2 imgAttributes = blockquotePolicy.a(new String[] { "alt", "src", "id" }).b(new String[] { "img" }).a(new String[] { "border", "height", "width" });
    imgAttributes.b_4 = b.d.a.a.b.n.b_2.H0(imgAttributes.b_4, NumericPrefixParser.INSTANCE);
    l.g.a.v imgPolicy = imgAttributes.b(new String[] { "img" });
    imgPolicy.d(new String[] { "http", "https", "mailto", "tel", "geo", "uemappstore" });
    imgPolicy.c(textRule, new String[] { "a" });
    l.g.a.v linkPolicy = imgPolicy.a(new String[] { "href" }).b(new String[] { "a" });
    String[] relValues = new String[] { "nofollow" };
    linkPolicy.l_3 = null;
    // As a LinkedHashSet, k keeps insertion order and ignores duplicate values.
    if (linkPolicy.k == null) {
      linkPolicy.k = new LinkedHashSet<>();
    }
    for (int i = 0; i < relValues.length; i++) {
      String normalized = l.g.a.l0.d(relValues[i]);
      int length = normalized.length();
      boolean hasSpace = false;
      for (int j = 0; j < length; j++) {
        if (l.g.a.l0.a(normalized.charAt(j))) {
          hasSpace = true;
          break;
        }
      }
      // Each rel value must be passed as its own string; a value flagged by the character check
      // above fails with this message.
      b.d.a.a.b.n.b_2.h(!hasSpace, "spaces in input.  use f(\"foo\", \"bar\") not f(\"foo bar\")");
      linkPolicy.k.add(normalized);
    }
    linkPolicy.c(textRule, arrayOfString);
    return linkPolicy.a(new String[] { "colspan", "rowspan" }).b(new String[] { "td", "th" }).a(new String[] { "dir" }).b(new String[] { "p", "body", "div", "span" }).a(new String[] { "color", "size", "face" }).b(new String[] { "font" }).a(new String[] { "bgcolor" }).a().a(new String[] { "id" }).a().a(new String[] { "name" }).a();
  }

  
  public static String sanitize(String original) {
	  return sanitize(original, false);
  }
  
  /**
   * Synchronized because the quote flags and the cached policies are static and shared between
   * calls.
   */
  public static synchronized String sanitize(String original, boolean quotes)
  {
    // Cleared per call so that a quote found in one message does not suppress marking in the next.
    quoteFound = false;
    elisionInserted = false;
    l.g.a.v policy = quotes ? quotePolicy : defaultPolicy;
    // Because the method is synchronized, two callers cannot build the same policy at once.
    if (policy == null) {
      policy = createPolicy(quotes);
      if (quotes) {
        quotePolicy = policy;
      } else {
        defaultPolicy = policy;
      }
    }
    l.g.a.i0 parser = policy.e();
    // original must be non-null; its length only sizes the output buffer.
    StringBuilder result = new StringBuilder(original.length());
    l.g.a.z renderer;
    if (((Object) result) instanceof Closeable) {
      renderer = new l.g.a.z.a(result, p.b, p.a);
    } else {
      Class outputClass = l.g.a.f_2.l;
      if (outputClass != null && outputClass.isInstance(result)) {
        renderer = new l.g.a.f_2(result, p.b, p.a);
      } else {
        renderer = new l.g.a.z(result, p.b, p.a);
      }
    }
    l.g.a.w r = parser.b(new QuoteElidingSink(renderer));
    b.d.a.a.b.n.b_2.L1(original, r);
    return result.toString();
  }
 
  
  /**
   * Forwards every event to the wrapped renderer, adding one div before the first element marked
   * as quoted.
   */
  public static class QuoteElidingSink
    implements l.g.a.w
  {
    public final l.g.a.y delegate;

    public QuoteElidingSink(l.g.a.y params)
    {
      this.delegate = new l.g.a.o0(params);
     }
 
    @Override 
    public void c(String elementName, List<String> attrs) {
      // Open an "elided-text" div before the first element marked as quoted text
      if (HtmlSanitizer.quoteFound && !HtmlSanitizer.elisionInserted) {
        // Pairs sit at even offsets; stopping one short keeps i + 1 in range, and an odd trailing
        // entry is skipped.
        int size = attrs.size() - 1;
        for (int i = 0; i < size; i += 2) {
          if (("class".equals(attrs.get(i))) && ("__quoted_text__".equals(attrs.get(i + 1)))) {
            List localList = new ArrayList();
            localList.add("class");
            localList.add("elided-text");
            this.delegate.c("div", localList);
            // Removing at i twice drops the marker name, then the value that shifted into its
            // place.
            attrs.remove(i);
            attrs.remove(i);
            // Only one elided div is opened per sanitize call.
            HtmlSanitizer.elisionInserted = true;
            break;
          }
          
        }
      }
 
      this.delegate.c(elementName, attrs);
     }
    
    @Override
    public void a(String s) {
      this.delegate.a(s);
    }

    @Override
    public void b() {
      this.delegate.b();
    }

    @Override
    public void d() {
      this.delegate.d(); 
    }

    @Override
    public void text(String text) {
      this.delegate.text(text); 
    }
  }
}
