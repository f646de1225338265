/*
 * Shared callback for a request that cannot reach the server.
 */
package at.ixronex.card360.requests;

interface ConnectionErrorListener {
	void onConnectionError();
}
