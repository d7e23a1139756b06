/*
 * Runs the two nomination tasks directly against in-memory entity rows and checks the fields they
 * rewrite. Each test seeds rows with put, calls execute with the thread's RequestContext and an
 * empty parameter map, then reads rows back with load. setUp gives every test one organisation
 * 1001 and a plan 2001 owned by it.
 */
package kd.tdc.tjga.business.task;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.tdc.tjga.TjgaTestSupport;

/**
 * NominationUpdateOrgTask and NominationUpdateProConTask, run as the scheduler runs them.
 */
public class NominationTasksTest {

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
        put("bos_org", "id", 1001L);
        put("tjga_assessplan", "id", 2001L, "org", ref(1001L));
    }

    @Test
    public void updateOrgTakesThePlanOrgOnlyWhereTalorgIsEmpty() {
        // Three nominations of plan 2001: 3001 has no talorg, 3002 already points to the plan's
        // own org and 3003 points to a different org 1002, so only 3001 should change.
        put("tjga_nomination", "id", 3001L, "assessplan", ref(2001L));
        put("tjga_nomination", "id", 3002L, "assessplan", ref(2001L), "talorg", ref(1001L));
        put("bos_org", "id", 1002L);
        put("tjga_nomination", "id", 3003L, "assessplan", ref(2001L), "talorg", ref(1002L));

        new NominationUpdateOrgTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(1001L, load("tjga_nomination", 3001L).getLong("talorg.id"));
        // 3003 keeping 1002 shows that an existing talorg is not replaced by the plan org, even
        // when the two differ.
        assertEquals(1002L, load("tjga_nomination", 3003L).getLong("talorg.id"));
    }

    @Test
    public void proConditionFollowsDistributionStatusAndPromotions() {
        // The single space in procondition marks an untouched value, which 3005 must still hold
        // afterwards.
        put("tjga_nomination", "id", 3001L, "dstributestatus", "1", "procondition", " ");
        put("tjga_nomination", "id", 3002L, "dstributestatus", "0", "procondition", " ");
        put("tjga_nomination", "id", 3003L, "dstributestatus", "1", "procondition", " ");
        put("tjga_nomination", "id", 3004L, "dstributestatus", "1", "procondition", " ");
        put("tjga_nomination", "id", 3005L, "dstributestatus", "2", "procondition", " ");
        // Per these cases, with dstributestatus "1" a nomination that has any promotion in
        // prostatus "10" gets "1" (3001 has "20" and "10"), otherwise "2" (3003 has only "20",
        // 3004 has none); status "0" gives "0" and status "2" is left alone.
        put("tjga_promotion", "id", 4001L, "nomination", ref(3001L), "prostatus", "20");
        put("tjga_promotion", "id", 4002L, "nomination", ref(3001L), "prostatus", "10");
        put("tjga_promotion", "id", 4003L, "nomination", ref(3003L), "prostatus", "20");

        new NominationUpdateProConTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals("1", load("tjga_nomination", 3001L).getString("procondition"));
        assertEquals("0", load("tjga_nomination", 3002L).getString("procondition"));
        assertEquals("2", load("tjga_nomination", 3003L).getString("procondition"));
        assertEquals("2", load("tjga_nomination", 3004L).getString("procondition"));
        assertEquals(" ", load("tjga_nomination", 3005L).getString("procondition"));
    }
}
