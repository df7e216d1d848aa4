package com.renvivex.qrscanlib.decode;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

// Stand-in for the vendor's QR scan library decoder (not in the tree): decodes a QR code found
// anywhere in a bitmap with zxing core.
public class QrCodeDecoder {

    public static Result decode(Bitmap bitmap) throws NotFoundException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(image);
        } catch (ChecksumException e) {
            throw NotFoundException.getNotFoundInstance();
        } catch (FormatException e) {
            throw NotFoundException.getNotFoundInstance();
        }
    }
}
