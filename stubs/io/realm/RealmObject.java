// Stand-in: an in-memory replacement for Realm Java, whose native library can't load on the JVM,
// with only the members this app calls.
package io.realm;

/**
 * Base class of the stored model classes. An object is managed while it is a row of its class's
 * table in the store; any other instance is unmanaged.
 */
public abstract class RealmObject {

    /**
     * Removes this row from its table. Needs a write transaction on the calling thread's Realm and
     * throws IllegalStateException for an object that is not stored.
     */
    public final void deleteFromRealm() {
        Realm.deleteRow(this);
    }
}
