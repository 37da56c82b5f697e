// Stand-in for Realm (io.realm): column metadata; only passed through.
package io.realm.internal;

public abstract class ColumnInfo {
}
