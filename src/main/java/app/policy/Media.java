/*
 * Describes media by size, validity and name; START is always zero.
 */
package app.policy;

public interface Media {
  final static int START = defaultStart();
  
  long getSize();
  
  static int defaultStart() {
    return 0;
  }

  
  boolean isValid();
  
  String getName();

}
