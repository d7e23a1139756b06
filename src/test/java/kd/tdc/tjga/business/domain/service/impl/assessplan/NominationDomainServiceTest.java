/*
 * Exercises savePromotionDys and then sendMessageToProhandlers on nomination 3001 of plan 2001.
 * Each entry added by the entry helper is pushed and has a handler, an org, an advice and a fixed
 * current job, grade and level. The first test checks that entries are grouped into one promotion
 * per handler and org, that each pushed entry is copied under its group, that the nomination's own
 * counters are updated, and that each promotion gets one message. The second test switches the
 * plan to level-based and checks that unpushed entries are skipped and that the suggested level is
 * copied instead of the grade.
 */
package kd.tdc.tjga.business.domain.service.impl.assessplan;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static kd.tdc.tjga.TjgaTestSupport.rows;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.domain.service.assessplan.INominationDomainService;

/**
 * A8 savePromotionDys and sendMessageToProhandlers, called as the nomination operations call them.
 */
public class NominationDomainServiceTest {

    @Before
    public void setUp() {
        TjgaTestSupport.reset(7L);
        put("bos_org", "id", 1001L, "name", "HQ");
        put("bos_org", "id", 1002L, "name", "R-D");
        // Plan "Plan24" belongs to org 1001 and uses basedon "10"; the second test rewrites it to
        // "20".
        put("tjga_assessplan", "id", 2001L, "name", "Plan24", "org", ref(1001L), "basedon", "10");
        put("tjga_nomination", "id", 3001L, "assessplan", ref(2001L));
        // A field map with a single row that maps person to person.
        put("tdcs_fieldmap", "id", 1736309716960911360L, "entryentity", rows(new Object[] {"srcfield", "person", "tgtfield", "person"}));
    }

    /**
     * The person id is the entry id plus 100, so entries 3101 to 3103 give persons 3201 to 3203.
     * Every entry shares job 8001, grade 8101 and level 8201.
     */
    private static void entry(long id, long handler, long org, String advice) {
        put("tjga_nominationentry", "id", id, "nomination", ref(3001L), "ispush", "1", "person", ref(id + 100),
                "prohandlersys", ref(handler), "adminorg", ref(org), "sysproadvice", advice, "currjob", ref(8001L),
                "sysjobgrade", ref(8101L), "sysjoblevel", ref(8201L));
    }

    @Test
    public void pushMakesOnePromotionPerHandlerAndOrgAndNotifiesTheHandlers() {
        // Handler 11 with org 1002 appears twice and handler 12 with org 1001 once, which gives
        // two promotions.
        entry(3101L, 11L, 1002L, "10");
        entry(3102L, 11L, 1002L, "20");
        entry(3103L, 12L, 1001L, "40");
        INominationDomainService service = INominationDomainService.getInstance();

        service.savePromotionDys(new DynamicObject[] {load("tjga_nomination", 3001L)});
        service.sendMessageToProhandlers(new DynamicObject[] {load("tjga_nomination", 3001L)});

        DynamicObject nomination = load("tjga_nomination", 3001L);
        // conpronum 3 counts the three pushed entries, and talorg is the plan's org 1001.
        assertEquals("1", nomination.getString("dstributestatus"));
        assertEquals(3, nomination.getInt("conpronum"));
        assertEquals(1001L, nomination.getLong("talorg.id"));
        List<DynamicObject> promotions = EntityStore.list("tjga_promotion");
        assertEquals(2, promotions.size());
        DynamicObject rd = promotions.stream().filter(p -> p.getLong("handler.id") == 11L).findFirst().get();
        // The promotion name is the plan name, a hyphen and the org name.
        assertEquals("Plan24-R-D", rd.getLocaleString("name").getLocaleValue());
        assertEquals(1002L, rd.getLong("org.id"));
        // The R-D promotion holds 2 persons, and only one of the two advices, 10 and 20, is
        // counted in syspronum.
        assertEquals(2, rd.getInt("personnum"));
        assertEquals(1, rd.getInt("syspronum"));
        List<DynamicObject> entries = EntityStore.list("tjga_promotionentry");
        assertEquals(3, entries.size());
        DynamicObject first = entries.stream().filter(e -> e.getLong("person.id") == 3201L).findFirst().get();
        assertEquals(rd.getPkValue(), first.getLong("promotion.id"));
        // On a plan with basedon "10", the entry's system grade 8101 is copied into supjobgrade.
        assertEquals(8101L, first.getLong("supjobgrade.id"));
        DynamicObject other = entries.stream().filter(e -> e.getLong("person.id") == 3203L).findFirst().get();
        // Person 3203 has advice "40" and gets no supjob, so the id reads 0.
        assertEquals(0L, other.getLong("supjob.id"));
        // One message is sent per promotion; it is matched to its promotion through bizdataid, and
        // its first receiver is handler 11.
        assertEquals(2, EntityStore.list("wf_msg_message").size());
        DynamicObject toRd = EntityStore.list("wf_msg_message").stream()
                .filter(m -> m.getLong("bizdataid") == rd.getLong("id")).findFirst().get();
        assertEquals(11L, toRd.getDynamicObjectCollection("receivers").get(0).getLong("user"));
        assertEquals("tjga_sendnomination", toRd.getString("templatenumber"));
    }

    @Test
    public void levelBasedPlansSuggestTheSystemLevel() {
        // Overwrites plan 2001 with basedon "20" while keeping its name and org.
        put("tjga_assessplan", "id", 2001L, "name", "Plan24", "org", ref(1001L), "basedon", "20");
        entry(3101L, 11L, 1001L, "30");
        // An entry with ispush "0" must not be copied, which leaves one promotion entry.
        put("tjga_nominationentry", "id", 3102L, "nomination", ref(3001L), "ispush", "0", "sysproadvice", "10");

        INominationDomainService.getInstance().savePromotionDys(new DynamicObject[] {load("tjga_nomination", 3001L)});

        DynamicObject entry = EntityStore.list("tjga_promotionentry").get(0);
        assertEquals(1, EntityStore.list("tjga_promotionentry").size());
        // On a level-based plan the level 8201 is copied and the grade is left at 0. Advice "30"
        // adds nothing to syspronum.
        assertEquals(8201L, entry.getLong("supjoblevel.id"));
        assertEquals(0L, entry.getLong("supjobgrade.id"));
        assertEquals(0, EntityStore.list("tjga_promotion").get(0).getInt("syspronum"));
    }
}
