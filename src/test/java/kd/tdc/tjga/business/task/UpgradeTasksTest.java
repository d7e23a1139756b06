package kd.tdc.tjga.business.task;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;
import kd.bos.orm.EntityStore;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.JobClient;
import kd.bos.schedule.server.ScheduleService;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.tdc.tjga.TjgaTestSupport;

/**
 * T5 NominationOrgUpgradeTask, T9 UpGradeStandardDataTask, and the serial guard of ScheduleExecutor.
 */
public class UpgradeTasksTest {

    private static final DBRoute TDC = new DBRoute("tdc");

    private static final DBRoute SYS = new DBRoute("sys");

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
    }

    @After
    public void cleanTables() {
        HRDBUtil.execute(TDC, "delete from t_tjga_nominationentry where fid = ?", new Object[] {9001L});
        HRDBUtil.execute(TDC, "delete from t_tdcs_talentfile where fid in (?, ?)", new Object[] {9011L, 9012L});
        HRDBUtil.execute(SYS, "delete from T_SCH_SCHEDULE where FID = ?", new Object[] {"i3b-S5"});
    }

    @Test
    public void nominationEntriesTakeTheTalentFileOrgAndTheScheduleIsDisabled() {
        String entry = "insert into t_tjga_nominationentry (fid, fentryid, ftalentfileid, faffiliateadminorgid, forgid) values (?, ?, ?, ?, ?)";
        HRDBUtil.execute(TDC, entry, new Object[] {9001L, 9101L, 9011L, 0L, 0L});
        HRDBUtil.execute(TDC, entry, new Object[] {9001L, 9102L, 9011L, 0L, 0L});
        HRDBUtil.execute(TDC, entry, new Object[] {9001L, 9103L, 0L, 0L, 0L});
        HRDBUtil.execute(TDC, entry, new Object[] {9001L, 9104L, 9012L, 7L, 8L});
        // 超过一页 (1000 条) 的条目 (entries past the first page of 1000)
        List<Object[]> more = new ArrayList<>();
        for (long id = 10000L; id < 11000L; id++) {
            more.add(new Object[] {9001L, id, 9012L, 0L, 0L});
        }
        HRDBUtil.executeBatch(TDC, entry, more);
        String file = "insert into t_tdcs_talentfile (fid, forgid, faffiliateadminorgid, femployeeid) values (?, ?, ?, ?)";
        HRDBUtil.execute(TDC, file, new Object[] {9011L, 100L, 200L, 1L});
        HRDBUtil.execute(TDC, file, new Object[] {9012L, 101L, 201L, 2L});
        HRDBUtil.execute(SYS, "insert into T_SCH_SCHEDULE (FID, FNUMBER, FSTATUS) values (?, ?, ?)",
                new Object[] {"i3b-S5", "tjga_NominationOrgUpgrade_SKDP_S", "1"});

        new NominationOrgUpgradeTask().execute(RequestContext.get(), new HashMap<>());

        Map<Long, String> orgs = new HashMap<>();
        DataSet rows = HRDBUtil.queryDataSet("test", TDC,
                "select fentryid, faffiliateadminorgid, forgid from t_tjga_nominationentry where fid = ?", new Object[] {9001L});
        while (rows.hasNext()) {
            Row row = rows.next();
            orgs.put(row.getLong("fentryid"), row.getLong("faffiliateadminorgid") + "/" + row.getLong("forgid"));
        }
        assertEquals("200/100", orgs.get(9101L));
        assertEquals("200/100", orgs.get(9102L));
        assertEquals("0/0", orgs.get(9103L));
        assertEquals("7/8", orgs.get(9104L));
        assertEquals("201/101", orgs.get(10999L));
        assertEquals("0", HRDBUtil.queryDataSet("test", SYS, "select FSTATUS from T_SCH_SCHEDULE where FID = ?",
                new Object[] {"i3b-S5"}).next().get("fstatus").toString().trim());
    }

    @Test
    public void standardsGetTheDefaultDimensionAndTheGroupPathThenTheJobDisablesItself() {
        put("hbss_capacitygroup", "id", 301L, "number", "A", "name", "Root");
        put("hbss_capacitygroup", "id", 302L, "number", "B", "name", "Child", "parentdim", ref(301L));
        put("hbss_capacityitem", "id", 501L, "group", ref(302L));
        DynamicObjectCollection abilities = new DynamicObjectCollection();
        abilities.add(row("capitemv", ref(501L)));
        abilities.add(row("capitemv", ref(501L), "rootgroup", ref(999L), "groupinheritpath", "999"));
        put("tjga_rankstandardinfo", "id", 1001L, "rankstdablentry", abilities);
        put("sch_job", "id", "i3b-J9", "taskclassname", UpGradeStandardDataTask.class.getName(), "enable", "1");
        put("sch_schedule", "id", "i3b-S9", "number", "S9", "status", "1");

        JobInfo job = ScheduleService.getInstance().getObjectFactory().getJobDao().get("i3b-J9");
        job.setScheduleId("i3b-S9");
        JobClient.dispatchToMaster(job);

        DynamicObject standard = load("tjga_rankstandardinfo", 1001L);
        assertEquals(1030L, standard.getDynamicObjectCollection("realevaldim").get(0).getLong("fbasedataid_id"));
        DynamicObjectCollection rows = standard.getDynamicObjectCollection("rankstdablentry");
        assertEquals(301L, rows.get(0).getLong("rootgroup.id"));
        assertEquals("301-302", rows.get(0).getString("groupinheritpath"));
        assertEquals("999", rows.get(1).getString("groupinheritpath"));
        assertEquals("0", load("sch_job", "i3b-J9").getString("enable"));
        assertEquals("0", load("sch_schedule", "i3b-S9").getString("status"));
    }

    @Test
    public void serialDispatchSkipsAScheduleWhoseOneEntryJobIsAlreadyScheduled() {
        put("sch_job", "id", "i3b-J1", "taskclassname", ExamArrangeDataUpdateTask.class.getName());
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.add(row("jobnumber", ref("i3b-J1")));
        put("sch_schedule", "id", "i3b-S1", "number", "S1", "entryentity", entries);
        DynamicObject waiting = put("sch_tasklog_details", "job", ref("i3b-J1"), "status", "SCHEDULED");

        new ScheduleExecutor().dispatch("i3b-S1", true);
        assertEquals(1, EntityStore.list("sch_tasklog_details").size());

        waiting.set("status", "COMPLETED");
        EntityStore.put("sch_tasklog_details", waiting);
        new ScheduleExecutor().dispatch("i3b-S1", true);
        assertEquals(2, EntityStore.list("sch_tasklog_details").size());
    }

    private static DynamicObject row(Object... fieldValues) {
        DynamicObject row = new DynamicObject(null);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }
}
