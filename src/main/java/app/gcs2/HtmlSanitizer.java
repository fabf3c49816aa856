/*
 * Sanitizes HTML mail bodies with OWASP policies and marks the first quoted-reply block it finds.
 * Element policies for div, span and blockquote test attributes through the quote filters and, on
 * the first hit, add a class marker pair and set the static quoteFound flag. QuoteElidingSink sees
 * that marker and opens an "elided-text" div just before that element. Because the flags and
 * cached builders are static, sanitize is synchronized and resets the flags at the start of every
 * call.
 */
package app.gcs2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.owasp.html.ElementPolicy;
import org.owasp.html.Handler;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.HtmlStreamEventReceiver;
import org.owasp.html.HtmlStreamRenderer;
import org.owasp.html.PolicyFactory;
import org.owasp.html.TagBalancingHtmlStreamEventReceiver;

public class HtmlSanitizer
{
  /**
   * Used for div: checks class against the mail-client quote classes, then id against the
   * Outlook/AOL id patterns; it stops checking once any quote is found.
   */
  public static final ElementPolicy classIdFilter = new ElementPolicy()
  {
    @Override
    public String apply(String paramAnonymousString, List<String> paramAnonymousList)
    {
      if (!HtmlSanitizer.quoteFound)
      {
        // The || short-circuits, so when class already matched, id is not scanned and no second
        // marker pair is added.
        HtmlSanitizer.quoteFound = HtmlSanitizer.markQuotedBlock("class", paramAnonymousList, GmailQuoteFilter.INSTANCE)
            || HtmlSanitizer.markQuotedBlock("id", paramAnonymousList, OutlookQuoteFilter.INSTANCE);
      }
      return paramAnonymousString;
    }
  };
  /**
   * Lazily built by sanitize and then reused; a separate cache from quotePolicy because the two
   * differ in allowing html and body.
   */
  public static HtmlPolicyBuilder defaultPolicy = null;
  /**
   * Used for span: only an id that SourceBodySectionFilter accepts marks the block.
   */
  public static final ElementPolicy idFilter = new ElementPolicy()
  {
    
    @Override
    public String apply(String str, List<String> list) {
      if (!HtmlSanitizer.quoteFound) {
        boolean bRet = HtmlSanitizer.markQuotedBlock("id", list, SourceBodySectionFilter.INSTANCE);
        HtmlSanitizer.quoteFound = bRet | HtmlSanitizer.quoteFound;
      }
      return str;
    }
  };
  /**
   * Used for blockquote: marks only type="cite".
   */
  public static final ElementPolicy typeFilter = new ElementPolicy()
  {
    @Override
    public String apply(String paramAnonymousString, List<String> paramAnonymousList)
    {
      if (!HtmlSanitizer.quoteFound) {
    	  boolean bRet = HtmlSanitizer.markQuotedBlock("type", paramAnonymousList, HtmlSanitizer.quoteTypeFilter);
    	  HtmlSanitizer.quoteFound = bRet | HtmlSanitizer.quoteFound;
      }
      return paramAnonymousString;
    }
  };
  public static HtmlPolicyBuilder quotePolicy = null;
  /**
   * Exact, case-sensitive match, so "CITE" is not treated as a quote.
   */
  public static final Filter2<String> quoteTypeFilter = new Filter2<String>()
  {
	  
   @Override 
   public boolean accept(String input) {
	   return "cite".equals(input);   
   }
  };
  /**
   * Shared by all three element policies and QuoteElidingSink during one sanitize run; because it
   * stays true, at most one element is marked per run.
   */
  public static boolean quoteFound;
  /**
   * Set once the elided div has been emitted, so a second marked element cannot open another one.
   */
  public static boolean elisionInserted;

