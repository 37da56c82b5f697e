// Stand-in for Realm (io.realm): in-memory store for the app's models; one store per process,
// transactions just run, and after each outermost one the live results that have listeners
// re-check what they hold and notify on the main looper.
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Stored objects in insertion order; also the lock for all static state. */
    private static final List<RealmModel> store = new ArrayList<>();
    /** Results that have listeners; identity-based because results compare by content. */
    private static final Set<RealmResults<?>> watched =
            Collections.newSetFromMap(new IdentityHashMap<RealmResults<?>, Boolean>());
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();
    private static int depth;

    private Realm() {
    }

    /**
     * Wipes the in-memory store and the watched results. The library's init only sets the library
     * up and leaves saved data in place.
     */
    public static void init(Context context) {
        synchronized (store) {
            store.clear();
            watched.clear();
            depth = 0;
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, null);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        E object;
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw (RealmException) new RealmException("Cannot instantiate " + clazz.getName() + ": " + e).initCause(e);
        }
        return copyToRealm(object);
    }

    /**
     * Works outside a transaction and hands back the same object it was given. The library throws
     * IllegalStateException outside a write transaction and returns a managed copy.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        synchronized (store) {
            for (RealmModel stored : store) {
                if (stored == object) {
                    return object;
                }
            }
            store.add(object);
        }
        return object;
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> copied = new ArrayList<>();
        for (E object : objects) {
            copied.add(copyToRealm(object));
        }
        return copied;
    }

    /**
     * Nested calls here only deepen the count, and a transaction that throws keeps its changes.
     * The library throws IllegalStateException when a write transaction is already open, and it
     * rolls back on failure.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            depth++;
        }
        try {
            transaction.execute(this);
        } finally {
            List<RealmResults<?>> results = Collections.emptyList();
            synchronized (store) {
                depth = Math.max(0, depth - 1);
                if (depth == 0) {
                    results = new ArrayList<>(watched);
                }
            }
            for (RealmResults<?> result : results) {
                result.notifyIfChanged();
            }
        }
    }

    static List<RealmModel> snapshotStore() {
        synchronized (store) {
            return new ArrayList<>(store);
        }
    }

    static void watch(RealmResults<?> results, boolean on) {
        synchronized (store) {
            if (on) {
                watched.add(results);
            } else {
                watched.remove(results);
            }
        }
    }

    /** Non-static fields of the class and its superclasses, made accessible. */
    static List<Field> fieldsOf(Class<?> clazz) {
        synchronized (fieldCache) {
            List<Field> fields = fieldCache.get(clazz);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                            field.setAccessible(true);
                            fields.add(field);
                        }
                    }
                }
                fieldCache.put(clazz, fields);
            }
            return fields;
        }
    }

    /** The named field of the class or its superclasses; unknown names throw like Realm does. */
    static Field field(Class<?> clazz, String name) {
        for (Field field : fieldsOf(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getName());
    }

    static Object read(Object object, String name) {
        return read(object, field(object.getClass(), name));
    }

    static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
