package com.selrator.coreEngine.driving.events2;

import java.util.LinkedList;

/**
 * Never holds more than capacity elements: an insert at one end evicts from the other. With
 * capacity 4, adding a fifth element drops the oldest.
 */
public class BoundedQueue<E> extends LinkedList<E> {
    private int capacity;

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    public boolean isFull() {
        return size() >= capacity;
    }

    /**
     * Routed through addLast so the capacity check also applies to plain add.
     */
    public boolean add(E e) {
        addLast(e);
        return true;
    }

    /**
     * Adds the specified element as the first element (head) of the queue. If the queue's capacity is exceeded
     * then the last element (tail) will be removed.
     *
     * @param e the element to add
     */
    public void addFirst(E e) {
        super.addFirst(e);

        if (size() > capacity) {
            this.removeLast();
        }
    }

    /**
     * Adds the specified element as the last element (tail) of the queue. If the queue's capacity is exceeded
     * then the first element (head) will be removed.
     *
     * @param e the element to add
     */
    public void addLast(E e) {
        super.addLast(e);

        if (size() > capacity) {
            this.removeFirst();
        }
    }
}
