// Stand-in for Realm (io.realm): schema of all model classes; only passed through.
package io.realm.internal;

public class OsSchemaInfo {
}
