// Stand-in for HMS HmsMessaging (Huawei Mobile Services push), not the library itself.
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's push topics. With no push server here, the set of subscribed topics is kept in the
 * process.
 */
public class HmsMessaging {
    private static HmsMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    private HmsMessaging() {
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public Task<Void> subscribe(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return Task.forResult(null);
    }

    public Task<Void> unsubscribe(String topic) {
        synchronized (topics) {
            topics.remove(topic);
        }
        return Task.forResult(null);
    }

    public Set<String> getTopics() {
        synchronized (topics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
        }
    }
}
