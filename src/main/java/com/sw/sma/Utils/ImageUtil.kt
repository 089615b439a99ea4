/*
 * Bitmap helpers: save an image to the app's external pictures folder and register it with the
 * gallery, rewrite a .jpeg file as .jpg, snapshot a View, read a QR code from an image file, and
 * turn images into Base64. The Base64 helpers can lower JPEG quality step by step until a size cap
 * is met, or hand the work to the Compressor library on the IO dispatcher. The methods share no
 * state and are reached through one lazily created instance.
 */
package com.sw.sma.Utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.DecodeHintType
import com.google.zxing.FormatException
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.resolution
import id.zelory.compressor.constraint.size

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Hashtable
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageUtil {
    fun saveImageToGallery(context: Context, bitmap: Bitmap, fileName: String?): Boolean {
        // 首先保存图片
        val appDir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path)
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        val file = File(appDir, fileName)
        return try {
            val fos = FileOutputStream(file)
            // The returned result is this compress outcome at quality 80; the gallery steps below
            // do not change it.
            val isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
            fos.flush()
            fos.close()

            // 其次把文件插入到系统图库
            try {
                // A FileNotFoundException from the gallery insert is only logged, so saving still
                // reports the compress result.
                MediaStore.Images.Media.insertImage(context.contentResolver, file.absolutePath, fileName, null)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            // 最后通知图库更新
            val uri = Uri.parse("file://" + file.path)
            LogUtils.e("更新图库 地址 file://" + file.path)
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            isSuccess
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    fun coverJPEGToJPG(path:String):String{
        val  lastIndex: Int = path.lastIndexOf(".")
        // If the path has an extension other than jpeg, it is returned unchanged. A path with no
        // dot, or one ending in a dot, goes on to conversion.
        if (lastIndex != -1 && lastIndex < path.length - 1){
            val  ext: String = path.substring(lastIndex + 1).lowercase(Locale.ROOT)
            if(ext != "jpeg")return path
        }
        val  f = File(path)
        // Case-insensitive replace of each ".jpeg" in the path; for example, "p/a.JPEG" becomes
        // "p/a.jpg". The source file is left in place.
        val  newpath =  path.replace(".jpeg",".jpg", ignoreCase = true)
        // If the file cannot be decoded, the original path is returned and no file is written.
        val  bitmap: Bitmap =  BitmapFactory.decodeFile(f.absolutePath) ?: return path
        FileOutputStream(File(newpath)).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        }
        return newpath
    }
    /**
     * 截取控件view的图片
     */
    fun captureView(view: View): Bitmap? {
        // The View must already be laid out, because Bitmap.createBitmap throws when its width or
        // height is 0.
        val bitmap: Bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return  bitmap
    }
    /**
     * 扫描二维码
     */
    fun scanningImage(path:String?):String{
        if(TextUtils.isEmpty(path)){
            return  ""
        }
        var hints = Hashtable<DecodeHintType, Any>()
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8") //设置二维码内容的编码

        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true // 先获取原大小
        BitmapFactory.decodeFile(path, options)
        // The sample size of 1 below decodes at full resolution, so the size found by the bounds
        // pass does not change the result.
        options.inJustDecodeBounds = false // 获取新的大小

        options.inSampleSize = 1

        val scanBitmap: Bitmap = BitmapFactory.decodeFile(path, options) ?: return ""
        val width: Int = scanBitmap.getWidth()
        val height: Int = scanBitmap.getHeight()
        val pixels = IntArray(width * height)
        scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        // ZXing reads luminance from the packed ARGB pixels; the array holds width*height ints.
        val source = RGBLuminanceSource(width, height, pixels)
        val bitmap1 = BinaryBitmap(HybridBinarizer(source))
        val reader: QRCodeReader = QRCodeReader()
        var result: Result? = null
        try {
            result = reader.decode(bitmap1,hints)
        } catch (e: NotFoundException) {
            e.printStackTrace()
        } catch (e: ChecksumException) {
            e.printStackTrace()
        } catch (e: FormatException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any decode failure leaves the result null, which gives "".
        return result?.toString() ?: ""
    }
    /**
     * 转base 64图片
     */
    fun imageToBase64(path: String? , compressLevel: Int,type:String) : String? {
        if(TextUtils.isEmpty(path)){
            return null
        }
        return try {
            val bitmap = BitmapFactory.decodeFile(path)
            val bos = ByteArrayOutputStream()
            var format = Bitmap.CompressFormat.JPEG
            // Any type other than "png" or "webp" falls back to JPEG.
            when(type) {
                "png" ->format = Bitmap.CompressFormat.PNG
                "webp" ->format = Bitmap.CompressFormat.WEBP
            }
            var options = 100
            bitmap.compress(format, options, bos)
            if(compressLevel > 0) {
                // The limit is in KB units of 1024 bytes: 500 for level 1 or any other positive
                // level, 1024 for level 2 and 2048 for level 3.
                var size: Int = 500
                when (compressLevel) {
                    2 -> size = 1024
                    3 -> size = 2048
                }
                // Quality drops from 100 in steps of 10. For example, at level 1 a 700000-byte
                // result is retried at 90, 80 and so on until it is at most 512000 bytes. When
                // quality would reach 0, a single pass at quality 1 is taken. PNG ignores quality,
                // so its size never shrinks here.
                while (bos.size() > (size * 1024)) {
                    options -= 10
                    if (options == 0) {
                        bos.reset()
                        bitmap.compress(format, 1, bos)
                        break
                    } else {
                        bos.reset()
                        bitmap.compress(format, options, bos)
                    }
                }
            }
            Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }
    }
    /**
     * 用压缩器压缩图片，返回base64字符串
     */
    suspend fun compressImage(context: Context ,path: String? , compressLevel: Int,type:String) : String = withContext(Dispatchers.IO){
        // Sizes are in bytes: level 2 is 1 MiB, level 3 is 2 MiB, and any other level keeps 512 KiB.
        var size: Long = 512*1024
        when (compressLevel) {
            2 -> size = 1024*1024
            3 -> size = 2048*1024
        }
        // A null path throws here, and the exception reaches the caller.
        var compressedFile = File(path!!)
        val format:Bitmap.CompressFormat = when(type) {
            "png" -> if(compressedFile.length() < size) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            "webp" -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
        // Compressor returns a new file that is scaled to 1280x1080 resolution and brought toward
        // the size target; that file's bytes are the ones encoded.
        compressedFile = Compressor.compress(context, compressedFile) {
            resolution(1280, 1080)
            format(format)
            size(size)
        }
        val inputStream = FileInputStream(compressedFile)
        val bytes = inputStream.readBytes()
        inputStream.close()
        Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
    /**
     * 转base 64图片
     */
    fun imageToBase64(mBitmap: Bitmap , compressLevel: Int) : String? {
        return try {
            val bos = ByteArrayOutputStream()
            var options = 100
            val format = Bitmap.CompressFormat.JPEG
            mBitmap.compress(format, options, bos)
            if(compressLevel > 0) {
                var size: Int = 500
                when (compressLevel) {
                    2 -> size = 1024
                    3 -> size = 2048
                }
                while (bos.size() > (size * 1024)) {
                    options -= 10
                    if (options == 0) {
                        bos.reset()
                        mBitmap.compress(format, 1, bos)
                        break
                    } else {
                        bos.reset()
                        mBitmap.compress(format, options, bos)
                    }
                }
            }
            Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }
    }
    companion object {
        /**
         * Single shared instance, created on first access under a lock; getInstance exposes it to
         * Java callers.
         */
        @get:JvmName("instanceLazy") val instance: ImageUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ImageUtil() }
        @JvmStatic fun getInstance() = instance
    }
}
