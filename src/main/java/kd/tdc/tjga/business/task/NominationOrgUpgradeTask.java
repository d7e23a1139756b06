/*
 * Backfills the org columns of nomination entry rows whose forgid is 0 by copying forgid and
 * faffiliateadminorgid from the talent file each entry references. execute pages through
 * t_tjga_nominationentry in ascending fentryid order, 1000 rows at a time, through
 * getNominationInfoData. getTalentfileInfoData turns each page into update parameters, and
 * updateData writes the accumulated parameters in batches. When every batch succeeds, the task
 * switches off its own schedule through ScheduleExecutor.disableTask.
 */
package kd.tdc.tjga.business.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDBUtil;

public class NominationOrgUpgradeTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(NominationOrgUpgradeTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("Start Updating TalentfileOrg of Nomination HRDBUtil V5");
        boolean allUpdated = true;
        long startId = 0;
        long oldStartId = 0;
        // Parameters from several pages accumulate and are written once at least this many are
        // pending; whatever is left below the threshold is written after the loop.
        int batchSize = 10000;
        List<Object[]> batchParamsList = new ArrayList<>(batchSize);
        do {
            Tuple<Long, Map<String, List<Long>>> tuple = getNominationInfoData(startId);
            startId = tuple.item1;
            // getNominationInfoData returns the highest fentryid it read, or startId itself when
            // the page is empty, so an unchanged value means no rows remain and the scan ends;
            // e.g. after a last page ending at entry 5230, the next call returns 5230 again.
            if (startId == oldStartId) {
                break;
            }
            oldStartId = startId;
            Map<String, List<Long>> talentfileIdMap = tuple.item2;
            // A page whose rows all lack a talent file id yields an empty map, but the cursor has
            // already moved past those rows, so the loop goes on to the next page instead of
            // stopping.
            if (talentfileIdMap.isEmpty()) {
                LOGGER.info("There is not data need to update, oldStartId:{}", oldStartId);
                continue;
            }
            List<Object[]> paramsList = getTalentfileInfoData(talentfileIdMap);
            batchParamsList.addAll(paramsList);
            if (!batchParamsList.isEmpty() && batchParamsList.size() >= batchSize) {
                LOGGER.info("This time update_number:{}, oldStartId:{}", batchParamsList.size(), oldStartId);
                // A failed batch is logged and the scan goes on; allUpdated only stops the self-disable
                // so a later run can retry the rows that remain at org 0.
                if (!updateData(batchParamsList)) {
                    allUpdated = false;
                }
                batchParamsList.clear();
            }
        } while (true);
        if (!batchParamsList.isEmpty()) {
            LOGGER.info("This time update_number:{}, oldStartId:{}", batchParamsList.size(), oldStartId);
            if (!updateData(batchParamsList)) {
                allUpdated = false;
            }
        }
        LOGGER.info("End Updating TalentfileOrg of Nomination HRDBUtil");
        if (allUpdated) {
            ScheduleExecutor.disableTask("tjga_NominationOrgUpgrade_SKDP_S");
        }
    }

    /**
     * Reads up to 1000 entries with forgid 0 after startId and groups their entry ids by talent
     * file id, kept as decimal strings so the keys can be joined straight into an SQL IN list.
     * Rows with a null or zero talent file id are logged and left out of the map, yet still count
     * toward the returned maximum id, so the cursor moves past them.
     */
    private Tuple<Long, Map<String, List<Long>>> getNominationInfoData(long startId) {
        DBRoute dbRoute = new DBRoute("tdc");
        String sql = "select top 1000 fid,fentryid,ftalentfileid,faffiliateadminorgid,forgid from t_tjga_nominationentry where fentryid>? and forgid = 0 order by fentryid asc";
        DataSet nominationDataSet = HRDBUtil.queryDataSet("NominationTalentfileOrgUpgradeService", dbRoute, sql,
                new Object[]{startId}).top(1000);
        Map<String, List<Long>> talentfileIdMap = new HashMap<>(1000);
        Long maxId = startId;
        while (nominationDataSet.hasNext()) {
            Row row = nominationDataSet.next();
            if (row.getLong("fentryid") > maxId) {
                maxId = row.getLong("fentryid");
            }
            Long talentfileId = row.getLong("ftalentfileid");
            Long entryId = row.getLong("fentryid");
            if (talentfileId == null || talentfileId == 0) {
                LOGGER.warn("The talentfileId isEmpty :{}, fentryid:{}", row.get("fid"), entryId);
                continue;
            }
            String talentfileIdStr = talentfileId.toString();
            // Entries sharing a talent file go into one list; e.g. entries 11 and 12 both pointing
            // at file 900 give {"900": [11, 12]}.
            List<Long> entryIds = talentfileIdMap.get(talentfileIdStr);
            if (entryIds == null || entryIds.isEmpty()) {
                entryIds = new ArrayList<>(8);
            }
            entryIds.add(entryId);
            talentfileIdMap.put(talentfileIdStr, entryIds);
        }
        nominationDataSet.close();
        return Tuple.create(maxId, talentfileIdMap);
    }

    /**
     * Loads the org data of every talent file in the map with one IN query and expands each file
     * row into one parameter array per entry that references it. The map must not be empty, since
     * the joined keys are spliced into the SQL; execute checks this. Files the query does not
     * return produce no parameters, so their entries stay at org 0.
     */
    private List<Object[]> getTalentfileInfoData(Map<String, List<Long>> talentfileIdMap) {
        String talentfileIdStr = String.join(",", talentfileIdMap.keySet());
        DBRoute dbRoute = new DBRoute("tdc");
        String sql = "select fid,forgid,faffiliateadminorgid,femployeeid from t_tdcs_talentfile where fid in ("
                + talentfileIdStr + ")";
        DataSet talentfileDataSet = HRDBUtil.queryDataSet("NominationTalentfileOrgUpgradeService", dbRoute, sql, null);
        List<Object[]> paramsList = new ArrayList<>(16);
        while (talentfileDataSet.hasNext()) {
            Row row = talentfileDataSet.next();
            Long talentfileId = row.getLong("fid");
            Long orgId = row.getLong("forgid");
            Long affiliateadminorgId = row.getLong("faffiliateadminorgid");
            List<Long> entryIds = talentfileIdMap.get(talentfileId.toString());
            if (entryIds == null || entryIds.isEmpty()) {
                LOGGER.info("entryIds == null || entryIds.isEmpty()");
                continue;
            }
            for (Long entryId : entryIds) {
                // Order matches the placeholders of the update in updateData: affiliate admin org,
                // org, then the entry id of the where clause.
                Object[] paramArr = {affiliateadminorgId, orgId, entryId};
                paramsList.add(paramArr);
            }
        }
        talentfileDataSet.close();
        return paramsList;
    }

    /**
     * Runs all given arrays as one batched update; any exception is logged and turned into false
     * so execute keeps scanning.
     */
    private boolean updateData(List<Object[]> paramsList) {
        try {
            DBRoute dbRoute = new DBRoute("tdc");
            String sql = "update t_tjga_nominationentry set faffiliateadminorgid = ? , forgid = ? where fentryid = ? ";
            HRDBUtil.executeBatch(dbRoute, sql, paramsList);
            return true;
        } catch (Exception exp) {
            LOGGER.error("Updating TalentfileOrg exception:", exp);
            return false;
        }
    }
}
