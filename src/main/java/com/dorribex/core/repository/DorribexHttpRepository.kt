/*
 * Uploads files to object storage and forwards other calls to the backend API. uploadToOSS first
 * asks the API for a signed upload policy, then passes that policy to uploadFile, which posts a
 * multipart form straight to the storage host. Every other method wraps one DorribexApi call in
 * handleApiResponse and returns its typed result.
 */
package com.dorribex.core.repository

import android.content.Context
import android.net.Uri

import com.dorribex.core.http.DorribexApi
import com.dorribex.core.http.uriToMultipartBodyPart
import com.dorribex.models.AIInstruction
import com.dorribex.models.FileInfo
import com.dorribex.models.FileSign
import com.dorribex.models.SignBody
import com.dorribex.models.SpaceAIStatus
import com.dorribex.models.TopPageResp
import com.dorribex.models.DorribexOSS
import com.dorribex.models.req.FeatureBody
import com.dorribex.models.req.FuzzySearchBody
import com.dorribex.models.req.InstructionActionPayload
import com.dorribex.models.req.InstructionForm
import com.dorribex.models.req.MobileAIBlockImport
import com.dorribex.models.resp.AIImportResp
import com.dorribex.models.resp.FuzzySearchResp
import com.dorribex.utils.handleApiResponse

import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Retrofit

class DorribexHttpRepository(private val api: DorribexApi) {
    suspend fun getFeatures(body: FeatureBody): Map<String, Boolean> = handleApiResponse {
        api.evaluateFeatures(body)
    }

    /**
     * Returns the stored file's bucket, URL and size only after both the signing call and the
     * upload succeed; any failure throws.
     */
    suspend fun uploadToOSS(context: Context, spaceId: String, fileInfo: FileInfo)
            : DorribexOSS {
        val signResp = api.signedUrl(
            body = SignBody(
                fileName = fileInfo.fileName,
                fileSize = fileInfo.fileSize.toInt(),
                type = fileInfo.fileType,
                spaceId = spaceId
            )
        )
        // Only response code 1000 proceeds; any other code throws with the server message.
        if (signResp.code != 1000) {
            throw Exception(signResp.message)
        } else {
            // A success code with null data also throws, through the elvis branch below.
            signResp.data?.run {
                val uploadResult = uploadFile(context, fileInfo.fileUri, this)
                if (!uploadResult) {
                    throw Exception("Upload file failed ${signResp.message}")
                } else {
                    // This return leaves uploadToOSS from inside the run block.
                    return DorribexOSS(
                        bucket = this.policyData.bucket,
                        url = this.fileUrl,
                        fileSize = fileInfo.fileSize.toInt(),
                    )
                }
            } ?: throw Exception(signResp.message)

        }
    }

    /**
     * Returns whether the storage host answered with an HTTP success status; the response body is
     * not read.
     */
    suspend fun uploadFile(
        context: Context,
        fileUrl: Uri,
        fileSign: FileSign
    ): Boolean {
        // 检查 fileUrl 是否有效
        if (fileSign.fileUrl.isBlank()) {
            throw Exception("从后端获取的 fileUrl (OSS key) 为空，无法上传文件")
        }
        
        val multipartBody = mutableMapOf<String, RequestBody>()
        // Every policy form field becomes a plain-text part.
        fileSign.policyData.formData.toMap().entries.forEach {
            multipartBody[it.key] = it.value.toRequestBody("text/plain".toMediaTypeOrNull())
        }
        // These two fields are written after the policy fields, so they replace any policy entries
        // with the same names; the OSS key comes from fileSign.fileUrl.
        multipartBody["success_action_status"] = "200".toRequestBody("text/plain".toMediaTypeOrNull())
        multipartBody["key"] = fileSign.fileUrl.toRequestBody("text/plain".toMediaTypeOrNull())

        val fileBodyPart = uriToMultipartBodyPart(context, fileUrl, "file")
        // A new client is built on each call, with 60-second limits, apart from the client behind
        // api.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        // The storage host named in the policy becomes the base URL. Retrofit throws if that URL
        // does not end in "/".
        val uploadFileApi = Retrofit.Builder()
            .baseUrl(fileSign.policyData.url)
            .client(okHttpClient)
            .build()
            .create(DorribexApi::class.java)
        // The empty path posts to the base URL itself.
        return uploadFileApi.uploadFile("", multipartBody, fileBodyPart).isSuccessful

    }

    suspend fun getInstructions(): List<AIInstruction> = handleApiResponse { api.getInstructions() }

    /**
     * Create, update and delete send the same payload shape and differ only in the action string.
     */
    suspend fun createInstruction(instruction: InstructionForm): AIInstruction = handleApiResponse {
        val param = InstructionActionPayload("create", instruction)
        api.createInstruction(param)
    }

    suspend fun updateInstruction(instruction: InstructionForm): AIInstruction = handleApiResponse {
        val param = InstructionActionPayload("update", instruction)
        api.updateInstruction(param)
    }

    suspend fun deleteInstruction(id: String): AIInstruction = handleApiResponse {
        // Delete sends only the id, not a full InstructionForm.
        val param = InstructionActionPayload("delete", mapOf("id" to id))
        api.deleteInstruction(param)
    }

    suspend fun getSpaceAIUsage(spaceId: String): SpaceAIStatus = handleApiResponse {
         api.getAIUsage(spaceId)
    }

    suspend fun mobileAIBlockImport(body: MobileAIBlockImport): AIImportResp = handleApiResponse {
        api.mobileAIImport(body)
    }

    suspend fun getTopPages(spaceId: String): TopPageResp = handleApiResponse {
        api.getTopPagesForWidget(spaceId)
    }

    suspend fun fuzzySearchPage(body: FuzzySearchBody): FuzzySearchResp = handleApiResponse {
        api.fuzzySearchPage(body)
    }
}
