// Stand-in: an in-memory replacement for Realm Java, whose native library can't load on the JVM,
// with only the members this app calls.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One static store shared by all threads: a table (list of rows in insertion order) per model
 * class, guarded by LOCK. Each thread gets its own instance, counted by getDefaultInstance and
 * close like the real library. Only one thread at a time can hold the write transaction; the
 * others wait in beginTransaction. Reads need no transaction.
 */
public class Realm {

    /** Body of executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Object LOCK = new Object();
    private static final ThreadLocal<Realm> THREAD_INSTANCE = ThreadLocal.withInitial(Realm::new);
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private static Map<Class<?>, List<RealmObject>> tables;
    /** The instance holding the write transaction, or null. */
    private static Realm writer;
    /** Table lists as they were at beginTransaction. */
    private static Map<Class<?>, List<RealmObject>> snapshot;
    /** Field values of rows updated in place during the transaction, as they were before. */
    private static Map<RealmObject, RealmObject> undo;

    private int openCount;

    private Realm() {
    }

    /** Starts a fresh, empty store. Called once per app start. */
    public static void init(Context context) {
        synchronized (LOCK) {
            tables = new HashMap<>();
            writer = null;
            snapshot = null;
            undo = null;
            LOCK.notifyAll();
        }
    }

    /** The calling thread's instance; every call must be paired with close. */
    public static Realm getDefaultInstance() {
        synchronized (LOCK) {
            checkInit();
            Realm realm = THREAD_INSTANCE.get();
            realm.openCount++;
            return realm;
        }
    }

    /** Undoes one getDefaultInstance; the last close rolls back a transaction left open. */
    public void close() {
        synchronized (LOCK) {
            if (openCount > 0 && --openCount == 0 && writer == this) {
                cancelTransaction();
            }
        }
    }

