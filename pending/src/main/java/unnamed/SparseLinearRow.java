/*
 * Stores the nonzero coefficients of one solver row as a singly linked list threaded through three
 * parallel arrays, ordered by ascending variable id so that lookups and inserts walk from head.
 * Removed slots are reused: tail marks the next write position, full switches inserts to reusing
 * freed slots, and when no slot is free the arrays double. Inserts raise the variable's usage
 * count and register it with the owning row. Removals lower the count and unregister it when the
 * caller asks. addToVariable drops values within EPSILON of zero instead of storing them.
 */
package unnamed;

import java.util.Arrays;

public class SparseLinearRow implements Row.Terms {
    /**
     * Array slot of the first entry in id order, or -1 when the row is empty.
     */
    public int head = -1;
    /**
     * While not full, the highest slot written so far, so the next insert goes to tail + 1; once
     * full, a slot that removals point at after freeing it.
     */
    public int tail = -1;
    /**
     * Set when tail reaches the last slot; after that, inserts look for a freed slot instead of
     * appending.
     */
    public boolean full = false;
    public final VariableCache variables;
    /**
     * Number of linked entries; every walk stops after this many steps as well as at -1.
     */
    public int size = 0;
    /**
     * Current array length, starting at 8 and doubled when no slot is free.
     */
    public int capacity = 8;
    public int[] variableIds;
    /**
     * nextIndices[i] is the slot that follows slot i in id order, or -1 at the end of the list.
     */
    public int[] nextIndices;
    public float values[];
    /**
     * Cleared by removeVariable when that variable leaves the row.
     */
    public Variable pivotCandidate = null;
    public final Row solver;
    /**
     * Magnitudes below 0.001 count as zero in addToVariable: adding 0.0005 is ignored, and adding
     * -0.9995 to a stored 1.0 leaves about 0.0005, which is clamped to 0 and the entry removed.
     */
    public static float EPSILON = 0.001f;

    public SparseLinearRow(Row solver, VariableCache variables) {
        super();
        this.variableIds = new int[capacity];
        this.nextIndices = new int[capacity];
        this.values = new float[capacity];
        this.solver = solver;
        this.variables = variables;
    }

    @Override
    public void negateAll() {
        int counter = 0;
        int current = this.head;
        while (current != -1 && counter < this.size) {
            values[current] *= -1;
            current = this.nextIndices[current];
            counter++;
        }
    }

    /**
     * Indexes by position in id order, not by slot; with ids 2, 5 and 9 an argument of 1 gives the
     * coefficient of id 5, and any position at or past size gives 0.
     */
    @Override
    public float valueAt(int status) {
        // We'll basically iterate the array here.
        int current = this.head;
        int counter = 0;
        while (current != -1 && counter < this.size) {
            if (counter == status) {
                return this.values[current];
            }
            current = this.nextIndices[current];
            counter++;
        }

        return 0;
    }

    /**
     * An absent variable yields 0, the same as a coefficient that has cancelled out and been
     * removed.
     */
    @Override
    public final float valueOf(Variable variable) {
        // We'll basically iterate the array here.
        int current = this.head;
        int counter = 0;
        while (current != -1 && counter < this.size) {
            if (this.variableIds[current] == variable.id) {
                return this.values[current];
            }
            current = this.nextIndices[current];
            counter++;
        }

        return 0;
    }

    @Override
    public boolean hasVariable(Variable v) {
        // current is the index we are looking at.
        int current = this.head;
        if (current == -1) {
            return false;
        }

        int counter = 0;
        while (current != -1 && counter < size) {
            if (v.id == variableIds[current]) {
                return true;
            }

            current = this.nextIndices[current];
            counter++;
        }

        return false;
    }

    @Override
    public final void clear() {
        // Unregisters each listed variable from the owning row, skipping ids the cache maps to
        // null; usage counts and array contents are left as they are, and resetting head and tail
        // to -1 makes the next insert start again at slot 0.
        int current = this.head;
        int counter = 0;
        while (current != -1 && counter < this.size) {
            Variable v = this.variables.indexedVariables[this.variableIds[current]];
            if (v != null) {
                v.removeFromRow(this.solver);
            }
            current = this.nextIndices[current];
            counter++;
        }
        this.head = -1;
        this.tail = -1;
        this.full = false;
        this.size = 0;
    }

    /**
     * Check if we have a matching variable.
     * If we do, remove it and return its value; otherwise return 0.
     */
    @Override
    public final float removeVariable(Variable v, boolean removeFromDefiningIntValue) {
        // Forget the pivot candidate if it is the removed variable.
        if (this.pivotCandidate == v) {
            this.pivotCandidate = null;
        }

        // current is the index we are looking at.
        int current = this.head;
        // prev trails current so that the matching slot can be unlinked either by moving head or
        // by linking prev straight to its successor.
        if (current == -1) {
            return 0;
        }
        int counter = 0;

        int prev = -1;
        while (current != -1 && counter < this.size) {
            if (v.id == this.variableIds[current]) {
                if (current == this.head) {
                    this.head = this.nextIndices[current];
                } else {
                    this.nextIndices[prev] = this.nextIndices[current];
                }
                if (removeFromDefiningIntValue) {
                    v.removeFromRow(this.solver);
                }
                v.usageCount--;
                this.size--;
                // Marking the slot -1 lets the free-slot scan in the insert paths find it again.
                this.variableIds[current] = -1;
                // When full, pointing tail at the freed slot lets the next insert take it without
                // a scan.
                if (this.full) {
                    tail = current;
                }
                return this.values[current];
            }
            prev = current;
            current = this.nextIndices[current];
            counter++;
        }

        return 0;
    }

