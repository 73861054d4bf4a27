package com.miritec.android.shared.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * HashMap which implements DeepCopyable; cloning it creates a separate map holding clones of its values.
 * 
 * @param <K> The type of the keys in the Map.
 * @param <V> The type of the values in the Map.  Must also be DeepCopyable.
 */
public class CloneableHashMap<K, V extends DeepCopyable> extends HashMap<K, V> implements DeepCopyable
{
   /**
    * Overrides HashMap's shallow clone, so clone() returns a map with cloned values.
    */
   @Override
   public Object clone()
   {
      return this.deepCopy();
   }
   
   /**
    * Creates a copy of the Map.  The keys are shared with this Map, the values are cloned.
    * Values that are null won't be cloned.
    * 
    * @return A copy of the Map.
    */
   public CloneableHashMap deepCopy()
   {
      CloneableHashMap<K,V> copy = new CloneableHashMap<K, V>();
      for (Map.Entry<K, V> entry : this.entrySet())
      {
         // Keys keep their identity; null values are copied as null.
         copy.put(entry.getKey(), entry.getValue() != null ? (V)entry.getValue().clone() : null);
      }
      
      return copy;
   }
}
