/*
 * Exposes a Callable to scripts as a function registered under a fixed internal name. evaluate
 * ignores its arguments and converts the call's result with ValueConverter. Any exception becomes
 * ScriptValue.UNDEFINED.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.Callable;

public final class AppMetadataFunction extends FunctionBase {
    public final Callable callable;

    public AppMetadataFunction(String name, Callable callable) {
        super("internal.appMetadata");
        this.callable = callable;
    }

    @Override
    public final ScriptValue evaluate(ScriptContext context, List list) {
        try {
            return ValueConverter.toValue(callable.call());
        } catch (Exception e) {
            return ScriptValue.UNDEFINED;
        }
    }
}
