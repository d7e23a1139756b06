/*
 * Runs the person-list tasks and the plan start on plan 2001 and nomination 3001, reading stored
 * rows to check the outcome. The setup builds an org tree in which 5002 lies under 5001, and a
 * plan that covers 5001 with its sub-orgs and grades 8001 to 8002 of job 7001. A rank standard
 * gives the grade order 8001, 8002, 8003, and an eligibility setup for 8002 has two channel rules,
 * an age limit and a service-length minimum. The confirm task picks persons in range and, given
 * ids, fills entries straight away; with no ids it sweeps lists waiting in the store. The generate
 * task turns the list's in-between rows into entries with an advice, a reason and a suggested
 * grade, working in a thread pool, and can be split into shards that are cached per plan.
 */
package kd.tdc.tjga.business.task;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.bos.orm.EntityStore;
import kd.bos.schedule.api.ShardingParam;
import kd.bos.schedule.api.ShardingUtil;
import kd.tdc.tjga.TjgaTestSupport;

/**
 * EvalPersonListConfirmTask, EvalPersonListGenerateTask and the plan start, run as the platform runs them.
 */
public class EvalPersonListTasksTest {

    private static final long PLAN = 2001L;

    private static final long NOMINATION = 3001L;

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
        put("bos_org", "id", 1001L);
        // The plan covers admin org 5001 with its sub-orgs, and job 7001 from grade 8001 to 8002.
        put("tjga_assessplan", "id", PLAN, "name", "2026年度", "org", ref(1001L), "basedon", "10", "planstatus", "1",
                "deadline", date("2026-01-01"), "createtime", date("2025-06-01"),
                "adminorgentry", rows(row("adminorgvid", ref(5001L), "adminorgisincludesub", true)),
                "assessrangeentry", rows(row("jobid", ref(7001L), "lowestjobgrade", ref(8001L), "highestjobgrade", ref(8002L))));
        put("haos_adminorg", "id", 5001L, "boid", 5001L);
        // parentorg 5001 places 5002 inside the plan range through the include-sub flag; 5003 has
        // no parent and lies outside.
        put("haos_adminorg", "id", 5002L, "boid", 5002L, "parentorg", 5001L);
        put("haos_adminorg", "id", 5003L, "boid", 5003L);
        put("hbjm_job", "id", 7001L, "boid", 7001L);
        for (long grade = 8001L; grade <= 8003L; grade++) {
            // Grades 8001 to 8003 get sequence numbers 1 to 3, the grade id minus 8000.
            put("hbjm_jobgradehr", "id", grade, "jobgradeseq", (int) (grade - 8000L));
        }
        // In the current standard for job 7001, grade 8002 follows 8001 and has a review form, and
        // 8003 is the last grade.
        put("tjga_rankstandardinfo", "id", 6001L, "job", ref(7001L), "iscurrentversion", "1", "status", "C", "enable", "1",
                "eligilibityv", ref(6101L), "rankstdrentry", rows(row("jobgradev", ref(8001L)),
                        row("jobgradev", ref(8002L), "reviewformv", ref(6201L)), row("jobgradev", ref(8003L))));
        // Eligibility for grade 8002 has channel 1 (age at most 40) and channel 2 (service length
        // at least 10).
        put("tjga_eligibility", "id", 6101L, "eligibilityentry", rows(
                row("jobgradevid", ref(8002L), "realablconentry", rows(
                        row("channel", "1", "rulecondition_tag", rule("age", "<=", 40)),
                        row("channel", "2", "rulecondition_tag", rule("servicelen", ">=", 10))))));
        put("tjga_nomination", "id", NOMINATION, "assessplan", ref(PLAN), "status", "10");
        // Every mapped field has the same name on both sides, so these values go unchanged from
        // the list rows to the entries.
        put("tdcs_fieldmap", "id", 1733373119659317248L, "entryentity", rows(row("srcfield", "person", "tgtfield", "person"),
                row("srcfield", "currjobgrade", "tgtfield", "currjobgrade"), row("srcfield", "sysjobgrade", "tgtfield", "sysjobgrade"),
                row("srcfield", "positiongradeage", "tgtfield", "positiongradeage"),
                row("srcfield", "sysproadvice", "tgtfield", "sysproadvice"), row("srcfield", "sysreason", "tgtfield", "sysreason")));
    }

    @Test
    public void confirmTaskListsPersonsInOrgAndGradeRangeThenGeneratesEntries() {
        // Only 10001 is kept: 10002 is at grade 8003, above the plan range, and 10003 is in org
        // 5003, outside the org tree.
        talent(10001L, 5002L, 8001L, "1990-01-01", "2020-01-01");
        talent(10002L, 5001L, 8003L, "1990-01-01", "2020-01-01");
        talent(10003L, 5003L, 8001L, "1990-01-01", "2020-01-01");

        new EvalPersonListConfirmTask().execute(RequestContext.get(), params(PLAN, NOMINATION));

        DynamicObject nomination = load("tjga_nomination", NOMINATION);
        assertEquals("30", nomination.getString("status"));
        assertEquals(1, nomination.getInt("personnum"));
        assertEquals(1, nomination.getInt("syspronum"));
        List<DynamicObject> entries = EntityStore.list("tjga_nominationentry");
        assertEquals(1, entries.size());
        DynamicObject entry = entries.get(0);
        assertEquals(10001L, entry.getLong("person.id"));
        assertEquals(8001L, entry.getLong("currjobgrade.id"));
        // The suggested grade 8002 is the one after the current 8001 in the standard.
        assertEquals(8002L, entry.getLong("sysjobgrade.id"));
        // Three years lie between the grade start date that talent sets and the plan deadline.
        assertEquals(0, entry.getBigDecimal("positiongradeage").compareTo(BigDecimal.valueOf(3)));
        // 10001 is 36 at the deadline, which meets the channel 1 age rule, and the entry records
        // reason "40".
        assertEquals("40", entry.getString("sysreason"));
        // The in-between list rows are gone once the entries are written.
        assertTrue(EntityStore.list("tjga_nominationmid").isEmpty());
    }

    @Test
    public void generateTaskEvaluatesAdviceThroughCommonAndGreenChannelsInThePool() throws InterruptedException {
        // 10001 is young with short service (channel 1) and 10002 is older with 16 years of
        // service (channel 2). 10003 is older with 6 years and meets neither rule. 10004 is at the
        // last grade, 8003.
        mid(10001L, 5002L, 8001L, "1990-01-01", "2020-01-01");
        mid(10002L, 5002L, 8001L, "1970-01-01", "2010-01-01");
        mid(10003L, 5002L, 8001L, "1970-01-01", "2020-01-01");
        mid(10004L, 5002L, 8003L, "1990-01-01", "2020-01-01");
        // Two charge persons of org 5002 are mapped to users 98 and 99; the entry's handler is
        // expected to be 99, the person of post type 1010.
        put("hrpi_chargeperson", "adminorg", ref(5002L), "person", 20001L, "postype", ref(1020L));
        put("hrpi_chargeperson", "adminorg", ref(5002L), "person", 20002L, "postype", ref(1010L));
        put("hrpi_personuserrel", "person", 20001L, "user", 98L);
        put("hrpi_personuserrel", "person", 20002L, "user", 99L);
        // Person 10003 was already pushed in nomination 3002 of plan 2002. The new entry is
        // therefore not pushed and records 2002 as its last plan.
        put("tjga_assessplan", "id", 2002L, "planstatus", "1");
        put("tjga_nomination", "id", 3002L, "assessplan", ref(2002L));
        put("tjga_nominationentry", "nomination", ref(3002L), "person", 10003L, "ispush", true);
        // A single shard with index 1 that starts from id 0; after the run the cached shard info
        // is removed.
        EvalPersonListService.putCacheWithShardingInfo(PLAN, Collections.singletonList(new ShardingParam("1", "0")));

        new EvalPersonListGenerateTask().execute(RequestContext.get(), params(PLAN, NOMINATION));

        // The pool does the work, so the test waits for status 30 and for the lock named after
        // plan 2001 and shard 1.
        await(() -> "30".equals(load("tjga_nomination", NOMINATION).getString("status")), "tjga_generate_2001_1");
        assertEquals(4, load("tjga_nomination", NOMINATION).getInt("personnum"));
        // Two of the four get advice "10": 10001 and 10002.
        assertEquals(2, load("tjga_nomination", NOMINATION).getInt("syspronum"));
        // 10003 keeps its current grade 8001, and 10004 has no next grade to suggest.
        assertEquals("10/40/8002", advice(10001L));
        assertEquals("10/50/8002", advice(10002L));
        assertEquals("20/60/8001", advice(10003L));
        assertEquals("20/10/8003", advice(10004L));
        assertEquals(99L, entryOf(10001L).getLong("prohandlersys"));
        assertEquals(5002L, entryOf(10001L).getLong("affiliateadminorg.id"));
        assertTrue(entryOf(10001L).getBoolean("ispush"));
        assertEquals(false, entryOf(10003L).getBoolean("ispush"));
        assertEquals(2002L, entryOf(10003L).getLong("lastassessol"));
        assertEquals(null, EvalPersonListService.getShardingInfo(PLAN));
    }

    @Test
    public void broadcastFormTakesEveryTotalthShardFromItsIndex() throws InterruptedException {
        mid(10001L, 5002L, 8001L, "1990-01-01", "2020-01-01");
        long second = mid(10002L, 5002L, 8001L, "1990-01-01", "2020-01-01").getLong("id");
        long third = mid(10003L, 5002L, 8001L, "1990-01-01", "2020-01-01").getLong("id");
        // Shard 1 starts at id 0 and shard 2 after the second row's id.
        EvalPersonListService.putCacheWithShardingInfo(PLAN,
                Arrays.asList(new ShardingParam("1", "0"), new ShardingParam("2", String.valueOf(second))));

        // The broadcast form (index 1 of 2) handles the shard at list position 1. Only the third
        // row, the one after the second row's id, goes from 10 to 40; the second row stays at 10.
        new EvalPersonListGenerateTask().execute(RequestContext.get(), params(PLAN, NOMINATION), new ShardingUtil.BroadcastVO(1, 2));

        await(() -> "40".equals(load("tjga_nominationmid", third).getString("status")), "tjga_generate_2001_2");
        assertEquals("10", load("tjga_nominationmid", second).getString("status"));
        assertEquals(1, EntityStore.list("tjga_nominationentry").size());
        // One shard is still unprocessed, so the nomination stays at status 10.
        assertEquals("10", load("tjga_nomination", NOMINATION).getString("status"));
    }

    @Test
    public void sweepDispatchesShardedGenerationThroughTheScheduler() {
        listConfirmedWith101Persons();
        // A concurrent job of the generate task with route mode SHARDINGTASK.
        job("37WF7A=MOJM0", EvalPersonListGenerateTask.class, "SHARDINGTASK", true, "37WFM6UJDKOI");

        // With no plan or nomination ids the confirm task sweeps the store and finds the list
        // confirmed at status 20.
        new EvalPersonListConfirmTask().execute(RequestContext.get(), new HashMap<>());

        DynamicObject nomination = load("tjga_nomination", NOMINATION);
        assertEquals("30", nomination.getString("status"));
        assertEquals(101, nomination.getInt("personnum"));
        assertEquals(101, EntityStore.list("tjga_nominationentry").size());
        // 101 persons are run as two scheduler shards, logged with indexes 1 and 2.
        assertEquals("1,2", runs("37WF7A=MOJM0").stream().map(r -> r.getString("shardindex")).collect(Collectors.joining(",")));
    }

    /** 非分片的生成作业交线程池；宿主等其完成后才存数据文件 (a non-sharding generation job runs in the pool; the host saves after it). */
    @Test
    public void hostSavesThePooledGenerationOfAPlainJob() throws Exception {
        listConfirmedWith101Persons();
        // The same job without routing and without concurrency, so generation goes to the pool
        // instead of the scheduler.
        job("37WF7A=MOJM0", EvalPersonListGenerateTask.class, null, false, "37WFM6UJDKOI");

        // The host runs the confirm task by class name and returns the data it saved as JSON,
        // keyed by entity.
        JSONObject saved = TjgaTestSupport.runHost("task", EvalPersonListConfirmTask.class.getName());

        assertEquals("30", saved.getJSONArray("tjga_nomination").getJSONObject(0).getString("status"));
        assertEquals(101, saved.getJSONArray("tjga_nominationentry").size());
    }

    @Test
    public void planStartCreatesTheNominationShellAndRunsTheListJob() {
        // The nomination is removed so that the plan start has to create a new one.
        EntityStore.delete("tjga_nomination", NOMINATION);
        talent(10001L, 5002L, 8001L, "1990-01-01", "2020-01-01");
        job("37WF24A7LO=T", EvalPersonListConfirmTask.class, null, false, "37WFJ4Q0SALF");

        EvalPersonListService.dosomethingsSynchPlanStart(load("tjga_assessplan", PLAN));

        DynamicObject nomination = EntityStore.list("tjga_nomination").get(0);
        // The new nomination is named after the plan with the suffix "-员工名单" and belongs to the
        // plan's org 1001.
        assertEquals("2026年度-员工名单", nomination.getString("name"));
        assertEquals(1001L, nomination.getLong("talorg.id"));
        assertEquals("30", nomination.getString("status"));
        assertEquals(1, nomination.getInt("personnum"));
        List<DynamicObject> runs = runs("37WF24A7LO=T");
        assertEquals(1, runs.size());
        // The list job runs once and completes, leaving one person on the list.
        assertEquals("COMPLETED", runs.get(0).getString("status"));
    }

    /** 无条件行的规则即无条件 (a rule whose condition has no rows counts as no condition). */
    @Test
    public void ruleWithoutConditionRowsMeansNoCondition() {
        // The grade 8002 rule now has a filterRow that is empty.
        put("tjga_eligibility", "id", 6101L, "eligibilityentry", rows(row("jobgradevid", ref(8002L),
                "realablconentry", rows(row("channel", "1", "rulecondition_tag", "{\"filterRow\":[]}")))));
        // The nomination waits at status 40 and is found by the sweep.
        put("tjga_nomination", "id", NOMINATION, "assessplan", ref(PLAN), "status", "40");
        mid(10002L, 5002L, 8001L, "1990-01-01", "2020-01-01");

        new EvalPersonListConfirmTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals("30", load("tjga_nomination", NOMINATION).getString("status"));
        // 10002 comes out with advice "40", reason "30" and no suggested grade.
        assertEquals("40/30/0", advice(10002L));
    }

    /** 名单已确认，101 人待生成（达到分片人数）(a confirmed list of 101 persons, enough to shard). */
    private static void listConfirmedWith101Persons() {
        // The 101 persons (30000 to 30100) are at grade 8003, the last in the standard, and have
        // no talent rows.
        put("tjga_nomination", "id", NOMINATION, "assessplan", ref(PLAN), "status", "20");
        for (long employee = 30000L; employee <= 30100L; employee++) {
            put("tjga_nominationmid", "person", employee, "assessol", ref(PLAN), "currjob", ref(7001L),
                    "currjobgrade", ref(8003L), "status", "10");
        }
    }

    /** 调度作业及其计划 (a job of the task class and the schedule that holds it). */
    private static void job(String jobId, Class<?> taskClass, String routeMode, boolean concurrent, String scheduleId) {
        put("bos_devportal_bizapp", "number", "tjga");
        // Only sharding jobs get params, holding an empty SHAREPARAMS list; the schedule lists the
        // job by id.
        put("sch_job", "id", jobId, "appid", "tjga", "taskclassname", taskClass.getName(), "routemode", routeMode,
                "runconcurrently", concurrent, "params", "SHARDINGTASK".equals(routeMode) ? "{\"SHAREPARAMS\":\"[]\"}" : null);
        put("sch_schedule", "id", scheduleId, "number", scheduleId, "entryentity", rows(row("jobnumber", ref(jobId))));
    }

    private static List<DynamicObject> runs(String jobId) {
        // Runs of a job are the task-log detail rows whose job field matches its id.
        return EntityStore.list("sch_tasklog_details").stream().filter(r -> jobId.equals(r.getString("job")))
                .collect(Collectors.toList());
    }

    private static String advice(long employee) {
        DynamicObject entry = entryOf(employee);
        // Gives advice, reason and suggested grade id joined by "/"; the grade reads 0 when there
        // is none.
        return entry.getString("sysproadvice") + "/" + entry.getString("sysreason") + "/" + entry.getLong("sysjobgrade.id");
    }

    /**
     * 人才档案 (id = employee - 1000)、任职（职等自 2023-01-01）、入职、人员附加信息
     * (talent file, job relation since 2023-01-01, entry and personal data of one employee; person = employee + 1000).
     */
    private static void talent(long employee, long adminOrg, long grade, String birthday, String serviceStart) {
        long person = employee + 1000L;
        // The talent file is current and primary, in org 1001, the plan's org, under the given
        // admin org.
        put("tdcs_talentfile", "id", employee - 1000L, "employee", employee, "person", person, "sourcevid", employee - 1000L,
                "org", ref(1001L), "affiliateadminorg", ref(adminOrg), "iscurrentversion", "1", "datastatus", "1", "isprimary", "1");
        // The job relation uses job 7001, the job in the plan range and in the rank standard.
        put("hrpi_empjobrel", "employee", employee, "job", ref(7001L), "jobgrade", ref(grade), "startdate", date("2023-01-01"),
                "iscurrentversion", "1");
        put("hrpi_empentrel", "employee", employee, "person", person, "entrydate", date(serviceStart), "iscurrentversion", "1");
        put("hrpi_pernontsprop", "person", person, "birthday", date(birthday), "beginservicedate", date(serviceStart),
                "iscurrentversion", "1");
    }

    /** 测评计划的人员中间行 (a person list row of the plan, as the confirm task leaves it). */
    private static DynamicObject mid(long employee, long adminOrg, long grade, String birthday, String serviceStart) {
        talent(employee, adminOrg, grade, birthday, serviceStart);
        // Links the row to its talent file (employee minus 1000) and returns the stored row, whose
        // id the sharding tests use.
        return put("tjga_nominationmid", "person", employee, "assessol", ref(PLAN), "talentfile", ref(employee - 1000L),
                "currjob", ref(7001L), "currjobgrade", ref(grade), "status", "10");
    }

    private static DynamicObject entryOf(long employee) {
        // Only entries of nomination 3001 count, so the older 3002 entry for the same person is
        // ignored; returns null when there is no match.
        return EntityStore.list("tjga_nominationentry").stream()
                .filter(e -> e.getLong("person.id") == employee && e.getLong("nomination.id") == NOMINATION).findFirst().orElse(null);
    }

    private static Map<String, Object> params(long plan, long nomination) {
        Map<String, Object> params = new HashMap<>();
        params.put("assessPlanDyId", plan);
        params.put("nominationId", nomination);
        return params;
    }

    private static String rule(String field, String compare, Object value) {
        // Builds a filterRow JSON with one condition; the value is written unquoted, so it suits
        // numbers.
        return "{\"filterRow\":[{\"fieldName\":\"" + field + "\",\"compareType\":\"" + compare + "\",\"value\":" + value + "}]}";
    }

    private static DynamicObject row(Object... fieldValues) {
        // A row without a type; field names and values come in pairs, and an odd count runs past
        // the end of the array.
        DynamicObject row = new DynamicObject(null);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    private static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        Collections.addAll(collection, rows);
        return collection;
    }

    private static Date date(String text) {
        // Midnight of that day in the system time zone.
        return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** 等线程池完成：结果可见且分片锁已释放 (waits for the pool: the result is there and the shard lock is free). */
    private static void await(BooleanSupplier done, String shardLock) throws InterruptedException {
        BooleanSupplier finished = () -> {
            if (!done.getAsBoolean()) {
                return false;
            }
            // If the lock can be taken, the pool worker has released it; the test closes its own
            // lock right away.
            DLock lock = DLock.create(shardLock);
            boolean free = lock.tryLock();
            lock.close();
            return free;
        };
        long end = System.currentTimeMillis() + 10000L;
        // Polls every 20 ms for up to 10 s; the final assert checks again so that a late finish
        // still passes.
        while (!finished.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        assertTrue("work not done in time", finished.getAsBoolean());
    }
}
