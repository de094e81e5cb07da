// Stand-in for the mylhyl zxing ScannerView (not served by the registry). The camera is a device
// and is not rebuilt: the view draws a dimmed screen with a viewfinder square, and whatever stands
// in for the camera hands it a decoded text through onDecoded(String). Between onResume and onPause
// (while the camera would run) that text becomes a zxing Result, is parsed with zxing's
// ResultParser, the beep plays and the listener gets both.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

import java.nio.charset.StandardCharsets;

public class ScannerView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnScannerCompletionListener listener;
    private int mediaResId;
    private BarcodeFormat scanFormat = BarcodeFormat.QR_CODE;
    private boolean previewing;

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    /** Raw sound resource played when a code is read. */
    public void setMediaResId(int mediaResId) {
        this.mediaResId = mediaResId;
    }

    /** The zxing barcode format name to read, e.g. "QR_CODE". */
    public void setScanMode(String scanMode) {
        scanFormat = BarcodeFormat.valueOf(scanMode);
    }

    public void onResume() {
        previewing = true;
    }

    public void onPause() {
        previewing = false;
    }

    /** Takes the text the camera read, as the decoder would pass it on. */
    public void onDecoded(String text) {
        if (!previewing || listener == null) {
            return;
        }
        Result result = new Result(text, text.getBytes(StandardCharsets.UTF_8), null, scanFormat, System.currentTimeMillis());
        playBeep();
        listener.onScannerCompletion(result, ResultParser.parseResult(result), null);
    }

    private void playBeep() {
        if (mediaResId == 0) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(getContext(), mediaResId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        canvas.drawRect(0, 0, getWidth(), top, maskPaint);
        canvas.drawRect(0, top + side, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, top, left, top + side, maskPaint);
        canvas.drawRect(left + side, top, getWidth(), top + side, maskPaint);
        canvas.drawRect(left, top, left + side, top + side, framePaint);
    }
}
