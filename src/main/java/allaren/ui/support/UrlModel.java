package allaren.ui.support;

/**
 * The model type a URL is loaded through.
 */
public class UrlModel {
}
