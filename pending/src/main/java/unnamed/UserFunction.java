/*
 * Represents a script-defined function whose parameter names and statement list are captured at
 * definition. It runs against a child of the scope it was created in. Copies share that scope and
 * the statement objects but get their own lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class UserFunction extends FunctionBase {
    public ScriptContext scope;
    public final List paramNames;
    public final List statements;
    public UserFunction(String name, List params, List statements, ScriptContext scope) {
        super(name);
        this.paramNames = new ArrayList();
        this.scope = scope;
        if (!params.isEmpty()) {
            for (Object param : params) {
                // Each parameter node is stored as its string form.
                this.paramNames.add(((JsValue) param).toJsString());
            }
        }
        this.statements = new ArrayList(statements);
    }
    public UserFunction(UserFunction other) {
        super(other.name);
        this.paramNames = new ArrayList(other.paramNames.size());
        this.paramNames.addAll(other.paramNames);

        this.statements = new ArrayList(other.statements.size());
        this.statements.addAll(other.statements);
        this.scope = other.scope;
    }

    @Override
    public final JsValue invoke(ScriptContext parent, List args) {
        // Locals live in a child of the defining scope, not the caller's, while arguments are
        // still evaluated in the caller's context.
        ScriptContext function = this.scope.createChild();

        for (int i = 0; i < paramNames.size(); i++) {
            if (i < args.size()) {
                function.set((String) paramNames.get(i), parent.evaluate((JsValue) args.get(i)));
            } else {
                // Missing arguments become UNDEFINED; extra arguments are never evaluated.
                function.set((String) paramNames.get(i), JsValue.UNDEFINED);
            }
        }
        for (Object statement : statements) {
            JsValue handleCurrentResult = function.evaluate((JsValue) statement);
            if (handleCurrentResult instanceof ControlValue) {
                handleCurrentResult = function.evaluate((JsValue) statement);
            }

            // The first statement yielding a ReturnValue ends the call; running off the end yields
            // UNDEFINED.
            if (handleCurrentResult instanceof ReturnValue) {
                return ((ReturnValue) handleCurrentResult).getValue();
            }
        }

        return JsValue.UNDEFINED;
    }

    @Override
    public final JsValue copy() {
        return new UserFunction(this);
    }
}
