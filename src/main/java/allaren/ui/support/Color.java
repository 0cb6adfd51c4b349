/*
 * There are exactly two colours, so every node is either red or black.
 */
package allaren.ui.support;

/**
 * Colour of a tree node.
 */
public enum Color {
    RED, BLACK
}
