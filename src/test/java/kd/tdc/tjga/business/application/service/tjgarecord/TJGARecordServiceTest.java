/*
 * Tests TJGARecordService, which keeps one tdcs_tjgarecord per apply bill in step with that bill.
 * Bills and plan are stored through put. sync writes or updates records,
 * queryApplyInfoByEmployeeId reads them back by employee and applied job, grade and date, and
 * upGradeSync refreshes existing records. recordOf finds a record by its applybillid.
 */
package kd.tdc.tjga.business.application.service.tjgarecord;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static kd.tdc.tjga.TjgaTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * A15 TJGARecordService: promotion records kept in step with their apply bills.
 */
public class TJGARecordServiceTest {

    /**
     * A fixed instant used as the plan's effecttime; the look-up dates in the first test are
     * offset from it by an hour and by a day.
     */
    private static final Date EFFECT = new Date(1717200000000L);

    private final TJGARecordService service = ServiceFactory.getService(TJGARecordService.class);

    @Before
    public void setUp() {
        TjgaTestSupport.reset(7L);
        put("hbjm_job", "id", 8001L, "name", "Engineer");
        put("hbjm_jobgradehr", "id", 8101L, "name", "G5");
        put("tjga_assessplan", "id", 2001L, "number", "P-1", "name", "Plan24", "effecttime", EFFECT);
    }

    /**
     * Each bill belongs to employee 9001 and plan 2001, has applytype 20, and has one promotion
     * row: job 8001, grade 8101 and level 8201. Calling it again with the same id replaces the
     * stored bill, which the resync test uses.
     */
    private static void bill(long id, String result) {
        put("tjga_rankapplybasebill", "id", id, "billno", "B-" + id, "employee", ref(9001L), "assessplan", ref(2001L),
                "assessresult", result, "applytype", "20", "promoentry",
                rows(new Object[] {"supjob", ref(8001L), "supjobgrade", ref(8101L), "supjoblevel", ref(8201L)}));
    }

    /**
     * One query for the employee look-up: the job, grade 8101 and an enable date given in epoch
     * milliseconds.
     */
    private static Map<String, Object> param(long job, long day) {
        Map<String, Object> param = new HashMap<>();
        param.put("applyjob", job);
        param.put("applygrade", 8101L);
        param.put("enabledate", new Date(day));
        return param;
    }

    /**
     * Returns null when no record has that applybillid.
     */
    private static DynamicObject recordOf(long billId) {
        return EntityStore.list("tdcs_tjgarecord").stream().filter(r -> r.getLong("applybillid") == billId)
                .findFirst().orElse(null);
    }

    @Test
    public void syncWritesOneRecordPerBillThatTheEmployeeLookUpFinds() {
        bill(5001L, "10");

        service.sync(Collections.singletonList(5001L));

        DynamicObject record = recordOf(5001L);
        // A bill with result 10 gets syncstatus 10, the plan number, the bill's grade and change
        // category 102030.
        assertEquals("10", record.getString("syncstatus"));
        assertEquals("P-1", record.getString("assessplannumber"));
        assertEquals(8101L, record.getLong("applygrade.id"));
        assertEquals(102030L, record.getLong("chgcategory.id"));
        // Of three queries, two for job 8001 at one hour and at one day after EFFECT and one for
        // job 8002, exactly one yields a result. That result carries the bill number, the type
        // name of applytype 20 (绿色通道) and the grade name.
        List<Map<String, Object>> found = service.queryApplyInfoByEmployeeId(9001L, Arrays.asList(
                param(8001L, EFFECT.getTime() + 3_600_000L), param(8001L, EFFECT.getTime() + 86_400_000L),
                param(8002L, EFFECT.getTime())));
        assertEquals(1, found.size());
        assertEquals("B-5001", found.get(0).get("applyBillNo"));
        assertEquals("绿色通道", found.get(0).get("applyTypeName"));
        assertEquals("G5", found.get(0).get("jobGradeName"));
    }

    @Test
    public void aFailedResyncUpdatesTheSameRecordAndClearsTheChange() {
        bill(5001L, "10");
        service.sync(Collections.singletonList(5001L));
        bill(5001L, "20");

        // The single-id overload updates the existing record rather than adding one. With result
        // 20 it clears enabledate, syncstatus and the change category, which reads back as 0, and
        // writes the result to appealresult.
        service.sync(5001L);

        assertEquals(1, EntityStore.list("tdcs_tjgarecord").size());
        DynamicObject record = recordOf(5001L);
        assertNull(record.getDate("enabledate"));
        assertNull(record.get("syncstatus"));
        assertEquals(0L, record.getLong("chgcategory.id"));
        assertEquals("20", record.getString("appealresult"));
    }

    @Test
    public void upgradeKeepsSyncStateAndFollowsTheLevelBasis() {
        // The plan is stored again, this time with basedon 20.
        put("tjga_assessplan", "id", 2001L, "effecttime", EFFECT, "basedon", "20");
        bill(5001L, "10");
        put("tdcs_tjgarecord", "id", 6001L, "applybillid", 5001L, "syncstatus", "20", "modifier", ref(3L));

        // 5999 has no bill and gets no record. The existing record keeps syncstatus 20 and
        // modifier 3, but takes level 8201 and the plan's basedon 20.
        service.upGradeSync(Arrays.asList(5001L, 5999L));

        DynamicObject record = load("tdcs_tjgarecord", 6001L);
        assertEquals("20", record.getString("syncstatus"));
        assertEquals(3L, record.getLong("modifier.id"));
        assertEquals(8201L, record.getLong("applylevel.id"));
        assertEquals("20", record.getString("basedon"));
        assertEquals(1, EntityStore.list("tdcs_tjgarecord").size());
    }
}
