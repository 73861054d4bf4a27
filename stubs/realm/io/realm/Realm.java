// Stands in for Realm's io.realm.Realm, whose native core loads only on a device. Each
// configuration name has one store in memory, shared by every instance and thread and kept for the
// life of the process: a table of objects per model class, keyed by the field "id" when the class
// has one. Writes happen in write transactions (one at a time); after a commit the live results and
// objects with change listeners are refreshed and told, on the committing thread.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static volatile boolean initialized;
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private final RealmConfiguration configuration;
    private boolean closed;

    private Realm(Store store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        initialized = true;
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    /**
     * Each call returns a new instance with its own closed flag, and nothing ties it to the thread
     * that opened it; Realm returns one reference-counted instance per thread and configuration
     * and throws IllegalStateException when an instance is used from another thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Store store;
        synchronized (Realm.class) {
            if (!initialized) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            store = STORES.get(configuration.getRealmFileName());
            if (store == null) {
                store = new Store();
                STORES.put(configuration.getRealmFileName(), store);
            }
        }
        return new Realm(store, configuration);
    }





    /**
     * Nothing to compact in memory; true as for a successful compaction.
     */
    public static boolean compactRealm(RealmConfiguration configuration) {
        return true;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the bare configuration name, where Realm returns the absolute path of the file.
     */
    public String getPath() {
        return configuration.getRealmFileName();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (isInTransaction()) {
            cancelTransaction();
        }
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isEmpty() {
        return store.isEmpty();
    }

    /**
     * Only checks that the instance is open: every instance reads the one shared store directly,
     * so there is nothing to bring up to date.
     */
    public void refresh() {
        checkOpen();
    }

    // Transactions

    public void beginTransaction() {
        // The store lock is reentrant, so a second begin on the same thread succeeds and takes a
        // fresh snapshot, where Realm throws IllegalStateException for a Realm already in a write
        // transaction; one commit then releases only one hold of the lock.
        checkOpen();
        store.begin();
    }

    public void commitTransaction() {
        checkInTransaction();
        store.commit();
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.cancel();
    }

    public boolean isInTransaction() {
        return store.lock.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Runs the transaction at once, on the calling thread, with a Realm of its own.
     */
    public void executeTransactionAsync(Transaction transaction) {
        try (Realm realm = getInstance(configuration)) {
            realm.executeTransaction(transaction);
        }
    }

    // Reading

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        return copyFromRealm(realmObject, Integer.MAX_VALUE);
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject, int maxDepth) {
        checkOpen();
        if (!RealmObject.isValid(realmObject)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        // A negative maxDepth is accepted here and turns every link into null, where Realm throws
        // IllegalArgumentException.
        return unmanagedCopy(realmObject, maxDepth, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        return copyFromRealm(realmObjects, Integer.MAX_VALUE);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects, int maxDepth) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        // Elements are not checked for being valid managed objects here, unlike the single-object
        // copy above and Realm's own list copy, so unmanaged ones are copied too.
        for (E object : realmObjects) {
            copies.add(unmanagedCopy(object, maxDepth, done));
        }
        return copies;
    }

    // Writing

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        // There is no check that the class has a primary key; Realm throws here for such a class
        // and asks for createObject(Class, Object) instead.
        checkInTransaction();
        return store.manage(newInstance(clazz), false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        E object = newInstance(clazz);
        Field key = keyField(clazz);
        if (key == null) {
            throw new IllegalStateException(clazz.getSimpleName() + " does not have a primary key field.");
        }
        set(key, object, primaryKeyValue);
        return store.manage(object, false, new IdentityHashMap<>());
    }

    /**
     * The import flags are ignored, so CHECK_SAME_VALUES_BEFORE_SET changes nothing and every
     * written class still counts as changed for the listeners.
     */
    public <E extends RealmModel> E copyToRealm(E object, ImportFlag... flags) {
        checkInTransaction();
        checkNotNull(object);
        return store.manage(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects, ImportFlag... flags) {
        checkInTransaction();
        List<E> managed = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            checkNotNull(object);
            managed.add(store.manage(object, false, done));
        }
        return managed;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        checkInTransaction();
        checkNotNull(object);
        checkHasKey(object.getClass());
        return store.manage(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects, ImportFlag... flags) {
        checkInTransaction();
        List<E> managed = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            checkNotNull(object);
            checkHasKey(object.getClass());
            managed.add(store.manage(object, true, done));
        }
        return managed;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            copyToRealm(object);
        }
    }

    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        checkNotNull(object);
        store.manage(object, keyField(object.getClass()) != null, new IdentityHashMap<>());
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            insertOrUpdate(object);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        for (RealmModel object : new ArrayList<>(store.rows(clazz))) {
            store.delete(object);
        }
    }

    public void deleteAll() {
        checkInTransaction();
        for (Class<?> clazz : store.classes()) {
            for (RealmModel object : new ArrayList<>(store.rows(clazz))) {
                store.delete(object);
            }
        }
    }

    // Checks

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    private static void checkHasKey(Class<?> clazz) {
        if (keyField(clazz) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
    }

    // Reflection over the models' fields

    static List<Field> fields(Class<?> clazz) {
        // Each non-static, non-transient field is stored and copied, including fields that Realm
        // leaves out because they carry @Ignore.
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static String[] fieldNames(Class<?> clazz) {
        List<Field> fields = fields(clazz);
        String[] names = new String[fields.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = fields.get(i).getName();
        }
        return names;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    static Field keyField(Class<?> clazz) {
        return field(clazz, "id");
    }

    static void checkField(Class<?> clazz, String path) {
        String first = path.contains(".") ? path.substring(0, path.indexOf('.')) : path;
        if (field(clazz, first) == null) {
            throw new IllegalArgumentException("Invalid query: field '" + first + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
    }

    /**
     * The value at a field path such as "location.latitude"; null when a link on the way is null.
     */
    static Object fieldValue(Object object, String path) {
        Object value = object;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            Field field = field(value.getClass(), name);
            if (field == null) {
                throw new IllegalArgumentException("Field '" + name + "' not found in class '" + value.getClass().getSimpleName() + "'.");
            }
            value = get(field, value);
        }
        return value;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Model classes need a no-argument constructor: " + clazz, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E unmanagedCopy(E object, int depth, Map<Object, Object> done) {
        if (object == null) {
            return null;
        }
        Object existing = done.get(object);
        if (existing != null) {
            return (E) existing;
        }
        E copy = (E) newInstance(object.getClass());
        done.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmModel) {
                value = depth > 0 ? unmanagedCopy(value, depth - 1, done) : null;
            } else if (value instanceof List) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (List<Object>) value) {
                    list.add(element instanceof RealmModel ? (depth > 0 ? unmanagedCopy(element, depth - 1, done) : null) : element);
                }
                value = list;
            }
            set(field, copy, value);
        }
        return copy;
    }

    /**
     * The objects of one configuration name.
     */
    static final class Store {
        final ReentrantLock lock = new ReentrantLock();
        private final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
        private final Set<Class<?>> touched = new HashSet<>();
        private final List<java.lang.ref.WeakReference<RealmResults<?>>> watchedResults = new ArrayList<>();
        private final Map<RealmObject, Boolean> watchedObjects = new IdentityHashMap<>();
        private Map<Class<?>, List<RealmModel>> snapshot;
        private final Map<RealmModel, Map<Field, Object>> originalValues = new IdentityHashMap<>();

        synchronized List<RealmModel> rows(Class<?> clazz) {
            List<RealmModel> rows = tables.get(clazz);
            return rows != null ? new ArrayList<>(rows) : new ArrayList<RealmModel>();
        }

        @SuppressWarnings("unchecked")
        <E> List<E> rowsOf(Class<E> clazz) {
            return (List<E>) rows(clazz);
        }

        synchronized Set<Class<?>> classes() {
            return new HashSet<>(tables.keySet());
        }

        synchronized boolean isEmpty() {
            for (List<RealmModel> rows : tables.values()) {
                if (!rows.isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        void begin() {
            lock.lock();
            synchronized (this) {
                touched.clear();
                originalValues.clear();
                snapshot = new HashMap<>();
                for (Map.Entry<Class<?>, List<RealmModel>> table : tables.entrySet()) {
                    snapshot.put(table.getKey(), new ArrayList<>(table.getValue()));
                }
            }
        }

        void commit() {
            Set<Class<?>> changed;
            synchronized (this) {
                changed = new HashSet<>(touched);
                touched.clear();
                snapshot = null;
                originalValues.clear();
            }
            lock.unlock();
            notifyListeners(changed);
        }

        void cancel() {
            synchronized (this) {
                for (Map.Entry<RealmModel, Map<Field, Object>> original : originalValues.entrySet()) {
                    for (Map.Entry<Field, Object> value : original.getValue().entrySet()) {
                        set(value.getKey(), original.getKey(), value.getValue());
                    }
                }
                Set<RealmModel> before = java.util.Collections.newSetFromMap(new IdentityHashMap<RealmModel, Boolean>());
                for (List<RealmModel> rows : snapshot.values()) {
                    before.addAll(rows);
                }
                for (List<RealmModel> rows : tables.values()) {
                    for (RealmModel row : rows) {
                        if (!before.contains(row) && row instanceof RealmObject) {
                            ((RealmObject) row).store = null;
                        }
                    }
                }
                for (RealmModel row : before) {
                    if (row instanceof RealmObject) {
                        ((RealmObject) row).deleted = false;
                    }
                }
                tables.clear();
                tables.putAll(snapshot);
                snapshot = null;
                touched.clear();
                originalValues.clear();
            }
            lock.unlock();
        }

        synchronized void clear() {
            for (List<RealmModel> rows : tables.values()) {
                for (RealmModel row : rows) {
                    if (row instanceof RealmObject) {
                        ((RealmObject) row).deleted = true;
                    }
                }
            }
            tables.clear();
        }

        /**
         * Stores a copy of the object (and of the objects it links to) and returns the stored one.
         * With update, an object whose id is stored already takes the new values instead.
         */
        @SuppressWarnings("unchecked")
        synchronized <E> E manage(E object, boolean update, Map<Object, Object> done) {
            if (object instanceof RealmObject && ((RealmObject) object).store == this && !((RealmObject) object).deleted) {
                return object;
            }
            Object already = done.get(object);
            if (already != null) {
                return (E) already;
            }
            Class<?> clazz = object.getClass();
            Field key = keyField(clazz);
            Object keyValue = key != null ? get(key, object) : null;
            E existing = keyValue != null ? (E) find(clazz, key, keyValue) : null;
            if (existing != null && !update) {
                // A duplicate key gives IllegalArgumentException here, where Realm throws
                // RealmPrimaryKeyConstraintException.
                throw new IllegalArgumentException("Primary key value already exists: " + keyValue + " in " + clazz.getSimpleName());
            }
            E target = existing != null ? existing : (E) newInstance(clazz);
            done.put(object, target);
            if (existing != null && !originalValues.containsKey(existing)) {
                Map<Field, Object> values = new HashMap<>();
                for (Field field : fields(clazz)) {
                    values.put(field, get(field, existing));
                }
                originalValues.put((RealmModel) existing, values);
            }
            for (Field field : fields(clazz)) {
                Object value = get(field, object);
                if (value instanceof RealmModel) {
                    value = manage(value, update, done);
                } else if (value instanceof List) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object element : (List<Object>) value) {
                        list.add(element instanceof RealmModel ? manage(element, update, done) : element);
                    }
                    value = list;
                }
                set(field, target, value);
            }
            if (existing == null) {
                if (target instanceof RealmObject) {
                    ((RealmObject) target).store = this;
                    ((RealmObject) target).deleted = false;
                }
                tables.computeIfAbsent(clazz, c -> new ArrayList<>()).add((RealmModel) target);
            }
            touched.add(clazz);
            return target;
        }

        private RealmModel find(Class<?> clazz, Field key, Object keyValue) {
            List<RealmModel> rows = tables.get(clazz);
            if (rows != null) {
                for (RealmModel row : rows) {
                    if (Objects.equals(get(key, row), keyValue)) {
                        return row;
                    }
                }
            }
            return null;
        }

        synchronized void delete(RealmModel object) {
            if (!lock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
            List<RealmModel> rows = tables.get(object.getClass());
            if (rows != null) {
                for (int i = 0; i < rows.size(); i++) {
                    if (rows.get(i) == object) {
                        rows.remove(i);
                        break;
                    }
                }
            }
            if (object instanceof RealmObject) {
                ((RealmObject) object).deleted = true;
            }
            touched.add(object.getClass());
        }

        synchronized void watch(RealmResults<?> results) {
            watchedResults.add(new java.lang.ref.WeakReference<RealmResults<?>>(results));
        }

        synchronized void watch(RealmObject object) {
            watchedObjects.put(object, Boolean.TRUE);
        }

        private void notifyListeners(Set<Class<?>> changed) {
            if (changed.isEmpty()) {
                return;
            }
            List<RealmResults<?>> results = new ArrayList<>();
            List<RealmObject> objects = new ArrayList<>();
            synchronized (this) {
                for (java.util.Iterator<java.lang.ref.WeakReference<RealmResults<?>>> it = watchedResults.iterator(); it.hasNext(); ) {
                    RealmResults<?> result = it.next().get();
                    if (result == null) {
                        it.remove();
                    } else if (changed.contains(result.getModelClass())) {
                        results.add(result);
                    }
                }
                for (RealmObject object : new ArrayList<>(watchedObjects.keySet())) {
                    if (changed.contains(object.getClass())) {
                        objects.add(object);
                    }
                    if (object.deleted) {
                        watchedObjects.remove(object);
                    }
                }
            }
            for (RealmResults<?> result : results) {
                if (result.isValid()) {
                    result.refresh();
                }
            }
            for (RealmObject object : objects) {
                object.notifyListeners();
            }
        }
    }
}
