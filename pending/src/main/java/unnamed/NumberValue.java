/*
 * Wraps a double as a script number and renders it in the JavaScript number-to-string style: plain
 * digits for moderate exponents, e-notation otherwise. Truthiness, equality and hashing all go
 * through the boxed value, and a null argument is stored as NaN.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

public final class NumberValue implements JsValue {
    public final Double value;
    public NumberValue(Double value) {
        if (value == null) {
            this.value = Double.NaN;
        } else {
            this.value = value;
        }
    }

    @Override
    public final Double toNumber() {
        return value;
    }
    @Override
    public final Boolean toBoolean() {
        // NaN and both zeros are false, since -0.0 != 0.0 is false.
        return !Double.isNaN(value) && value != 0.0;
    }
    @Override
    public final Iterator iterator() {
        return null;
    }

    @Override
    public final JsValue copy() {
        return new NumberValue(value);
    }

    @Override
    public final String toString() {
        return toJsString();
    }

    @Override
    public final String toJsString() {
        if (Double.isNaN(value)) {
            return "NaN";
        }
        if (Double.isInfinite(value)) {
            return value > 0 ? "Infinity" : "-Infinity";
        }
        BigDecimal bigDecimal = BigDecimal.valueOf(value).stripTrailingZeros();
        NumberFormat numberFormat = new DecimalFormat("0E0");
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Precision minus one fraction digits keeps every significant digit in the mantissa; for
        // 1234.5, precision 5 gives "1.2345E3".
        int minFractionDigits = bigDecimal.precision();
        minFractionDigits--;
        numberFormat.setMinimumFractionDigits(minFractionDigits);
        String formatted = numberFormat.format(bigDecimal);
        int i = formatted.indexOf("E");
        if (i > 0) {
            String exponent = formatted.substring(i + 1);
            int exponentI = Integer.parseInt(exponent);
            // Exponents from -6 through 20 print plain, so 1234.5 stays "1234.5". 1e21 formats as
            // "1E21" and becomes "1e+21", and 1e-7 becomes "1e-7".
            if (exponentI < 0 && exponentI > -7 ||
                    exponentI >= 0 && exponentI < 21) {
                formatted = bigDecimal.toPlainString();
            } else {
                formatted = formatted.replace("E-", "e-").replace("E", "e+");
            }
        }

        return formatted;
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof NumberValue)) {
            return false;
        }

        NumberValue other = (NumberValue) obj;
        // Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0.
        return this.value.equals(other.value);
    }

    @Override
    public final JsValue invokeMethod(String str, ScriptContext context, List arguments) {
        // Only toString is callable; any other name throws, for example "5.foo is not a function."
        if ("toString".equals(str)) {
            return new StringValue(toJsString());
        }
        throw new IllegalArgumentException(String.format("%s.%s is not a function.", toJsString(), str));
    }
}
