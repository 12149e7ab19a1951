/*
 * Use case returning a String that passes a ValidateParams bundle to FaceRepository.validateFace.
 * It unpacks the token, match level and request into named arguments.
 */
package io.talbevo.sdk

import com.google.gson.annotations.SerializedName

internal class FaceValidateUseCase(private val faceRepository: FaceRepository) :
    UseCase<String, FaceValidateUseCase.ValidateParams>() {

    override suspend fun execute(params: ValidateParams) =
        faceRepository.validateFace(
            accessToken = params.token,
            matchLevel = params.matchLevel,
            faceValidateRequest = params.faceValidateRequest
        )

    /**
     * SerializedName annotations let Gson map these params with keys matching the property names.
     */
    data class ValidateParams(
        @SerializedName("token") val token: String,
        @SerializedName("matchLevel") val matchLevel: Int,
        @SerializedName("faceValidateRequest") val faceValidateRequest: FaceValidateRequest
    ) {
        override fun toString(): String {
            return "Params(token=$token, matchLevel=$matchLevel, faceValidateRequest=$faceValidateRequest)"
        }
    }
}
