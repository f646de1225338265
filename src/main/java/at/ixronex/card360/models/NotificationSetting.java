/*
 * Gson model for one notification setting with item id, label, and disabled and checked flags. The
 * flags are stored as Boolean but returned as boolean, and setChecked lets the checked state
 * change locally.
 */
package at.ixronex.card360.models;

import com.google.gson.annotations.SerializedName;

public class NotificationSetting {

    @SerializedName("itemid")
    private int itemid;

    @SerializedName("label")
    private String label;

    @SerializedName("disabled")
    private Boolean disabled;

    @SerializedName("checked")
    private Boolean checked;

    public String getLabel() {
        return this.label;
    }

    /**
     * Expects "disabled" to be present in the JSON; a null value throws NullPointerException when
     * unboxed here, and isChecked behaves the same way.
     */
    public boolean isDisabled() {
        return this.disabled;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getItemId() {
        return itemid;
    }
}
