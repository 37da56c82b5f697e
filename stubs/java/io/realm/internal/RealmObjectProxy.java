// Stand-in for Realm (io.realm): marker for generated proxy classes (subclasses of a model class).
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {
}
