package com.pririvia.core.compliance;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class BaseComplianceUnit<T> {

    @Getter
    private final T type;

    @Getter
    private final boolean misconfigured;

    // Plain getters as well, because Kotlin compiles before lombok runs and cannot see its ones.
    public T getType() {
        return type;
    }

    public boolean isMisconfigured() {
        return misconfigured;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when the type reference and the misconfigured flag both match. Null or
        // another class gives false.
        if (o instanceof BaseComplianceUnit) {
            BaseComplianceUnit unit = (BaseComplianceUnit) o;
            // Types are compared by reference
            if (unit.type == type && unit.misconfigured == misconfigured) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: the type by reference and the misconfigured flag.
        return 31 * System.identityHashCode(type) + Boolean.hashCode(misconfigured);
    }
}
