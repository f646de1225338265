/*
 * Plain holder for a single label string, with a getter and setter.
 */
package at.ixronex.card360.models;

public class RewardRedeemedLabel {

    String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
