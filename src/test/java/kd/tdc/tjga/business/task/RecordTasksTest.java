/*
 * Exercises three record tasks against in-memory rows: applying passed rank applications to
 * employee job relations and plan counts, copying decider status onto exam schedules, and
 * backfilling plan data onto records. Each test seeds rows with put, runs execute with the current
 * RequestContext and an empty map, and reloads rows to check them. The two fixed dates let a test
 * place a plan's effective time or a record's enable date on either side of the run.
 */
package kd.tdc.tjga.business.task;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.tdc.tjga.TjgaTestSupport;

/**
 * AssessResultEffectTask, ExamArrangeDataUpdateTask and UpGradeAssessRecordDataTask, run as the scheduler runs them.
 */
public class RecordTasksTest {

    /**
     * One day in milliseconds (24 × 3600 × 1000 = 86,400,000) before the moment the class is
     * loaded, so it is always in the past when the tests run.
     */
    private static final Date YESTERDAY = new Date(System.currentTimeMillis() - 86_400_000L);

    /**
     * One day after class load, so anything dated with it is still in the future during the run.
     */
    private static final Date TOMORROW = new Date(System.currentTimeMillis() + 86_400_000L);

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
    }

    @Test
    public void passedApplicationsChangeTheEmployeeAndCountOnThePlan() {
        // Plan 2001 took effect yesterday and has four applications in assessstatus "30", three
        // with result "10" and one with "20"; these give applynum 4, passnum 3 and passrate 3 / 4
        // × 100 = 75.0.
        put("tjga_assessplan", "id", 2001L, "planstatus", "1", "effecttime", YESTERDAY);
        put("tjga_rankapplybasebill", "id", 5001L, "assessplan", ref(2001L), "assessstatus", "30", "assessresult", "10");
        put("tjga_rankapplybasebill", "id", 5002L, "assessplan", ref(2001L), "assessstatus", "30", "assessresult", "10");
        put("tjga_rankapplybasebill", "id", 5003L, "assessplan", ref(2001L), "assessstatus", "30", "assessresult", "20");
        put("tjga_rankapplybasebill", "id", 5004L, "assessplan", ref(2001L), "assessstatus", "30", "assessresult", "10");
        // Plan 2002 takes effect tomorrow, so its application 5005 is not counted and its applynum
        // stays 0.
        put("tjga_assessplan", "id", 2002L, "planstatus", "1", "effecttime", TOMORROW);
        put("tjga_rankapplybasebill", "id", 5005L, "assessplan", ref(2002L), "assessstatus", "30", "assessresult", "10");
        put("hbjm_jobgradehr", "id", 9001L);
        put("hbjm_jobgradehr", "id", 9002L);
        // Job relations are matched by employee: 7001 belongs to 8001 of record 6001 and 7003 to
        // 8003 of records 6004 and 6005, while 6002's employee 8002 has no relation.
        put("hrpi_empjobrel", "id", 7001L, "employee", ref(8001L), "person", ref(8101L), "iscurrentversion", "1");
        put("hrpi_empjobrel", "id", 7003L, "employee", ref(8003L), "iscurrentversion", "1");
        put("tdcs_tjgarecord", "id", 6001L, "applybillid", 5001L, "syncstatus", "10", "employee", ref(8001L),
                "person", ref(8101L), "enabledate", YESTERDAY, "applygrade", ref(9001L));
        put("tdcs_tjgarecord", "id", 6002L, "applybillid", 5002L, "syncstatus", "30", "employee", ref(8002L),
                "person", ref(8102L), "enabledate", YESTERDAY);
        // 已同步的记录不再发送；生效日在明天的计划不处理 (synced records are not sent again; plans effective tomorrow wait)
        put("tdcs_tjgarecord", "id", 6004L, "applybillid", 5004L, "syncstatus", "20", "employee", ref(8003L),
                "enabledate", YESTERDAY, "applygrade", ref(9002L));
        put("tdcs_tjgarecord", "id", 6005L, "applybillid", 5005L, "syncstatus", "10", "employee", ref(8003L),
                "enabledate", TOMORROW, "applygrade", ref(9002L));

        new AssessResultEffectTask().execute(RequestContext.get(), new HashMap<>());

        // Record 6001 in syncstatus "10" is applied: its status becomes "20" and its applygrade
        // 9001 lands on job relation 7001.
        assertEquals("20", load("tdcs_tjgarecord", 6001L).getString("syncstatus"));
        assertEquals(9001L, load("hrpi_empjobrel", 7001L).getLong("jobgrade.id"));
        // A record already in "30" is left as it is.
        assertEquals("30", load("tdcs_tjgarecord", 6002L).getString("syncstatus"));
        // Employee 8003 keeps an empty job grade (0), since 6004 is already "20" and 6005 is not
        // yet enabled.
        assertEquals(0L, load("hrpi_empjobrel", 7003L).getLong("jobgrade.id"));
        assertEquals("10", load("tdcs_tjgarecord", 6005L).getString("syncstatus"));
        assertEquals(4, load("tjga_assessplan", 2001L).getInt("applynum"));
        assertEquals(3, load("tjga_assessplan", 2001L).getInt("passnum"));
        // Checking through toString pins the scale as well as the value, so "75.0" expects one
        // decimal place, not 75 or 75.00.
        assertEquals("75.0", load("tjga_assessplan", 2001L).getBigDecimal("passrate").toString());
        assertEquals(0, load("tjga_assessplan", 2002L).getInt("applynum"));
    }

    /** 后一条记录无生效日期而中断，已变动的记录仍存下同步状态 (a later record without an enable date stops the run; those changed before keep their status). */
    @Test
    public void recordsChangedBeforeAFailingRecordKeepTheirSyncStatus() {
        put("tjga_assessplan", "id", 2001L, "planstatus", "1", "effecttime", YESTERDAY);
        put("tjga_rankapplybasebill", "id", 5001L, "assessplan", ref(2001L), "assessstatus", "30", "assessresult", "10");
        put("tjga_rankapplybasebill", "id", 5002L, "assessplan", ref(2001L), "assessstatus", "30", "assessresult", "10");
        put("hrpi_empjobrel", "id", 7001L, "employee", ref(8001L), "iscurrentversion", "1");
        put("tdcs_tjgarecord", "id", 6001L, "applybillid", 5001L, "syncstatus", "10", "employee", ref(8001L),
                "enabledate", YESTERDAY);
        put("tdcs_tjgarecord", "id", 6002L, "applybillid", 5002L, "syncstatus", "10", "employee", ref(8002L));

        // Record 6002 has no enabledate, so the run is expected to end in a NullPointerException
        // rather than finish.
        assertThrows(NullPointerException.class, () -> new AssessResultEffectTask().execute(RequestContext.get(), new HashMap<>()));

        // This requires the "20" of 6001 to be stored before the run reaches 6002 and fails.
        assertEquals("20", load("tdcs_tjgarecord", 6001L).getString("syncstatus"));
        assertEquals("10", load("tdcs_tjgarecord", 6002L).getString("syncstatus"));
    }

    @Test
    public void examSchedulesFollowTheirDeciders() {
        // All three schedules start in examinestatus "50"; each has exactly one decider
        // assessment.
        put("tjga_examschedule", "id", 3001L, "examinestatus", "50");
        put("tjga_examschedule", "id", 3002L, "examinestatus", "50");
        put("tjga_examschedule", "id", 3003L, "examinestatus", "50");
        put("tjga_deciderassess", "id", 4001L, "examinestatus", "20", "examschedule", ref(3001L));
        put("tjga_deciderassess", "id", 4002L, "examinestatus", "30", "examschedule", ref(3002L));
        put("tjga_deciderassess", "id", 4003L, "examinestatus", "10", "examschedule", ref(3003L));

        new ExamArrangeDataUpdateTask().execute(RequestContext.get(), new HashMap<>());

        // A decider in "20" or "30" passes its status to its schedule, while one in "10" leaves
        // the schedule at "50".
        assertEquals("20", load("tjga_examschedule", 3001L).getString("examinestatus"));
        assertEquals("30", load("tjga_examschedule", 3002L).getString("examinestatus"));
        assertEquals("50", load("tjga_examschedule", 3003L).getString("examinestatus"));
    }

    @Test
    public void recordsGetTheirPlanAndTheEnableDateOfCompletedPlans() {
        // Plan 2001 is in planstatus "2" and plan 2002 in "1", both effective yesterday; only the
        // plan in "2" is expected to hand its effecttime to its records as enabledate.
        put("tjga_assessplan", "id", 2001L, "number", "P1", "name", "Plan", "planstatus", "2", "effecttime", YESTERDAY);
        put("tjga_assessplan", "id", 2002L, "number", "P2", "name", "Open", "planstatus", "1", "effecttime", YESTERDAY);
        put("tjga_rankapplybasebill", "id", 5001L, "assessplan", ref(2001L), "assessresult", "10");
        put("tjga_rankapplybasebill", "id", 5002L, "assessplan", ref(2001L), "assessresult", "10");
        put("tjga_rankapplybasebill", "id", 5003L, "assessplan", ref(2002L), "assessresult", "10");
        // 已同步但计划名称为空的记录：重新填充，同步状态不变 (a synced record without plan name is refilled, keeps "20")
        put("tdcs_tjgarecord", "id", 6001L, "applybillid", 5001L, "syncstatus", "20");
        // 6002 already carries its plan fields and only lacks enabledate, which it takes from plan
        // 2001 while staying in "20".
        put("tdcs_tjgarecord", "id", 6002L, "applybillid", 5002L, "assessplanid", 2001L, "assessplannumber", "P1",
                "assessplanname", "Plan", "syncstatus", "20");
        // 6003 belongs to plan 2002 in status "1", so its enabledate must stay null.
        put("tdcs_tjgarecord", "id", 6003L, "applybillid", 5003L, "assessplanid", 2002L, "assessplannumber", "P2",
                "assessplanname", "Open");

        new UpGradeAssessRecordDataTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(2001L, load("tdcs_tjgarecord", 6001L).getLong("assessplanid"));
        assertEquals("Plan", load("tdcs_tjgarecord", 6001L).getString("assessplanname"));
        assertEquals("20", load("tdcs_tjgarecord", 6001L).getString("syncstatus"));
        assertEquals(YESTERDAY, load("tdcs_tjgarecord", 6002L).getDate("enabledate"));
        assertEquals("20", load("tdcs_tjgarecord", 6002L).getString("syncstatus"));
        assertEquals(null, load("tdcs_tjgarecord", 6003L).getDate("enabledate"));
    }
}
