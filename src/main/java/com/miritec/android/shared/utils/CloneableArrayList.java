package com.miritec.android.shared.utils;

import java.util.ArrayList;

/**
 * ArrayList which implements DeepCopyable; cloning it creates a separate list holding clones of its elements.
 * 
 * @param <E> The type of object contained within the ArrayList.  Must also be DeepCopyable.
 */
public class CloneableArrayList<E extends DeepCopyable> extends ArrayList<E> implements DeepCopyable
{

    @Override
    public Object clone()
    {
        // Overrides ArrayList's shallow clone, so clone() always returns a deep copy.
        return this.deepCopy();
    }

    /**
     * Creates a CloneableArrayList holding clones of the values in this ArrayList.
     * 
     * @return A CloneableArrayList holding clones of the values in this ArrayList.
     */
    public CloneableArrayList deepCopy()
    {
        CloneableArrayList clone = new CloneableArrayList();

        for (E value : this)
        {
            // A null element makes this throw NullPointerException.
            clone.add( (DeepCopyable) value.clone() );
        }

        return clone;
    }
}
