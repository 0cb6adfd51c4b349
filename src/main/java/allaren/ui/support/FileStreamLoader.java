/*
 * Hands a File to BaseFileLoader and adds no behaviour.
 */
package allaren.ui.support;

import java.io.File;

public class FileStreamLoader extends BaseFileLoader<File> {
    public FileStreamLoader(File file) {
        super(file);
    }
}
