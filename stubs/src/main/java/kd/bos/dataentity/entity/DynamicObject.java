// Stand-in for the host platform's DynamicObject: a schema-less property bag; dotted paths walk references through the store (kd.bos.orm.EntityStore).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.MetadataServiceHelper;

public class DynamicObject {

    private DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** 实体类型：元数据属性加上对象已有的属性 (metadata properties plus the ones held). */
    public DynamicObjectType getDataEntityType() {
        String name = type == null ? null : type.getName();
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        if (name != null) {
            properties.addAll(MetadataServiceHelper.getDataEntityType(name).getProperties());
        }
        for (String key : values.keySet()) {
            if (properties.get(key) == null) {
                properties.add(new IDataEntityProperty.Simple(key));
            }
        }
        return new DynamicObjectType(name, properties);
    }

    public DynamicObjectType getDynamicObjectType() {
        return getDataEntityType();
    }

    /** 实体编码 (the entity number, or null for a row or a reference shell). */
    public String getEntityName() {
        return type == null ? null : type.getName();
    }

    public void setEntityName(String entityName) {
        this.type = MetadataServiceHelper.getDataEntityType(entityName);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    /** 已有属性的原始值 (the values held, unresolved). */
    public Map<String, Object> getValues() {
        return values;
    }

    public void set(String name, Object value) {
        if (name.endsWith("_id") && !values.containsKey(name)) {
            String ref = name.substring(0, name.length() - 3);
            values.put(ref, value == null || Long.valueOf(0L).equals(value) ? null : EntityStore.shell(value));
            return;
        }
        values.put(name, value);
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return getOwn(name);
        }
        String head = name.substring(0, dot);
        String rest = name.substring(dot + 1);
        Object value = getOwn(head);
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            return rows.isEmpty() ? null : rows.get(0).get(rest);
        }
        if (value == null) {
            return null;
        }
        if ("id".equals(rest)) {
            return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : EntityStore.shell(value).getPkValue();
        }
        DynamicObject ref = value instanceof DynamicObject ? (DynamicObject) value : EntityStore.resolve(EntityStore.shell(value));
        return ref.get(rest);
    }

    private Object getOwn(String name) {
        if (!values.containsKey(name) && name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
        }
        Object value = values.get(name);
        if (value instanceof DynamicObject) {
            // 主键为 0 的引用即未填 (a reference with id 0 is no reference)
            return isEmptyRef((DynamicObject) value) ? null : EntityStore.resolve((DynamicObject) value);
        }
        if (value == null && type != null && MetadataServiceHelper.isCollection(type.getName(), name)) {
            value = MetadataServiceHelper.newCollection(type.getName(), name);
            values.put(name, value);
        }
        return value;
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        DynamicObject ref = EntityStore.shell(value);
        return isEmptyRef(ref) ? null : EntityStore.resolve(ref);
    }

    private static boolean isEmptyRef(DynamicObject ref) {
        return Long.valueOf(0L).equals(EntityStore.normalizePk(ref.getPkValue()));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = type == null ? new DynamicObjectCollection()
                : MetadataServiceHelper.newCollection(type.getName(), name);
        if (name.indexOf('.') < 0) {
            values.put(name, rows);
        }
        return rows;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk == null ? null : pk.toString();
        }
        return value.toString();
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof LocaleString) {
            return (LocaleString) value;
        }
        return value == null ? new LocaleString() : new LocaleString(value.toString());
    }

    public long getLong(String name) {
        return toNumber(get(name)).longValue();
    }

    public int getInt(String name) {
        return toNumber(get(name)).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        return toNumber(get(name));
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim()));
    }

    public Date getDate(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return (Date) value;
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(value.toString().trim());
    }

    /** 深拷贝 (deep copy: entry rows are copied, references stay references). */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                value = ((DynamicObjectCollection) value).copy();
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy();
            } else if (value instanceof LocaleString) {
                LocaleString text = new LocaleString();
                text.putAll((LocaleString) value);
                value = text;
            }
            copy.values.put(key, value);
        });
        return copy;
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}
