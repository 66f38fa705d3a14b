package cn.zalvemex.model;

/**
 * Reply body of the account calls: accessToken (password login), token (third-party logins and the
 * change-mobile step) and the per-field validation messages in password.
 */
public class RegisteredModel {

    private String accessToken;
    private String token;
    private String[] password;

    public String getAccessToken() {
        return accessToken;
    }

    public String getToken() {
        return token;
    }

    public String[] getPassword() {
        return password;
    }
}
