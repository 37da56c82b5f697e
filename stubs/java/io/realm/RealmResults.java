// Stand-in for Realm (io.realm): live query results; every read re-runs the query against the
// current store (the model setters cannot be intercepted), and listeners compare snapshots of the
// held objects and their field values after each outermost transaction.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Predicate;

public class RealmResults<E> extends AbstractList<E> {
    private final Class<E> clazz;
    private final RealmResults<E> source;
    private final List<Predicate<Object>> conditions;
    private final String sortField;
    private final Sort sortOrder;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<Object[]> snapshot;

    RealmResults(Class<E> clazz, RealmResults<E> source, List<Predicate<Object>> conditions, String sortField, Sort sortOrder) {
        this.clazz = clazz;
        this.source = source;
        this.conditions = conditions;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    /** Runs the query now: source (store or parent results), then conditions, then sort. */
    List<E> evaluate() {
        List<E> held = new ArrayList<>();
        for (Object object : source != null ? source.evaluate() : Realm.snapshotStore()) {
            if (clazz.isInstance(object) && conditions.stream().allMatch(c -> c.test(object))) {
                held.add(clazz.cast(object));
            }
        }
        if (sortField != null) {
            Comparator<E> comparator = (x, y) -> compare(Realm.read(x, sortField), Realm.read(y, sortField));
            held.sort(sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        }
        return held;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object x, Object y) {
        if (x == null || y == null) {
            return x == y ? 0 : (x == null ? -1 : 1);
        }
        return ((Comparable) x).compareTo(y);
    }

    @Override
    public E get(int index) {
        return evaluate().get(index);
    }

    @Override
    public int size() {
        return evaluate().size();
    }

    @Override
    public Iterator<E> iterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return Collections.unmodifiableList(evaluate()).listIterator(index);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(clazz, this);
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort sortOrder) {
        Realm.field(clazz, field);
        return new RealmResults<>(clazz, this, Collections.<Predicate<Object>>emptyList(), field, sortOrder);
    }

    public boolean isLoaded() {
        return true;
    }

    /**
     * Works on any thread here. The library throws IllegalStateException when the calling thread
     * has no Looper.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.add(listener);
        snapshot = takeSnapshot();
        Realm.watch(this, true);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        snapshot = null;
        Realm.watch(this, false);
    }

    /** Each held object followed by its field values, in order. */
    private List<Object[]> takeSnapshot() {
        List<Object[]> rows = new ArrayList<>();
        for (E object : evaluate()) {
            List<Object> row = new ArrayList<>(Collections.singletonList(object));
            for (Field field : Realm.fieldsOf(object.getClass())) {
                row.add(Realm.read(object, field));
            }
            rows.add(row.toArray());
        }
        return rows;
    }

    /** Called by Realm after the outermost transaction; returns whether a notification was posted. */
    boolean notifyIfChanged() {
        List<Object[]> now = takeSnapshot();
        if (listeners.isEmpty() || sameRows(now, snapshot)) {
            return false;
        }
        snapshot = now;
        // Always posts to the main looper. The library notifies on the thread that added the
        // listener.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
                listener.onChange(this);
            }
        });
        return true;
    }

    private static boolean sameRows(List<Object[]> a, List<Object[]> b) {
        if (b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i)[0] != b.get(i)[0] || !Arrays.equals(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }
}
