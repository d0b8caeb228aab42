package com.jalreto.mcclient.sip;

import java.util.Vector;

/**
 * Simple implementation of a blocking queue.
 */
public final class BlockingQueue {

	/**
	 * Items are taken in insertion order; the vector itself serves as the lock and wait monitor.
	 */
	private final Vector items = new Vector();
    
    private int size() { 
        return items.size();
    }

    /**
     * Returns an element from the queue. Blocks if empty.
     * @return Object from queue
     * @throws InterruptedException thread Exception
     */    
    public final Object take() throws InterruptedException {
    	synchronized(items) {
    		// Loop rather than if, so a spurious wakeup or an item taken by another thread waits
    		// again.
    		while(items.isEmpty()) {
    			items.wait(); // will block the thread, allowing other threads to get the lock
    		}
    		Object item = items.elementAt(0);
    		items.removeElement(item);
    		return item;
    	}
   }

    /**
     * Inserts an element onto the queue.
     * @param item element to add to queue.
     */
    public final void put(Object item) { 
    	synchronized(items) {
    		items.addElement(item);
    		// One notify suffices because each put adds exactly one item for one taker.
    		items.notify();
    	}
    }
}
