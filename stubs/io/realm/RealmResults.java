// Stand-in: an in-memory replacement for Realm Java, whose native library can't load on the JVM,
// with only the members this app calls.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Read-only list of the stored rows a query matched, taken when the query ran.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Removes every row of these results from its table and empties the results. Needs a write
     * transaction on the calling thread's Realm. Returns whether there was anything to delete.
     */
    public boolean deleteAllFromRealm() {
        boolean any = !rows.isEmpty();
        Realm.deleteRows(rows);
        rows.clear();
        return any;
    }
}
