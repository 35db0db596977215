package app.map;

/**
 * 地图标记(兴趣点)。<br>
 * 提供地理位置、标题、描述等相关的方法。
 */
public class Marker2 extends Overlay2 {

    /**
     * Markers never set a type, so getType stays 0 for them.
     */
    private int sortOrder;
    /**
     * MapViewFragment expects positions to come from createCoordinate, so their datum matches the
     * current map.
     */
    private GeoCoordinate position;
    private String title;
    private String snippet;
    /**
     * Starts at -1, and this class has no setter for it.
     */
    private float alpha = -1;
    private int priority;
    /**
     * The label view a provider inflated for this marker, reused when the marker is updated.
     */
    private Object markerView;

    /**
     * This is a public field that views can read directly. It is null until a listener is set.
     */
    public OnMarkerClickListener clickListener;

    /**
     * 获取透明度
     *
     * @return 图标透明度
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * 获取层级。
     *
     * @return 层级
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * 获取优先级
     *
     * @return 优先级
     */
    protected int getPriority() {
        // Priority is reachable only within the package or from subclasses.
        return priority;
    }

    /**
     * 获取图标片断（额外信息）。
     *
     * @return 图标额外信息
     */
    public String getSnippet() {
        return snippet;
    }

    /**
     * 获取图标位置。
     *
     * @return 图标位置
     */
    public GeoCoordinate getPosition() {
        return position;
    }

    /**
     * 获取图标标题
     *
     * @return 图标标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置层级。<br>
     * 默认值是 0。
     *
     * @param sortOrder 层级
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * 设置优先级
     *
     * @param priority 优先级
     */
    protected void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * 设置图标片断，为标题提供额外信息。
     *
     * @param snippet 图标额外信息
     */
    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * 设置图标位置。
     *
     * @param position 地图位置
     */
    public void setPosition(GeoCoordinate position) {
        this.position = position;
    }

    /**
     * 设置标题。
     *
     * @param title 图标标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 设置标记点击监听器。
     *
     * @param listener 标记点击监听器
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.clickListener = listener;
    }

    public Object getMarkerView() {
        return markerView;
    }

    public void setMarkerView(Object markerView) {
        this.markerView = markerView;
    }

    public static interface OnMarkerClickListener {
        /**
         * 在标记被点击时调用。
         *
         * @param marker 标记
         */
        void onMarkerClick(Marker2 marker);
    }
}
