/*
 * Uploads a local media file to the creator media upload API as a resumable, chunked transfer run
 * by WorkManager. doWork checks the file and the stored bearer token, hashes the file, creates an
 * upload session, streams chunks with Content-Range headers while following the server's
 * next_offset, then posts a complete call. Every HTTP call goes through connection, jsonRequest or
 * binaryRequest and then result, and requireSuccess sorts non-2xx responses into retryable or
 * permanent exceptions. Outcomes are recorded through CreatorMediaUploadStore.updateState as
 * preparing, uploading, waiting, complete or failed, and progress is published as a percent.
 */
package com.evvoro.app

import android.content.Context
import androidx.preference.PreferenceManager
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Locale
import org.json.JSONObject

class CreatorMediaUploadWorker(
    context: Context,
    parameters: WorkerParameters
) : Worker(context, parameters) {
    /**
     * The application context is used for the default preferences and for every state update.
     */
    private val appContext = context.applicationContext

    override fun doWork(): Result {
        val path = value(inputData, KEY_FILE_PATH)
        val file = File(path)
        // A missing or empty file fails at once without retry, because a later attempt would find
        // the same file.
        if (!file.isFile || file.length() <= 0L) {
            return permanentFailure("The selected file is no longer available.")
        }
        // The bearer token is read from the default shared preferences under TOKEN_1 and trimmed,
        // so a value of only whitespace counts as signed out.
        val token = PreferenceManager.getDefaultSharedPreferences(appContext)
            .getString("TOKEN_1", "")
            .orEmpty()
            .trim()
        if (token.isEmpty()) {
            return permanentFailure("Sign in again to upload.")
        }

        return try {
            // The state becomes preparing before hashing, which can take a while on large files.
            CreatorMediaUploadStore.updateState(appContext, "preparing", "")
            val zeroProgress = Data.Builder().putInt(PROGRESS_PERCENT, 0).build()
            setProgressAsync(zeroProgress)
            val checksum = sha256(file)
            // The create request sends the idempotency key, size and checksum, so the server can
            // answer a repeated attempt with an existing session's state and offset.
            val create = jsonRequest(
                "POST",
                "https://api.media-upload.example/createacc/creator-media-uploads/",
                token,
                JSONObject().apply {
                    put("filename", value(inputData, KEY_FILENAME))
                    put("content_type", value(inputData, KEY_CONTENT_TYPE))
                    put("media_type", value(inputData, KEY_MEDIA_TYPE))
                    put("source_method", value(inputData, KEY_SOURCE_METHOD))
                    put("title", value(inputData, KEY_TITLE))
                    put("caption", value(inputData, KEY_CAPTION))
                    put("idempotency_key", value(inputData, KEY_IDEMPOTENCY))
                    put("size_bytes", file.length())
                    put("sha256", checksum)
                }.toString()
            )
            requireSuccess(create)
            val created = JSONObject(create.body)
            val uploadId = created.getString("upload_id")
            // When the server reports the session already complete, the file is finished locally
            // and no chunks are sent.
            if (created.optString("state") == "complete") {
                finishSuccess(file)
                return Result.success()
            }
            var nextOffset = created.optLong("next_offset", 0L)
            // The chunk size has a floor of 64 KiB: a server value of 32768 becomes 65536, and a
            // missing value gives 2 MiB.
            val chunkSize = maxOf(64 * 1024, created.optInt("chunk_size", 2 * 1024 * 1024))
            val buffer = ByteArray(chunkSize)
            CreatorMediaUploadStore.updateState(appContext, "uploading", "")

            FileInputStream(file).use { input ->
                if (nextOffset > 0L) input.channel.position(nextOffset)
                while (nextOffset < file.length()) {
                    // The stop check runs once per chunk, and retryOrFail turns this IOException
                    // into a failure because isStopped is then true.
                    if (isStopped) throw IOException("Upload was stopped.")
                    // The last chunk is shorter: a 100000-byte file with 65536-byte chunks sends
                    // 65536 bytes and then 34464.
                    val request = minOf(chunkSize.toLong(), file.length() - nextOffset).toInt()
                    val read = input.readFully(buffer, request)
                    if (read != request) throw IOException("Selected file ended unexpectedly.")
                    // Content-Range is inclusive, so offset 0 with 65536 bytes of a 100000-byte
                    // file gives "bytes 0-65535/100000".
                    val chunk = binaryRequest(
                        "https://api.media-upload.example/createacc/creator-media-uploads/" +
                            uploadId + "/chunk/",
                        token,
                        String.format(
                            Locale.US,
                            "bytes %d-%d/%d",
                            nextOffset,
                            nextOffset + read - 1L,
                            file.length()
                        ),
                        buffer,
                        read
                    )
                    // On a conflict the server reports the offset it expects; resume from there.
                    if (chunk.code == 409) {
                        val payload = safeJson(chunk.body)
                        val returnedOffset = payload.optLong("next_offset", -1L)
                        // A missing next_offset reads as -1 and falls through to requireSuccess,
                        // which throws for the 409 unless the body marks it retryable.
                        if (returnedOffset in 0L..file.length()) {
                            nextOffset = returnedOffset
                            input.channel.position(nextOffset)
                            continue
                        }
                    }
                    requireSuccess(chunk)
                    val payload = JSONObject(chunk.body)
                    // The server's offset takes precedence, and the stream is repositioned to
                    // match it, so a server that accepted fewer bytes gets them again.
                    nextOffset = payload.optLong("next_offset", nextOffset + read)
                    input.channel.position(nextOffset)
                    // Progress is capped at 99 until the complete call succeeds, so a fully sent
                    // 1000-byte file reports 99, not 100.
                    val percent = minOf(99L, (nextOffset * 100L) / file.length()).toInt()
                    setProgressAsync(Data.Builder().putInt(PROGRESS_PERCENT, percent).build())
                }
            }

            requireSuccess(
                jsonRequest(
                    "POST",
                    "https://api.media-upload.example/createacc/creator-media-uploads/" +
                        uploadId + "/complete/",
                    token,
                    "{}"
                )
            )
            setProgressAsync(Data.Builder().putInt(PROGRESS_PERCENT, 100).build())
            finishSuccess(file)
            Result.success()
        } catch (error: RetryableUploadException) {
            retryOrFail(error)
        } catch (error: IOException) {
            retryOrFail(error)
        } catch (error: Exception) {
            permanentFailure(safeMessage(error))
        }
    }

    /**
     * Builds an unsent connection with timeouts, no caching, bearer authorization, a JSON Accept
     * header and a fixed environment header.
     */
    private fun connection(method: String, url: String, token: String): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.connectTimeout = 20_000
        connection.readTimeout = 45_000
        connection.useCaches = false
        connection.setRequestProperty("Authorization", "Bearer " + token.trim())
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("X-Karma-Environment", "prod")
        return connection
    }

    private fun jsonRequest(
        method: String,
        url: String,
        token: String,
        payload: String
    ): HttpResult {
        val bytes = payload.toByteArray(StandardCharsets.UTF_8)
        val connection = connection(method, url, token)
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        // Fixed-length streaming sends the body without buffering it and requires exactly
        // bytes.size bytes to be written.
        connection.setFixedLengthStreamingMode(bytes.size)
        connection.doOutput = true
        connection.outputStream.use { it.write(bytes) }
        return result(connection)
    }

    private fun binaryRequest(
        url: String,
        token: String,
        range: String,
        bytes: ByteArray,
        count: Int
    ): HttpResult {
        val connection = connection("PUT", url, token)
        connection.setRequestProperty("Content-Type", "application/octet-stream")
        connection.setRequestProperty("Content-Range", range)
        // Only the first count bytes of the shared chunk buffer are declared and written.
        connection.setFixedLengthStreamingMode(count)
        connection.doOutput = true
        connection.outputStream.use { it.write(bytes, 0, count) }
        return result(connection)
    }

    private fun result(connection: HttpURLConnection): HttpResult {
        val code = connection.responseCode
        // Error responses are read from errorStream, which can be null, in which case the body
        // stays empty.
        val stream = if (code >= 400) connection.errorStream else connection.inputStream
        val body = StringBuilder()
        // Lines are joined without their line breaks, and reading stops once the body reaches
        // 128000 characters.
        stream?.bufferedReader(StandardCharsets.UTF_8)?.use { reader ->
            var line: String?
            while (reader.readLine().also { line = it } != null && body.length < 128_000) {
                body.append(line)
            }
        }
        connection.disconnect()
        return HttpResult(code, body.toString())
    }

    private fun requireSuccess(result: HttpResult) {
        if (result.code in 200..299) return
        val payload = safeJson(result.body)
        val message = payload.optString("message", "Upload could not be completed.")
        // A 5xx status or a body flag of retryable true makes the error retryable, and any other
        // non-2xx status is permanent, with the server's message when it gives one.
        if (payload.optBoolean("retryable", false) || result.code >= 500) {
            throw RetryableUploadException(message)
        }
        throw PermanentUploadException(message)
    }

    /**
     * Blank or malformed bodies become an empty object, so callers can use opt lookups without
     * failing.
     */
    private fun safeJson(value: String): JSONObject {
        return try {
            JSONObject(value.ifBlank { "{}" })
        } catch (_: Exception) {
            JSONObject()
        }
    }

    /**
     * The state becomes complete before the local file is deleted, and any exception from the
     * delete is ignored.
     */
    private fun finishSuccess(file: File) {
        CreatorMediaUploadStore.updateState(appContext, "complete", "")
        try {
            file.delete()
        } catch (_: Exception) {
        }
    }

    private fun retryOrFail(error: Exception): Result {
        // runAttemptCount is 0 on the first run, so runs 0 through 4 retry and the run at count 5
        // fails with the error's message.
        return if (runAttemptCount < 5 && !isStopped) {
            CreatorMediaUploadStore.updateState(
                appContext,
                "waiting",
                safeMessage(error)
            )
            Result.retry()
        } else {
            permanentFailure(safeMessage(error))
        }
    }

    private fun permanentFailure(message: String): Result {
        CreatorMediaUploadStore.updateState(
            appContext,
            "failed",
            message
        )
        // The failure message is also returned as output data under OUTPUT_MESSAGE.
        return Result.failure(Data.Builder().putString(OUTPUT_MESSAGE, message).build())
    }

    private fun value(data: Data, key: String): String = data.getString(key).orEmpty()

    private fun safeMessage(error: Throwable?): String {
        val value = error?.message?.trim().orEmpty()
        // Messages are cut to 300 characters, and blank ones fall back to a generic text.
        return if (value.isNotEmpty()) value.take(300) else "Upload could not be completed."
    }

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        BufferedInputStream(FileInputStream(file)).use { input ->
            val buffer = ByteArray(1024 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                if (read > 0) digest.update(buffer, 0, read)
            }
        }
        return buildString(64) {
            // Each digest byte is written as two lowercase hex digits, which gives a 64-character
            // string for SHA-256.
            for (value in digest.digest()) append(String.format(Locale.US, "%02x", value))
        }
    }

    /**
     * Reads until limit bytes are buffered or the stream ends, so a smaller return value means end
     * of file.
     */
    private fun InputStream.readFully(
        buffer: ByteArray,
        limit: Int
    ): Int {
        var total = 0
        while (total < limit) {
            val count = read(buffer, total, limit - total)
            if (count < 0) break
            total += count
        }
        return total
    }

    class PermanentUploadException(message: String) : Exception(message)
    class RetryableUploadException(message: String) : Exception(message)
    class HttpResult(val code: Int, val body: String)

    companion object {
        const val TAG = "creator_media_upload"
        /**
         * Progress data and failure output use these keys, and the KEY_ constants name the input
         * data fields read through value.
         */
        const val PROGRESS_PERCENT = "percent"
        const val OUTPUT_MESSAGE = "message"

        const val KEY_FILE_PATH = "file_path"
        const val KEY_FILENAME = "filename"
        const val KEY_CONTENT_TYPE = "content_type"
        const val KEY_MEDIA_TYPE = "media_type"
        const val KEY_SOURCE_METHOD = "source_method"
        const val KEY_TITLE = "title"
        const val KEY_CAPTION = "caption"
        const val KEY_IDEMPOTENCY = "idempotency_key"
    }
}
