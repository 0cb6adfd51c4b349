/*
 * Declared as a loader from URL to D, but it only keeps the UrlModel loader passed in and adds no
 * loading methods of its own.
 */
package allaren.ui.support;

import java.net.URL;

/**
 * A URL loader that holds the loader for UrlModel it delegates to.
 */
public class BaseLoader<D> implements ModelLoader<URL, D> {
    public final ModelLoader<UrlModel, D> urlLoader;

    public BaseLoader(ModelLoader<UrlModel, D> urlLoader) {
        this.urlLoader = urlLoader;
    }
}
