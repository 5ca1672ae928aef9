/*
 * Checks that a cached image and its provenance JSON fit an export request, then writes a new PNG
 * to the cache directory with that provenance embedded through PngMetadata.write and returns its
 * file URI. Checks run first: the path must lie in the cache, the mode and flags must agree, and
 * the required provenance keys must be present; then image size is read from bounds only. A PNG
 * source contributes its own embedded producer fields. The pixels are then either re-encoded,
 * sometimes with a drawn text mark, or the original bytes are streamed through. On any failure the
 * partial output is deleted.
 */
package expo.modules.iheibanimagelabel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.util.UUID
import kotlin.math.ceil
import kotlin.math.max

class ImageLabelModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("IheibanImageLabel")

    AsyncFunction("createLabeledCopy") { imageUri: String, provenanceJson: String, exportMode: String, visibleLabel: Boolean ->
      val context = appContext.reactContext ?: throw IllegalStateException("Image labeling context unavailable")
      val inputFile = File(Uri.parse(imageUri).path ?: throw IllegalStateException("Invalid image URI"))
      val canonicalCacheDir = context.cacheDir.canonicalPath
      // Appending the separator keeps a sibling directory sharing the prefix, or the cache
      // directory itself, from passing.
      if (!inputFile.canonicalPath.startsWith(canonicalCacheDir + File.separator)) throw IllegalArgumentException("Image must be a cached file")
      val provenance = JSONObject(provenanceJson)
      if (exportMode != "standard" && exportMode != "metadata_only") throw IllegalArgumentException("Invalid export mode")
      if (visibleLabel && exportMode != "standard") throw IllegalArgumentException("Visible label does not match export mode")
      // getString throws when a key is absent, so a missing key is rejected here just like a wrong
      // value.
      if (provenance.getString("Label") != "1" || provenance.getString("ProduceID").isBlank() || provenance.getString("PropagateID").isBlank()) throw IllegalArgumentException("Missing image provenance")
      if (exportMode == "metadata_only") {
        val disclosure = JSONObject(provenance.getString("ReservedCode2"))
        if (disclosure.getString("exportMode") != exportMode || disclosure.getString("consentVersion") != "aigc-export-2026-10-28.1") throw IllegalArgumentException("Missing export request disclosure")
      }
      val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
      BitmapFactory.decodeFile(inputFile.path, bounds)
      // A failed bounds decode leaves the sizes at -1, which fails the 64-pixel minimum; 4000x4000
      // (16,000,000) passes, 4001x4000 does not.
      if (bounds.outWidth < 64 || bounds.outHeight < 64 || bounds.outWidth.toLong() * bounds.outHeight > 16_000_000L) throw IllegalArgumentException("Image is invalid or too large to label safely")
      // Random names keep concurrent calls from sharing output or intermediate files.
      val output = File(context.cacheDir, "iheiban-labeled-${UUID.randomUUID()}.png")
      val labelInput = File(context.cacheDir, "iheiban-label-pixels-${UUID.randomUUID()}.png")
      try {
        // Compare the first 8 bytes against the PNG file signature
        val isPng = inputFile.inputStream().use { val header = ByteArray(8); it.read(header); header.contentEquals(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)) }
        if (visibleLabel && !isPng) throw IllegalArgumentException("Server-labeled image must be PNG")
        if (isPng) {
          // Carry over provenance fields already embedded in the source PNG
          val sourceMetadata = BufferedInputStream(inputFile.inputStream(), DEFAULT_BUFFER_SIZE).use { PngMetadata.readAigc(it) }
          if (sourceMetadata != null) {
            val source = try { JSONObject(sourceMetadata) } catch (_: Exception) { null }
            // Only non-blank source values overwrite the request's; unparsable source JSON copies
            // nothing.
            for (key in listOf("ContentProducer", "ProduceID", "ReservedCode1")) {
              val value = source?.optString(key).orEmpty()
              if (value.isNotBlank()) provenance.put(key, value)
            }
          }
        }
        val provenanceText = provenance.toString()
        // Since && binds first, pixels are re-encoded for standard mode without a visible label,
        // or for any non-PNG input; other PNGs stream through unchanged.
        if (exportMode != "metadata_only" && !visibleLabel || !isPng) {
          val bitmap = BitmapFactory.decodeFile(inputFile.path, BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }) ?: throw IllegalStateException("Cannot decode downloaded image")
          // The intermediate file is deleted and the bitmap freed on every path out of this block.
          try {
            val side = minOf(bitmap.width, bitmap.height)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
              if (exportMode == "standard") typeface = Typeface.createFromAsset(context.assets, "iheiban-watermark/ZhiMangXing-Regular.ttf")
              textSize = maxOf(8f, side * 0.05f)
              color = Color.argb(128, 255, 255, 255)
            }
            val bounds = Rect()
            val text = "AI\u751F\u6210"
            paint.getTextBounds(text, 0, text.length, bounds)
            // For side 1000 the target is 50px; if the first measure gives 40px at size 50, size
            // becomes 62.5, with one extra (target+1) step if rounding still falls short.
            val targetHeight = max(8f, ceil(side * 0.05f))
            paint.textSize *= targetHeight / max(1, bounds.height())
            paint.getTextBounds(text, 0, text.length, bounds)
            if (bounds.height() < targetHeight) paint.textSize *= (targetHeight + 1) / max(1, bounds.height())
            // For side 1000 the margin is max(18, 35) = 35.
            val margin = maxOf(18f, side * 0.035f)
            // Drawing happens on a fresh ARGB copy because decoded bitmaps are immutable by
            // default.
            val labeled = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            try {
              val canvas = Canvas(labeled)
              canvas.drawBitmap(bitmap, 0f, 0f, null)
              if (exportMode == "standard" && !visibleLabel) {
                paint.getTextBounds(text, 0, text.length, bounds)
                // drawText positions by baseline-left, so subtracting the bounds' right and bottom
                // places the text's lower-right corner exactly one margin from the image corner.
                canvas.drawText(text, bitmap.width - margin - bounds.right, bitmap.height - margin - bounds.bottom, paint)
              }
              // The encoded PNG is written first so PngMetadata.write can read it back and insert
              // the provenance into the final output.
              BufferedOutputStream(labelInput.outputStream(), DEFAULT_BUFFER_SIZE).use { if (!labeled.compress(Bitmap.CompressFormat.PNG, 100, it)) throw IllegalStateException("PNG encoding failed") }
              BufferedInputStream(labelInput.inputStream(), DEFAULT_BUFFER_SIZE).use { input -> BufferedOutputStream(output.outputStream(), DEFAULT_BUFFER_SIZE).use { out -> PngMetadata.write(input, provenanceText, out) } }
            } finally { labeled.recycle() }
          } finally { labelInput.delete(); bitmap.recycle() }
        } else BufferedInputStream(inputFile.inputStream(), DEFAULT_BUFFER_SIZE).use { input -> BufferedOutputStream(output.outputStream(), DEFAULT_BUFFER_SIZE).use { out -> PngMetadata.write(input, provenanceText, out) } }
        Uri.fromFile(output).toString()
      } catch (error: Throwable) {
        // Rethrowing after deletion leaves no half-written output in the cache.
        output.delete()
        throw error
      }
    }
  }
}
