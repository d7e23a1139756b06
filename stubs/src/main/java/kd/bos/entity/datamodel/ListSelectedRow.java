// Stand-in for the host platform's ListSelectedRow: one selected list row, by primary key.
package kd.bos.entity.datamodel;

/**
 * 列表选中行 (a selected list row).
 */
public class ListSelectedRow {

    private final Object primaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }
}
