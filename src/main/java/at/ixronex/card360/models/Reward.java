/*
 * Holds one reward record as Gson fills it from JSON keys, with a getter for each field and a
 * setter only for the code. Type and status arrive as plain ints that callers compare against the
 * constants declared here. getColorForType maps the type to an Android color resource for display.
 */
package at.ixronex.card360.models;

import at.ixronex.card360.R;

import com.google.gson.annotations.SerializedName;

public class Reward extends BaseAPIModel {
    /**
     * Values of rewardType. getColorForType gives each its own color and a gray fallback for
     * anything else, including 0 when the key is absent.
     */
    public static final int TYPE_CLAIM = 1;
    public static final int TYPE_APPLY = 2;

    /**
     * Values of rewardStatus; 0 means no status yet and has no constant of its own.
     */
    public static final int STATUS_FROZEN = 1;
    public static final int STATUS_RECEIVED = 2;
    public static final int STATUS_REDEEMED = 3;

    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("valid_to")
    private String validTo;
    @SerializedName("validity_from")
    private String validityFrom;
    @SerializedName("points_req")
    private int pointsRequired;
    @SerializedName("detaillink")
    private String detailLink;

    @SerializedName("agerestriction")
    private int agerestriction;
    @SerializedName("sponsor")
    private Sponsor sponsor;
    @SerializedName("stock")
    private int stock;
    @SerializedName("stock_overall")
    private int stockOverall;
    @SerializedName("valid_days")
    private int validDays;
    /**
     * Read from interval_days as a boolean, unlike the integer validDays that sits beside it.
     */
    @SerializedName("interval_days")
    private boolean intervalDays;
    @SerializedName("receive_date")
    private String receiveDate;
    @SerializedName("imageurl")
    private String imageUrl;
    @SerializedName("status_reward")
    private int rewardStatus; //0 - no Status yet, 1-frozen 2-Received , 3-Redeemed
    @SerializedName("type_reward")
    private int rewardType; //1 - claim and 2 - apply
    @SerializedName("redeem_date")
    private String redeemDate;
    @SerializedName("lottery_drawing_date")
    private String lotteryDrawingDate;
    @SerializedName("code")
    private String code;


    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPointsRequired() {
        return pointsRequired;
    }

    public String getValidityFrom() {
        return validityFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public boolean isIntervalDays() {
        return intervalDays;
    }

    public int getValidDays() {
        return validDays;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getDetailLink() {
        return detailLink;
    }

    public int getStatus() {
        return rewardStatus;
    }

    public int getStockOverall() {
        return stockOverall;
    }

    public int getStock() {
        return stock;
    }

    public Sponsor getSponsor() {
        return sponsor;
    }

    public int getAgerestriction() {
        return agerestriction;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public String getLotteryDrawingDate() {
        return lotteryDrawingDate;
    }

    public String getReceiveDate() {
        return receiveDate;
    }

    /**
     * Returns a resource id, not a color value, so callers must resolve it through the resources.
     * For example, rewardType 2 gives R.color.purple, while 0 or 3 fall through to
     * R.color.gray_transparent.
     */
    public int getColorForType() {
        switch (rewardType) {
            case TYPE_APPLY:
                return R.color.purple;
            case TYPE_CLAIM:
                return R.color.light_blue;
            default:
                return R.color.gray_transparent;
        }
    }

    public String getCode() {
        return code;
    }

    /**
     * This is the only setter, so a code obtained after parsing can be stored on the same object.
     */
    public void setCode(String code) {
        this.code = code;
    }
}
