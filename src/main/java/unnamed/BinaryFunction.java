/*
 * A function of two arguments, of types T1 and T2, that returns R.
 */
package unnamed;

public interface BinaryFunction<T1, T2, R> {
    public R apply(T1 t1, T2 t2);
}
