package unnamed

/**
 * A function that takes 9 arguments.
 */
interface nt0<P1, P2, P3, P4, P5, P6, P7, P8, P9, R> : ht0<R>
