// Stand-in for Realm (io.realm): callback posted on the main looper when live results change.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
