/*
 * Tests InitApprovalApplicationService.adjustResolutionResult: for each given apply bill id it
 * writes the new resolution result and judgement onto the bill. It also copies the result to the
 * decider record that references that bill, and returns the saved bills. Two bills, each with one
 * decider record, are stored, so the test can check that the one bill not named is left unchanged.
 */
package kd.tdc.tjga.business.application.resultapproval;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.ServiceFactory;

/**
 * A2 InitApprovalApplicationService.adjustResolutionResult.
 */
public class InitApprovalApplicationServiceTest {

    @Test
    public void adjustedResultGoesToTheBillsAndTheirDeciders() {
        TjgaTestSupport.reset(1L);
        put("tjga_empapply", "id", 5001L, "resoluteres", "10");
        put("tjga_empapply", "id", 5002L, "resoluteres", "10");
        put("tjga_deciderassess", "id", 6001L, "assessapply", ref(5001L), "deciderresult", "10");
        put("tjga_deciderassess", "id", 6002L, "assessapply", ref(5002L), "deciderresult", "10");

        // Only 5001 is passed. It gets resoluteres 20 with the judgement text, and its decider
        // record 6001 gets deciderresult 20.
        List<DynamicObject> saved = ServiceFactory.getService(InitApprovalApplicationService.class)
                .adjustResolutionResult(List.of(5001L), "复议后不通过", "20");

        assertEquals(1, saved.size());
        assertEquals(5001L, saved.get(0).getLong("id"));
        DynamicObject bill = load("tjga_empapply", 5001L);
        assertEquals("20", bill.getString("resoluteres"));
        assertEquals("复议后不通过", bill.getString("resoluteresjudge"));
        assertEquals("20", load("tjga_deciderassess", 6001L).getString("deciderresult"));
        // Bill 5002 and its decider record 6002 keep their starting value of 10.
        assertEquals("10", load("tjga_deciderassess", 6002L).getString("deciderresult"));
        assertEquals("10", load("tjga_empapply", 5002L).getString("resoluteres"));
    }
}
