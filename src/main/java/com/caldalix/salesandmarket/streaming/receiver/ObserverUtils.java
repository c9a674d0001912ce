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
        List<Observer<T>> snapshot = new ArrayList<>(observers.size());
        snapshot.addAll(observers);
        for (Observer<T> observer : snapshot){
            observer.onEvent(result);
        }
    }

    /**
     * A true register appends, so a duplicate registration is notified twice. A false register
     * removes only the first equal entry.
     */
    public static <T> void registerObservers(List<Observer<T>> observers,Observer<T> observer, boolean register){
        if (null == observers || null ==observer){
            return;
        }

        if (register){
            observers.add(observer);
        }else {
            observers.remove(observer);
        }
    }
}
