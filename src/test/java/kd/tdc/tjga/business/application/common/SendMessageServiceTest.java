/*
 * Calls the four SendMessageService entry points and reads each result back from wf_msg_message by
 * the id the call returns. Template 901 (number tjga_evaluation) has a {name} placeholder in its
 * content. The first test covers the content URL built from formId and pkId, the entity numbers,
 * and the employee notice built from schedule 6001 with its plan and review mode. The second
 * covers a send without a URL map, a send with record id 0, and a send for a schedule that has no
 * plan.
 */
package kd.tdc.tjga.business.application.common;

import static kd.tdc.tjga.TjgaTestSupport.load;
import static kd.tdc.tjga.TjgaTestSupport.put;
import static kd.tdc.tjga.TjgaTestSupport.ref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tjga.TjgaTestSupport;

/**
 * A14 SendMessageService: every send lands in the message center's outbox.
 */
public class SendMessageServiceTest {

    @Before
    public void setUp() {
        TjgaTestSupport.reset(7L);
        put("msg_template", "id", 901L, "number", "tjga_evaluation", "msgentity_id", "tjga_examineassess", "msgtype", "notice",
                "title", "评审通知", "content", "{name}，请参加评审");
    }

    private static DynamicObject sent(long id) {
        return load("wf_msg_message", id);
    }

    @Test
    public void sendsTemplateLinkedPlainAndEmployeeMessages() {
        put("tjga_assessplan", "id", 2001L, "assessyear", new Date(1717200000000L), "assessperiod", "20");
        put("tjga_reviewmode", "id", 2101L, "name", "Panel", "reviewprocess", "Talk");
        put("tjga_examschedule", "id", 6001L, "assessplan", ref(2001L), "reviewtime", "9:00", "reviewvenue", "Room 1",
                "reviewmode", ref(2101L));

        // The formId entry of the map becomes the content URL, and the two user ids become two
        // receiver rows.
        long byTemplate = SendMessageService.sendMessage(6001L, "tjga_evaluation", Arrays.asList(11L, 12L),
                Collections.singletonMap("formId", "tjga_examineassess"));
        // A nonzero record id, 6101, is appended to the URL as pkId.
        long linked = SendMessageService.sendTemplateMessage(6001L, "tjga_evaluation_info", 6101L, "tjga_examineassess",
                Collections.singletonList(11L), null);
        // The variant without a URL keeps the given entity number and leaves contenturl null.
        long plain = SendMessageService.sendTemplateMessageNoUrl(6001L, "tjga_overallevaluation", "tjga_deciderassess",
                Collections.singletonList(13L));
        // The employee notice comes from the schedule instead of a template. Its title joins the
        // plan's year with period 20, shown as 半年度 (half-year). Its content lists review time,
        // venue, mode name and process.
        long toEmp = SendMessageService.sendMessageToEmp(6001L, "tjga_examschedule", Collections.singletonList(14L));

        assertEquals("tjga_examineassess", sent(byTemplate).getString("entitynumber"));
        assertEquals("notice", sent(byTemplate).getString("type"));
        assertEquals(2, sent(byTemplate).getDynamicObjectCollection("receivers").size());
        assertEquals("http://localhost:8080/ierp/?formId=tjga_examineassess", sent(byTemplate).getString("contenturl"));
        assertEquals("http://localhost:8080/ierp/?formId=tjga_examineassess&pkId=6101", sent(linked).getString("contenturl"));
        assertEquals("tjga_deciderassess", sent(plain).getString("entitynumber"));
        assertNull(sent(plain).getString("contenturl"));
        assertEquals("2024年半年度职级认证评审通知", sent(toEmp).getString("title"));
        assertEquals("您好，您的2024年半年度职级认证评审时间：9:00，评审地点：Room 1，评审方式：Panel，评审流程：Talk，请知悉。",
                sent(toEmp).getString("content"));
        assertEquals(14L, sent(toEmp).getDynamicObjectCollection("receivers").get(0).getLong("user"));
    }

    @Test
    public void messagesWithoutLinkRecordOrPlanStillGoOut() {
        put("tjga_examschedule", "id", 6001L);
        Map<String, Object> custom = new HashMap<>();
        custom.put("tab", "2");

        // An empty URL map gives no content URL. The extra params are stored as JSON and fill
        // {name} in the template content, while the title comes unchanged from the template.
        long noUrl = SendMessageService.sendMessage(6001L, "tjga_evaluation", Collections.singletonList(11L),
                new HashMap<>(), Collections.singletonMap("name", "Ann"));
        // Record id 0 adds no pkId, and each custom entry such as tab is appended as a query
        // parameter.
        long noRecord = SendMessageService.sendTemplateMessage(6001L, "tjga_evaluation", 0L, "tjga_examineassess",
                Collections.singletonList(11L), custom);
        // Without a plan the notice gets no title, yet it is still stored with its receiver.
        long noPlan = SendMessageService.sendMessageToEmp(6001L, "tjga_examschedule", Collections.singletonList(14L));

        assertNull(sent(noUrl).getString("contenturl"));
        assertEquals("{\"name\":\"Ann\"}", sent(noUrl).getString("params"));
        assertEquals("评审通知", sent(noUrl).getString("title"));
        assertEquals("Ann，请参加评审", sent(noUrl).getString("content"));
        assertEquals("http://localhost:8080/ierp/?formId=tjga_examineassess&tab=2", sent(noRecord).getString("contenturl"));
        assertNull(sent(noPlan).getString("title"));
        assertEquals(14L, sent(noPlan).getDynamicObjectCollection("receivers").get(0).getLong("user"));
    }
}
