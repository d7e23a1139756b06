/*
 * Creates an instance of the given class by reflection through its no-argument constructor, and
 * rethrows any failure as an unchecked RuntimeException.
 */
package kd.tdc.tjga.business.formservice;

public class FormServiceFactory {

    public static <T> T getService(Class<T> clazz) {
        final String className = clazz.getName();
        try {
            final Class clz = Class.forName(className);
            return (T) clz.newInstance();
        } catch (final Exception exp) {
            throw new RuntimeException(exp.getMessage(), exp);
        }
    }
}
