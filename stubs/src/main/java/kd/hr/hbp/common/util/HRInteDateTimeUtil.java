// Stand-in for the host platform's HRInteDateTimeUtil: formats a field's date for display.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRInteDateTimeUtil {

    /**
     * 按实体字段格式化日期
     * The module's metadata carries no display format for date fields, so every field uses
     * "yyyy-MM-dd HH:mm:ss"; a null date gives null.
     *
     * @param entityId 实体编码 (entity number)
     * @param fieldKey 字段标识 (field key)
     * @param date     日期 (the value)
     */
    public static String formatDate(String entityId, String fieldKey, Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
