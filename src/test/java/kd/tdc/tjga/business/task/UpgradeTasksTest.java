/*
 * Covers two upgrade tasks run through the test host, and the serial guard of ScheduleExecutor.
 * The upgrade tests check both the rewritten data and that the task sets its own schedule, or job
 * and schedule, to "0" once done; the guard test counts the task log rows that dispatch writes.
 * Helpers build nomination entries, read an entry's organisations as "adminOrg/org" text and build
 * loose rows from name/value pairs.
 */
package kd.tdc.tjga.business.task;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static kd.tdc.tjga.TjgaTestSupport.rows;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.tdc.tjga.TjgaTestSupport;

/**
 * NominationOrgUpgradeTask, UpGradeStandardDataTask and the serial guard of ScheduleExecutor.
 */
public class UpgradeTasksTest {

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
    }

    @Test
    public void nominationEntriesTakeTheTalentFileOrgAndTheScheduleIsDisabled() throws Exception {
        // Talent file 9011 supplies admin org 200 and org 100, file 9012 admin org 201 and org
        // 101.
        put("tdcs_talentfile", "id", 9011L, "org", ref(100L), "affiliateadminorg", ref(200L), "employee", 1L);
        put("tdcs_talentfile", "id", 9012L, "org", ref(101L), "affiliateadminorg", ref(201L), "employee", 2L);
        // 9101 and 9102 are empty and take the orgs of file 9011, 9103 has no talent file and
        // stays empty, and 9104 already holds 7/8 and must keep it.
        entry(9101L, 9011L, 0L, 0L);
        entry(9102L, 9011L, 0L, 0L);
        entry(9103L, 0L, 0L, 0L);
        entry(9104L, 9012L, 7L, 8L);
        // 超过一页 (1000 条) 的条目 (entries past the first page of 1000)
        for (long id = 10000L; id < 11000L; id++) {
            // With the four entries above this makes 1004, so entry 10999 is only filled if the
            // task reads beyond the first page.
            entry(id, 9012L, 0L, 0L);
        }
        // The schedule is seeded under the number the task is expected to disable; its status must
        // go from "1" to "0".
        put("sch_schedule", "id", "i3b-S5", "number", "tjga_NominationOrgUpgrade_SKDP_S", "status", "1");

        TjgaTestSupport.runHost("task", NominationOrgUpgradeTask.class.getName());

        assertEquals("200/100", orgs(9101L));
        assertEquals("200/100", orgs(9102L));
        assertEquals("0/0", orgs(9103L));
        assertEquals("7/8", orgs(9104L));
        assertEquals("201/101", orgs(10999L));
        assertEquals("0", load("sch_schedule", "i3b-S5").getString("status"));
    }

    @Test
    public void standardsGetTheDefaultDimensionAndTheGroupPathThenTheJobDisablesItself() throws Exception {
        put("hbss_capacitygroup", "id", 301L, "number", "A", "name", "Root");
        // Group 302 sits under root 301 and item 501 belongs to 302, so the expected path lists
        // the root first: "301-302".
        put("hbss_capacitygroup", "id", 302L, "number", "B", "name", "Child", "parentdim", ref(301L));
        put("hbss_capacityitem", "id", 501L, "group", ref(302L));
        DynamicObjectCollection abilities = new DynamicObjectCollection();
        // The first row has an empty root group and gets filled; the second already has root 999
        // and path "999" and must stay as it is.
        abilities.add(row("capitemv", ref(501L), "rootgroup", ref(0L)));
        abilities.add(row("capitemv", ref(501L), "rootgroup", ref(999L), "groupinheritpath", "999"));
        put("tjga_rankstandardinfo", "id", 1001L, "rankstdablentry", abilities);
        put("sch_job", "id", "i3b-J9", "taskclassname", UpGradeStandardDataTask.class.getName(), "enable", "1");

        // The schedule's entry row points at job i3b-J9, linking the job registered for this task
        // class to the schedule that must be disabled as well.
        put("sch_schedule", "id", "i3b-S9", "number", "S9", "status", "1", "entryentity", rows(new Object[] {"jobnumber", ref("i3b-J9")}));

        TjgaTestSupport.runHost("task", UpGradeStandardDataTask.class.getName());

        DynamicObject standard = load("tjga_rankstandardinfo", 1001L);
        // realevaldim is expected to hold the default dimension as its first row, stored under
        // fbasedataid_id.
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
        // An existing log row for job i3b-J1 in status SCHEDULED is what makes the serial dispatch
        // skip the schedule.
        DynamicObject waiting = put("sch_tasklog_details", "job", ref("i3b-J1"), "status", "SCHEDULED");

        new ScheduleExecutor().dispatch("i3b-S1", true);
        // The count staying at 1 shows dispatch wrote no new log row.
        assertEquals(1, EntityStore.list("sch_tasklog_details").size());

        // Writing the row back as COMPLETED clears the guard, so the second dispatch adds a log
        // row and the count becomes 2.
        waiting.set("status", "COMPLETED");
        EntityStore.put("sch_tasklog_details", waiting);
        new ScheduleExecutor().dispatch("i3b-S1", true);
        assertEquals(2, EntityStore.list("sch_tasklog_details").size());
    }

    /** 提名分录：人才档案、行政组织、组织，0 为空 (a nomination entry; 0 is an empty reference). */
    private static void entry(long id, long talentFile, long adminOrg, long org) {
        // Every entry belongs to nomination 9001; an argument of 0 gives an empty reference.
        put("tjga_nominationentry", "id", id, "nomination", ref(9001L), "talentfile", ref(talentFile),
                "affiliateadminorg", ref(adminOrg), "org", ref(org));
    }

    private static String orgs(long entryId) {
        DynamicObject entry = load("tjga_nominationentry", entryId);
        // An empty reference reads as 0, so an untouched empty entry shows "0/0".
        return entry.getLong("affiliateadminorg.id") + "/" + entry.getLong("org.id");
    }

    /**
     * fieldValues must alternate field name and value; an odd count fails with
     * ArrayIndexOutOfBoundsException on the last name, and a name that is not a String fails the
     * cast.
     */
    private static DynamicObject row(Object... fieldValues) {
        DynamicObject row = new DynamicObject(null);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }
}
