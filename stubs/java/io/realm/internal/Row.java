// Stand-in for Realm (io.realm): table row handle; only passed through.
package io.realm.internal;

public interface Row {
}
