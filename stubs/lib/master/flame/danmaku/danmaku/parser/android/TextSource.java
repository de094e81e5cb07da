// Stand-in for DanmakuFlameMaster's loaded-document data source (not served by the registry): the
// whole loaded document as text.
package master.flame.danmaku.danmaku.parser.android;

import master.flame.danmaku.danmaku.parser.IDataSource;

public class TextSource implements IDataSource<String> {
    private String text;

    public TextSource(String text) {
        this.text = text;
    }

    @Override
    public String data() {
        return text;
    }

    @Override
    public void release() {
        text = null;
    }
}
