/*
 * Checks IRankStandardAppService: its duplicate checks, preview cache, and next-grade and
 * next-level lookups. It also checks the exception refresh that sets isexistexception on rank
 * standards and eligibilities. Scheme 7900's entry rows 7911 (seq 1) and 7912 (seq 2) are what
 * eligibility rows are compared against, by id and seq. A refresh that changes a flag is expected
 * to save a new current version under the same boid. So the tests count versions per boid and read
 * flags only from the single current version.
 */
package kd.tdc.tjga.business.application.impl.config;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static kd.tdc.tjga.TjgaTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.config.IRankStandardAppService;
import kd.tdc.tjga.business.application.eligibility.EligibilityApplicationService;

/**
 * A10 RankStandardAppService; A11 exception refresh of rank standards and eligibilities.
 */
public class RankStandardAppServiceTest {

    private final IRankStandardAppService service = IRankStandardAppService.getInstance();

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
        // 职等 7001..7003 (seq 1..3) of scheme 7900; job 5001 ranges over 7001..7002
        put("hbjm_jobgradehr", "id", 7001L, "jobgradescm", ref(7900L), "jobgradeseq", 1);
        put("hbjm_jobgradehr", "id", 7002L, "jobgradescm", ref(7900L), "jobgradeseq", 2);
        put("hbjm_jobgradehr", "id", 7003L, "jobgradescm", ref(7900L), "jobgradeseq", 3);
        put("hbjm_jobhr", "id", 5001L, "boid", 5001L, "iscurrentversion", "1", "jobgradescm", ref(7900L),
                "lowjobgrade", ref(7001L), "highjobgrade", ref(7002L));
        // 能力素质项 boid 8001, latest version 8002
        put("hbss_capacityitem", "id", 8001L, "boid", 8001L, "sourcevid", 8002L);
        put("hbss_capacityitem", "id", 8002L, "boid", 8001L, "sourcevid", 8002L);
        put("hbjm_jobgradescmhr", "id", 7900L, "entryentity", rows(new Object[] {"id", 7911L, "seq", 1},
                new Object[] {"id", 7912L, "seq", 2}));
    }

    /**
     * RS01 is stored as a current version in org 1001 for job 5001; RS02 exists only as an old
     * version for job 5002. A number counts as a duplicate only against a current version in the
     * same org with another boid. The job check likewise skips the own boid 6001 and the old
     * version holding job 5002.
     */
    @Test
    public void duplicateChecksIgnoreOwnBoidOtherOrgsAndOldVersions() {
        put("tjga_rankstandardinfo", "id", 6001L, "boid", 6001L, "number", "RS01", "createorg", ref(1001L),
                "job", ref(5001L), "iscurrentversion", "1");
        put("tjga_rankstandardinfo", "id", 6002L, "boid", 6002L, "number", "RS02", "createorg", ref(1001L),
                "job", ref(5002L), "iscurrentversion", "0");

        assertTrue(service.checkIfDuplicateByNumber(standard("RS01", 1001L, 5009L, 0L)));
        assertFalse(service.checkIfDuplicateByNumber(standard("RS01", 1001L, 5009L, 6001L)));
        assertFalse(service.checkIfDuplicateByNumber(standard("RS01", 1002L, 5009L, 0L)));
        assertFalse(service.checkIfDuplicateByNumber(standard("RS02", 1001L, 5009L, 0L)));
        assertTrue(service.checkIfDuplicateByJob(standard("RSX", 1001L, 5001L, 0L)));
        assertFalse(service.checkIfDuplicateByJob(standard("RSX", 1001L, 5001L, 6001L)));
        assertFalse(service.checkIfDuplicateByJob(standard("RSX", 1001L, 5002L, 0L)));
    }

    @Test
    public void previewParamsAreKeptPerSessionUntilCleared() throws Exception {
        // The value is kept per session. A pool thread reads null, and clearing removes it for
        // this session too.
        service.putCacheForPreviewEvalScm("{\"evalscheme\":42}");

        assertEquals("{\"evalscheme\":42}", service.getParamsStrForPreviewEvalScm());
        assertNull(CompletableFuture.supplyAsync(() -> IRankStandardAppService.getInstance().getParamsStrForPreviewEvalScm()).get());
        service.clearCacheForPreviewEvalScm();
        assertNull(service.getParamsStrForPreviewEvalScm());
    }

    @Test
    public void nextGradeAndLevelFollowTheSeqOrderOfTheStandard() {
        put("hbjm_joblevelhr", "id", 7101L, "joblevelseq", 2);
        put("hbjm_joblevelhr", "id", 7102L, "joblevelseq", 1);
        // The standard's rows hold grades 7003, 7001 and 7002 in that order, levels on two of
        // them, and one empty row. The lookups must order by grade and level seq rather than by
        // row order, and skip rows that lack the field.
        put("tjga_rankstandardinfo", "id", 6001L, "rankstdrentry", rows(
                new Object[] {"jobgradev", ref(7003L), "joblevelv", ref(7101L)},
                new Object[] {"jobgradev", ref(7001L)},
                new Object[] {"jobgradev", ref(7002L), "joblevelv", ref(7102L)},
                new Object[] {}));

        // After 7001 (seq 1) comes 7002 (seq 2), and the highest grade, 7003, returns itself. A
        // grade not in the standard, or a missing standard, gives null.
        assertEquals(7002L, service.getNextJobGrade(6001L, 7001L).getLong("id"));
        assertEquals(7003L, service.getNextJobGrade(6001L, 7003L).getLong("id"));
        assertNull(service.getNextJobGrade(6001L, 7999L));
        assertNull(service.getNextJobGrade(0L, 7001L));
        // Level 7102 has seq 1, so the next level is 7101 with seq 2.
        assertEquals(7101L, service.getNextJobLevel(6001L, 7102L).getLong("id"));
    }

    @Test
    public void changedGradeSchemeFlagsTheEligibilityAndThenItsRankStandard() {
        // Eligibility 9001 matches the scheme rows and standard 6001 covers exactly the job's
        // range. So the first refreshes flag nothing and add no version.
        putEligibility(9001L, "0", 7911L, 1, 7912L, 2);
        putStandard(6001L, "0", 7001L, 7002L);
        refreshEligibilities();
        service.updateRankStandardIsExistException();
        assertEquals(1, versions("tjga_eligibility", 9001L).size());
        assertEquals(1, versions("tjga_rankstandardinfo", 6001L).size());

        DynamicObject scheme = load("hbjm_jobgradescmhr", 7900L);
        // A third scheme row means eligibility 9001 no longer matches the scheme, so the next
        // eligibility refresh flags it.
        scheme.getDynamicObjectCollection("entryentity").addNew().set("seq", 3);
        EntityStore.put("hbjm_jobgradescmhr", scheme);
        refreshEligibilities();
        assertEquals("1", flag("tjga_eligibility", 9001L));

        // Runs twice to show the second refresh finds nothing new. The standard is flagged through
        // its eligibility and gets exactly one new version, which carries over both ability rows.
        service.updateRankStandardIsExistException();
        service.updateRankStandardIsExistException();
        assertEquals(2, versions("tjga_rankstandardinfo", 6001L).size());
        DynamicObject standard = current("tjga_rankstandardinfo", 6001L);
        assertEquals("1", standard.getString("isexistexception"));
        assertEquals(2, standard.getDynamicObjectCollection("rankstdablentry").size());
    }

    @Test
    public void rankStandardChecksGradesAndItemVersionsAndClearsAFixedFlag() {
        putEligibility(9001L, "0", 7911L, 1, 7912L, 2);
        putStandard(6001L, "0", 7001L);
        putStandard(6002L, "0", 7001L, 7003L);
        putStandard(6003L, "1", 7001L, 7002L, 7002L);
        putStandard(6004L, "", 7001L, 7002L);
        DynamicObject outdated = load("tjga_rankstandardinfo", 6004L);
        outdated.getDynamicObjectCollection("rankstdablentry").get(0).set("capitemv", ref(8001L));
        EntityStore.put("tjga_rankstandardinfo", outdated);
        // 职位查不到职等范围，按空范围比较 (a job without range info is compared with an empty range)
        putStandard(6005L, "0", 7001L);
        DynamicObject unknownJob = load("tjga_rankstandardinfo", 6005L);
        unknownJob.set("job", ref(5009L));
        EntityStore.put("tjga_rankstandardinfo", unknownJob);

        // Expected flags: 6001 misses grade 7002 of the job's range, and 6002 has 7003 outside
        // that range. 6003 covers the range with a repeated grade, so its old flag is cleared to
        // 0. 6004 refers to item version 8001 although 8002 is the latest, and 6005's job has no
        // range at all.
        service.updateRankStandardIsExistException();

        assertEquals("1", flag("tjga_rankstandardinfo", 6001L));
        assertEquals("1", flag("tjga_rankstandardinfo", 6002L));
        assertEquals("0", flag("tjga_rankstandardinfo", 6003L));
        assertEquals("1", flag("tjga_rankstandardinfo", 6004L));
        assertEquals("1", flag("tjga_rankstandardinfo", 6005L));
    }

    @Test
    public void eligibilityFlagFollowsGradeIdsAndSeqs() {
        // Eligibility 9001 swaps the seqs of the scheme rows and is flagged, while 9002 matches
        // and has its flag cleared. 9003, with a blank flag, and 9004, already flagged on the
        // unknown grade 7913, each keep a single version.
        putEligibility(9001L, "0", 7911L, 2, 7912L, 1);
        putEligibility(9002L, "1", 7911L, 1, 7912L, 2);
        putEligibility(9003L, " ", 7911L, 1, 7912L, 2);
        putEligibility(9004L, "1", 7913L, 1, 7912L, 2);

        refreshEligibilities();

        assertEquals("1", flag("tjga_eligibility", 9001L));
        assertEquals("0", flag("tjga_eligibility", 9002L));
        assertEquals(1, versions("tjga_eligibility", 9003L).size());
        assertEquals(1, versions("tjga_eligibility", 9004L).size());
    }

    /**
     * Builds an unsaved standard for the duplicate checks. Boid 6001 lets a check skip that stored
     * record, while 0 matches none.
     */
    private static DynamicObject standard(String number, long orgId, long jobId, long boid) {
        DynamicObject standard = new DynamicObject(null);
        standard.set("number", number);
        standard.set("createorg", ref(orgId));
        standard.set("job", ref(jobId));
        standard.set("boid", boid);
        return standard;
    }

    /**
     * Stores a current, enabled standard at status C whose boid and sourcevid both equal its id,
     * tied to job 5001 and eligibility 9001. It has one ability row per grade, each pointing at
     * the latest item version 8002.
     */
    private static void putStandard(long id, String flag, long... gradeIds) {
        Object[][] entries = new Object[gradeIds.length][];
        for (int i = 0; i < gradeIds.length; i++) {
            entries[i] = new Object[] {"jobgrade", ref(gradeIds[i]), "capitemv", ref(8002L)};
        }
        put("tjga_rankstandardinfo", "id", id, "boid", id, "sourcevid", id, "number", "RS" + id, "status", "C",
                "enable", "1", "iscurrentversion", "1", "isexistexception", flag, "job", ref(5001L),
                "eligilibityv", ref(9001L), "rankstdablentry", rows(entries));
    }

    /**
     * Stores a current, enabled eligibility on scheme 7900 with two rows. Each row is a scheme
     * entry id with the seq the test wants compared.
     */
    private static void putEligibility(long id, String flag, long grade1, int seq1, long grade2, int seq2) {
        put("tjga_eligibility", "id", id, "boid", id, "sourcevid", id, "status", "C", "enable", "1",
                "iscurrentversion", "1", "isexistexception", flag, "jobgradescmhr", ref(7900L), "eligibilityentry",
                rows(new Object[] {"jobgradevid", ref(grade1), "seq", seq1}, new Object[] {"jobgradevid", ref(grade2), "seq", seq2}));
    }

    /**
     * Fetches the eligibility service by its name and casts it to call the eligibility refresh.
     */
    private static void refreshEligibilities() {
        ((EligibilityApplicationService) ServiceFactory.getService("EligibilityApplicationService"))
                .updateEligibilityIsExistException();
    }

    /**
     * Returns all stored versions sharing a boid, current or not.
     */
    private static List<DynamicObject> versions(String entity, long boid) {
        return EntityStore.list(entity).stream().filter(dy -> dy.getLong("boid") == boid).collect(Collectors.toList());
    }

    /** 唯一当前版本的异常标记 (the exception flag of the one current version). */
    private static String flag(String entity, long boid) {
        return current(entity, boid).getString("isexistexception");
    }

    private static DynamicObject current(String entity, long boid) {
        List<DynamicObject> current = versions(entity, boid).stream()
                .filter(dy -> "1".equals(dy.getString("iscurrentversion"))).collect(Collectors.toList());
        // Fails the test unless exactly one version is current, so a refresh that leaves two
        // current versions, or none, is caught.
        assertEquals(1, current.size());
        return current.get(0);
    }
}
