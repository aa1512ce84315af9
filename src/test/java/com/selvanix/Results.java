package com.selvanix;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/** Collects what a callback delivers on the SDK's own threads. */
public class Results {

    /** One delivery: the code and the result. */
    public static class Delivery<T> {
        public final int code;
        public final T value;

        Delivery(int code, T value) {
            this.code = code;
            this.value = value;
        }
    }

    private final LinkedBlockingQueue<Delivery<Object>> deliveries = new LinkedBlockingQueue<>();

    public void put(int code, Object value) {
        deliveries.add(new Delivery<>(code, value));
    }

    @SuppressWarnings("unchecked")
    public <T> Delivery<T> take() throws InterruptedException {
        Delivery<Object> delivery = deliveries.poll(20, TimeUnit.SECONDS);
        assertNotNull("no callback", delivery);
        return (Delivery<T>) delivery;
    }
}
