package com.jeremyliao.liveeventbus;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for LiveEventBus over android.arch LiveData: one channel per key. A value can be posted
 * from any thread; an observer sees the last value even when it was posted before it registered.
 */
public class LiveEventBus {

    private static final Map<String, Channel<?>> channels = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> Channel<T> get(String key, Class<T> type) {
        Channel<T> channel = (Channel<T>) channels.get(key);
        if (channel == null) {
            channel = new Channel<>();
            channels.put(key, channel);
        }
        return channel;
    }

    public static class Channel<T> {

        private final MutableLiveData<T> liveData = new MutableLiveData<>();

        /**
         * Set at once on the main thread; from another thread it is handed to the main thread.
         */
        public void post(T value) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                liveData.setValue(value);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> liveData.setValue(value));
            }
        }

        /**
         * Observes while the owner is started; a value posted earlier is delivered too.
         */
        public void observeSticky(LifecycleOwner owner, Observer<T> observer) {
            liveData.observe(owner, observer);
        }
    }
}
