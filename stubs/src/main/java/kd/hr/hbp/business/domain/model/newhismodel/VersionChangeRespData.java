// Stand-in for the host platform's VersionChangeRespData: the data part of a version-change answer; the module uses it as a type argument only.
package kd.hr.hbp.business.domain.model.newhismodel;

/**
 * 版本变更结果数据 (data of a version change answer).
 */
public class VersionChangeRespData {
}
