/*
 * Contract for services that build a form's custom parameters from a view and an incoming
 * parameter map.
 */
package kd.tdc.tjga.business.formservice;

import java.util.Map;

import kd.bos.form.IFormView;

public interface IHeadFormService {

    Map<String, Object> buildCustomParams(IFormView view, Map<String, Object> customParams);
}
