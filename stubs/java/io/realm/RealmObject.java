// Stand-in for Realm (io.realm): base class of the app's models; they stay plain POJOs here.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
