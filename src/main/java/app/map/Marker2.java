package app.map;

/**
 * 地图标记(兴趣点)。<br>
 * 提供地理位置、标题、描述等相关的方法。
 */
public class Marker2 extends Overlay2 {

    /**
     * Markers never set a type, so getType stays 0 for them.
     */
    private int iconRes;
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
    private float rotation = -1;
    /**
     * The icon resource a provider last drew this marker with.
     */
    private int drawnIconRes;
    /**
     * The label view a provider inflated for this marker, reused when the marker is updated.
     */
    private Object markerView;

    /**
     * This is a public field that views can read directly. It is null until a listener is set.
     */
    public OnMarkerClickListener clickListener;

    public float getRotation() {
        return rotation;
    }

    /**
     * The drawable resource the marker is drawn with.
     */
    public int getIconRes() {
        return iconRes;
    }

    protected int getDrawnIconRes() {
        return drawnIconRes;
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

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    protected void setDrawnIconRes(int drawnIconRes) {
        this.drawnIconRes = drawnIconRes;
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
