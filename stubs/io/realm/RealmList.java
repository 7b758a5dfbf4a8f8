// Stand-in: an in-memory replacement for Realm Java, whose native library can't load on the JVM,
// with only the members this app calls.
package io.realm;

import java.util.ArrayList;

/**
 * A plain list used for to-many fields of model classes. Storing an object copies the list.
 */
public class RealmList<E> extends ArrayList<E> {
}
