/*
 * Declares the backend's HTTP endpoints as Retrofit suspend functions, grouped as auth, stores and
 * members, sessions, and orders. register and login return the raw Response, so callers such as
 * the re-login in AuthInterceptor check the status and body themselves. Every other method returns
 * the decoded body, so Retrofit throws on a non-2xx status instead. Paths under /api/auth/ are not
 * retried by AuthInterceptor after a 401. Because each path starts with '/', Retrofit resolves it
 * from the host of the base URL.
 */
package com.allavan.ordering.data.api

import com.allavan.ordering.data.models.AuthResponse
import com.allavan.ordering.data.models.ChangePasswordRequest
import com.allavan.ordering.data.models.CreateStoreRequest
import com.allavan.ordering.data.models.CreateStoreResponse
import com.allavan.ordering.data.models.CurrentSessionResponse
import com.allavan.ordering.data.models.DraftRequest
import com.allavan.ordering.data.models.DraftResponse
import com.allavan.ordering.data.models.HistoryResponse
import com.allavan.ordering.data.models.InviteResponse
import com.allavan.ordering.data.models.JoinStoreRequest
import com.allavan.ordering.data.models.JoinStoreResponse
import com.allavan.ordering.data.models.LoginRequest
import com.allavan.ordering.data.models.MeResponse
import com.allavan.ordering.data.models.Member
import com.allavan.ordering.data.models.OkResponse
import com.allavan.ordering.data.models.OrderDetailResponse
import com.allavan.ordering.data.models.RegisterRequest
import com.allavan.ordering.data.models.SortsRequest
import com.allavan.ordering.data.models.StoreBrief
import com.allavan.ordering.data.models.StoreIdRequest
import com.allavan.ordering.data.models.StoreInfo
import com.allavan.ordering.data.models.SubmitRequest
import com.allavan.ordering.data.models.UpdateNameRequest
import com.allavan.ordering.data.models.UpdateRoleRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface EosApiService {

    @POST("/api/auth/register")
    suspend fun register(@Body req: RegisterRequest): Response<AuthResponse>

    @POST("/api/auth/login")
    suspend fun login(@Body req: LoginRequest): Response<AuthResponse>

    /**
     * No Authorization header is declared here or on any endpoint; AuthInterceptor adds the bearer
     * token.
     */
    @GET("/api/auth/me")
    suspend fun me(): MeResponse

    @POST("/api/auth/change-password")
    suspend fun changePassword(@Body req: ChangePasswordRequest): OkResponse

    @POST("/api/stores")
    suspend fun createStore(@Body req: CreateStoreRequest): CreateStoreResponse

    @POST("/api/stores/join")
    suspend fun joinStore(@Body req: JoinStoreRequest): JoinStoreResponse

    @GET("/api/stores/mine")
    suspend fun myStores(): List<StoreBrief>

    @GET("/api/stores/{id}")
    suspend fun storeInfo(@Path("id") storeId: Int): StoreInfo

    @GET("/api/stores/{id}/members")
    suspend fun members(@Path("id") storeId: Int): List<Member>

    /**
     * id is the store and mid is the member within it; the same pair identifies the member for
     * role changes and removal.
     */
    @PUT("/api/stores/{id}/members/{mid}/name")
    suspend fun updateMemberName(
        @Path("id") storeId: Int,
        @Path("mid") memberId: Int,
        @Body req: UpdateNameRequest
    ): OkResponse

    @PUT("/api/stores/{id}/members/{mid}/role")
    suspend fun updateMemberRole(
        @Path("id") storeId: Int,
        @Path("mid") memberId: Int,
        @Body req: UpdateRoleRequest
    ): OkResponse

    @DELETE("/api/stores/{id}/members/{mid}")
    suspend fun removeMember(
        @Path("id") storeId: Int,
        @Path("mid") memberId: Int
    ): OkResponse

    @PUT("/api/stores/{id}/sorts")
    suspend fun saveSorts(@Path("id") storeId: Int, @Body req: SortsRequest): OkResponse

    /**
     * Sends the store id twice, once in the path and again in the StoreIdRequest body.
     */
    @PUT("/api/stores/{id}/invite")
    suspend fun refreshInvite(@Path("id") storeId: Int, @Body req: StoreIdRequest): InviteResponse

    /**
     * The store is passed as the store_id query parameter rather than as a path segment, as in the
     * order endpoints below.
     */
    @GET("/api/sessions/current")
    suspend fun currentSession(@Query("store_id") storeId: Int): CurrentSessionResponse

    @PUT("/api/orders/draft")
    suspend fun saveDraft(@Body req: DraftRequest): DraftResponse

    @POST("/api/orders/submit")
    suspend fun submitOrder(@Body req: SubmitRequest): OkResponse

    /**
     * Takes the same SubmitRequest body as submitOrder.
     */
    @POST("/api/orders/withdraw")
    suspend fun withdrawOrder(@Body req: SubmitRequest): OkResponse

    /**
     * Offset paging with defaults 0 and 30, so the second page of 30 is offset=30, limit=30.
     */
    @GET("/api/orders/history")
    suspend fun orderHistory(
        @Query("store_id") storeId: Int,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 30
    ): HistoryResponse

    /**
     * Needs both the order id in the path and its store in store_id.
     */
    @GET("/api/orders/{id}")
    suspend fun orderDetail(
        @Path("id") orderId: Int,
        @Query("store_id") storeId: Int
    ): OrderDetailResponse
}
