/*
 * Takes bill 5001 through exam arrangement with JobAssessApplicationService and
 * ExamArrangeApplicationService. It checks the bill, its schedule, the outbox messages and the
 * message tracking rows. setUp stores plan 2001, bill 5001 at node 30, and schedule 7001 for
 * person 3001, whose user is 21. It also stores one examiner assessment for user 31 and one
 * decider assessment for user 32, both on that schedule. The steps run in this order: arrangement
 * details onto the bill, start, mark the schedule arranged, then send. Which messages go out
 * depends on whether the review start lies after the arrangement.
 */
package kd.tdc.tjga.business.application.arrange;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.tdc.tjga.TjgaTestSupport;
import kd.tdc.tjga.business.ServiceFactory;
import kd.tdc.tjga.business.application.jobassessapply.JobAssessApplicationService;
import kd.tdc.tjga.common.enums.AssessNodeEnum;

/**
 * A5 exam arrangement: examiners and decider on the bill, the schedule arranged, review started with
 * messages, schedules removed with their bill.
 */
public class ExamArrangementTest {

    /**
     * One day in milliseconds, used to put the review start a day after or a day before the
     * arrangement.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private final JobAssessApplicationService jobAssess = ServiceFactory.getService(JobAssessApplicationService.class);

    private final ExamArrangeApplicationService arrange = ServiceFactory.getService(ExamArrangeApplicationService.class);

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
        put("tjga_assessplan", "id", 2001L, "assessyear", new GregorianCalendar(2026, 0, 15).getTime(), "assessperiod", "10");
        put("tjga_rankapplybasebill", "id", 5001L, "assessnode", "30");
        put("tjga_examschedule", "id", 7001L, "assessapply", ref(5001L), "assessplan", ref(2001L), "person", ref(3001L),
                "examinestatus", "10");
        put("hrpi_personuserrel", "person", ref(3001L), "user", ref(21L));
        put("tjga_examineassess", "id", 7101L, "examschedule", ref(7001L), "assessapply", ref(5001L), "secuser", ref(31L));
        put("tjga_deciderassess", "id", 7201L, "examschedule", ref(7001L), "assessapply", ref(5001L), "secuser", ref(32L));
    }

    /**
     * Turns each outbox message into its template number, or its title when it has none, followed
     * by "->" and the user of its first receiver. The asserts compare this list in order.
     */
    private static List<String> messages() {
        List<String> sent = new ArrayList<>();
        for (DynamicObject message : EntityStore.list("wf_msg_message")) {
            String what = message.getString("templatenumber") == null ? message.getString("title")
                    : message.getString("templatenumber");
            sent.add(what + "->" + message.getDynamicObjectCollection("receivers").get(0).getLong("user"));
        }
        return sent;
    }

    /**
     * Reloads the schedule after updateExamArranged so the review start is set on the arranged
     * state. That in-memory copy is what gets sent; the start time is never put back into the
     * store.
     */
    private void arrangeAndStart(Date reviewStart) {
        arrange.updateExamArranged(List.of(7001L), 9100L);
        DynamicObject schedule = load("tjga_examschedule", 7001L);
        schedule.set("reviewstarttime", reviewStart);
        arrange.startSendMessage(new DynamicObject[] {schedule});
    }

    @Test
    public void arrangedReviewIsStartedAndEveryoneIsTold() {
        // The decider map supplies user 32 and the single examiner map supplies user 31. Those are
        // the users later checked on the bill and as message receivers.
        jobAssess.examArranged(List.of(5001L), Map.of("resoluteperson", 3101L, "resoluteuser", 32L, "resolutemem", 4101L),
                List.of(Map.of("personid", 3102L, "employeeid", 3202L, "examsysuser", 31L, "exammem", 4102L)),
                AssessNodeEnum.REVIEW_ARRANGE);
        jobAssess.startExamArrange(List.of(5001L));
        arrangeAndStart(new Date(System.currentTimeMillis() + DAY));

        DynamicObject bill = load("tjga_rankapplybasebill", 5001L);
        assertEquals("40", bill.getString("assessnode"));
        assertEquals("10", bill.getString("resolutestatus"));
        assertEquals(32L, bill.getLong("resoluteuser"));
        DynamicObject examiner = bill.getDynamicObjectCollection("reviewevaluateentry").get(0);
        assertEquals(31L, examiner.getLong("examsysuser"));
        assertEquals("10", examiner.getString("examstatus"));
        // The schedule takes status 50, handler 1 (the user set by reset) and the group id 9100
        // passed to updateExamArranged.
        DynamicObject schedule = load("tjga_examschedule", 7001L);
        assertEquals("50", schedule.getString("examinestatus"));
        assertEquals(1L, schedule.getLong("handler"));
        assertEquals(9100L, schedule.getLong("cergroup"));
        // With a future start, the employee (user 21, through person 3001) gets a notice titled
        // from the plan's year and period 10. The examiner and decider get the _info templates.
        assertEquals(List.of("2026年年度职级认证评审通知->21", "tjga_evaluation_info->31", "tjga_overallevaluation_info->32"),
                messages());
        // There is one tracking row per message. The second is the examiner's: it is tied to
        // assessment 7101 at status 10 and to a message that exists in the outbox.
        List<DynamicObject> kept = EntityStore.list("tjga_msgmaintain");
        assertEquals(3, kept.size());
        assertEquals(7101L, kept.get(1).getLong("billid"));
        assertEquals("tjga_examineassess", kept.get(1).getString("entityname"));
        assertEquals("10", kept.get(1).getString("status"));
        assertNotNull(EntityStore.get("wf_msg_message", kept.get(1).getLong("msgid")));
    }

    @Test
    public void reviewStartingNoLaterThanTheArrangementSendsThePlainTemplatesOnly() {
        // A start a day in the past sends no employee notice, and the examiner and decider get the
        // templates without _info.
        arrangeAndStart(new Date(System.currentTimeMillis() - DAY));

        assertEquals(List.of("tjga_evaluation->31", "tjga_overallevaluation->32"), messages());
    }

    @Test
    public void examinerRowsOfTheArrangementAreTerminatedWithTheBill() {
        // An empty decider map still writes the one examiner row, so the termination below has a
        // row to change.
        jobAssess.examArranged(List.of(5001L), Map.of(),
                List.of(Map.of("personid", 3102L, "examsysuser", 31L)), AssessNodeEnum.REVIEW_ARRANGE);

        // Terminating with reason 撤回 (withdraw) is expected to set that examiner row's status to
        // 30.
        JobAssessApplicationService.batchTermination(new DynamicObject[] {load("tjga_rankapplybasebill", 5001L)}, "撤回");

        assertEquals("30", load("tjga_rankapplybasebill", 5001L).getDynamicObjectCollection("reviewevaluateentry")
                .get(0).getString("examstatus"));
    }

    @Test
    public void deletingABillRemovesOnlyItsSchedules() {
        // Schedule 7002 belongs to bill 5002 and must survive deleting by 5001.
        put("tjga_examschedule", "id", 7002L, "assessapply", ref(5002L), "examinestatus", "10");

        arrange.deleteByApply(List.of(5001L));

        assertNull(load("tjga_examschedule", 7001L));
        assertNotNull(load("tjga_examschedule", 7002L));
    }
}
