/*
 * Binds a fixed script context and key, so applying a value stores it under that key and returns
 * the same context, which lets calls be chained on the result.
 */
package unnamed;

public final class KeyedSetter
        implements Setter {
    public final ScriptContext target;
    public final String key;

    public KeyedSetter(ScriptContext target, String key) {
        this.target = target;
        this.key = key;
    }

    @Override
    public final ScriptContext apply(JsValue value) {
        this.target.put(this.key, value);
        return this.target;
    }
}
