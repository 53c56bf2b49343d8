package unnamed

/**
 * The discount preview repository's item is the driver's discount preview.
 */
typealias BarometricData = DiscountPreview
