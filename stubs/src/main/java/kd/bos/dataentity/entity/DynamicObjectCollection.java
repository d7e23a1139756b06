// Stand-in for the host platform's DynamicObjectCollection: the entry rows of an entity, a plain list.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    public DynamicObjectCollection() {
    }

    /** 新增一行并返回 (adds an empty row and returns it). */
    public DynamicObject addNew() {
        // The new row has no type here, whereas the platform gives it the collection's row type.
        DynamicObject row = new DynamicObject((DynamicObjectType) null);
        add(row);
        return row;
    }

    /** 深拷贝，保持集合类型 (deep copy keeping the collection's class). */
    public DynamicObjectCollection copy() {
        DynamicObjectCollection copy = this instanceof MulBasedataDynamicObjectCollection
                ? new MulBasedataDynamicObjectCollection() : new DynamicObjectCollection();
        for (DynamicObject row : this) {
            copy.add(row == null ? null : row.copy());
        }
        return copy;
    }
}
