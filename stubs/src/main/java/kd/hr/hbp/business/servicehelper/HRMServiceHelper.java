// Stand-in for the host platform's HRMServiceHelper: calls the small replacement of another application's service, class remote.<app>.<service> beside this one; an unknown app, service or method throws.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDException;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return invoke(appId, serviceName, methodName, args);
    }

    public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] args) {
        return invoke(appId, serviceName, methodName, args);
    }

    /**
     * cloudId is ignored here, and the class is found from appId and serviceName alone, while the
     * platform also routes the call by cloud.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object[] args) {
        return invoke(appId, serviceName, methodName, args);
    }

    private static Object invoke(String appId, String serviceName, String methodName, Object[] args) {
        Object[] params = args == null ? new Object[0] : args;
        String className = HRMServiceHelper.class.getPackage().getName() + ".remote." + appId + "." + serviceName;
        try {
            Class<?> service = Class.forName(className);
            for (Method method : service.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(service.getDeclaredConstructor().newInstance(), params);
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDException(e.getCause().getMessage());
        } catch (ReflectiveOperationException e) {
            throw new KDException("service not found: " + appId + "." + serviceName + "." + methodName);
        }
        throw new KDException("service not found: " + appId + "." + serviceName + "." + methodName);
    }
}
