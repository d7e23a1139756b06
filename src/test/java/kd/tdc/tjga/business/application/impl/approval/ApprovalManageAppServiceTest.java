/*
 * Checks the open-detail-page records of IApprovalManageAppService. A bill counts as open while at
 * least one of its pages is recorded. Records made in this test's context are not seen from
 * another thread.
 */
package kd.tdc.tjga.business.application.impl.approval;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;

import kd.tdc.tjga.business.application.approval.IApprovalManageAppService;

/**
 * A13 ApprovalManageAppService: detail pages open per bill and session.
 */
public class ApprovalManageAppServiceTest {

    @Test
    public void billCountsAsOpenUntilItsLastDetailPageCloses() throws Exception {
        IApprovalManageAppService service = IApprovalManageAppService.getInstance();
        service.addDetailPageRecord("tjga_resultapproval", 4101L, "page-1");
        service.addDetailPageRecord("tjga_resultapproval", 4101L, "page-2");

        assertTrue(service.isOpenDetailPage("tjga_resultapproval", 4101L));
        assertFalse(service.isOpenDetailPage("tjga_resultapproval", 4102L));
        // supplyAsync runs the check on a pool thread, where bill 4101 reads as closed although
        // two pages are recorded here.
        assertFalse(CompletableFuture.supplyAsync(
                () -> IApprovalManageAppService.getInstance().isOpenDetailPage("tjga_resultapproval", 4101L)).get());
        // Removing one of the two pages keeps the bill open; only removing the last one closes it.
        service.deleteDetailPageRecord("tjga_resultapproval", 4101L, "page-1");
        assertTrue(service.isOpenDetailPage("tjga_resultapproval", 4101L));
        service.deleteDetailPageRecord("tjga_resultapproval", 4101L, "page-2");
        assertFalse(service.isOpenDetailPage("tjga_resultapproval", 4101L));
    }
}
