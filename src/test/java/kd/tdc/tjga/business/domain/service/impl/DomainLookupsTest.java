/*
 * Tests domain-service look-ups whose filtering or fallback rules live in the services themselves:
 * hrpi employment and education rows, hbjm grade ranges and levels, hrti capacity items, and the
 * eligibility and rank-standard configurations. Each test stores rows that should match alongside
 * rows that should not, and checks that only the intended rows come back. ids turns rows into
 * their ids in order.
 */
package kd.tdc.tjga.business.domain.service.impl;

import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.domain.service.config.IEligibilityDomainService;
import kd.tdc.tjga.business.domain.service.config.IRankStandardDomainService;
import kd.tdc.tjga.business.domain.service.hbjm.IHbjmDomainService;
import kd.tdc.tjga.business.domain.service.hrpi.IHrpiDomainService;
import kd.tdc.tjga.business.domain.service.hrti.IHrtiDomainService;
import kd.tdc.tjga.common.entity.JobLevelGradeRangeInfo;

/**
 * A21 look-ups of the domain services that carry rules of their own (filters, fallbacks).
 */
public class DomainLookupsTest {

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
    }

    @Test
    public void hrpiLookupsKeepTheCurrentPrimaryRowOfEachEmployeeOrPerson() {
        // Only 301 is both primary and current; 302 is not primary and 303 is not current.
        put("hrpi_empposorgrel", "id", 301L, "employee", ref(201L), "isprimary", "1", "iscurrentversion", "1");
        put("hrpi_empposorgrel", "id", 302L, "employee", ref(201L), "isprimary", "0", "iscurrentversion", "1");
        put("hrpi_empposorgrel", "id", 303L, "employee", ref(201L), "isprimary", "1", "iscurrentversion", "0");
        put("hrpi_empjobrel", "id", 311L, "employee", ref(201L), "iscurrentversion", "1");
        put("hrpi_empjobrel", "id", 312L, "employee", ref(201L), "iscurrentversion", "0");
        put("hrpi_pereduexp", "id", 321L, "person", ref(101L), "education", ref(501L), "ishighestdegree", "1", "iscurrentversion", "1");
        put("hrpi_pereduexp", "id", 322L, "person", ref(101L), "education", ref(502L), "ishighestdegree", "0", "iscurrentversion", "1");
        IHrpiDomainService hrpi = IHrpiDomainService.getInstance();

        // An empty field list and an explicit field list both return row 301, keyed by employee
        // 201.
        assertEquals(301L, hrpi.getEmpposorgrelByEmployeeIds(Arrays.asList(201L), "").get(201L).getLong("id"));
        assertEquals(301L, hrpi.getEmpposorgrelByEmployeeIds(Arrays.asList(201L), "id,employee").get(201L).getLong("id"));
        // The job relation row is read with get and cast to Number. The current row 311 is chosen
        // over 312.
        assertEquals(311L, ((Number) hrpi.getEmpjobrelByEmployeeIds(Arrays.asList(201L)).get(201L).get("id")).longValue());
        // Person 101 maps to 501, the education on its highest-degree row. Person 102 has no row
        // and is absent from the map rather than mapped to null.
        assertEquals(Collections.singletonMap(101L, 501L), hrpi.getHighestEducationByPersonIds(Arrays.asList(101L, 102L)));
    }

    @Test
    public void hbjmGivesRangesOfExistingJobsAndLevelsFromTheLevelEntity() {
        // Three grades of scheme 7900 with sequences 1, 2 and 3. Job 5001's highest grade is 7002
        // at sequence 2.
        put("hbjm_jobgradehr", "id", 7001L, "jobgradescm", ref(7900L), "jobgradeseq", 1);
        put("hbjm_jobgradehr", "id", 7002L, "jobgradescm", ref(7900L), "jobgradeseq", 2);
        put("hbjm_jobgradehr", "id", 7003L, "jobgradescm", ref(7900L), "jobgradeseq", 3);
        put("hbjm_joblevelhr", "id", 7101L, "number", "P5", "joblevelseq", 5);
        put("hbjm_jobhr", "id", 5001L, "boid", 5001L, "iscurrentversion", "1", "jobgradescm", ref(7900L),
                "highjobgrade", ref(7002L));
        IHbjmDomainService hbjm = IHbjmDomainService.getInstance();

        // The range of job 5001 holds grades 7001 and 7002, those up to the highest grade's
        // sequence, and not 7003. Job 5009 is not stored, so it gets no key.
        Map<Long, JobLevelGradeRangeInfo> ranges = hbjm.getJobLevelGradeRangeInfoByJobIds(Arrays.asList(5001L, 5009L));

        assertEquals(Collections.singleton(5001L), ranges.keySet());
        assertEquals(Arrays.asList(7001L, 7002L), ids(ranges.get(5001L).getJobgradeRanges().stream()));
        assertEquals(Long.valueOf(7900L), ranges.get(5001L).getJobgradeScmid());
        // The job has no level scheme, which comes back as 0 rather than null.
        assertEquals(Long.valueOf(0L), ranges.get(5001L).getJoblevelScmid());
        // Looking up levels by id returns an array, hence Stream.of; it finds level 7101.
        assertEquals(Arrays.asList(7101L), ids(Stream.of(hbjm.getJobLevelsByJobLevelIds(Collections.singleton(7101L)))));
    }

    @Test
    public void hrtiItemsOfAJobByCreateOrgAndEmptyWhenTheServiceFails() {
        put("hrti_capacitystorage", "id", 401L, "job", ref(5001L), "createorg", ref(1001L), "capacityitem", ref(41L));
        put("hrti_capacitystorage", "id", 402L, "job", ref(5001L), "createorg", ref(1002L), "capacityitem", ref(42L));
        IHrtiDomainService hrti = IHrtiDomainService.getInstance();

        // Items are filtered by both job and create org, so org 1001 gets only item 41.
        assertEquals(Arrays.asList(41L), hrti.queryCapacityItemIds(5001L, 1001L));
        // A null job yields an empty list.
        assertTrue(hrti.queryCapacityItemIds(null, 1001L).isEmpty());
    }

    @Test
    public void configLookupsMatchOnlyCurrentEffectiveVersions() {
        put("tjga_eligibility", "id", 9001L, "boid", 9001L, "iscurrentversion", "0");
        put("tjga_eligibility", "id", 9002L, "boid", 9001L, "iscurrentversion", "1");
        put("tjga_rankstandardinfo", "id", 6001L, "job", ref(5001L), "iscurrentversion", "1", "status", "C", "enable", "1");
        put("tjga_rankstandardinfo", "id", 6002L, "job", ref(5002L), "iscurrentversion", "1", "status", "A", "enable", "1");
        put("tjga_rankstandardinfo", "id", 6003L, "job", ref(5003L), "iscurrentversion", "1", "status", "C", "enable", "0");

        // Of the two versions under boid 9001, the current one, 9002, is returned.
        assertEquals(9002L, IEligibilityDomainService.getInstance().queryEligibilityByBoId("id,boid", 9001L).getLong("id"));
        // Only job 5001's standard is current, in status C and enabled. 6002 is in status A and
        // 6003 is disabled, so the result map is keyed by job 5001 alone.
        assertEquals(Collections.singleton(5001L), IRankStandardDomainService.getInstance()
                .queryRankStandardByJobIds("id,job", Arrays.asList(5001L, 5002L, 5003L)).keySet());
    }

    private static List<Long> ids(Stream<DynamicObject> rows) {
        return rows.map(row -> row.getLong("id")).collect(Collectors.toList());
    }
}
