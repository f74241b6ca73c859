package com.dorribex.core.http

import com.dorribex.models.JsonData

import retrofit2.http.Body
import retrofit2.http.POST

import unnamed.BlocksEntity

interface PageApi {
    /**
     * This returns BlocksEntity directly, not wrapped in APIResp like the DorribexApi calls.
     */
    @POST("/v1/pages/getData")
    suspend fun getPageData(
        @Body body: JsonData
    ): BlocksEntity

}
