package allaren.ui.support;

/**
 * Loads data of type D for models of type M.
 */
public interface ModelLoader<M, D> {
}
