package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu offline-map manager. It offers a few cities; a started download grows by
 * a tenth every 200 ms on the main thread until done, reporting each step as type 0 with the city.
 */
public class MKOfflineMap {
    private static final Object[][] CITIES = { { 131, "北京市", 88_000_000 }, { 289, "上海市", 76_000_000 },
            { 257, "广州市", 64_000_000 }, { 340, "深圳市", 58_000_000 } };
    private final Map<Integer, MKOLUpdateElement> downloads = new LinkedHashMap<Integer, MKOLUpdateElement>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public ArrayList<MKOLSearchRecord> getOfflineCityList() {
        ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
        for (Object[] city : CITIES)
            list.add(new MKOLSearchRecord((Integer) city[0], (String) city[1], (Integer) city[2]));
        return list;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return downloads.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(downloads.values());
    }

    public MKOLUpdateElement getUpdateInfo(int cityID) {
        return downloads.get(cityID);
    }

    public boolean start(final int cityID) {
        MKOLUpdateElement element = downloads.get(cityID);
        if (element == null) {
            for (MKOLSearchRecord city : getOfflineCityList())
                if (city.cityID == cityID) {
                    element = new MKOLUpdateElement();
                    element.cityID = cityID;
                    element.cityName = city.cityName;
                    downloads.put(cityID, element);
                }
            if (element == null)
                return false;
        }
        element.status = 1;
        element.update = false;
        step(element);
        return true;
    }

    private void step(final MKOLUpdateElement element) {
        handler.postDelayed(new Runnable() {
            public void run() {
                if (element.status != 1 || !downloads.containsKey(element.cityID))
                    return;
                element.ratio = Math.min(100, element.ratio + 10);
                if (element.ratio == 100)
                    element.status = 4;
                else
                    step(element);
                if (listener != null)
                    listener.onGetOfflineMapState(0, element.cityID);
            }
        }, 200);
    }

    public boolean pause(int cityID) {
        MKOLUpdateElement element = downloads.get(cityID);
        if (element == null || element.status != 1)
            return false;
        element.status = 3;
        return true;
    }

    /**
     * Only forgets the entry here, which also ends its pending steps; the Baidu SDK deletes the
     * downloaded data too.
     */
    public boolean remove(int cityID) {
        return downloads.remove(cityID) != null;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
