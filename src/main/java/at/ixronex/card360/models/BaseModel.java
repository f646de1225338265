/*
 * Adds to ApiModel a model type that Gson maps to the JSON key "mBaseType".
 */
package at.ixronex.card360.models;

import at.ixronex.card360.enums.ModelType;

import com.google.gson.annotations.SerializedName;
import com.melvitra.support.webservices.models.ApiModel;

public class BaseModel extends ApiModel {

    @SerializedName("mBaseType")
    public ModelType mBaseType;
}
