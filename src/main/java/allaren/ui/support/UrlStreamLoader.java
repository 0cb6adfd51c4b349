/*
 * Loads InputStreams for URL models by passing them to a loader for UrlModel, which the nested
 * factory gets from the multi-model factory.
 */
package allaren.ui.support;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;

public class UrlStreamLoader extends BaseLoader<InputStream> {

    public UrlStreamLoader(ModelLoader<UrlModel,InputStream> urlLoader) {
        super(urlLoader);
    }

    public static class UrlStreamLoaderFactory implements ModelLoaderFactory<URL, InputStream> {
        @Override
        public ModelLoader<URL, InputStream> build(Context context, MultiModelLoaderFactory multiModelLoaderFactory) {
            return new UrlStreamLoader(multiModelLoaderFactory.build(UrlModel.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
