package unnamed;

/**
 * 几何计算工具类
 * 提供坐标距离计算和碰撞检测功能
 */
public class GeometryUtil {
    
    /**
     * 计算两点之间的距离
     * @param x1 第一个点的x坐标
     * @param y1 第一个点的y坐标
     * @param x2 第二个点的x坐标
     * @param y2 第二个点的y坐标
     * @return 两点之间的距离
     */
    public static double distance(double x1, double y1, double x2, double y2) {
        // The abs calls don't change the result, since squaring already drops the sign.
        return Math.sqrt(Math.abs((x1 - x2)) * Math.abs((x1 - x2)) + Math.abs((y1 - y2)) * Math.abs((y1 - y2)));
    }
    
    /**
     * 判断点是否在圆内
     * @param x 点的x坐标
     * @param y 点的y坐标
     * @param radius 圆的半径
     * @param radiusX 圆心的x坐标
     * @param radiusY 圆心的y坐标
     * @return 如果点在圆内返回true，否则返回false
     */
    public static boolean isWithinRadius(float x, float y, float radius, float radiusX, float radiusY) {
        // Strict less-than, so a point exactly on the circle's edge counts as outside.
        return Math.sqrt((x - radiusX) * (x - radiusX) + (y - radiusY) * (y - radiusY)) < radius;
    }
}
