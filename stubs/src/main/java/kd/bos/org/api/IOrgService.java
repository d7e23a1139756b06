// Stand-in for the host platform's IOrgService: organisation look-ups, answered from the org tree in the store (ServiceFactory gives the implementation).
package kd.bos.org.api;

import java.util.List;

/**
 * 组织服务 (organisation service).
 */
public interface IOrgService {

    /**
     * 取组织的全部下级组织 (all organisations below the given ones, at any depth).
     *
     * @param viewType    组织视图（职能）类型 (org view type, e.g. 34)
     * @param orgIds      上级组织 (the organisations to start from)
     * @param includeSelf 是否包含自身 (include the given organisations)
     */
    List<Long> getAllSubordinateOrgs(long viewType, List<Long> orgIds, boolean includeSelf);
}
