package allaren.ui.support;

/**
 * Builds the loader for a model class and data class.
 */
public interface MultiModelLoaderFactory {
    <M, D> ModelLoader<M, D> build(Class<M> modelClass, Class<D> dataClass);
}