  // Scans name/value attribute pairs; on a match, tags the element as quoted text
  public static boolean markQuotedBlock(String name, List<String> tags, Filter2<String> filter)
  {
    // Attributes arrive as a flat list of alternating name and value; the loop consumes two
    // entries per step.
    Iterator localIterator = tags.iterator();
    boolean bRet = false;
    while (localIterator.hasNext()) {
      String key = (String)localIterator.next();
      // A trailing name with no value ends the scan without a match.
      if (!localIterator.hasNext()) {
        break;
      }
      String value = (String)localIterator.next();
      if ((key != null) && (key.equals(name)) && (filter.accept(value)))
      {
        // Appends rather than replaces, so an element that already had a class now carries a
        // second class pair; the sink removes this one.
        tags.add("class");
        tags.add("__quoted_text__");
        bRet = true;
        break;
      }
    }
    return bRet;
  }
  
  /**
   * Builds the element and attribute whitelist; the quotes flag only adds html and body to the
   * plain-text elements.
   */
  public static HtmlPolicyBuilder createPolicy(boolean quotes)
  {
    ElementPolicy textRule = ElementPolicy.IDENTITY_ELEMENT_POLICY;  
    List<String> list = new ArrayList<String>();
    list.add("table");
    list.add("thead");
    list.add("tbody");
    list.add("tr");
    list.add("th");
    list.add("td");
    list.add("pre");
    list.add("em");    
    if (quotes){
      list.add("html");
      list.add("body");
    }
    String[] arrayOfString = (String[])list.toArray(new String[0]);
    
    HtmlPolicyBuilder localV = new HtmlPolicyBuilder();
    // em also appears in the later table list; allowing it twice has no further effect.
    localV.allowElements(textRule, new String[] { "b", "i", "font", "s", "u", "o", "sup", "sub", "ins", "del", "strong", "strike", "tt", "code", "big", "small", "br", "span", "em" });
    localV.allowElements(textRule, new String[] { "p", "h1", "h2", "h3", "h4", "h5", "h6", "ul", "ol", "li" });
    localV.allowElements(classIdFilter, new String[] { "div" });
    // allowAttributes(...).onElements returns the same builder, so the chain of local variables
    // all refer to one HtmlPolicyBuilder.
    HtmlPolicyBuilder divPolicy = localV.allowAttributes(new String[] { "align", "background", "class", "id" }).onElements(new String[] { "div" });
    divPolicy.allowElements(idFilter, new String[] { "span" });
    HtmlPolicyBuilder spanPolicy = divPolicy.allowAttributes(new String[] { "class", "id" }).onElements(new String[] { "span" });
    spanPolicy.allowElements(typeFilter, new String[] { "blockquote" });
    HtmlPolicyBuilder blockquotePolicy = spanPolicy.allowAttributes(new String[] { "class", "type" }).onElements(new String[] { "blockquote" });
    blockquotePolicy.allowStyling();
    // Protocols added by both allowUrlProtocols calls are merged, so content, cid and data URLs in
    // img src are accepted alongside links.
    blockquotePolicy.allowUrlProtocols(new String[] { "http", "https", "content", "cid", "data" });
    blockquotePolicy.allowElements(textRule, new String[] { "img" });
    HtmlPolicyBuilder.AttributeBuilder imgAttributes = blockquotePolicy.allowAttributes(new String[] { "alt", "src", "id" }).onElements(new String[] { "img" }).allowAttributes(new String[] { "border", "height", "width" });
    // border, height and width must pass NumericPrefixParser before they are kept on img.
    imgAttributes.matching(NumericPrefixParser.INSTANCE);
    HtmlPolicyBuilder imgPolicy = imgAttributes.onElements(new String[] { "img" });
    imgPolicy.allowUrlProtocols(new String[] { "http", "https", "mailto", "tel", "geo", "uemappstore" });
    imgPolicy.allowElements(textRule, new String[] { "a" });
    HtmlPolicyBuilder linkPolicy = imgPolicy.allowAttributes(new String[] { "href" }).onElements(new String[] { "a" });
    // Every kept link is given rel="nofollow".
    linkPolicy.requireRelsOnLinks("nofollow");
    linkPolicy.allowElements(textRule, arrayOfString);
    // bgcolor, id and name are allowed on every element, not only the ones listed above.
    return linkPolicy.allowAttributes(new String[] { "colspan", "rowspan" }).onElements(new String[] { "td", "th" }).allowAttributes(new String[] { "dir" }).onElements(new String[] { "p", "body", "div", "span" }).allowAttributes(new String[] { "color", "size", "face" }).onElements(new String[] { "font" }).allowAttributes(new String[] { "bgcolor" }).globally().allowAttributes(new String[] { "id" }).globally().allowAttributes(new String[] { "name" }).globally();
  }

  
  /**
   * Uses the default policy without html and body; original must not be null, since its length
   * sizes the output buffer.
   */
  public static String sanitize(String original) {
	  return sanitize(original, false);
  }
  
