/*
 * Keeps a history of pay orders in memory, keyed by order id, and mirrors it to the preference
 * store as one JSON list under a single key. restore merges the saved list into the map, saveOrder
 * adds or replaces one order and rewrites the whole list, and all returns the orders newest first.
 */
package com.quavetia.app.transfer.page.auth;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetia.app.transfer.bo.OrderPayInfo;
import com.quavetia.app.transfer.busyness.store.PreferStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HistoryPayOrder {
    public final HashMap<Long, OrderPayInfo> orderIdMap;
    public final Gson gson;

    public HistoryPayOrder(){
        this.gson = new Gson();
        this.orderIdMap = new HashMap<>();
    }

    /**
     * Merges into the map without clearing it; if an order id repeats in the saved list, the later
     * entry wins.
     */
    public void restore(){
        String content = PreferStore.get().getString("pay-order-history", null);
        if (content != null){
            Type type = new TypeToken<List<OrderPayInfo>>() {}.getType();
            List<OrderPayInfo> infos = gson.fromJson(content, type);
            if (infos != null){
                for (OrderPayInfo info : infos) {
                    orderIdMap.put(info.getOrderId(), info);
                }
            }
        }
    }

    public void saveOrder(OrderPayInfo info){
        // A repeated order id replaces the old entry, so saving the same order twice leaves one
        // entry.
        orderIdMap.put(info.getOrderId(), info);
        ArrayList<OrderPayInfo> temp = new ArrayList<>(orderIdMap.values());
        PreferStore.get().setString("pay-order-history", gson.toJson(temp));
    }

    public boolean isEmpty(){
        return orderIdMap.size() == 0;
    }

    public List<OrderPayInfo> all(){
        ArrayList<OrderPayInfo> temps = new ArrayList<>(orderIdMap.values());
        // Compares o2 to o1 so that later start times come first; for example, times 5 and 9 give
        // 9 then 5.
        Collections.sort(temps, (o1, o2) -> Long.compare(o2.getStartTime(), o1.getStartTime()));
        return temps;
    }
}
