/*
 * Mutable holder for one widget's layout inputs and outputs: callers set dimension behaviours,
 * anchor margins, baseline distance and visibility, and a measuring step writes the four bounds
 * and the two mode fields.
 */
package allaren.ui.support;

/**
 * A widget being laid out: how each dimension is sized, its anchors and its bounds.
 */
public class ViewNode {

    public enum DimensionBehaviour {
        FIXED, WRAP_CONTENT, MATCH_PARENT
    }

    public static class Anchor {
        /**
         * Gap to the parent's edge on this side; a match-parent measure adds it to the parent's
         * start edge or subtracts it from the end edge.
         */
        public int margin;
        public SolverSystem.Variable variable;
    }

    /** Index 0 is horizontal, 1 is vertical. */
    public final DimensionBehaviour[] dimensionBehaviours =
            {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};

    /**
     * Both modes start at -1; a dimension the measure skips keeps -1.
     */
    public int horizontalMode = -1;
    public int verticalMode = -1;

    public final Anchor leftAnchor = new Anchor();
    public final Anchor topAnchor = new Anchor();
    public final Anchor rightAnchor = new Anchor();
    public final Anchor bottomAnchor = new Anchor();
    public final Anchor baselineAnchor = new Anchor();

    /**
     * Offset of the baseline from top; the measure turns top 10 plus a distance of 5 into a
     * baseline of 15.
     */
    public int baselineDistance;
    /** A View visibility value; 8 is GONE. */
    public int visibility;

    public int left;
    public int top;
    public int right;
    public int bottom;

    public int getVisibility() {
        return visibility;
    }

    public void setHorizontalBounds(int left, int right) {
        this.left = left;
        this.right = right;
    }

    public void setVerticalBounds(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }
}