  /**
   * Synchronized because quoteFound, elisionInserted and the two cached builders are static and
   * would otherwise mix between concurrent calls.
   */
  public static synchronized String sanitize(String original, boolean quotes)
  {
    quoteFound = false;
    elisionInserted = false;
    // Only the builder is cached; toFactory still runs on every call.
    HtmlPolicyBuilder policy = quotes ? quotePolicy : defaultPolicy;
    if (policy == null) {
      policy = createPolicy(quotes);
      if (quotes) {
        quotePolicy = policy;
      } else {
        defaultPolicy = policy;
      }
    }
    PolicyFactory parser = policy.toFactory();
    StringBuilder result = new StringBuilder(original.length());
    // I/O errors from the renderer are propagated, while malformed-HTML reports are dropped.
    HtmlStreamRenderer renderer = HtmlStreamRenderer.create(result, Handler.PROPAGATE, Handler.DO_NOTHING);
    // The policy's events pass through QuoteElidingSink before reaching the renderer, which is how
    // the elided div is inserted ahead of the marked element.
    org.owasp.html.HtmlSanitizer.Policy r = parser.apply(new QuoteElidingSink(renderer));
    org.owasp.html.HtmlSanitizer.sanitize(original, r);
    return result.toString();
  }
 
  
  /**
   * Pass-through receiver that wraps the renderer in tag balancing and injects the elided-text
   * div; every event except openTag is forwarded unchanged.
   */
  public static class QuoteElidingSink
    implements org.owasp.html.HtmlSanitizer.Policy
  {
    public final HtmlStreamEventReceiver delegate;

    public QuoteElidingSink(HtmlStreamEventReceiver params)
    {
      // No matching closeTag is sent for the injected div; the tag-balancing receiver is what
      // closes it later.
      this.delegate = new TagBalancingHtmlStreamEventReceiver(params);
     }
 
    @Override 
    public void openTag(String elementName, List<String> attrs) {
      // Open an "elided-text" div before the first element marked as quoted text
      if (HtmlSanitizer.quoteFound && !HtmlSanitizer.elisionInserted) {
        // size - 1 keeps i + 1 in range; for example, with five entries, i stops at 2 and the pair
        // at 2 and 3 is the last one checked.
        int size = attrs.size() - 1;
        for (int i = 0; i < size; i += 2) {
          if (("class".equals(attrs.get(i))) && ("__quoted_text__".equals(attrs.get(i + 1)))) {
            List localList = new ArrayList();
            localList.add("class");
            localList.add("elided-text");
            this.delegate.openTag("div", localList);
            // The first remove shifts the value into position i, so removing i twice drops both
            // the name and the value of the marker pair.
            attrs.remove(i);
            attrs.remove(i);
            HtmlSanitizer.elisionInserted = true;
            break;
          }
          
        }
      }
 
      this.delegate.openTag(elementName, attrs);
     }
    
    @Override
    public void closeTag(String s) {
      this.delegate.closeTag(s);
    }

    @Override
    public void openDocument() {
      this.delegate.openDocument();
    }

    @Override
    public void closeDocument() {
      this.delegate.closeDocument();
    }

    @Override
    public void text(String text) {
      this.delegate.text(text); 
    }
  }
}
