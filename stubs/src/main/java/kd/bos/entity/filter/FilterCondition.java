// Stand-in for the host platform's FilterCondition: a rule's conditions, a list of rows {fieldName, compareType, value}, loaded from JSON by fastjson.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤条件 (the conditions of a rule; all rows must hold).
 * JSON form, e.g. the rulecondition_tag of a tjga_eligibility condition row:
 * <pre>
 * {"filterRow": [
 *   {"fieldName": "age", "compareType": "&lt;=", "value": 45},
 *   {"fieldName": "diploma.number", "compareType": "in", "value": ["01", "02"]},
 *   {"fieldName": "servicelen", "compareType": "&gt;=", "value": "3"}]}
 * </pre>
 * compareType is a QFilter operator (=, !=, &lt;&gt;, &gt;, &gt;=, &lt;, &lt;=, in, not in, like, is null,
 * is not null); value is text, a number or a list (for in / not in).
 */
public class FilterCondition {

    /** 条件行 (condition rows). */
    public List<FilterRow> filterRow = new ArrayList<>();

    /** 一行条件 (one condition row). */
    public static class FilterRow {

        /** 字段，可为路径 (field or dotted path). */
        public String fieldName;

        /** 比较符 (QFilter operator). */
        public String compareType;

        /** 比较值 (value). */
        public Object value;
    }
}
