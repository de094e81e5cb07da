// Stand-in for androidx.emoji's EmojiAppCompatTextView (not served by the registry): a plain
// AppCompatTextView; emoji are drawn by the platform font.
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Plain text view; the library's view processes emoji through EmojiCompat.
 */
public class EmojiAppCompatTextView extends AppCompatTextView {
    public EmojiAppCompatTextView(Context context) {
        super(context);
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
