// Stand-in for the host platform's HRExportHeadObject: one export column (row-map key and title).
package kd.hr.hbp.business.servicehelper;

import java.io.Serializable;

/**
 * 导出表头列 (an export column: the row-map key and its title).
 */
public class HRExportHeadObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;

    private final String title;

    public HRExportHeadObject(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
