/*
 * Robolectric tests of the IheibanImageLabel module's createLabeledCopy and of PngMetadata. They
 * write solid-colour source images into the cache, label them through the React host, and compare
 * decoded pixels, the AIGC tEXt JSON and the raw chunk list. The cases covered are: standard mode
 * draws the label in the bottom-right corner; server-labelled or metadata-only PNGs keep their
 * bytes and gain only a chunk before IEND; metadata-only exports re-encode other formats with
 * pixels unchanged; each rejection has its own message and leaves no file behind; and source
 * metadata is merged into the new chunk.
 */
package expo.modules.iheibanimagelabel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import com.brarario.iheiban.StartApp
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.util.zip.CRC32

@RunWith(RobolectricTestRunner::class)
class ImageLabelTest {
  /**
   * Reading StartApp.host launches the app, so the modules exist before any call.
   */
  private val host = StartApp.host
  private val cache = RuntimeEnvironment.getApplication().cacheDir
  private val provenance = JSONObject(mapOf("Label" to "1", "ContentProducer" to "iheiban", "ProduceID" to "p1", "PropagateID" to "g1", "ReservedCode1" to "r1"))
  /**
   * Sent inside ReservedCode2 as a JSON string for metadata_only exports. The rejection test
   * changes consentVersion in this object in place.
   */
  private val disclosure = JSONObject(mapOf("exportMode" to "metadata_only", "consentVersion" to "aigc-export-2026-10-28.1"))

