// Stand-in for DanmakuFlameMaster's IllegalDataException (not served by the registry): danmaku data
// that could not be read.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
