package app.raldelin.io.ui.selectabletext;

/**
 * Holds a selection's start, end and text as public mutable fields.
 */
public class SelectionInfo {
  public int    mStart;
  public int    mEnd;
  public String mSelectionContent;
}
