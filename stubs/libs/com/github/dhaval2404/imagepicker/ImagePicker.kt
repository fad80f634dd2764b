// Stands in for ImagePicker of the ImagePicker library (com.github.dhaval2404.imagepicker), which
// no registry here serves: a small replacement written from the app's calls. start() asks the
// system for an image; getFile() turns the picked image into a JPEG in the app's cache, scaled to
// fit the maximum size and compressed to the given kilobytes (settings of the last start()).
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File

class ImagePicker {

    class Builder(private val activity: Activity) {
        private var maxKb = 0
        private var maxWidth = 0
        private var maxHeight = 0

        fun compress(maxSize: Int): Builder {
            maxKb = maxSize
            return this
        }

        fun maxResultSize(width: Int, height: Int): Builder {
            maxWidth = width
            maxHeight = height
            return this
        }

        fun start() {
            appContext = activity.applicationContext
            lastMaxKb = maxKb
            lastMaxWidth = maxWidth
            lastMaxHeight = maxHeight
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    companion object {
        const val REQUEST_CODE = 2404
        const val RESULT_ERROR = 64
        const val EXTRA_FILE_PATH = "extra.file_path"
        const val EXTRA_ERROR = "extra.error"

        private var appContext: Context? = null
        private var lastMaxKb = 0
        private var lastMaxWidth = 0
        private var lastMaxHeight = 0

        fun with(activity: Activity): Builder = Builder(activity)

        /** The picked image as a file in the cache, or null (with the reason in getError) if it cannot be read. */
        fun getFile(data: Intent?): File? {
            if (data == null) return null
            data.getStringExtra(EXTRA_FILE_PATH)?.let { return File(it) }
            val context = appContext
            val uri = data.data
            if (context == null || uri == null) {
                data.putExtra(EXTRA_ERROR, "No image was picked")
                return null
            }
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            while (lastMaxWidth > 0 && lastMaxHeight > 0 &&
                (bounds.outWidth / (sample * 2) >= lastMaxWidth || bounds.outHeight / (sample * 2) >= lastMaxHeight)) sample *= 2
            val bitmap = context.contentResolver.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
            }
            if (bitmap == null) {
                data.putExtra(EXTRA_ERROR, "The picked file is not an image")
                return null
            }
            val scale = if (lastMaxWidth > 0 && lastMaxHeight > 0)
                minOf(1f, lastMaxWidth.toFloat() / bitmap.width, lastMaxHeight.toFloat() / bitmap.height) else 1f
            val scaled = if (scale < 1f)
                Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
            else bitmap
            val out = ByteArrayOutputStream()
            var quality = 100
            do {
                out.reset()
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)
                quality -= 10
            } while (lastMaxKb > 0 && out.size() > lastMaxKb * 1024 && quality > 0)
            val file = File(context.cacheDir, "IMG_" + System.currentTimeMillis() + ".jpg")
            file.writeBytes(out.toByteArray())
            data.putExtra(EXTRA_FILE_PATH, file.absolutePath)
            return file
        }

        fun getError(data: Intent?): String = data?.getStringExtra(EXTRA_ERROR) ?: "Unknown Error!"
    }
}
