package com.caldalix.salesandmarket.streaming.receiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its observers each time an NEVideoView has released its NELivePlayer. Observers are called
 * on the thread that released the player, the main thread for NEVideoView.
 */
public class NELivePlayerObserver {
    private static final NELivePlayerObserver INSTANCE = new NELivePlayerObserver();

    private final List<Observer<Void>> mObservers = new ArrayList<>();

    private NELivePlayerObserver() {
    }

    public static NELivePlayerObserver getInstance() {
        return INSTANCE;
    }

    /**
     * True adds the observer, false removes it. Observers should be removed when their screen is
     * destroyed, since this singleton keeps them alive.
     */
    public void observeNELivePlayerObserver(Observer<Void> observer, boolean register) {
        ObserverUtils.registerObservers(mObservers, observer, register);
    }

    public void notifyPlayerReleased() {
        ObserverUtils.notifyObservers(mObservers, null);
    }
}
