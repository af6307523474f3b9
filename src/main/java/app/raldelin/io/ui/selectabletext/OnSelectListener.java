package app.raldelin.io.ui.selectabletext;

/**
 * Callback that receives the selected text as a CharSequence.
 */
public interface OnSelectListener {
  void onTextSelected(CharSequence content);
}
