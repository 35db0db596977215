package app.map;

import java.util.UUID;

/**
 * 覆盖物抽象类。
 */
public abstract class Overlay2 {

    /**
     * How a marker is drawn: its icon alone or the icon with its title beside it, centred on the
     * position or standing on it by its bottom edge. Polylines have a type of their own.
     */
    public static int OVERLAY_TYPE_ICON_CENTER = 1;
    public static int OVERLAY_TYPE_ICON_BOTTOM = 2;
    public static int OVERLAY_TYPE_LABEL_CENTER = 3;
    public static int OVERLAY_TYPE_LABEL_BOTTOM = 4;
    public static int OVERLAY_TYPE_POLYLINE = 11;

    private String overlayId;
    private int type;
    /**
     * Holds the provider-side object of the current map view. MapViewFragment sets it to null when
     * switching providers.
     */
    private Object internalObject;
    private Object data;

    /**
     * Package-private, so only classes in this package can extend it. Each overlay starts with a
     * random UUID as its id.
     */
    Overlay2() {
        overlayId = UUID.randomUUID().toString();
    }

    /**
     * 获取绑定数据
     *
     * @return 获取绑定数据
     */
    public Object getData() {
        return data;
    }

    /**
     * 获取内部实现的图标对象
     *
     * @return 获取图层对象
     */
    protected Object getInternalObject() {
        return internalObject;
    }

    /**
     * 获取图标Id，唯一标识一个图标。<br>
     * 默认的 ID 是随机生成的 UUID。
     *
     * @return 图标ID
     */
    public String getOverlayId() {
        return overlayId;
    }

    /**
     * 获取图标类型
     *
     * @return 图标类型
     */
    public int getType() {
        return type;
    }

    /**
     * 设置绑定数据
     *
     * @param data 绑定数据
     */
    public void setData(Object data) {
        this.data = data;
    }

    /**
     * 设置内部实现的图标对象
     *
     * @param obj 内部图标对象
     */
    protected void setInternalObject(Object obj) {
        this.internalObject = obj;
    }

    /**
     * 设置图标Id，唯一标识一个图标。
     *
     * @param id 图层Id
     */
    public void setOverlayId(String id) {
        // MapViewFragment caches overlays by this id, so changing it after adding leaves the old
        // key in the cache.
        this.overlayId = id;
    }

    /**
     * 设置图标类型
     *
     * @param type 覆盖物类型
     */
    public void setType(int type) {
        this.type = type;
    }

}
