/*
 * Models a user account as Gson fills it from JSON: names, point balances, contact details,
 * photos, flags about a provisional card and age, and the user's organizations and notification
 * settings. Besides plain getters and a few setters for contact fields, it builds short
 * comma-separated lists of organization titles for display. It also turns empty photo strings into
 * null, so callers need only one check.
 */
package at.ixronex.card360.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class User extends BaseAPIModel{

    @SerializedName("username")
    private String username;
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("lastname")
    private String lastname;
    @SerializedName("points")
    private long points;
    @SerializedName("points_total")
    private long pointsTotal;
    @SerializedName("organizations")
    private List<Organization> organizations;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("photo")
    private String photo;
    @SerializedName("profile_photo")
    private String profilePhoto;
    @SerializedName("address")
    private String address;
    @SerializedName("street")
    private String street;
    @SerializedName("cardprovisional")
    private boolean isCardProvisional;
    @SerializedName("card_provisional_verified")
    private boolean isCardProvisionalVerified;
    @SerializedName("userover24")
    private boolean userOver24;
    /**
     * Starts as an empty list, so the getter returns a list rather than null when the JSON omits
     * the key.
     */
    @SerializedName("notification_settings")
    private ArrayList<NotificationSetting> notificationSettings = new ArrayList<>();

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public long getPoints() {
        return points;
    }

    public long getPointsTotal() {
        return pointsTotal;
    }

    public List<Organization> getOrganizations() {
        return organizations;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Maps an empty photo string to null, so a missing value and an empty one look the same to
     * callers; getProfilePhoto does the same for profilePhoto.
     */
    public String getPhoto() {
        if(this.photo != null && this.photo.isEmpty())
            return null;
        return photo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * Returns "" when organizations is null or empty; otherwise it returns the first title, or the
     * first two joined by ", " and followed by "...". For titles A, B, C the loop appends A, then
     * at i == 1 appends ", B..." and stops, giving "A, B...". The dots appear even when exactly
     * two exist, while a lone A gives just "A".
     */
    public String getOrganizationsNamesString() {
        if(organizations != null) {
            StringBuilder orgs = new StringBuilder();
            if (!organizations.isEmpty()) {
                int i = 0;
                for (Organization org : organizations) {
                    if (i == 1) {
                        orgs.append(", ");
                    }
                    orgs.append(org.getTitle());
                    // at most two names are shown, followed by "..."
                    if (i == 1) {
                        orgs.append("...");
                        break;
                    }
                    i++;
                }
            }
            return orgs.toString();
        }
        return "";
    }

    /**
     * Skips organizations whose isAccepted is false, and i counts only the accepted ones, so up to
     * three titles are shown. With accepted A, B, C and more it gives "A, B, C..."; exactly three
     * accepted also end in dots, while accepted A and B alone give "A, B".
     */
    public String getOrganizationsNamesStringForQuestAndRewardsHeader() {
        if(organizations != null) {
            StringBuilder orgs = new StringBuilder();
            if (!organizations.isEmpty()) {
                int i = 0;
                for (Organization organization : organizations) {
                    if (organization.isAccepted()) {
                        if (i == 1 || i == 2) {
                            orgs.append(", ");
                        }
                        orgs.append(organization.getTitle());
                        if (i == 2) {
                            orgs.append("...");
                            break;
                        }
                        i++;
                    }
                }
            }
            return orgs.toString();
        }
        return "";
    }

    /**
     * Joins first and last name with a space; String.concat throws NullPointerException if either
     * is null.
     */
    public String getFullName() {
        return firstname.concat(" ").concat(lastname);
    }

    public String getUsername() {
        return username;
    }

    public boolean isCardProvisional() {
        return isCardProvisional;
    }
    public boolean isAhaVerifyingProvisionalCard() {
        return isCardProvisionalVerified;
    }

    public boolean isOver24() {
        return userOver24;
    }

    @Override
    public String toString() {
        return "User{" +
                "username='" + username + '\'' +
                ", id=" + getId() +
                "} " + super.toString();
    }

    public ArrayList<NotificationSetting> getNotificationSettings() {
        return notificationSettings;
    }

    public String getProfilePhoto() {
        if(this.profilePhoto != null && this.profilePhoto.isEmpty())
            return null;
        return profilePhoto;
    }
}
