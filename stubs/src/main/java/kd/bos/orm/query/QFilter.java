// Stand-in for the host platform's QFilter: a condition on a property path, tested against stored objects; and()/or() change the receiver.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.EntityStore;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** 对象是否满足条件，数组中的条件为“且” (whether the object matches all filters of the array). */
    public static boolean matchAll(QFilter[] filters, DynamicObject obj) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.match(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean match(DynamicObject obj) {
        boolean result = matchSelf(obj);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).match(obj);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matchSelf(DynamicObject obj) {
        List<Object> found = new ArrayList<>();
        collect(obj, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        return found.stream().anyMatch(v -> test(v));
    }

    /** 沿路径取值，分录展开为各行 (walks the path; entry rows each give a value). */
    private static void collect(Object current, String path, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, path, found);
            }
            return;
        }
        if (current == null && "id".equals(path)) {
            // 未填的基础资料其 id 为 0 (an empty reference has id 0)
            found.add(0L);
            return;
        }
        if (!(current instanceof DynamicObject)) {
            if (current != null) {
                if ("id".equals(path)) {
                    found.add(current);
                } else {
                    collect(EntityStore.resolve(EntityStore.shell(current)), path, found);
                }
            }
            return;
        }
        DynamicObject obj = (DynamicObject) current;
        int dot = path.indexOf('.');
        if (dot < 0) {
            found.add(obj.get(path));
            return;
        }
        collect(obj.get(path.substring(0, dot)), path.substring(dot + 1), found);
    }

    private boolean test(Object actual) {
        switch (cp) {
            case "is null":
                return normalize(actual) == null;
            case "is not null":
                return normalize(actual) != null;
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values(value).stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values(value).stream().noneMatch(v -> same(actual, v));
            case ">":
                return compare(actual, value) > 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<":
                return compare(actual, value) < 0;
            case "<=":
                return compare(actual, value) <= 0;
            case "like":
                Object text = normalize(actual);
                // The value becomes a Java regular expression that must match the whole text. Only
                // % and _ are turned into wildcards, so characters such as . ( or * in the value
                // keep their regex meaning in this stub. The platform's QFilter sends like to the
                // database instead, where SQL LIKE treats only % and _ as wildcards.
                String pattern = String.valueOf(value).replace("%", ".*").replace("_", ".");
                return text != null && text.toString().matches(pattern);
            default:
                throw new IllegalArgumentException("QFilter compare operator not supported: " + cp);
        }
    }

    private static List<Object> values(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    /** 规范化：数字按值，true 即 "1"，空串与空格即 null (numbers by value, true = "1", "" = " " = null). */
    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof LocaleString) {
            value = ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Character) {
            value = value.toString();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros();
        }
        if (value instanceof String) {
            String text = (String) value;
            if (text.trim().isEmpty()) {
                return null;
            }
            if (text.matches("-?\\d+(\\.\\d+)?")) {
                return new BigDecimal(text).stripTrailingZeros();
            }
            return text;
        }
        return value;
    }

    private static boolean same(Object actual, Object expected) {
        Object a = normalize(actual);
        Object b = normalize(expected);
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return Objects.equals(a, b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object actual, Object expected) {
        Object a = normalize(actual);
        Object b = normalize(expected);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b);
        }
        return ((Comparable) a.toString()).compareTo(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value + ")");
        nests.forEach(nest -> text.append(' ').append(nest[0]).append(' ').append(nest[1]));
        return text.toString();
    }
}