    /**
     * Works by position like valueAt and resolves the stored id through the variable cache; past
     * the end it returns null.
     */
    @Override
    public Variable getVariable(int i) {
        // current is the index we are looking at.
        int current = this.head;
        int counter = 0;
        while (current != -1 && counter < this.size) {
            if (counter == i) {
                return variables.indexedVariables[this.variableIds[current]];
            }
            current = this.nextIndices[current];
            counter++;
        }

        return null;
    }


    /**
     * Adds value to the variable's coefficient, inserting a new entry in id order when the
     * variable is absent and removing the entry when the sum lands within EPSILON of zero;
     * updateRow only controls whether such a removal also unregisters the variable, while new
     * entries always register it.
     */
    @Override
    public void addToVariable(Variable v, float value, boolean updateRow) {
        // Besides skipping tiny deltas, this makes substitute a no-op for terms scaled by a zero
        // coefficient.
        if (value > -SparseLinearRow.EPSILON && value < SparseLinearRow.EPSILON) {
            return;
        }

        // First element, just use it.
        if (this.head == -1) {
            this.head = 0;
            values[this.head] = value;
            variableIds[this.head] = v.id;
            nextIndices[this.head] = -1;
            v.usageCount++;
            v.addToRow(solver);
            this.size++;
            if (!this.full) {
                tail++;
                if (tail >= this.variableIds.length) {
                    this.full = true;
                    tail = this.variableIds.length - 1;
                }
            }
            return;
        }

        int current = this.head;
        int prev = -1;
        int counter = 0;
        while (current != -1 && counter < this.size) {
            // Find the insertion point, or add to current
            // (Otherwise, track insertion point.)
            if (this.variableIds[current] == v.id) {
                this.values[current] += value;
                if (this.values[current] > -EPSILON && this.values[current] < EPSILON) {
                    this.values[current] = 0;
                }

                // We'll remove instead.
                if (this.values[current] == 0) {
                    if (current == this.head) {
                        this.head = this.nextIndices[current];
                    } else {
                        this.nextIndices[prev] = this.nextIndices[current];
                    }
                    if (updateRow) {
                        v.removeFromRow(solver);
                    }
                    if (this.full) {
                        // If we are full, the freed slot becomes the next insertion point.
                        tail = current;
                    }
                    v.usageCount--;
                    this.size--;
                }
                return;
            } else if (this.variableIds[current] < v.id) {
                prev = current;
            }

            current = this.nextIndices[current];
            counter++;
        }

        // Actually do an insert (after prev)
        int insertAt;
        // Write to tail + 1
        insertAt = tail + 1;

        // When full, reuse the tail slot if it is free.
        if (this.full) {
            // A tail slot that still holds a live id pushes insertAt past the end, so that the
            // scan or the growth step below chooses the slot.
            if (this.variableIds[tail] == -1) {
                insertAt = tail;
            } else {
                insertAt = variableIds.length;
            }
        }

        // The scan runs only while a slot must be free (size below the array length) and takes the
        // lowest slot marked -1.
        if (insertAt >= this.variableIds.length && this.size < this.variableIds.length) {
            // Find a free slot.
            for (int i = 0; i < this.variableIds.length; i++) {
                if (this.variableIds[i] == -1) {
                    insertAt = i;
                    break;
                }
            }
        }

        // With 8 live slots, insertAt becomes 8, capacity doubles to 16, and tail is set to 7 and
        // then advanced to 8 after the write, so later inserts append at 9, 10 and onward.
        if (insertAt >= this.variableIds.length) {
            insertAt = this.variableIds.length;
            // Resize to 2x.
            this.capacity *= 2;
            this.full = false;
            // Track availability, set tail to last valid..
            this.tail = insertAt - 1;
            // Expand.
            this.values = Arrays.copyOf(this.values, this.capacity);
            this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
            this.nextIndices = Arrays.copyOf(this.nextIndices, this.capacity);
        }

        this.variableIds[insertAt] = v.id;
        this.values[insertAt] = value;
        // With no smaller id in the list, the new entry becomes the head.
        if (prev != -1) {
            this.nextIndices[insertAt] = this.nextIndices[prev];
            this.nextIndices[prev] = insertAt;
        } else {
            this.nextIndices[insertAt] = this.head;
            this.head = insertAt;
        }
        v.usageCount++;
        v.addToRow(solver);
        this.size++;
        // Only if we haven't made the array full we can track consistently.
        if (!this.full) {
            this.tail += 1;
        }
        // Reaching the last slot switches to full mode with tail pinned at length - 1.
        if (this.tail >= this.variableIds.length) {
            this.full = true;
            this.tail = this.variableIds.length - 1;
        }
    }

