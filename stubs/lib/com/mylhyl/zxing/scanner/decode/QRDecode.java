// Stand-in for the mylhyl zxing scanner's QRDecode (not served by the registry): reads a QR code
// from a picture file with zxing core and reports it to the listener, or a null result when the
// file cannot be read or holds no QR code.
package com.mylhyl.zxing.scanner.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class QRDecode {

    public static void decodeQR(String picturePath, OnScannerCompletionListener listener) {
        Bitmap bitmap = null;
        if (picturePath != null) {
            try (FileInputStream in = new FileInputStream(picturePath)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
        }
        if (bitmap == null) {
            listener.onScannerCompletion(null, null, null);
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        Result result;
        try {
            result = new QRCodeReader().decode(binaryBitmap, hints);
        } catch (ReaderException e) {
            listener.onScannerCompletion(null, null, null);
            return;
        }
        listener.onScannerCompletion(result, ResultParser.parseResult(result), bitmap);
    }
}
