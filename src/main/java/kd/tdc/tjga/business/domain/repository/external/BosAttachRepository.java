/*
 * Deletes rows of the platform's bd_attachment entity for one page id and one uid, limited to rows
 * whose tempfile and status fields hold fixed literal values; one static helper does the work.
 */
package kd.tdc.tjga.business.domain.repository.external;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @projectName: tjga
 * @package: kd.tdc.tjga.business.domain.repository.external
 * @className: BosAttachRepository
 * @description: 附件存储抽象层
 */
public class BosAttachRepository {
    private static final HRBaseServiceHelper BD_ATTACHMENT_HELPER = new HRBaseServiceHelper("bd_attachment");
    /**
     * The four filters must all match, so rows of other pages with the same uid, or with other
     * tempfile or status values, are kept.
     */
    public static void deleteTempAttachByUid(String pageId,String uid){
        QFilter[] filters = {
                new QFilter("tempfile", QCP.equals, "0"),
                new QFilter("pageid", QCP.equals, pageId),
                new QFilter("status", QCP.equals, "B"),
                new QFilter("uid", QCP.equals, uid)
        };
        BD_ATTACHMENT_HELPER.deleteByFilter(filters);
    }
}
