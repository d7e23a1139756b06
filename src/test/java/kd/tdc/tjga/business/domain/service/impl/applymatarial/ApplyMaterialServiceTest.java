/*
 * Checks that getAttachUrl returns the URL of the attachment referenced by the material's first
 * attachment row.
 */
package kd.tdc.tjga.business.domain.service.impl.applymatarial;

import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static kd.tdc.tjga.TjgaTestSupport.rows;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.domain.service.applymatarial.IApplyMaterialService;

/**
 * A18 ApplyMaterialService.getAttachUrl: the address of the material's template attachment.
 */
public class ApplyMaterialServiceTest {

    @Test
    public void urlIsThatOfTheFirstAttachment() {
        TjgaTestSupport.reset(1L);
        // Attachment 8801 is referenced by the first row and 8802 by the second; the expected URL
        // is 8801's, so row order decides the result.
        put("bd_attachment", "id", 8801L, "name", "述职模板.docx", "url", "http://localhost:8080/attach/8801");
        put("bd_attachment", "id", 8802L, "name", "旧模板.docx", "url", "http://localhost:8080/attach/8802");
        put("tjga_applymaterial", "id", 8701L, "number", "M01", "name", "述职报告",
                "materialattach", rows(new Object[] {"fbasedataid", ref(8801L)}, new Object[] {"fbasedataid", ref(8802L)}));

        assertEquals("http://localhost:8080/attach/8801", IApplyMaterialService.getInstance().getAttachUrl(8701L));
    }
}
