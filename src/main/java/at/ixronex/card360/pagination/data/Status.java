/*
 * Load states; the paging adapter shows its retry button only for FAILED.
 */
package at.ixronex.card360.pagination.data;

public enum Status {
    RUNNING,
    SUCCESS,
    FAILED,
    NO_CONNECTION
}
