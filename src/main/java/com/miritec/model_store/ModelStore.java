/*
 * Routes create, update, delete and query calls to the entity store registered for a given entity
 * class, after casting the supplied objects to that class. The class-to-store map is filled only
 * through registerStores, so that call must come before any other. A class with no registered
 * store makes these calls fail with a NullPointerException. The class also holds a user identifier
 * stream that is set from outside.
 */
package com.miritec.model_store;

import android.content.Context;

import com.miritec.model_store.base.AbstractEntityStore;
import com.miritec.model_store.base.entity.Entity;
import com.miritec.model_store.base.entity.Identifier;
import com.miritec.model_store.base.results.Result;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelStore {
  /**
   * Keyed by entity class; values are cast back to that class's store type on lookup, so a
   * registrar must pair each class with a store of that same class.
   */
  private HashMap<Class<? extends Entity>, AbstractEntityStore<? extends Entity>> stores = new HashMap<>();
  private Observable<Identifier<String>> identifierObservable;

  public void registerStores(StoreRegistrar registrar) {
    registrar.addStores(stores);
  }

  public <T extends Entity> Observable<Result<T>> createEntity(Class<T> klass, Entity object) {
    // klass.cast throws ClassCastException when the object is not of klass, before the store is
    // touched.
    AbstractEntityStore<T> store = (AbstractEntityStore<T>) stores.get(klass);
    return store.create(klass.cast(object));
  }

  public <T extends Entity> Observable<Result<T>> deleteById(Class<T> klass, Identifier id) {
    return ((AbstractEntityStore<T>) stores.get(klass)).delete(id);
  }

  public <T extends Entity> Observable<Result<T>> deleteEntity(Class<T> klass, Entity object) {
    AbstractEntityStore<T> store = (AbstractEntityStore<T>) stores.get(klass);
    return store.delete(klass.cast(object));
  }

  public <T extends Entity> Observable<Result<T>> updateEntity(Class<T> klass, Entity object) {
    AbstractEntityStore<T> store = (AbstractEntityStore<T>) stores.get(klass);
    return store.update(klass.cast(object));
  }

  public <T extends Entity> Observable<List<Result<T>>> updateEntities(Class<T> klass, List<? extends Entity> objects) {
    AbstractEntityStore<T> store = (AbstractEntityStore<T>) stores.get(klass);

    List<T> list = new ArrayList<>();

    // All elements are cast first, so one element of the wrong type fails the call before any
    // update starts.
    for (Object o : objects) {
      list.add(klass.cast(o));
    }

    return store.update(list);
  }

  public <T extends Entity> Flowable<List<T>> getAll(Class<T> klass) {
    return ((AbstractEntityStore<T>) stores.get(klass)).getAllObservable();
  }

  public <T extends Entity> Flowable<List<T>> getAllWhere(Class<T> klass, String where) {
    return ((AbstractEntityStore<T>) stores.get(klass)).getAllObservable(where);
  }

  public <T extends Entity> Flowable<T> getById(Class<T> klass, Identifier id) {
    return (Flowable<T>) stores.get(klass).getObservable(id);
  }

  /**
   * Null until setUserIdentifier has been called.
   */
  public Observable<Identifier<String>> getUserIdentifier() {
    return identifierObservable;
  }

  public void setUserIdentifier(Observable<Identifier<String>> identifierObservable) {
    // Stores the stream with consecutive equal identifiers dropped.
    this.identifierObservable = identifierObservable.distinctUntilChanged();
  }

  public void deleteAll(Context ctx) {
    for (AbstractEntityStore<? extends Entity> store : stores.values()) {
      store.deleteAll(ctx);
    }
  }

  public <T extends Entity> AbstractEntityStore<T> getStore(Class<T> klass) {
    return (AbstractEntityStore<T>) stores.get(klass);
  }
}
