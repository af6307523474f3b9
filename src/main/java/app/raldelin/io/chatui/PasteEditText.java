/*
 * Takes over only the paste menu action, replacing the current selection with the first clipboard
 * item coerced to plain text; every other menu action keeps the default handling.
 */
package app.raldelin.io.chatui;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 聊天与评论输入框: 粘贴时只插入纯文本, 不带来源的格式
 */
public class PasteEditText extends AppCompatEditText {

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Guards against a missing clipboard service, no clip at all, and a clip with zero
            // items; in each of these cases nothing is inserted.
            if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(getContext());
                // getSelectionStart/End return -1 when there is no cursor, so both values are
                // clamped to 0. min/max below also handle a backwards selection where start is
                // after end.
                int start = Math.max(getSelectionStart(), 0);
                int end = Math.max(getSelectionEnd(), 0);
                getText().replace(Math.min(start, end), Math.max(start, end), text.toString());
            }
            // Returns true even when nothing was pasted, so the default paste, with its
            // formatting, never runs.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
