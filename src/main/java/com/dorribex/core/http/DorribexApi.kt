/*
 * Declares the suspend Retrofit endpoints this client calls: feature-flag evaluation, AI
 * instruction management, AI usage, widget top pages, mobile AI import, search, signed upload URLs
 * and multipart upload. Most methods return their body wrapped in APIResp, while getAiUsage
 * returns a bare SpaceAIStatus and uploadFile a raw Response. Every method typed by its body
 * throws HttpException on a non-2xx status.
 */
package com.dorribex.core.http

import com.dorribex.models.AIInstruction
import com.dorribex.models.APIResp
import com.dorribex.models.FileSign
import com.dorribex.models.SignBody
import com.dorribex.models.SpaceAIStatus
import com.dorribex.models.TopPageResp
import com.dorribex.models.req.FeatureBody
import com.dorribex.models.req.FuzzySearchBody
import com.dorribex.models.req.InstructionActionPayload
import com.dorribex.models.req.InstructionForm
import com.dorribex.models.req.MobileAIBlockImport
import com.dorribex.models.resp.AIImportResp
import com.dorribex.models.resp.FuzzySearchResp

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface DorribexApi {

    @POST("/v1/gray/features")
    suspend fun evaluateFeatures(@Body body: FeatureBody): APIResp<Map<String, Boolean>>

    @GET("/v1/ai/instructions")
    suspend fun getInstructions(): APIResp<List<AIInstruction>>

    /**
     * Create, update and delete all POST to the same path and differ only in the payload type they
     * send.
     */
    @POST("/v1/ai/instructions")
    suspend fun createInstruction(
        @Body payload: InstructionActionPayload<InstructionForm>
    ): APIResp<AIInstruction>

    @POST("/v1/ai/instructions")
    suspend fun updateInstruction(
        @Body payload: InstructionActionPayload<InstructionForm>
    ): APIResp<AIInstruction>

    @POST("/v1/ai/instructions")
    suspend fun deleteInstruction(
        @Body payload: InstructionActionPayload<Map<String, String>>
    ): APIResp<AIInstruction>


    @POST("/v1/file/getSignedPostUrl")
    suspend fun signedUrl(@Body body: SignBody): APIResp<FileSign>

    @Multipart
    @POST
    suspend fun uploadFile(
        @Url uploadUrl: String,
        @PartMap policyFormData: @JvmSuppressWildcards Map<String, RequestBody>,
        @Part file: MultipartBody.Part
    ): Response<Unit>

    /**
     * AI 使用信息
     */
    @GET("/v1/getAiUsage")
    suspend fun getAiUsage(@Query("space_id") spaceId: String): SpaceAIStatus

    /**
     * Same endpoint as getAiUsage above, but the body is parsed as APIResp<SpaceAIStatus> rather
     * than a bare SpaceAIStatus.
     */
    @GET("/v1/getAiUsage")
    suspend fun getAIUsage(@Query("space_id") spaceId: String): APIResp<SpaceAIStatus>

    /**
     * workspaceId is inserted as a path segment, URL-encoded by Retrofit.
     */
    @GET("/v1/transaction/getTopPagesBySpaceIdForIOS/{workspaceId}")
    suspend fun getTopPagesForWidget(
        @Path("workspaceId") workspaceId: String
    ): APIResp<TopPageResp>

    @POST("/v1/mobile-ai/import")
    suspend fun mobileAIImport(
        @Body body: MobileAIBlockImport
    ): APIResp<AIImportResp>


    @POST("/v1/search/advancedSearch")
    suspend fun fuzzySearchPage(@Body body: FuzzySearchBody): APIResp<FuzzySearchResp>
}
