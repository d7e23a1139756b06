// Stand-in for the host platform's ServiceFactory: gives a platform service by its class; IOrgService answers from the bos_org tree in the store.
package kd.bos.service;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.EntityStore;
import kd.bos.org.api.IOrgService;

/**
 * 平台服务工厂 (platform service factory).
 * An interface gets its implementation from the table below; a concrete class (e.g. ScheduleManager)
 * is created through its public no-arg constructor.
 */
public class ServiceFactory {

    private static final Map<Class<?>, Supplier<?>> IMPLEMENTATIONS = Map.of(IOrgService.class, StoreOrgService::new);

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        Supplier<?> supplier = IMPLEMENTATIONS.get(serviceClass);
        if (supplier != null) {
            return (T) supplier.get();
        }
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new KDBizException(ResManager.loadKDString("服务 %s 没有可用的实现。", "ServiceFactory_0",
                    "bos-mservice", serviceClass.getName()));
        }
    }

    /**
     * 组织树：实体 bos_org，字段 parent 引用上级组织 (org tree: bos_org rows, "parent" refers to the parent org).
     * One tree serves every view type (the view type is not modelled here).
     */
    private static class StoreOrgService implements IOrgService {

        @Override
        public List<Long> getAllSubordinateOrgs(long viewType, List<Long> orgIds, boolean includeSelf) {
            List<DynamicObject> orgs = EntityStore.list("bos_org");
            List<Long> start = orgIds == null ? new ArrayList<>() : new ArrayList<>(orgIds);
            Set<Long> found = new LinkedHashSet<>();
            if (includeSelf) {
                found.addAll(start);
            }
            Set<Long> visited = new LinkedHashSet<>(start);
            List<Long> level = start;
            while (!level.isEmpty()) {
                List<Long> next = new ArrayList<>();
                for (DynamicObject org : orgs) {
                    long orgId = org.getLong("id");
                    if (level.contains(org.getLong("parent.id"))) {
                        found.add(orgId);
                        if (visited.add(orgId)) {
                            next.add(orgId);
                        }
                    }
                }
                level = next;
            }
            return new ArrayList<>(found);
        }
    }
}
