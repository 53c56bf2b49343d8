/*
 * Lookup contract for service instances keyed by their class.
 */
package unnamed;

public interface ServiceRegistry2 {
    ServiceInstance getService(Class serviceClass);

    boolean hasService(Class serviceClass);
}
