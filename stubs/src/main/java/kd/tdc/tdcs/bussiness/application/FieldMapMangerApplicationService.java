// Stand-in for the host platform's FieldMapMangerApplicationService: field maps held in the store (tdcs_fieldmap) and the copy of values they describe.
package kd.tdc.tdcs.bussiness.application;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;

/**
 * 字段映射管理 (field map management).
 * A field map is a row of entity "tdcs_fieldmap": id, srcentity, tgtentity (entity numbers) and
 * entry "entryentity" of rows {srcfield, tgtfield}. srcfield may be a dotted path.
 */
public class FieldMapMangerApplicationService {

    private static final FieldMapMangerApplicationService INSTANCE = new FieldMapMangerApplicationService();

    public static FieldMapMangerApplicationService getInstance() {
        return INSTANCE;
    }

    /**
     * 取字段映射行 (the {srcfield, tgtfield} rows of the map; empty when there is no such map, or when
     * the map records other source/target entities than the ones asked for).
     */
    public DynamicObjectCollection getFieldCollectionByFieldMap(String srcEntity, String tgtEntity, long mapId) {
        DynamicObject map = EntityStore.get("tdcs_fieldmap", mapId);
        if (map == null || !matches(map.getString("srcentity"), srcEntity)
                || !matches(map.getString("tgtentity"), tgtEntity)) {
            return new DynamicObjectCollection();
        }
        return map.getDynamicObjectCollection("entryentity");
    }

    private static boolean matches(String recorded, String asked) {
        return recorded == null || recorded.trim().isEmpty() || recorded.equals(asked);
    }

    /**
     * 按映射复制字段值 (copies each srcfield value of src to tgtfield of tgt). A reference to a stored
     * object is copied as a reference (by id); entry rows are copied.
     */
    public void copyByFieldMap(DynamicObject src, DynamicObject tgt, DynamicObjectCollection fieldMap) {
        if (src == null || tgt == null || fieldMap == null) {
            return;
        }
        for (DynamicObject row : fieldMap) {
            String srcField = row.getString("srcfield");
            String tgtField = row.getString("tgtfield");
            if (srcField == null || tgtField == null) {
                continue;
            }
            Object value = src.get(srcField);
            if (value instanceof DynamicObject && EntityStore.entityOf(((DynamicObject) value).getPkValue()) != null) {
                value = EntityStore.shell(((DynamicObject) value).getPkValue());
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy();
            } else if (value instanceof DynamicObjectCollection) {
                value = ((DynamicObjectCollection) value).copy();
            }
            tgt.set(tgtField, value);
        }
    }
}
