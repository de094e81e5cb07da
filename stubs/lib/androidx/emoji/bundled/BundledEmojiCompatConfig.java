// Stand-in for androidx.emoji's BundledEmojiCompatConfig (not served by the registry): a config
// object for EmojiCompat.init; no emoji font is bundled.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    /**
     * Ignores the context; the library's config loads a bundled emoji font.
     */
    public BundledEmojiCompatConfig(Context context) {
    }
}
