package com.wellato.logger.LogPersisters;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * FIFO of batches between the engine and a persister thread; dequeue waits for the next batch.
 */
public class PersisterQueue {

    private final LinkedBlockingQueue<Hashtable<Object, Object>> contexts = new LinkedBlockingQueue<>();

    public void enqueue(Hashtable<Object, Object> context) {
        contexts.add(context);
    }

    public Hashtable<Object, Object> dequeue() throws InterruptedException {
        return contexts.take();
    }
}
