/*
 * Writes and reads PNG metadata kept in a tEXt chunk whose data starts with the "AIGC" plus NUL
 * marker. write checks the signature, then copies the PNG chunk by chunk. It drops every marked
 * tEXt chunk and inserts one freshly built marked chunk just before IEND. readAigc walks the
 * chunks the same way and returns the text after the marker in the first marked tEXt chunk. It
 * returns null on reaching IEND.
 */
package expo.modules.iheibanimagelabel

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.CRC32

internal object PngMetadata {
  fun write(source: ByteArray, metadata: String, destination: OutputStream) {
    write(ByteArrayInputStream(source), metadata, destination)
  }

  fun write(source: InputStream, metadata: String, destination: OutputStream) {
    val pngSignature = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)
    val input = DataInputStream(source)
    val signature = ByteArray(8)

    // Empty or short input fails here, before anything is written to destination.
    if (input.read(signature) != signature.size || !signature.contentEquals(pngSignature)) {
      throw IllegalArgumentException("Invalid PNG")
    }

    val output = DataOutputStream(destination)
    output.write(pngSignature)

    val copyBuffer = ByteArray(DEFAULT_BUFFER_SIZE)

    while (true) {
      // If the stream ends before IEND, readInt throws EOFException with part of the output
      // already written.
      val length = input.readInt()
      if (length < 0 || length >= 256_000_001) {
        throw IllegalArgumentException("Invalid PNG chunk")
      }

      val type = ByteArray(4)
      input.readFully(type)
      val chunkType = String(type, Charsets.US_ASCII)
      val isText = chunkType == "tEXt"
      val isIend = chunkType == "IEND"

      if (isText) {
        // Text chunks are buffered whole to test the marker, so they get a tighter size cap than
        // other chunks.
        if (length > 1_048_576) {
          throw IllegalArgumentException("PNG text chunk too large")
        }
        val data = ByteArray(length)
        input.readFully(data)
        // The stored CRC is carried over unchecked.
        val crc = input.readInt()
        // Text chunks carrying the marker are dropped; others are copied unchanged.
        val hasPrefix = length >= 5 &&
          String(data, 0, 5, Charsets.UTF_8) == "AIGC\u0000"

        if (!hasPrefix) {
          output.writeInt(length)
          output.write(type)
          output.write(data)
          output.writeInt(crc)
        }
      } else {
        if (isIend) {
          // The new text chunk goes right before IEND.
          val chunkData = "AIGC\u0000".toByteArray(Charsets.UTF_8) +
            metadata.toByteArray(Charsets.UTF_8)
          val text = "tEXt".toByteArray(Charsets.US_ASCII)
          // The CRC covers the type and then the data, not the length. For example, metadata "x"
          // gives 6 data bytes.
          val crc = CRC32().apply {
            update(text)
            update(chunkData)
          }
          output.writeInt(chunkData.size)
          output.write(text)
          output.write(chunkData)
          // crc.value holds an unsigned 32-bit value in a Long; toInt keeps its low 32 bits.
          output.writeInt(crc.value.toInt())
        }

        output.writeInt(length)
        output.write(type)

        // Other chunks, IEND included, stream through copyBuffer in pieces, so they are never held
        // whole.
        var remaining = length.toLong()
        while (remaining > 0) {
          val read = input.read(copyBuffer, 0, minOf(copyBuffer.size.toLong(), remaining).toInt())
          if (read <= 0) {
            throw IllegalArgumentException("Truncated PNG chunk")
          }
          output.write(copyBuffer, 0, read)
          remaining -= read
        }
        output.writeInt(input.readInt())

        if (isIend) {
          return
        }
      }
    }
  }

  fun readAigc(source: InputStream): String? {
    val input = DataInputStream(source)
    val signature = ByteArray(8)
    // Unlike write, input shorter than 8 bytes raises EOFException here rather than Invalid PNG.
    input.readFully(signature)
    if (!signature.contentEquals(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))) {
      throw IllegalArgumentException("Invalid PNG")
    }

    while (true) {
      val length = input.readInt()
      if (length < 0 || length >= 256_000_001) {
        throw IllegalArgumentException("Invalid PNG chunk")
      }
      val type = ByteArray(4)
      input.readFully(type)
      val chunkType = String(type, Charsets.US_ASCII)

      if (chunkType != "tEXt") {
        // Skip the chunk data and its CRC.
        var remaining = length.toLong() + 4
        while (remaining > 0) {
          val skipped = input.skip(remaining)
          if (skipped <= 0) {
            input.readByte()
            remaining -= 1
          } else {
            remaining -= skipped
          }
        }
        if (chunkType == "IEND") {
          return null
        }
        continue
      }

      if (length > 1_048_576) {
        throw IllegalArgumentException("PNG text chunk too large")
      }
      val data = ByteArray(length)
      input.readFully(data)
      input.readInt()
      val prefix = "AIGC\u0000".toByteArray(Charsets.UTF_8)
      // Unmarked text chunks fall through to the next chunk. A 9-byte marked chunk yields 4 bytes
      // of UTF-8 text.
      if (length >= prefix.size && data.take(prefix.size).toByteArray().contentEquals(prefix)) {
        return String(data, prefix.size, length - prefix.size, Charsets.UTF_8)
      }
    }
  }
}
