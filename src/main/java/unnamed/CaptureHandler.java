/*
 * Runs the scanner's frame loop. The constructor starts the preview and asks for one frame, which
 * the camera delivers to the decode thread. A failed decode posts back here and asks for the next
 * frame, and a success ends the loop. Only one frame is outstanding at a time, because each
 * request follows the previous result. quitSynchronously stops the preview and ends the decode
 * thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Drives the QR scanner's camera decoding, after the ZXing Android sample: preview frames are
 * decoded on a thread of their own, one at a time, until a code is found; the text then goes to
 * QrCodeView.onDecoded on the thread that made this handler.
 */
public final class CaptureHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final QrCodeView view;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running = true;

    public CaptureHandler(QrCodeView view, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // It must be constructed on a thread that has a looper, because replies are handled on
        // that looper.
        super(Looper.myLooper());
        this.view = view;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // With no formats given, only QR codes are searched for.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(view.getViewfinderView()));
        reader.setHints(hints);

        decodeThread = new HandlerThread("QR decode");
        decodeThread.start();
        // decode runs on the decode thread's looper, off the thread that owns this handler.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        // The preview must already be running, since the camera accepts a one-shot frame request
        // only while previewing.
        CameraManager.get().startPreview();
        requestFrame();
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // The reader is reset after every frame, found or not, so no state carries into the
            // next decodeWithState.
            reader.reset();
        }
        if (result == null) {
            // A frame without a code reports DECODE_FAILED, and handleMessage then requests the
            // next frame.
            obtainMessage(DECODE_FAILED).sendToTarget();
            return;
        }
        // The thumbnail is rendered from the same luminance source, so the view receives the
        // decoded frame itself.
        Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        obtainMessage(DECODE_SUCCEEDED, new Object[] {result.getText(), barcode}).sendToTarget();
    }

    private void requestFrame() {
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        view.drawViewfinder();
    }

    @Override
    public void handleMessage(Message msg) {
        // Once stopped, late messages from the decode thread are ignored.
        if (!running) {
            return;
        }
        switch (msg.what) {
            case DECODE_SUCCEEDED:
                // The loop ends at the first result; no further frame is requested.
                running = false;
                Object[] decoded = (Object[]) msg.obj;
                view.onDecoded((String) decoded[0], (Bitmap) decoded[1]);
                break;
            case DECODE_FAILED:
                requestFrame();
                break;
        }
    }

    public void quitSynchronously() {
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread to end; an interrupt just continues the
            // shutdown.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // go on
        }
        // Results posted before the thread ended are dropped from the queue.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
