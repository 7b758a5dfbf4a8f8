// Stand-in: an in-memory replacement for Realm Java, whose native library can't load on the JVM,
// with only the members this app calls.
package io.realm;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Query over one table. Conditions are combined with AND; a field is matched by name with equals
 * on its boxed value. As in Realm, an Integer argument also matches long, short and byte fields.
 */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> type;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> type) {
        this.type = type;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value, String.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value, Integer.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value, Boolean.class);
    }

    /** Every matching row, in insertion order; empty when none match. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(Realm.select(type, this, Integer.MAX_VALUE));
    }

    /** The first matching row, or null. */
    public E findFirst() {
        List<E> rows = Realm.select(type, this, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    boolean matches(RealmObject row) {
        for (int i = 0; i < fields.size(); i++) {
            Object actual = Realm.read(fields.get(i), row);
            Object expected = values.get(i);
            boolean same = actual instanceof Number && expected instanceof Integer
                    ? ((Number) actual).longValue() == (Integer) expected
                    : Objects.equals(actual, expected);
            if (!same) {
                return false;
            }
        }
        return true;
    }

    private RealmQuery<E> condition(String fieldName, Object value, Class<?> valueType) {
        Field field = Realm.field(type, fieldName);
        Class<?> fieldType = MethodType.methodType(field.getType()).wrap().returnType();
        boolean integral = valueType == Integer.class
                && (fieldType == Long.class || fieldType == Short.class || fieldType == Byte.class);
        if (fieldType != valueType && !integral) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + type.getSimpleName()
                    + " is " + field.getType().getSimpleName() + ", not " + valueType.getSimpleName());
        }
        fields.add(field);
        values.add(value);
        return this;
    }
}
