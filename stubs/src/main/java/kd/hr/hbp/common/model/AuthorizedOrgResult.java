// Stand-in for the host platform's AuthorizedOrgResult: the admin orgs a user may see, as answered by the hrcs data-permission service.
package kd.hr.hbp.common.model;

import java.util.List;

/**
 * 授权的行政组织 (authorized admin orgs).
 * <p>
 * The module only passes it on; the getters are for whoever receives it (plug-ins, tests).
 */
public class AuthorizedOrgResult {

    private final boolean allOrgs;

    private final List<Long> orgIds;

    public AuthorizedOrgResult(boolean allOrgs, List<Long> orgIds) {
        this.allOrgs = allOrgs;
        this.orgIds = orgIds;
    }

    /** 是否全部组织 (whether every org is authorized). */
    public boolean isAllOrgs() {
        return allOrgs;
    }

    /** 授权的组织 id，全部组织时为空 (the authorized org ids; empty when every org is). */
    public List<Long> getOrgIds() {
        return orgIds;
    }
}
