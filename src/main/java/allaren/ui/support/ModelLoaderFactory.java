/*
 * Builds a ModelLoader for M and D from a Context and a MultiModelLoaderFactory, and has a
 * teardown hook with no arguments.
 */
package allaren.ui.support;

import android.content.Context;

public interface ModelLoaderFactory<M, D> {
    ModelLoader<M, D> build(Context context, MultiModelLoaderFactory multiModelLoaderFactory);

    void teardown();
}
