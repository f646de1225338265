/*
 * Declares no fields or methods, so an instance carries only its class type.
 */
package at.ixronex.card360.models;

public class QuestLabelDate {
}
