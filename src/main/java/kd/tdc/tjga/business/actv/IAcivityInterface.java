/*
 * The callback that ActivityConsumer runs on the service it resolves from bindBizKey, passing the
 * workflow ids and the acknowledgement handles.
 */
package kd.tdc.tjga.business.actv;

import java.util.List;

import kd.bos.mq.MessageAcker;

public interface IAcivityInterface {

	void trigerActv(Long bizBillId, Long activityId, Long instanceId, List<Long> approverIds, MessageAcker messageAcker,
			String messageId);
}
