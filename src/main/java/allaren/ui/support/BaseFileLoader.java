/*
 * Stores one model of any type in a public final field that is set once.
 */
package allaren.ui.support;

/**
 * Holds the model a loader was created for.
 */
public class BaseFileLoader<T> {
    public final T model;

    public BaseFileLoader(T model) {
        this.model = model;
    }
}
