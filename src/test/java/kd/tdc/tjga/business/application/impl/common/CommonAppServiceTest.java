/*
 * Checks numbering from an entity's code rule sequence. Batch and single calls draw from one
 * counter, and the number is zero-padded to six digits after the prefix.
 */
package kd.tdc.tjga.business.application.impl.common;

import static kd.tdc.tjga.TjgaTestSupport.put;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.application.common.ICommonAppService;

/**
 * A12 CommonAppService: numbers from the code rule of the entity.
 */
public class CommonAppServiceTest {

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
    }

    @Test
    public void numbersContinueTheSequenceOfTheEntity() {
        put("bos_coderule_seq", "entitynum", "tjga_empapply", "prefix", "JA", "lastno", 5L);
        ICommonAppService service = ICommonAppService.getInstance();

        // Last number 5 with prefix JA gives JA000006 and JA000007 for a batch of two, and the
        // next single call continues at JA000008.
        assertArrayEquals(new String[] {"JA000006", "JA000007"},
                service.getBatchNumberByCodeRule("tjga_empapply", "1001", 2, null));
        assertEquals("JA000008", service.getNumberByCodeRule("tjga_empapply", "1001", null));
        // An entity with no sequence row starts at 1 with no prefix.
        assertEquals("000001", service.getNumberByCodeRule("tjga_assessplan", "1001", null));
    }
}
