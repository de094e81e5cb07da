// Stand-in for DanmakuFlameMaster's Bilibili loader (not served by the registry): reads the whole
// UTF-8 XML document into a text data source for the parser.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.android.TextSource;
import master.flame.danmaku.danmaku.util.IOUtils;

/**
 * Reads the whole stream and closes it inside load, unlike the library's loader, which wraps the
 * stream in a file source.
 */
public class BiliDanmakuLoader implements ILoader {
    private TextSource dataSource;

    @Override
    public TextSource getDataSource() {
        return dataSource;
    }

    @Override
    public void load(InputStream in) throws IllegalDataException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            dataSource = new TextSource(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalDataException("cannot read danmaku data", e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
