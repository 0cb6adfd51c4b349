/*
 * An anchor is linked to a variable through anchor.variable. createObjectVariable reuses that
 * variable only when it is in this system's list, and addEquality stores one integer for each
 * variable.
 */
package allaren.ui.support;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the variables created for anchors and the value each one was set equal to.
 */
public class SolverSystem {

    public static class Variable {
        public final ViewNode.Anchor anchor;

        public Variable(ViewNode.Anchor anchor) {
            this.anchor = anchor;
        }
    }

    public final List<Variable> variables = new ArrayList<Variable>();
    /**
     * LinkedHashMap keeps equalities in the order they were first added; replacing a value does
     * not move its entry.
     */
    public final Map<Variable, Integer> equalities = new LinkedHashMap<Variable, Integer>();

    /**
     * Returns the anchor's variable if this system created it, otherwise a new variable for the
     * anchor.
     */
    public Variable createObjectVariable(ViewNode.Anchor anchor) {
        // A variable from another system, or none at all, gets a new one. anchor.variable is not
        // set here, so a second call for the same anchor makes another variable unless the caller
        // assigns it.
        if (anchor.variable != null && variables.contains(anchor.variable)) {
            return anchor.variable;
        }
        Variable variable = new Variable(anchor);
        variables.add(variable);
        return variable;
    }

    /**
     * Records that the variable equals value; a later call for the same variable replaces it.
     */
    public void addEquality(Variable variable, int value) {
        equalities.put(variable, value);
    }
}
