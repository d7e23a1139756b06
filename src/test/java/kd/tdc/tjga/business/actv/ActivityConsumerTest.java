/*
 * Delivers workflow activity messages to ActivityConsumer.onMessage as the queue would, then
 * checks what the consumer leaves in the store and how it answers the message. setUp resets the
 * store for user 1 and stores bill 5001 at assess status 10. It also stores a process keyed by
 * that bill, with approvers 11 and 12 and one task on instance 9001. Each test calls deliver,
 * which always sends activity 8001, instance 9001 and message id m1 through the recording acker.
 * The test then reads the bill or schedule back and compares the full answer list, so a second ack
 * or any deny makes it fail.
 */
package kd.tdc.tjga.business.actv;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.EntityStore;
import kd.tdc.tjga.TjgaTestSupport;

/**
 * Workflow activity messages delivered to ActivityConsumer as the queue does.
 */
public class ActivityConsumerTest {

    /**
     * Holds one entry per ack or deny, in call order. JUnit makes a new test instance for each
     * test method, so the list starts empty every time.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Records answers instead of sending them, so a test can tell an ack from a deny and can see
     * whether the consumer answered more than once.
     */
    private final MessageAcker acker = new MessageAcker() {
        @Override
        public void ack(String messageId) {
            answers.add("ack " + messageId);
        }

        @Override
        public void deny(String messageId) {
            answers.add("deny " + messageId);
        }
    };

    @Before
    public void setUp() {
        TjgaTestSupport.reset(1L);
        put("tjga_empapply", "id", 5001L, "billno", "APPLY-1", "assessstatus", "10");
        startProcess(5001L, 11L, 12L);
    }

    /**
     * Keys the process by the bill id as text, the same id deliver sends as bizBillId. The
     * approver rows, in the order given, are what the tests expect as the bill's candidates, and
     * the task's instance 9001 is the one asserted on the bill.
     */
    private static void startProcess(long billId, Long... approvers) {
        DynamicObject process = put("wf_process", "businesskey", String.valueOf(billId));
        DynamicObjectCollection rows = process.getDynamicObjectCollection("approvers");
        for (Long approver : approvers) {
            rows.addNew().set("user", approver);
        }
        process.getDynamicObjectCollection("tasks").addNew().set("instanceid", 9001L);
        EntityStore.put("wf_process", process);
    }

    /**
     * The tests send tjga_datareview, tjga_examschedule or tjga_initapproval as bindBizKey, and
     * each key leads to a different result; billId names the bill acted on.
     */
    private void deliver(String bindBizKey, long billId) {
        JSONObject message = new JSONObject();
        message.put("activityId", 8001L);
        message.put("instanceId", 9001L);
        message.put("bizBillId", billId);
        message.put("bindBizKey", bindBizKey);
        new ActivityConsumer().onMessage(message, "m1", false, acker);
    }

    /**
     * Collects the fbasedataid of each row of the given collection field in row order, so the
     * asserts also check that candidates keep the approver order.
     */
    private static List<Long> candidates(DynamicObject bill, String field) {
        List<Long> ids = new ArrayList<>();
        bill.getDynamicObjectCollection(field).forEach(row -> ids.add(row.getLong("fbasedataid")));
        return ids;
    }

    @Test
    public void dataReviewMessageMovesTheBillIntoReview() {
        deliver("tjga_datareview", 5001L);

        DynamicObject bill = load("tjga_empapply", 5001L);
        assertEquals("20", bill.getString("assessnode"));
        assertEquals("20", bill.getString("assessstatus"));
        assertEquals("10", bill.getString("recheckstatus"));
        assertEquals(9001L, bill.getLong("instanceid"));
        assertEquals(List.of(11L, 12L), candidates(bill, "candidatereview"));
        assertEquals(List.of("ack m1"), answers);
    }

    @Test
    public void examScheduleMessageCreatesAScheduleForTheBill() {
        put("tjga_rankapplybasebill", "id", 5002L, "billno", "APPLY-2", "assessplan", ref(2001L));
        startProcess(5002L, 11L);
        // The field map's rows copy the bill's id into the schedule's assessapply and the bill's
        // assessplan into the schedule's assessplan. That is where the asserted 5002 and plan 2001
        // come from.
        DynamicObject map = put("tdcs_fieldmap", "id", 1736355976484986880L);
        DynamicObjectCollection rows = map.getDynamicObjectCollection("entryentity");
        rows.addNew().set("srcfield", "id");
        rows.get(0).set("tgtfield", "assessapply");
        rows.addNew().set("srcfield", "assessplan");
        rows.get(1).set("tgtfield", "assessplan");
        EntityStore.put("tdcs_fieldmap", map);

        deliver("tjga_examschedule", 5002L);

        List<DynamicObject> schedules = EntityStore.list("tjga_examschedule");
        assertEquals(1, schedules.size());
        DynamicObject schedule = schedules.get(0);
        assertEquals(5002L, schedule.getLong("assessapply"));
        assertEquals(2001L, schedule.getLong("assessplan.id"));
        assertEquals("10", schedule.getString("examinestatus"));
        assertEquals(8001L, schedule.getLong("actvid"));
        assertEquals(List.of(11L), candidates(schedule, "arrangehandlers"));
        // Creating the schedule also moves the source bill to node 30. Only the single approver 11
        // of its process becomes an arrange handler.
        assertEquals("30", load("tjga_rankapplybasebill", 5002L).getString("assessnode"));
        assertEquals(List.of("ack m1"), answers);
    }

    @Test
    public void initApprovalMessageMovesTheBillIntoResultApproval() {
        deliver("tjga_initapproval", 5001L);

        DynamicObject bill = load("tjga_empapply", 5001L);
        assertEquals("50", bill.getString("assessnode"));
        assertEquals("10", bill.getString("approvalstatus"));
        assertEquals(List.of(11L, 12L), candidates(bill, "candidateapproval"));
        assertEquals(List.of("ack m1"), answers);
    }

    @Test
    public void billWithoutApproversIsDenied() {
        // No process is stored for 5003, so the consumer has no approvers for it: it must deny and
        // leave assess status at 10.
        put("tjga_empapply", "id", 5003L, "assessstatus", "10");

        deliver("tjga_datareview", 5003L);

        assertEquals(List.of("deny m1"), answers);
        assertEquals("10", load("tjga_empapply", 5003L).getString("assessstatus"));
    }
}
