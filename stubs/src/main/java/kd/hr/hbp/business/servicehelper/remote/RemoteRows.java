// Part of the stand-in for the host platform's remote services (remote.<app>.<service>): turns stored rows into the plain maps those services answer with.
package kd.hr.hbp.business.servicehelper.remote;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 存储行转为远程服务应答的 Map (stored rows as the maps remote services answer with).
 * <p>
 * 普通字段按原值；引用字段给出其 id，键为 "field"、"field_id" 与 "field.id"；分录不带出；多语言文本取当前语言值；
 * selectProps 中带点的路径按路径取值 (plain fields as stored; a reference gives its id under "field", "field_id" and
 * "field.id"; entries are left out; locale texts give their text; dotted select paths are walked).
 */
public final class RemoteRows {

    private RemoteRows() {
    }

    /** 满足条件的行的 Map (maps of the matching rows of the entity). */
    public static List<Map<String, Object>> query(String entity, QFilter[] filters, String selectProps) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DynamicObject row : HRBaseServiceHelper.find(entity, filters, "id", -1)) {
            maps.add(toMap(row, selectProps));
        }
        return maps;
    }

    /** 一行的 Map (the map of one row). */
    public static Map<String, Object> toMap(DynamicObject row, String selectProps) {
        Map<String, Object> map = new LinkedHashMap<>();
        row.getValues().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                return;
            }
            if (value instanceof DynamicObject) {
                Object pk = ((DynamicObject) value).getPkValue();
                map.put(key, pk);
                map.put(key + "_id", pk);
                map.put(key + ".id", pk);
            } else if (value instanceof LocaleString) {
                map.put(key, ((LocaleString) value).getLocaleValue());
            } else {
                map.put(key, value);
            }
        });
        if (selectProps != null) {
            for (String prop : selectProps.split(",")) {
                String path = prop.trim();
                if (path.indexOf('.') > 0 && !map.containsKey(path)) {
                    Object value = row.get(path);
                    map.put(path, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
            }
        }
        return map;
    }
}
