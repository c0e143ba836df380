/*
 * Constant int ids, zero to four, one for each name.
 */
package razerdp.library;

public class BR {
  public static final int _all = 0;

  public static final int clickEvent = 1;

  public static final int item = 2;

  public static final int selectTint = 3;

  public static final int selected = 4;
}
