package core;
import android.content.Context;
public class ClsLogger {
    public static final ClsLogger INSTANCE = new ClsLogger();
    public void writeClsLog(Context c, String line) {}
}
