package unnamed;

import com.beldevo.image.edit.ImageEditorView;

/**
 * Fits the editor's picture into width x height; posted to the editor so that it runs after the
 * editor was laid out at that size.
 */
public class EditorTask implements Runnable {
    private final ImageEditorView editor;
    private final int width;
    private final int height;

    public EditorTask(ImageEditorView editor, int width, int height) {
        this.editor = editor;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        editor.fitImage(width, height);
    }
}
