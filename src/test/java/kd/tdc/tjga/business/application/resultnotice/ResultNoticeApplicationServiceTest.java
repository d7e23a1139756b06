/*
 * Tests how ResultNoticeApplicationService reads apply bills for a result notice, either by a list
 * of ids or by all bills of an assessment plan. Both calls return arrays of bills.
 */
package kd.tdc.tjga.business.application.resultnotice;

import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * A20 ResultNoticeApplicationService: the apply bills a result notice shows.
 */
public class ResultNoticeApplicationServiceTest {

    @Test
    public void readsBillsByIdAndEveryBillOfAPlan() {
        TjgaTestSupport.reset(7L);
        put("tjga_assessplan", "id", 2001L);
        put("tjga_rankapplybasebill", "id", 5001L, "assessplan", ref(2001L), "assessresult", "10");
        put("tjga_rankapplybasebill", "id", 5002L, "assessplan", ref(2001L), "assessresult", "30");
        // Bill 5003 has no plan, so the plan look-up must leave it out; plan 2001 yields 2 bills.
        put("tjga_rankapplybasebill", "id", 5003L, "assessresult", "10");
        ResultNoticeApplicationService service = ServiceFactory.getService(ResultNoticeApplicationService.class);

        assertEquals("10", service.getApplyDatas(Collections.singletonList(5001L))[0].getString("assessresult"));
        assertEquals(2, service.getApplyDatasByPlanId(2001L).length);
    }
}
