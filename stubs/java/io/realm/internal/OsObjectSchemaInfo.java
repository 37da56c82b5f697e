// Stand-in for Realm (io.realm): schema of one model class; only passed through.
package io.realm.internal;

public class OsObjectSchemaInfo {
}
