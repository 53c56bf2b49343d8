/*
 * JsValue for the script null value: it is falsy, converts to the number 0 and the string "null",
 * and throws when a function is called on it.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class NullValue implements JsValue {
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Every NullValue instance equals every other one, which matches the constant hashCode of
        // 1.
        return obj instanceof NullValue;
    }
    
    @Override
    public JsValue getUndefined() {
        return UNDEFINED;
    }
    
    @Override
    public int hashCode() {
        return 1;
    }
    
    @Override
    public Iterator iterator() {
        return null;
    }
    
    @Override
    public Boolean asBoolean() {
        return false;
    }
    
    @Override
    public Double toNumber() {
        return Double.valueOf(0.0d);
    }
    
    @Override
    public JsValue callFunction(String str, ScriptContext scriptContext, List list) {
        // The message names the function that was requested, so a failing script call shows which
        // member it tried on null.
        throw new IllegalStateException(String.format("null has no function %s", new Object[]{str}));
    }
    
    @Override
    public String asString() {
        return "null";
    }
}
