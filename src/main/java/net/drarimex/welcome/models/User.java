/*
 * Holds a user's profile: names, contact and address data, organization, notification settings and
 * tokens, plus a shared instance reached through getInstance. Several values are stored twice,
 * under a capitalized field name and a lower-case one. The setters write both copies, and the
 * getters return the capitalized copy when it is non-empty, so data filled into either spelling
 * reads the same way.
 */
package net.drarimex.welcome.models;

public class User {

    /**
     * Shared instance, created on first use by getInstance. The public constructor still lets
     * other, separate instances exist beside it.
     */
    private static User usr = null;
    private String address;
    private String city;
    private String country;
    /**
     * country/Country, firstName/FirstName, lastName/LastName, phone/Phone, Photo/imgUrl and
     * Role/select_Role each hold one value under two names. Any new code that writes these fields
     * must keep both copies in step.
     */
    private String Country;
    private String DAS;
    private String email;
    private String EmailNotifications;
    private String firstName;
    private String FirstName;
    private String GBU;
    private String imgUrl;
    private String language;
    private String lastName;
    private String LastName;
    private String location;
    private String login;
    private String notificationChannels;
    private String organization;
    private String phone;
    private String Phone;
    private String Photo;
    private String postalCode;
    private String pushToken;
    private String PushNotifications;
    private String Role;
    private String select_Role;
    private String SmsNotifications;
    private String token;
    private String university;
    private String VoiceNotifications;


    public User(){
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static User getInstance() {
        if (usr == null) {
            usr = new User();
        }
        return usr;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    /**
     * Returns Country unless it is null or empty, otherwise country, which may itself be null. For
     * example, Country "" with country "FR" gives "FR".
     */
    public String getCountry() {
        if(Country != null && !Country.isEmpty())
            return Country;
        else
            return country;
    }

    public String getDAS() {
        return DAS;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailNotifications() {
        return EmailNotifications;
    }

    /**
     * Unlike getCountry, this never returns null. It returns FirstName when non-empty, else
     * firstName, else the empty string, so both null gives "".
     */
    public String getFirstName() {
        if(FirstName != null && !FirstName.isEmpty())
            return FirstName;
        else
            return firstName == null ? "" : firstName;
    }

    public String getGBU() {
        return GBU;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Same order as getFirstName: LastName, then lastName, then the empty string.
     */
    public String getLastName() {
        if(LastName != null && !LastName.isEmpty())
            return LastName;
        else
            return lastName == null ? "" : lastName;
    }

    public String getLocation() {
        return location;
    }

    public String getLogin() {
        return login;
    }

    public String getNotificationChannels() {
        return notificationChannels;
    }

    public String getOrganization() {
        return organization;
    }

    /**
     * Returns Phone when non-empty, else phone, which may be null.
     */
    public String getPhone() {
        if(Phone != null && !Phone.isEmpty())
            return Phone;
        else
            return phone;
    }

    /**
     * Returns Photo when non-empty, else imgUrl, which may be null.
     */
    public String getPhoto() {
        if(Photo != null && !Photo.isEmpty())
            return Photo;
        else
            return imgUrl;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPushNotifications() {
        return PushNotifications;
    }

    public String getPushToken() {
        return pushToken;
    }

    /**
     * Returns Role when non-empty, else select_Role.
     */
    public String getRole() {
        if(Role != null && !Role.isEmpty())
            return Role;
        else
            return select_Role;
    }

    public String getSmsNotifications() {
        return SmsNotifications;
    }

    public String getToken() {
        return token;
    }

    public String getUniversity() {
        return university;
    }

    public String getVoiceNotifications() {
        return VoiceNotifications;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Writes both spellings, so getCountry returns the new value whichever field held data before.
     * Passing "" or null sets both fields to it, and getCountry then returns that same value.
     */
    public void setCountry(String country) {
        this.Country = country;
        this.country = country;
    }

    public void setDAS(String DAS) {
        this.DAS = DAS;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailNotifications(String emailNotifications) {
        EmailNotifications = emailNotifications;
    }

    /**
     * Keeps both fields equal. After passing null, getFirstName falls through to the empty string.
     */
    public void setFirstName(String firstName) {
        this.FirstName = firstName;
        this.firstName = firstName;
    }

    public void setGBU(String GBU) {
        this.GBU = GBU;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
        this.lastName = lastName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setNotificationChannels(String notificationChannels) {
        this.notificationChannels = notificationChannels;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setPhone(String phone) {
        this.Phone = phone;
        this.phone = phone;
    }

    /**
     * Also overwrites imgUrl, so any earlier image URL is replaced.
     */
    public void setPhoto(String photo) {
        this.Photo = photo;
        imgUrl = photo;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPushNotifications(String pushNotifications) {
        PushNotifications = pushNotifications;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Sets select_Role as well, so getRole returns this value even when role is empty.
     */
    public void setRole(String role) {
        this.Role = role;
        select_Role = role;
    }

    public void setSmsNotifications(String smsNotifications) {
        SmsNotifications = smsNotifications;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public void setVoiceNotifications(String voiceNotifications) {
        VoiceNotifications = voiceNotifications;
    }
}
