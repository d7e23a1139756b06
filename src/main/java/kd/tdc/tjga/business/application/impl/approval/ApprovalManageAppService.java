/*
 * Tracks which detail pages a session has open for a given form and record. It keeps a set of page
 * ids in an app cache keyed by form id and primary key, with one entry per global session id.
 * Adding a page grows the set, deleting shrinks it and drops the entry once empty, and
 * isOpenDetailPage reports whether the current session's set is non-empty.
 */
package kd.tdc.tjga.business.application.impl.approval;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.tdc.tjga.business.application.approval.IApprovalManageAppService;

public class ApprovalManageAppService implements IApprovalManageAppService {

	private static final String CACHE_KEY_PREFIX = "ApprovalManage_";

	@Override
	public void addDetailPageRecord(String formId, Long pkId, String pageId) {

		// The prefix already ends in an underscore, so form "abc" with pk 5 gives
		// "ApprovalManage__abc_5"; all three methods must build the key the same way.
		String cacheKey = CACHE_KEY_PREFIX + "_" + formId + "_" + pkId;
		IHRAppCache cache = HRAppCache.get(cacheKey);
		// The session id separates entries, so pages opened in other sessions do not count here.
		String sessionId = RequestContext.getOrCreate().getGlobalSessionId();
		// 按会话从缓存获取已打开的页面
		@SuppressWarnings("unchecked")
		Set<String> pageIds = (Set<String>) cache.get(sessionId, Set.class);
		// First page for this session; being a set, re-adding the same pageId leaves one entry.
		if (pageIds == null) {
			pageIds = new HashSet<>();
		}
		// 添加新的pageId
		pageIds.add(pageId);
		// 放入缓存，不限定过期时间，由关闭页面来回收缓存内容
		cache.put(sessionId, pageIds);
	}

	@Override
	public void deleteDetailPageRecord(String formId, Long pkId, String pageId) {

		String cacheKey = CACHE_KEY_PREFIX + "_" + formId + "_" + pkId;
		IHRAppCache cache = HRAppCache.get(cacheKey);
		String sessionId = RequestContext.getOrCreate().getGlobalSessionId();
		// 按会话从缓存获取已打开的页面
		@SuppressWarnings("unchecked")
		Set<String> pageIds = (Set<String>) cache.get(sessionId, Set.class);
		// When nothing is cached, removal is skipped and the empty check below just removes the
		// absent entry.
		if (pageIds != null) {
			// 移除指定pageId
			pageIds.remove(pageId);
		}

		// 若还有打开的页面，则更新缓存，否则删除缓存
		if (CollectionUtils.isEmpty(pageIds)) {
			cache.remove(sessionId);
		} else {
			// 放入缓存，不限定过期时间，由关闭页面来回收缓存内容
			cache.put(sessionId, pageIds);
		}
	}

	@Override
	public boolean isOpenDetailPage(String formId, Long pkId) {
		String cacheKey = CACHE_KEY_PREFIX + "_" + formId + "_" + pkId;
		IHRAppCache cache = HRAppCache.get(cacheKey);
		// 按会话从缓存获取已打开的页面
		@SuppressWarnings("unchecked")
		Set<String> pageIds = (Set<String>) cache.get(RequestContext.getOrCreate().getGlobalSessionId(), Set.class);
		// True only if the current session has at least one page id recorded for this form and
		// record.
		return !CollectionUtils.isEmpty(pageIds);
	}

}
