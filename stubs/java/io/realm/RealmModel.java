// Stand-in for Realm (io.realm): marker interface for classes the in-memory store can hold.
package io.realm;

public interface RealmModel {
}
