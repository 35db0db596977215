package app.map;

import java.util.List;

/**
 * 轨迹覆盖物(线段)。<br>
 * 提供轨迹线段相关的方法。比如线段颜色、宽度、是否画大地线，以及轨迹坐标相关方法。
 */
public class Polyline2 extends Overlay2 {

    /**
     * This is a raw list, so the element type is not checked here.
     */
    private List points;
    private int color;
    private int width;
    private boolean geodesic;

    public Polyline2() {
        // Polylines are tagged with type 11, while markers keep type 0.
        this.setType(Overlay2.OVERLAY_TYPE_POLYLINE);
    }

    /**
     * 获取线段宽度。
     *
     * @return 线段宽度
     */
    public int getWidth() {
        return width;
    }

    /**
     * 获取线段在图上的坐标。
     *
     * @return 线段坐标
     */
    public List getPoints() {
        return points;
    }

    /**
     * 获取线段颜色。
     *
     * @return 线段颜色
     */
    public int getColor() {
        return color;
    }

    /**
     * 获取是否画大地线。<br>
     * 默认值是 false。
     *
     * @return true 表示画大地线
     */
    public boolean isGeodesic() {
        return geodesic;
    }

    /**
     * 设置线段宽度。
     *
     * @param width 线段宽度
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 设置画线的方式
     *
     * @param geodesic true 表示画大地线
     */
    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    /**
     * 设置线段在图上的坐标。
     *
     * @param points 线段坐标
     */
    public void setPoints(List points) {
        // The list is stored by reference, not copied, so later changes to it affect this
        // polyline.
        this.points = points;
    }

    /**
     * 设置线段颜色。
     *
     * @param color 线段颜色
     */
    public void setColor(int color) {
        this.color = color;
    }
}
