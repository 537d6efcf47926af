package unnamed;

/**
 * 屏幕分辨率配置
 */
public final class ScreenSize {
    /** 屏幕宽度 */
    public static int width = 128;

    /** 屏幕高度 */
    public static int height = 128;

    /** 半宽（用于居中计算） */
    public static int halfWidth = ScreenSize.width >> 1;

    /** 半高（用于居中计算） */
    public static int halfHeight = ScreenSize.height >> 1;

}
