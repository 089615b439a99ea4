/*
 * Scopes LiveEventBus channels by class: the channel name is key, underscore, then a class's
 * simple name, so one key used by different classes stays separate.
 */
package com.welbera.base.widget;

import com.jeremyliao.liveeventbus.core.Config;
import com.jeremyliao.liveeventbus.core.LiveEventBusCore;
import com.jeremyliao.liveeventbus.core.Observable;

public class LiveEventBus2 {

    public static <T> Observable<T> get(String key,Class<T> type,Class classz) {
        return LiveEventBusCore.get().with(key+"_"+classz.getSimpleName(), type);
    }

    /**
     * Passing a simple name reaches the same channel as the Class overload.
     */
    public static <T> Observable<T> get(String key,Class<T> type,String classzName) {
        return LiveEventBusCore.get().with(key + "_" + classzName, type);
    }

    public static Observable<Object> get(String key,Class classz) {
        return get(key,Object.class,classz);
    }

    public static Config config() {
        return LiveEventBusCore.get().config();
    }


}
