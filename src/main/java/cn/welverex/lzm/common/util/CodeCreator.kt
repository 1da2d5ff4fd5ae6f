/*
 * Draws a QR code for a string into a new white ARGB bitmap of the requested size. It uses ZXing
 * with UTF-8, error correction level H and a one-module margin, then optionally paints a logo over
 * the centre.
 */
package cn.welverex.lzm.common.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * 二维码生成
 */
object CodeCreator {

    /**
     * @param content 二维码内容，为空时返回白色图片
     * @param logo 不为空时画在中间（边长为二维码的 1/5）
     */
    @JvmStatic
    fun createQRCode(content: String?, width: Int, height: Int, logo: Bitmap?): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        if (content.isNullOrEmpty()) return bitmap
        // Level H is ZXing's highest error correction, which helps a code still scan while the
        // logo covers its middle.
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 1
        )
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Each module becomes an opaque black or white pixel, in row-major order as
                // setPixels expects with a stride equal to width.
                pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        if (logo != null) {
            // These use integer division; for example, a 500 × 500 code gets a 100 × 100 logo
            // spanning 200..300 on both axes, and the logo is stretched to fill that rectangle.
            val logoWidth = width / 5
            val logoHeight = height / 5
            val left = (width - logoWidth) / 2
            val top = (height - logoHeight) / 2
            Canvas(bitmap).drawBitmap(logo, null, Rect(left, top, left + logoWidth, top + logoHeight), null)
        }
        return bitmap
    }
}
