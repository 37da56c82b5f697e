// Stand-in for Realm (io.realm): builds ANDed field conditions over the store (or over live
// results); fields are read by name by reflection and compared with equals.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Class<E> clazz;
    private final RealmResults<E> source;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Class<E> clazz, RealmResults<E> source) {
        this.clazz = clazz;
        this.source = source;
    }

    /**
     * A field of another type here simply never matches. The library throws
     * IllegalArgumentException on such a type mismatch.
     */
    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, o -> Objects.equals(Realm.read(o, field), value));
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, o -> Objects.equals(Realm.read(o, field), value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, o -> Objects.equals(Realm.read(o, field), value));
    }

    /**
     * An empty array here matches nothing. The library throws IllegalArgumentException when no
     * values are given.
     */
    public RealmQuery<E> in(String field, Integer[] values) {
        List<Integer> list = new ArrayList<>(Arrays.asList(values));
        return add(field, o -> list.contains(Realm.read(o, field)));
    }

    public RealmQuery<E> in(String field, String[] values) {
        List<String> list = new ArrayList<>(Arrays.asList(values));
        return add(field, o -> list.contains(Realm.read(o, field)));
    }

    public RealmQuery<E> isNotNull(String field) {
        return add(field, o -> Realm.read(o, field) != null);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(clazz, source, new ArrayList<>(conditions), null, null);
    }

    public E findFirst() {
        List<E> found = findAll().evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    private RealmQuery<E> add(String field, Predicate<Object> condition) {
        Realm.field(clazz, field);
        conditions.add(condition);
        return this;
    }
}
