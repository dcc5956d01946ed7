package fr.synonia.nrj.models;

/**
 * Reply of the account calls (get_account_token, login, facebook_login, create_account,
 * update_account), also read from their error bodies. JSON object: {"token", "account":{"uid",
 * "status":int (0 = the account already exists), "nrjNewsletter":bool,
 * "partnersNewsletter":bool}}.
 */
public class UserAccountResponse {

    private String token;
    private Account account;

    public String getToken() {
        return token;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * The account the reply is about.
     */
    public static class Account {

        private String uid;
        private int status;
        private boolean nrjNewsletter;
        private boolean partnersNewsletter;

        public String getUid() {
            return uid;
        }

        public int getStatus() {
            return status;
        }

        public boolean isNrj_newsletter() {
            return nrjNewsletter;
        }

        public boolean isPartners_newsletter() {
            return partnersNewsletter;
        }
    }
}
