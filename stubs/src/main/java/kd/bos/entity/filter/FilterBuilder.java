// Stand-in for the host platform's FilterBuilder: turns the rows of a FilterCondition into QFilters, ANDed together.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

/**
 * 过滤条件构建 (builds QFilters from a FilterCondition).
 * After buildFilter(): getQFilters() has one QFilter per row; getQFilter() is all rows ANDed in
 * one QFilter (separate objects, so the list is not changed by the AND), or null when there is no
 * row. A row without field or operator is an error. The entity type names the rule's entity; field
 * names are used as written.
 */
public class FilterBuilder {

    private final MainEntityType entityType;

    private final FilterCondition condition;

    private final List<QFilter> qFilters = new ArrayList<>();

    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public void buildFilter() {
        qFilters.clear();
        qFilter = null;
        if (condition == null || condition.filterRow == null) {
            return;
        }
        for (FilterCondition.FilterRow row : condition.filterRow) {
            if (row == null || row.fieldName == null || row.compareType == null) {
                throw new KDBizException(ResManager.loadKDString("条件行缺少字段或比较符。", "FilterBuilder_0",
                        "bos-entity-core"));
            }
            qFilters.add(new QFilter(row.fieldName, row.compareType, row.value));
            QFilter part = new QFilter(row.fieldName, row.compareType, row.value);
            qFilter = qFilter == null ? part : qFilter.and(part);
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
