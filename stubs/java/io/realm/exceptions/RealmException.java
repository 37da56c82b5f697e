// Stand-in for Realm (io.realm): unchecked error thrown by the in-memory store and the mediators.
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
