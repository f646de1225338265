package com.melvitra.customerportal

import java.nio.charset.StandardCharsets
import java.security.MessageDigest

/**
 * A plain JVM SHA512 implementation, or even better Kotlin extension function.
 *
 * @param input String to hash with SHA512.
 * @param salt for additional security leave default is null.
 * @return hashed salted String
 */
fun String.sha512(salt: String? = null): String? {
	try {
		val digest = MessageDigest.getInstance("SHA-512")
		// Salt is prepended to the input; a null or empty salt hashes the input alone.
		if (salt != null && salt.isNotEmpty()) {
			digest.update(salt.toByteArray(StandardCharsets.UTF_8))
		}
		val hashBytes = digest.digest(this.toByteArray(StandardCharsets.UTF_8))
		val sb = StringBuilder()
		for (hashByte in hashBytes) {
			val value = hashByte.toInt() and 0xff
			// Adding 0x100 then dropping the first digit keeps two hex digits per byte, e.g. 10 ->
			// "10a" -> "0a".
			sb.append(Integer.toString(value + 0x100, 16).substring(1))
		}
		return sb.toString()
	} catch (ex: Exception) {
		ex.printStackTrace()
	}
	return null
}
