/*
 * Keeps a bounded first-in, first-out list of payload strings in one shared instance, which
 * getInstance creates with the maximum buffer size as the list's initial capacity.
 */
package com.wellato.logger.NetworkPersistor;

import java.util.ArrayList;

public final class Archiver{
    private static Archiver instance = null;
    public static ArrayList<String> queue;
    public static synchronized Archiver getInstance(){
        if(instance == null){
            instance = new Archiver();
            queue = new ArrayList<String>((int)NetworkPersistorUtil.getMaxBufferSize());
        }
        return instance;
    }
    private Archiver(){}
    public synchronized String dequeue(){
        if(queue.size() > 0){
            return queue.remove(0);
        }
        return null;
    }

    public synchronized void enqueue(String payload){
        if(queue.size() < NetworkPersistorUtil.getMaxBufferSize()){
            queue.add(payload);
        } else {
            // When the list is full, the oldest entries are dropped until it is below the current
            // maximum; with a maximum of 110 and 110 entries held, one entry goes. The isEmpty
            // check ends the loop when the maximum is zero or less.
            while(queue.size() >= NetworkPersistorUtil.getMaxBufferSize() && !queue.isEmpty()){
                queue.remove(0);
            }
            queue.add(payload);
        }
    }
}
