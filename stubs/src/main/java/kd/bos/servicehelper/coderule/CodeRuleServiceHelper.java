// Stand-in for the host platform's CodeRuleServiceHelper: numbers from a per-entity sequence held in the store ("bos_coderule_seq" rows {entitynum, prefix, lastno}).
package kd.bos.servicehelper.coderule;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编码规则 (code rule).
 * <p>
 * 每个实体一行序列：编号 = prefix + 六位流水号；无行时新建，前缀为空
 * (one sequence row per entity: number = prefix + six-digit serial; created with an empty prefix when absent).
 */
public class CodeRuleServiceHelper {

    private static final String SEQUENCE_ENTITY = "bos_coderule_seq";

    /**
     * 批量取号 (takes count numbers of the entity's sequence).
     *
     * @param entityNumber 实体编码 (entity number)
     * @param data         单据数据，此处不参与编号 (bill data; not part of the number here)
     * @param orgId        组织 id，此处不参与编号 (org id; not part of the number here)
     * @param count        数量 (how many)
     * @return 编号 (the numbers)
     */
    public static synchronized String[] getBatchNumber(String entityNumber, DynamicObject data, String orgId, int count) {
        DynamicObject[] found = HRBaseServiceHelper.find(SEQUENCE_ENTITY,
                new QFilter[] {new QFilter("entitynum", "=", entityNumber)}, null, 1);
        DynamicObject sequence;
        if (found.length == 0) {
            sequence = new DynamicObject(MetadataServiceHelper.getDataEntityType(SEQUENCE_ENTITY));
            sequence.set("entitynum", entityNumber);
            sequence.set("prefix", "");
            sequence.set("lastno", 0L);
        } else {
            sequence = found[0];
        }
        String prefix = sequence.getString("prefix") == null ? "" : sequence.getString("prefix").trim();
        long lastNo = sequence.getLong("lastno");
        String[] numbers = new String[Math.max(count, 0)];
        for (int i = 0; i < numbers.length; i++) {
            lastNo++;
            numbers[i] = prefix + String.format(Locale.ROOT, "%06d", lastNo);
        }
        sequence.set("lastno", lastNo);
        EntityStore.put(SEQUENCE_ENTITY, sequence);
        return numbers;
    }
}
