// Stand-in for the host platform's tdcs ServiceFactory: gives a new instance of the requested service class.
package kd.tdc.tdcs.bussiness;

import kd.bos.exception.KDException;

/**
 * 人才发展公共服务工厂 (service factory of the tdcs application).
 */
public class ServiceFactory {

    /**
     * 按服务类取实例 (an instance of the service class).
     *
     * @throws KDException 无法实例化 (the class cannot be instantiated)
     */
    public static <T> T getService(Class<T> serviceClass) {
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("service not found: " + serviceClass.getName());
        }
    }
}
