package com.melvitra.customerportal

import com.google.gson.Gson

import java.io.IOException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import retrofit2.HttpException

/**
 * Outcome of a webservice call.
 */
sealed class ResultWrapper<out T> {

	/**
	 * The call succeeded with the parsed answer.
	 */
	data class Success<out T>(val value: T) : ResultWrapper<T>()

	/**
	 * The server answered with an error status, or the call failed otherwise.
	 *
	 * @param code HTTP status code, null if there was no answer.
	 * @param error error body, null if it could not be read.
	 */
	data class GenericError(val code: Int? = null, val error: ErrorResponse? = null) : ResultWrapper<Nothing>()

	/**
	 * The server could not be reached or the connection broke.
	 */
	object NetworkError : ResultWrapper<Nothing>()
}

/**
 * Runs [apiCall] on [dispatcher] and wraps its answer or failure into a [ResultWrapper].
 */
suspend fun <T> safeApiCall(dispatcher: CoroutineDispatcher, apiCall: suspend () -> T): ResultWrapper<T> {
	return withContext(dispatcher) {
		try {
			ResultWrapper.Success(apiCall.invoke())
		} catch (throwable: Throwable) {
			when (throwable) {
				is IOException -> ResultWrapper.NetworkError
				is HttpException -> ResultWrapper.GenericError(throwable.code(), errorResponse(throwable))
				else -> ResultWrapper.GenericError()
			}
		}
	}
}

private fun errorResponse(exception: HttpException): ErrorResponse? {
	return try {
		Gson().fromJson(exception.response()?.errorBody()?.charStream(), ErrorResponse::class.java)
	} catch (e: Exception) {
		null
	}
}
