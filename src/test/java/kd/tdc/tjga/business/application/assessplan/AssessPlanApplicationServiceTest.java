/*
 * Checks two things: that updateAssessAndPassNum recounts applications, passes and pass rate per
 * plan, and that getUserAdminOrgs returns the admin orgs stored for the current user. reset(7L)
 * makes 7 the user matched by the hrcs_useradminorg row.
 */
package kd.tdc.tjga.business.application.assessplan;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * A19 AssessPlanApplicationService: plan counts and the user's admin orgs.
 */
public class AssessPlanApplicationServiceTest {

    private final AssessPlanApplicationService service = ServiceFactory.getService(AssessPlanApplicationService.class);

    @Before
    public void setUp() {
        TjgaTestSupport.reset(7L);
    }

    @Test
    public void countsOpenPlansAndAnswersTheUsersOrgs() {
        put("tjga_assessplan", "id", 2001L, "planstatus", "1");
        // Three bills sit on plan 2001 with statuses 30, 20 and 40. The asserts expect two of them
        // to count as applied and one as passed.
        put("tjga_rankapplybasebill", "id", 5001L, "assessplan", ref(2001L), "assessstatus", "30", "assessresult", "10");
        put("tjga_rankapplybasebill", "id", 5002L, "assessplan", ref(2001L), "assessstatus", "20");
        put("tjga_rankapplybasebill", "id", 5003L, "assessplan", ref(2001L), "assessstatus", "40", "assessresult", "10");
        put("hrcs_useradminorg", "userid", 7L, "adminorg", 1001L, "entitynum", "tjga_assessplan");

        service.updateAssessAndPassNum();
        AuthorizedOrgResult orgs = service.getUserAdminOrgs("tjga_assessplan", "47150e89000000ac", "org", new HashMap<>());

        assertEquals(2, load("tjga_assessplan", 2001L).getInt("applynum"));
        assertEquals(1, load("tjga_assessplan", 2001L).getInt("passnum"));
        // Pass rate is passes over applications as a percentage: 1 / 2 × 100 = 50.0, held as a
        // BigDecimal with one decimal place.
        assertEquals("50.0", load("tjga_assessplan", 2001L).getBigDecimal("passrate").toString());
        assertEquals(Arrays.asList(1001L), orgs.getOrgIds());
    }

    @Test
    public void onlyPlansStillRunningOrEffectiveFromTodayAreRecounted() {
        Date today = HRDateTimeUtils.truncateDate(new Date());
        put("tjga_assessplan", "id", 2001L, "planstatus", "2", "effecttime", today, "applynum", 9);
        put("tjga_assessplan", "id", 2002L, "planstatus", "2", "effecttime", new Date(today.getTime() - 1000L), "applynum", 9);
        put("tjga_assessplan", "id", 2003L, "planstatus", "3", "applynum", 9);

        service.updateAssessAndPassNum();

        assertEquals(0, load("tjga_assessplan", 2001L).getInt("applynum"));
        assertEquals(9, load("tjga_assessplan", 2002L).getInt("applynum"));
        assertEquals(9, load("tjga_assessplan", 2003L).getInt("applynum"));
    }
}
