// Stands in for Realm's io.realm.RealmQuery: conditions on the fields of one model class, joined by
// AND unless or() comes between them (AND binds tighter), with groups, sorting and a limit.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {

    private interface Condition {
        boolean test(Object row);
    }

    /** An OR of AND-chains. */
    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<>();
        boolean pendingOr;
        boolean pendingNot;

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        void add(Condition condition) {
            if (pendingNot) {
                final Condition inner = condition;
                condition = row -> !inner.test(row);
                pendingNot = false;
            }
            if (pendingOr) {
                alternatives.add(new ArrayList<Condition>());
                pendingOr = false;
            }
            alternatives.get(alternatives.size() - 1).add(condition);
        }

        @Override
        public boolean test(Object row) {
            for (List<Condition> chain : alternatives) {
                boolean all = true;
                for (Condition condition : chain) {
                    if (!condition.test(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Realm realm;
    private final List<E> source;
    final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();
    private long limit = -1;

    RealmQuery(Realm realm, Class<E> clazz) {
        this(realm, null, clazz);
    }

    RealmQuery(Realm realm, List<E> source, Class<E> clazz) {
        this.realm = realm;
        this.source = source;
        this.clazz = clazz;
        groups.push(new Group());
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    // Equality

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEquals(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addEquals(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return addEquals(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Float value) {
        return addEquals(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Short value) {
        return addEquals(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }





    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> list = Arrays.asList(values);
        return add(fieldName, list::contains);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return add(fieldName, v -> {
            for (Integer value : values) {
                if (numberEquals(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        return add(fieldName, v -> {
            for (Long value : values) {
                if (numberEquals(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    // Order

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return add(fieldName, v -> compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, double value) {
        return add(fieldName, v -> compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return add(fieldName, v -> compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return add(fieldName, v -> compare(v, value) >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        return add(fieldName, v -> compare(v, value) >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, v -> compare(v, value) < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, double value) {
        return add(fieldName, v -> compare(v, value) < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return add(fieldName, v -> compare(v, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return add(fieldName, v -> compare(v, value) <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, double value) {
        return add(fieldName, v -> compare(v, value) <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> compare(v, value) <= 0);
    }

    public RealmQuery<E> between(String fieldName, long from, long to) {
        return add(fieldName, v -> compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    public RealmQuery<E> between(String fieldName, double from, double to) {
        return add(fieldName, v -> compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    // Null, empty and text

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, Objects::isNull);
    }


    public RealmQuery<E> isEmpty(String fieldName) {
        // Any field type is accepted here and judged by its text, so a number is never empty;
        // Realm's isEmpty throws IllegalArgumentException for fields that are not strings, byte
        // arrays or lists.
        return add(fieldName, v -> v == null || v.toString().isEmpty() || (v instanceof List && ((List<?>) v).isEmpty()));
    }


    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, v -> v != null && v.toString().contains(value));
    }


    public RealmQuery<E> endsWith(String fieldName, String value) {
        return add(fieldName, v -> v != null && v.toString().endsWith(value));
    }

    // Grouping

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() without a matching beginGroup()");
        }
        Group group = groups.pop();
        groups.peek().add(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().pendingOr = true;
        return this;
    }

    public RealmQuery<E> not() {
        groups.peek().pendingNot = true;
        return this;
    }

    // Sorting and limits

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortFields.add(fieldName);
        sortOrders.add(sortOrder);
        return this;
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(fieldName1, sortOrder1).sort(fieldName2, sortOrder2);
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 is allowed. Yours was: " + limit);
        }
        this.limit = limit;
        return this;
    }

    // Results

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this, evaluate());
    }


    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return evaluate().size();
    }

    public Number max(String fieldName) {
        Number max = null;
        for (E row : evaluate()) {
            Object value = Realm.fieldValue(row, fieldName);
            if (value instanceof Number && (max == null || compare(value, max) > 0)) {
                max = (Number) value;
            }
        }
        return max;
    }

    public Number min(String fieldName) {
        Number min = null;
        for (E row : evaluate()) {
            Object value = Realm.fieldValue(row, fieldName);
            if (value instanceof Number && (min == null || compare(value, min) < 0)) {
                min = (Number) value;
            }
        }
        return min;
    }

    public Number sum(String fieldName) {
        // Every field is summed as double and a Double is returned, even for integer fields, where
        // Realm's sum returns a Long.
        double sum = 0;
        for (E row : evaluate()) {
            Object value = Realm.fieldValue(row, fieldName);
            if (value instanceof Number) {
                sum += ((Number) value).doubleValue();
            }
        }
        return sum;
    }

    /**
     * The matching rows, sorted and limited; a new list on each call.
     */
    List<E> evaluate() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup()");
        }
        Group root = groups.peek();
        List<E> rows = new ArrayList<>();
        for (E row : source != null ? source : realm.store.rowsOf(clazz)) {
            if (RealmObject.isValid((RealmModel) row) && root.test(row)) {
                rows.add(row);
            }
        }
        if (!sortFields.isEmpty()) {
            Comparator<E> comparator = (a, b) -> {
                for (int i = 0; i < sortFields.size(); i++) {
                    int order = compare(Realm.fieldValue(a, sortFields.get(i)), Realm.fieldValue(b, sortFields.get(i)));
                    if (order != 0) {
                        return sortOrders.get(i) == Sort.ASCENDING ? order : -order;
                    }
                }
                return 0;
            };
            Collections.sort(rows, comparator);
        }
        if (limit > 0 && rows.size() > limit) {
            rows = new ArrayList<>(rows.subList(0, (int) limit));
        }
        return rows;
    }

    private interface ValueTest {
        boolean test(Object value);
    }

    private RealmQuery<E> add(String fieldName, ValueTest test) {
        Realm.checkField(clazz, fieldName);
        groups.peek().add(row -> test.test(Realm.fieldValue(row, fieldName)));
        return this;
    }

    private RealmQuery<E> addEquals(String fieldName, Number value) {
        return add(fieldName, v -> numberEquals(v, value));
    }

    private static boolean numberEquals(Object fieldValue, Number value) {
        if (fieldValue == null || value == null) {
            return fieldValue == value;
        }
        return fieldValue instanceof Number && compare(fieldValue, value) == 0;
    }

    /**
     * Orders nulls first, numbers by value, dates by time, booleans false first, anything else by
     * its natural order or its text.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
                return Double.compare(x.doubleValue(), y.doubleValue());
            }
            return Long.compare(x.longValue(), y.longValue());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
