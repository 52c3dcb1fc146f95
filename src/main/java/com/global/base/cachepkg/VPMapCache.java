/*
 * Keeps key/value pairs that each vanish a set number of milliseconds after they were stored. put
 * writes the value into a concurrent map and queues a DelayedItem for the key in a DelayQueue. A
 * daemon thread, started by the constructor, takes expired items off that queue and removes their
 * keys from the map. get reads the map only, so a value stays visible until the thread gets to its
 * key. destroy ends the thread's loop, but entries already stored stay in the map.
 */
package com.global.base.cachepkg;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class VPMapCache<K,V> {

    private volatile boolean bIsStop = false;
    private ConcurrentHashMap<K, V> map = new ConcurrentHashMap<>();
    private DelayQueue<DelayedItem<K>> queue = new DelayQueue<>();

    public VPMapCache() {
        Thread t = new Thread() {
            @Override
            public void run() {
                dameonCheckOverdueKey();
            };
        };
        t.setDaemon(true);
        t.start();
    }

    public void destroy() {
        bIsStop = true;
    }

    public void put(K k, V v, long expiredTime) {
        V v2 = map.put(k, v);
        // A zero or negative lifetime becomes 1 ms, so such an entry expires almost at once.
        DelayedItem<K> tmpItem = new DelayedItem<K>(k, (expiredTime <= 0 ? 1 : expiredTime));
        // A new key has nothing queued for it yet, so the remove is skipped. For a replaced key,
        // the new item equals the old one because both hold the same key, so the older expiry is
        // dropped before the new one is queued.
        if (v2 != null) {
            try {
                queue.remove(tmpItem);
            } catch (Exception e) {}
        }
        queue.put(tmpItem);
    }

    public V get(K k) {
        return map.get(k);
    }

    private void dameonCheckOverdueKey() {
        for (;;) {
            if (bIsStop) {
                break;
            }

            // poll returns an item only once its delay has run out, so this never removes a key
            // early.
            DelayedItem<K> delayedItem = queue.poll();
            if (null != delayedItem) {
                map.remove(delayedItem.getKey());
            } else {
                try {
                    // When nothing is due, the loop naps 100 ms, so a key can linger up to about
                    // that long past its expiry.
                    Thread.sleep(100);
                } catch (Exception e) {}
            }
        }
    }

    class DelayedItem<T> implements Delayed {

        private T key;
        private long expiredAt;

        public DelayedItem(T key, long expiredTime) {
            setKey(key);
            // The expiry is stored as an absolute wall-clock time, so getDelay shrinks as time
            // passes and turns negative once the item is due.
            this.expiredAt = System.currentTimeMillis() + expiredTime;
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return unit.convert(expiredAt - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        @Override
        public int compareTo(Delayed o) {
            if (o == null) {
                return 1;
            }
            if (o == this) {
                return 0;
            }

            // Items are ordered by remaining delay, so the queue head is always the entry that
            // expires soonest.
            long result = this.getDelay(TimeUnit.NANOSECONDS) - o.getDelay(TimeUnit.NANOSECONDS);
            if (result < 0) {
                return -1;
            } else if (result > 0) {
                return 1;
            }

            return 0;
        }

        public T getKey() {
            return key;
        }

        public void setKey(T key) {
            this.key = key;
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof DelayedItem) {
                return key.equals(((DelayedItem<?>) object).getKey());
            }
            return false;
        }
    }
}