    /**
     * Replaces row.variable here by row's terms scaled by its coefficient. If this row holds 3·x
     * and row defines x by {y: 2, z: -1}, then x is removed, 6·y and -3·z are added, and 3 is
     * returned. An absent x gives 0 and leaves the row unchanged.
     */
    @Override
    public float substitute(Row row, boolean removeFromDefiningRow) {
        float value = valueOf(row.variable);
        removeVariable(row.variable, removeFromDefiningRow);
        // iterate over the row's terms.
        Row.Terms r = row.terms;
        int count = r.getCount();
        for (int i = 0; i < count; i++) {
            Variable v = r.getVariable(i);
            addToVariable(v, r.valueOf(v) * value, removeFromDefiningRow);
        }
        return value;
    }

    /**
     * A factor of 0 turns every coefficient into an infinity or NaN by float rules, and nothing
     * here removes them.
     */
    @Override
    public void divideAll(float factor) {
        int current = this.head;
        int counter = 0;
        while (current != -1 && counter < this.size) {
            values[current] /= factor;
            current = this.nextIndices[current];
            counter++;
        }
    }

    /**
     * Sets rather than adds and applies no EPSILON check: exactly 0 removes the entry and
     * unregisters the variable, an existing entry is overwritten in place, and a new one is
     * inserted by the same slot rules as addToVariable.
     */
    @Override
    public final void putVariable(Variable v, float value) {
        if (value == 0) {
            removeVariable(v, true);
            return;
        }
        // First element, just use it.
        if (this.head == -1) {
            this.head = 0;
            values[this.head] = value;
            variableIds[this.head] = v.id;
            nextIndices[this.head] = -1;
            v.usageCount++;
            v.addToRow(solver);
            this.size++;
            if (!this.full) {
                tail++;
                if (tail >= this.variableIds.length) {
                    this.full = true;
                    tail = this.variableIds.length - 1;
                }
            }
            return;
        }

        int current = this.head;
        int prev = -1;
        int counter = 0;
        while (current != -1 && counter < this.size) {
            // Find the insertion point, or add to current
            // (Otherwise, track insertion point.)
            if (this.variableIds[current] == v.id) {
                this.values[current] = value;
                return;
            } else if (this.variableIds[current] < v.id) {
                prev = current;
            }

            current = this.nextIndices[current];
            counter++;
        }

        // Actually do an insert (after prev)
        int insertAt;
        // Write to tail + 1
        insertAt = tail + 1;

        // When full, reuse the tail slot if it is free.
        if (this.full) {
            if (this.variableIds[tail] == -1) {
                insertAt = tail;
            } else {
                insertAt = variableIds.length;
            }
        }

        if (insertAt >= this.variableIds.length && this.size < this.variableIds.length) {
            // Find a free slot.
            for (int i = 0; i < this.variableIds.length; i++) {
                if (this.variableIds[i] == -1) {
                    insertAt = i;
                    break;
                }
            }
        }

        if (insertAt >= this.variableIds.length) {
            insertAt = this.variableIds.length;
            // Resize to 2x.
            this.capacity *= 2;
            this.full = false;
            // Track availability, set tail to last valid..
            this.tail = insertAt - 1;
            // Expand.
            this.values = Arrays.copyOf(this.values, this.capacity);
            this.variableIds = Arrays.copyOf(this.variableIds, this.capacity);
            this.nextIndices = Arrays.copyOf(this.nextIndices, this.capacity);
        }

        this.variableIds[insertAt] = v.id;
        this.values[insertAt] = value;
        if (prev != -1) {
            this.nextIndices[insertAt] = this.nextIndices[prev];
            this.nextIndices[prev] = insertAt;
        } else {
            this.nextIndices[insertAt] = this.head;
            this.head = insertAt;
        }
        v.usageCount++;
        v.addToRow(solver);
        this.size++;
        // Only if we haven't made the array full we can track consistently.
        if (!this.full) {
            this.tail += 1;
        }
        // Unlike addToVariable, this also marks the row full as soon as size reaches the array
        // length, even if tail has not reached the end.
        if (this.size >= this.variableIds.length) {
            this.full = true;
        }
        if (this.tail >= this.variableIds.length) {
            this.full = true;
            this.tail = this.variableIds.length - 1;
        }
    }

    /**
     * Lists the entries in id order, each as " -> coefficient : variable"; an empty row yields an
     * empty string.
     */
    @Override
    public String toString() {
        String result = "";
        int current = this.head;
        int counter = 0;
        while (current != -1 && counter < this.size) {
            result += " -> " + this.values[current] + " : " + this.variables.indexedVariables[variableIds[current]];
            current = this.nextIndices[current];
            counter++;
        }

        return result;
    }

    @Override
    public int getCount() {
        return size;
    }
}
