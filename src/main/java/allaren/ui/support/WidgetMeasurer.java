/*
 * Fixes a match-parent widget's position directly in the layout solver instead of through
 * constraints. For each axis where the parent has a fixed size (not WRAP_CONTENT) and the widget
 * is MATCH_PARENT, both edge anchors get solver variables pinned to the margins. The widget's
 * bounds are then set and that axis mode becomes 2; otherwise the mode stays -1. hasFlag tests bit
 * masks.
 */
package allaren.ui.support;

import android.view.View;

public class WidgetMeasurer {
    public static boolean[] flags = new boolean[3];


    public static void measureMatchParent(ContainerNode container, SolverSystem system, ViewNode widget) {
        // Horizontal layout.
        widget.horizontalMode = -1;
        widget.verticalMode = -1;
        if (container.dimensionBehaviours[0] != ViewNode.DimensionBehaviour.WRAP_CONTENT
                && widget.dimensionBehaviours[0] == ViewNode.DimensionBehaviour.MATCH_PARENT) {
            final int left = widget.leftAnchor.margin;
            // Example: container width 400 with margins 16 and 24 gives left 16 and right 376.
            final int right = container.getWidth() - widget.rightAnchor.margin;
            widget.leftAnchor.variable = system.createObjectVariable(widget.leftAnchor);
            widget.rightAnchor.variable = system.createObjectVariable(widget.rightAnchor);
            system.addEquality(widget.leftAnchor.variable, left);
            system.addEquality(widget.rightAnchor.variable, right);
            widget.horizontalMode = 2;
            widget.setHorizontalBounds(left, right);
        }

        // Vertical layout.
        if (container.dimensionBehaviours[1] != ViewNode.DimensionBehaviour.WRAP_CONTENT
                && widget.dimensionBehaviours[1] == ViewNode.DimensionBehaviour.MATCH_PARENT) {
            final int top = widget.topAnchor.margin;
            final int bottom = container.getHeight() - widget.bottomAnchor.margin;
            widget.topAnchor.variable = system.createObjectVariable(widget.topAnchor);
            widget.bottomAnchor.variable = system.createObjectVariable(widget.bottomAnchor);
            system.addEquality(widget.topAnchor.variable, top);
            system.addEquality(widget.bottomAnchor.variable, bottom);

            // The baseline is pinned at top plus baselineDistance when the widget has a baseline
            // or is GONE.
            if (widget.baselineDistance > 0 || widget.getVisibility() == View.GONE) {
                widget.baselineAnchor.variable = system.createObjectVariable(widget.baselineAnchor);
                system.addEquality(widget.baselineAnchor.variable, top + widget.baselineDistance);
            }
            widget.verticalMode = 2;
            widget.setVerticalBounds(top, bottom);
        }
    }

    /**
     * Return true if the given flags contains potentialGain
     */
    public static final boolean hasFlag(int flags, int potentialGain) {
        // Every bit of potentialGain must be set: 0b110 checked against 0b100 is true, and 0b010
        // checked against 0b110 is false.
        return (flags & potentialGain) == potentialGain;
    }
}
