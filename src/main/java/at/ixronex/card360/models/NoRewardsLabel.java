/*
 * Mutable single-label holder whose field stays package-visible.
 */
package at.ixronex.card360.models;

public class NoRewardsLabel {

    String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
