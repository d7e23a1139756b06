// Stand-in for the host platform's IDataModel: the data entity a page edits.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;

/**
 * 数据模型 (the data entity of a page).
 */
public interface IDataModel {

    DynamicObject getDataEntity();

    /** includeEntry: 是否含分录，此处总含 (entries are always held here). */
    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObjectType getDataEntityType();

    Object getValue(String name);
}
