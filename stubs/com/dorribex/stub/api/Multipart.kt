// Part of the API server stand-in (ApiStubServer): reads a multipart/form-data request body.
package com.dorribex.stub.api

object Multipart {
    class Part(val name: String, val fileName: String?, val data: ByteArray)

    fun parse(body: ByteArray, boundary: String): List<Part> {
        val delimiter = "--$boundary".toByteArray()
        val parts = mutableListOf<Part>()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val headerStart = start + delimiter.size + 2
            if (headerStart > body.size || body[start + delimiter.size] == '-'.code.toByte()) break
            val next = indexOf(body, delimiter, headerStart)
            if (next < 0) break
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), headerStart)
            val headers = String(body, headerStart, headerEnd - headerStart).lines()
            val disposition = headers.first { it.startsWith("Content-Disposition", ignoreCase = true) }
            parts += Part(
                name = Regex("name=\"([^\"]*)\"").find(disposition)!!.groupValues[1],
                fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                data = body.copyOfRange(headerEnd + 4, next - 2),
            )
            start = next
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}
