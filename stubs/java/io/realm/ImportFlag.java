// Stand-in for Realm (io.realm): import options; only passed through, so it has no constants.
package io.realm;

public enum ImportFlag {
}
