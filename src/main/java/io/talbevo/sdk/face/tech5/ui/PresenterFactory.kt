package io.talbevo.sdk.face.tech5.ui

import io.talbevo.sdk.FaceApiRepository
import io.talbevo.sdk.FaceDetectionRepository
import io.talbevo.sdk.FaceEnrollmentRepository
import io.talbevo.sdk.FaceValidateUseCase
import io.talbevo.sdk.FaceValidationRepository
import io.talbevo.sdk.FaceViewModelFactory
import io.talbevo.sdk.RepositoryProvider
import io.talbevo.sdk.core.TalbevoSDK

/**
 * Builds the view model factory from five components. Each one gets its own RepositoryProvider
 * over the shared apiProvider. TalbevoSDK.appContainer must be initialized before the lazy view
 * model is first read.
 */
object PresenterFactory : () -> FaceViewModelFactory {
    override operator fun invoke(): FaceViewModelFactory {
        return FaceViewModelFactory(
            FaceDetectionRepository(RepositoryProvider(TalbevoSDK.appContainer.apiProvider)),
            FaceApiRepository(RepositoryProvider(TalbevoSDK.appContainer.apiProvider)),
            FaceValidateUseCase(RepositoryProvider(TalbevoSDK.appContainer.apiProvider)),
            FaceEnrollmentRepository(RepositoryProvider(TalbevoSDK.appContainer.apiProvider)),
            FaceValidationRepository(RepositoryProvider(TalbevoSDK.appContainer.apiProvider)),
        )
    }
}
