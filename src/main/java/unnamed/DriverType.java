package unnamed;

/**
 * Who a participant of an accident report is: the user (YOU), the other driver, or another person
 * who saw or was in it.
 */
public enum DriverType {
    YOU,
    DRIVER,
    PASSENGER,
    WITNESS
}
