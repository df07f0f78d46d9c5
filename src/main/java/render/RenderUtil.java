package render;
public class RenderUtil {
    public static void release() {}
}