    public void beginTransaction() {
        synchronized (LOCK) {
            checkOpen();
            if (writer == this) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            while (writer != null) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("Interrupted while waiting for the write transaction", e);
                }
            }
            writer = this;
            snapshot = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                snapshot.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            undo = new IdentityHashMap<>();
        }
    }

    public void commitTransaction() {
        synchronized (LOCK) {
            checkWrite();
            endTransaction();
        }
    }

    /** Restores the tables, and the fields of rows updated in place, as of beginTransaction. */
    public void cancelTransaction() {
        synchronized (LOCK) {
            checkWrite();
            tables = snapshot;
            for (Map.Entry<RealmObject, RealmObject> entry : undo.entrySet()) {
                copyFields(entry.getValue(), entry.getKey());
            }
            endTransaction();
        }
    }

    public boolean isInTransaction() {
        synchronized (LOCK) {
            return writer == this;
        }
    }

    /** Runs the body in a transaction: commits on success, rolls back and rethrows on failure. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        if (isInTransaction()) {
            commitTransaction();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (LOCK) {
            checkOpen();
        }
        return new RealmQuery<>(clazz);
    }

    /** Stores a copy; a primary key that is already stored throws IllegalArgumentException. */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store(object, false);
    }

    /** Stores a copy, replacing the row with the same primary key. The class needs a primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (object != null && primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key");
        }
        return store(object, true);
    }

    public void insertOrUpdate(RealmObject object) {
        store(object, true);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm");
        }
        synchronized (LOCK) {
            checkWrite();
            Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
            for (RealmObject object : objects) {
                if (object == null) {
                    throw new IllegalArgumentException("Null objects cannot be inserted into Realm");
                }
                copyIn(object, true, done);
            }
        }
    }

    /** Appends a new empty row of a class without primary key and returns it. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        synchronized (LOCK) {
            checkWrite();
            if (primaryKey(clazz) != null) {
                throw new IllegalArgumentException(clazz.getSimpleName() + " has a primary key");
            }
            E row = newInstance(clazz);
            table(clazz).add(row);
            return row;
        }
    }

    /** Removes every row of that class's table. */
    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (LOCK) {
            checkWrite();
            tables.remove(clazz);
        }
    }

    static <E extends RealmObject> List<E> select(Class<E> type, RealmQuery<E> query, int limit) {
        synchronized (LOCK) {
            checkInit();
            List<E> found = new ArrayList<>();
            List<RealmObject> table = tables.get(type);
            if (table != null) {
                for (RealmObject row : table) {
                    if (found.size() == limit) {
                        break;
                    }
                    if (query.matches(row)) {
                        found.add(type.cast(row));
                    }
                }
            }
            return found;
        }
    }

    static void deleteRow(RealmObject row) {
        synchronized (LOCK) {
            checkThreadWrite();
            if (!isManaged(row)) {
                throw new IllegalStateException("Only objects stored in Realm can be deleted");
            }
            deleteRows(Collections.singletonList(row));
        }
    }

    static void deleteRows(Collection<? extends RealmObject> rows) {
        synchronized (LOCK) {
            checkThreadWrite();
            Set<RealmObject> doomed = Collections.newSetFromMap(new IdentityHashMap<>());
            doomed.addAll(rows);
            for (List<RealmObject> table : tables.values()) {
                table.removeIf(doomed::contains);
            }
        }
    }

    /** The persisted field with this name, or IllegalArgumentException. */
    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name '" + name + "' in " + type.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E store(E object, boolean update) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm");
        }
        synchronized (LOCK) {
            checkWrite();
            return (E) copyIn(object, update, new IdentityHashMap<>());
        }
    }

    /**
     * Returns the stored row for object: object itself if it is already a row; otherwise a row
     * filled with copies of its fields, nested model objects stored the same way. A row with the
     * same primary key is updated in place (update) or makes this throw (!update). done maps the
     * objects of this call to their rows, so shared and cyclic references are stored once.
     */
    private static RealmObject copyIn(RealmObject object, boolean update, Map<RealmObject, RealmObject> done) {
        RealmObject row = done.get(object);
        if (row != null) {
            return row;
        }
        if (isManaged(object)) {
            return object;
        }
        Class<? extends RealmObject> type = object.getClass();
        List<RealmObject> table = table(type);
        Field key = primaryKey(type);
        if (key != null) {
            Object id = read(key, object);
            for (RealmObject existing : table) {
                if (Objects.equals(read(key, existing), id)) {
                    row = existing;
                    break;
                }
            }
            if (row != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + id
                        + " in " + type.getSimpleName());
            }
        }
        if (row == null) {
            row = newInstance(type);
            table.add(row);
        } else if (!undo.containsKey(row)) {
            RealmObject before = newInstance(type);
            copyFields(row, before);
            undo.put(row, before);
        }
        done.put(object, row);
        for (Field field : fields(type)) {
            write(field, row, copyValue(read(field, object), update, done));
        }
        return row;
    }

    private static Object copyValue(Object value, boolean update, Map<RealmObject, RealmObject> done) {
        if (value instanceof RealmObject) {
            return copyIn((RealmObject) value, update, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> copy = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                copy.add(element instanceof RealmObject ? copyIn((RealmObject) element, update, done) : element);
            }
            return copy;
        }
        return value;
    }

    private static boolean isManaged(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            for (RealmObject row : table) {
                if (row == object) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<RealmObject> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /** Non-static fields declared by type and its superclasses below RealmObject. */
    private static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> result = new ArrayList<>();
            for (Class<?> c = t; c != null && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        result.add(field);
                    }
                }
            }
            return result;
        });
    }

    private static void copyFields(RealmObject from, RealmObject to) {
        for (Field field : fields(from.getClass())) {
            write(field, to, read(field, from));
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> type) {
        try {
            Constructor<E> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    private static void endTransaction() {
        writer = null;
        snapshot = null;
        undo = null;
        LOCK.notifyAll();
    }

    private static void checkInit() {
        if (tables == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        }
    }

    private void checkOpen() {
        checkInit();
        if (openCount == 0) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkWrite() {
        checkInit();
        if (writer != this) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    private static void checkThreadWrite() {
        THREAD_INSTANCE.get().checkWrite();
    }
}
