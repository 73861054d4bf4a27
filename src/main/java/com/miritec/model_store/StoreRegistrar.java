/*
 * Lets the caller of ModelStore.registerStores put class-to-store entries straight into that
 * store's own map.
 */
package com.miritec.model_store;

import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Entity;

import java.util.HashMap;

public interface StoreRegistrar {
  void addStores(HashMap<Class<? extends Entity>, AbstractEntityStore<? extends Entity>> stores);
}
