/*
 * Models the JavaScript undefined value. It converts to NaN, to the string "undefined" and to
 * false. It has no functions, and every instance equals every other.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

public final class UndefinedValue implements JsValue {

	@Override
	public final Double toNumber() {
		return Double.NaN;
	}

	@Override
	public final String toStringValue() {
		return "undefined";
	}

	@Override
	public final Boolean toBoolean() {
		return false;
	}

	@Override
	public final JsValue callFunction(String key, ScriptContext context, List arguments) {
		// Any method call throws, with the requested name in the message.
		throw new IllegalStateException(String.format("Undefined has no function %s", key));
	}

	@Override
	public final Iterator iterator() {
		// Returns null, not an empty iterator; callers must check before iterating.
		return null;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) return true;
		return obj instanceof UndefinedValue;
	}

	@Override
	public final int hashCode() {
		// All instances are equal, so all share one hash code.
		return UndefinedValue.class.hashCode();
	}

	@Override
	public final JsValue getPrototype() {
		// Its prototype is the UNDEFINED value it inherits, so walking up the prototype chain
		// stays on undefined.
		return UNDEFINED;
	}
}