  /**
   * A solid (32, 48, 64) image saved at quality 100. The name holds the format and side, so the
   * same arguments overwrite the same file.
   */
  private fun image(format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG, side: Int = 200, dir: File = cache): File {
    val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(32, 48, 64)) }
    return File(dir, "source-$format-$side").apply { outputStream().use { bitmap.compress(format, 100, it) } }
  }

  private fun label(file: File, json: JSONObject = provenance, mode: String = "standard", visible: Boolean = false) =
    File(Uri.parse(host.call("IheibanImageLabel", "createLabeledCopy", Uri.fromFile(file).toString(), json.toString(), mode, visible) as String).path!!)

  /**
   * ARGB ints in row-major order, so pixel (x, y) sits at index y * width + x.
   */
  private fun pixels(file: File) = BitmapFactory.decodeFile(file.path).let { b -> IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) } }

  /**
   * Throws if the file carries no AIGC chunk.
   */
  private fun metadata(file: File) = JSONObject(file.inputStream().use { PngMetadata.readAigc(it)!! })

  /**
   * Serializes one PNG chunk as a 4-byte big-endian length, the type, the data, and a CRC-32 over
   * the type and data but not the length.
   */
  private fun chunk(type: String, data: ByteArray) = ByteArrayOutputStream().also { out ->
    DataOutputStream(out).run { writeInt(data.size); writeBytes(type); write(data); writeInt(CRC32().apply { update(type.toByteArray()); update(data) }.value.toInt()) }
  }.toByteArray()

  /** Each chunk's type and data, with its CRC checked. */
  private fun chunks(png: ByteArray): List<Pair<String, String>> {
    // Skips the 8-byte PNG signature.
    var at = 8
    return generateSequence {
      if (at >= png.size) return@generateSequence null
      val length = java.nio.ByteBuffer.wrap(png, at, 4).int
      // The length counts only the data, so whole (type plus data) runs from at+4 up to
      // at+8+length.
      val whole = png.copyOfRange(at + 4, at + 8 + length)
      // Rebuilding the chunk with chunk() and comparing all 12+length raw bytes also verifies the
      // stored CRC.
      assertArrayEquals(chunk(String(whole, 0, 4), whole.copyOfRange(4, whole.size)), png.copyOfRange(at, at + 12 + length))
      at += 12 + length
      String(whole, 0, 4) to String(whole, 4, length)
    }.toList()
  }

  @Test
  fun standardModeDrawsTheLabelInTheBottomRightCorner() {
    for (format in listOf(Bitmap.CompressFormat.PNG, Bitmap.CompressFormat.JPEG)) {
      val source = image(format)
      val output = label(source)
      // The output is written beside the source in the cache directory.
      assertEquals(cache, output.parentFile)
      val before = pixels(source)
      val after = pixels(output)
      assertEquals(before[0], after[0])
      // The top-left pixel must stay the same, while some pixel in rows 150–181 and columns
      // 100–181 of the 200×200 image must change.
      assertTrue((150 until 182).any { y -> (100 until 182).any { x -> before[y * 200 + x] != after[y * 200 + x] } })
      assertEquals("p1", metadata(output).getString("ProduceID"))
    }
  }

  @Test
  fun serverLabelledAndMetadataOnlyPngsPassThroughUntouched() {
    val source = image()
    val bytes = source.readBytes()
    // Two pass-through cases: a standard export that the server already labelled, and a
    // metadata_only export that carries the disclosure.
    for ((json, mode, visible) in listOf(Triple(provenance, "standard", true), Triple(JSONObject(provenance.toString()).put("ReservedCode2", disclosure.toString()), "metadata_only", false))) {
      val output = label(source, json, mode, visible).readBytes()
      // Everything but the last 12 bytes (the IEND chunk: zero length, type and CRC) must equal
      // the source, so the only change is an inserted chunk.
      assertArrayEquals(bytes.copyOfRange(0, bytes.size - 12), output.copyOfRange(0, bytes.size - 12))
      // The last two chunks are the AIGC tEXt chunk (keyword, NUL, then the JSON exactly as sent)
      // and the empty IEND.
      assertEquals(listOf("AIGC\u0000${json}", ""), chunks(output).takeLast(2).map { it.second })
    }
  }

  @Test
  fun metadataOnlyReencodesOtherImagesWithNoTextDrawn() {
    val source = image(Bitmap.CompressFormat.JPEG)
    val output = label(source, JSONObject(provenance.toString()).put("ReservedCode2", disclosure.toString()), "metadata_only")
    // Metadata-only exports draw nothing, so the decoded pixels match exactly even after
    // re-encoding.
    assertArrayEquals(pixels(source), pixels(output))
    assertEquals("metadata_only", JSONObject(metadata(output).getString("ReservedCode2")).getString("exportMode"))
  }

  @Test
  fun eachCheckRejectsWithItsOwnMessageAndLeavesNoFile() {
    val png = image()
    val cases = listOf(
      Pair({ label(image(dir = RuntimeEnvironment.getApplication().filesDir)) }, "Image must be a cached file"),
      Pair({ label(png, mode = "other") }, "Invalid export mode"),
      Pair({ label(png, mode = "metadata_only", visible = true) }, "Visible label does not match export mode"),
      Pair({ label(png, JSONObject(provenance.toString()).put("Label", "0")) }, "Missing image provenance"),
      Pair({ label(png, JSONObject(provenance.toString()).put("ReservedCode2", disclosure.put("consentVersion", "old").toString()), "metadata_only") }, "Missing export request disclosure"),
      Pair({ label(image(side = 32)) }, "Image is invalid or too large to label safely"),
      Pair({ label(image(Bitmap.CompressFormat.JPEG), visible = true) }, "Server-labeled image must be PNG"),
    )
    for ((call, message) in cases) {
      assertEquals(message, runCatching { call() }.exceptionOrNull()?.message)
      // After every failing case, no iheiban- file may remain in the cache.
      assertEquals(emptyList<String>(), cache.list()!!.filter { it.startsWith("iheiban-") })
    }
  }

  @Test
  fun sourceMetadataIsCarriedOverAndItsChunkReplacedBeforeIend() {
    val written = ByteArrayOutputStream()
    // The source's AIGC chunk has a blank ReservedCode1 and no PropagateID. A foreign tEXt comment
    // is then spliced in before IEND.
    PngMetadata.write(image().readBytes(), """{"ContentProducer":"camera","ProduceID":"p0","ReservedCode1":" "}""", written)
    val bytes = written.toByteArray()
    val source = File(cache, "tagged.png")
    source.writeBytes(bytes.copyOfRange(0, bytes.size - 12) + chunk("tEXt", "Comment\u0000kept".toByteArray()) + bytes.copyOfRange(bytes.size - 12, bytes.size))
    val result = chunks(label(source, visible = true).readBytes())
    assertEquals(listOf("Comment\u0000kept"), result.filter { it.first == "tEXt" && !it.second.startsWith("AIGC") }.map { it.second })
    // The old AIGC chunk is replaced rather than kept alongside, and the new one sits directly
    // before IEND.
    assertEquals(1, result.count { it.second.startsWith("AIGC\u0000") })
    assertEquals(listOf("tEXt", "IEND"), result.takeLast(2).map { it.first })
    val carried = JSONObject(result[result.size - 2].second.removePrefix("AIGC\u0000"))
    // The source keeps ContentProducer camera and ProduceID p0, while the blank ReservedCode1
    // becomes r1 and the missing PropagateID becomes g1, both taken from the request.
    assertEquals(listOf("camera", "p0", "r1", "g1"), listOf("ContentProducer", "ProduceID", "ReservedCode1", "PropagateID").map { carried.getString(it) })
  }

  @Test
  fun pngMetadataRejectsWhatIsNotAWholePng() {
    val png = image().readBytes()
    assertEquals("Invalid PNG", runCatching { PngMetadata.write("not a png".toByteArray(), "{}", ByteArrayOutputStream()) }.exceptionOrNull()?.message)
    assertEquals("Invalid PNG", runCatching { PngMetadata.readAigc(ByteArray(8).inputStream()) }.exceptionOrNull()?.message)
    // On a 20-byte prefix, write reports a truncated chunk, while readAigc lets the stream's
    // EOFException through.
    assertEquals("Truncated PNG chunk", runCatching { PngMetadata.write(png.copyOfRange(0, 20), "{}", ByteArrayOutputStream()) }.exceptionOrNull()?.message)
    assertTrue(runCatching { PngMetadata.readAigc(png.copyOfRange(0, 20).inputStream()) }.exceptionOrNull() is EOFException)
  }
}
