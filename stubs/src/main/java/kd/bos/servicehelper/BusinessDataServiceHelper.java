// Stand-in for the host platform's BusinessDataServiceHelper: loads copies of stored objects; "FromCache" loads are plain loads.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessDataServiceHelper {

    /**
     * selectProperties is ignored here, so every field of each found object is loaded, while the
     * platform's load fills only the listed properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return HRBaseServiceHelper.find(entityName, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return HRBaseServiceHelper.find(entityName, filters, orderBy, -1);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return EntityStore.get(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return EntityStore.get(entityName, pk);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> found = new LinkedHashMap<>();
        for (DynamicObject obj : HRBaseServiceHelper.find(entityName, filters, null, -1)) {
            found.put(obj.getPkValue(), obj);
        }
        return found;
    }
}
