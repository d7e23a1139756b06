/*
 * Loads one schedule record (sch_schedule) from the cache by id, with a fixed field list.
 */
package kd.tdc.tjga.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Description 调度计划相关方法
 */
public class ScheduleRepository{

    public static DynamicObject getSchedule(String id) {
        // The list includes job, entryentity and entryentity.jobnumber, which are the fields
        // TaskLogRepository.isSchduled reads.
        return BusinessDataServiceHelper.loadSingleFromCache(id, "sch_schedule", "id," + 
			"number," +
			"job," + 
			"schprincipal," + 
			"sfailnotify," + 
			"ssuccessnotify," + 
			"snotifytype," + 
			"msgreceiver," + 
			"smsgcontent," + 
			"stimeout," + 
			"entryentity," + 
			"entryentity.id," + 
			"entryentity.jobnumber");
    }

}
