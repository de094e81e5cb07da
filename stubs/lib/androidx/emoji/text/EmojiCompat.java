// Stand-in for androidx.emoji's EmojiCompat (not served by the registry): init makes the one
// instance; text is passed through as the platform renders it.
package androidx.emoji.text;

public class EmojiCompat {
    private static volatile EmojiCompat instance;

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    // The config is ignored; the library's init starts loading emoji data from it.
                    instance = new EmojiCompat();
                }
            }
        }
        return instance;
    }

    public abstract static class Config {
    }
}
