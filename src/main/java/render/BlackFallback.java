package render;
public class BlackFallback {
    public void ensureSize(int w, int h) {}
    public int drawBlack() { return 0; }
    public void release() {}
}
