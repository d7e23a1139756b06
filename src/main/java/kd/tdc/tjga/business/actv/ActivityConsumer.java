/*
 * Handles workflow activity messages from the message queue. It reads the ids and bindBizKey from
 * the payload and fetches the current approvers of the business bill. If there are none, it denies
 * the message. Otherwise it hands everything to the IAcivityInterface service that ServiceFactory
 * resolves from bindBizKey.
 */
package kd.tdc.tjga.business.actv;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.tdc.tjga.business.ServiceFactory;

public class ActivityConsumer implements MessageConsumer {

	private static final Log LOGGER = LogFactory.getLog(ActivityConsumer.class);

	@Override
	public void onMessage(Object message, String messageId, boolean resend, MessageAcker messageAcker) {
		LOGGER.info("tjga.onMessage:{}", SerializationUtils.toJsonString(message));
		Map<String, Object> messageObj = HRJSONUtils.convertJSONObjectToMap(message);
		Long activityId = HRJSONUtils.getLongValOfCustomParam(messageObj.get("activityId"));
		Long instanceId = HRJSONUtils.getLongValOfCustomParam(messageObj.get("instanceId"));
		Long bizBillId = HRJSONUtils.getLongValOfCustomParam(messageObj.get("bizBillId"));
		String bindBizKey = String.valueOf(messageObj.get("bindBizKey"));

		// Approvers are looked up by the bill id as a string. A missing bizBillId becomes the text
		// "null".
		List<Long> approverIds = WorkflowServiceHelper.getApproverByBusinessKey(String.valueOf(bizBillId));
		if (CollectionUtils.isEmpty(approverIds)) {
			// With no approvers, the message is denied and no service is created.
			messageAcker.deny(messageId);
			return;
		}
		IAcivityInterface actvService = (IAcivityInterface) ServiceFactory.getService(bindBizKey);
		actvService.trigerActv(bizBillId, activityId, instanceId, approverIds, messageAcker, messageId);
		// The service also receives the acker and messageId. This ack runs only if trigerActv
		// returns without throwing.
		messageAcker.ack(messageId);

	}
}
