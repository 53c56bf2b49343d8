/*
 * Function that takes a String token, checks it with Preconditions2.checkNotEmpty and resolves it
 * through SymbolResolver.lookup on its owner.
 */
package unnamed;

public final class LookupFunction extends Function {
    public final SymbolResolver owner;

    public LookupFunction(SymbolResolver resolver, int unused) {
        super(20);
        this.owner = resolver;
    }

    @Override
    public final Object apply(Object token) {
        String tokenString = (String) token;
        Preconditions2.checkNotEmpty(tokenString);
        return SymbolResolver.lookup(owner, tokenString);
    }
}
