package com.caldalix.salesandmarket.streaming.receiver;

import java.util.ArrayList;
import java.util.List;

public class ObserverUtils {
    /**
     * A null or empty list notifies nobody. An exception from one observer stops the rest from
     * being notified.
     */
    public static <T> void notifyObservers(List<Observer<T>> observers,T result){
        if (null == observers || observers.isEmpty()){
            return;
        }

        // iterate over a copy so observers may unregister during notification
        List<Observer<T>> info = new ArrayList<>(observers.size());
        info.addAll(observers);
        for (Observer<T> observer : info){
            observer.onEvent(result);
        }
    }

    /**
     * A true flag appends, so a duplicate registration is notified twice. A false flag removes
     * only the first equal entry.
     */
    public static <T> void registerObservers(List<Observer<T>> observers,Observer<T> observer, boolean flag){
        if (null == observers || null ==observer){
            return;
        }

        if (flag){
            observers.add(observer);
        }else {
            observers.remove(observer);
        }
    }
}
