/*
 * Holds one person's profile as eight string fields, created only through the nested Builder. A
 * caller chains Builder setters, then calls build(), which copies the builder's current values
 * into a new PersonalInfo. The instance stays mutable afterwards through its own setters, and
 * toString renders every field for logging or debugging.
 */
package lte.trunk.terminal.contacts.userprofile;

public class PersonalInfo {
    private String mAccount;
    private String mUserName;
    private String mDepartment;
    private String mTmoNumber;
    private String mStatus;
    private String mLandNumber;
    private String mPubNumber;
    private String mEmail;

    /**
     * Private, so Builder.build() is the only way to create an instance; each field is copied from
     * the builder at that moment, so later builder calls do not change an instance already built.
     */
    private PersonalInfo(Builder builder) {
        this.mAccount = builder.account;
        this.mUserName = builder.userName;
        this.mDepartment = builder.department;
        this.mTmoNumber = builder.tmoNumber;
        this.mStatus = builder.status;
        this.mLandNumber = builder.landNumber;
        this.mPubNumber = builder.pubNumber;
        this.mEmail = builder.email;
    }

    public String getAccount() {
        return mAccount;
    }

    /**
     * Setters here change a built instance in place with no validation; null is accepted and
     * simply stored.
     */
    public void setAccount(String account) {
        mAccount = account;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getDepartment() {
        return mDepartment;
    }

    public void setDepartment(String department) {
        mDepartment = department;
    }

    public String getTmoNumber() {
        return mTmoNumber;
    }

    public void setTmoNumber(String tmoNumber) {
        mTmoNumber = tmoNumber;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getLandNumber() {
        return mLandNumber;
    }

    public void setLandNumber(String landNumber) {
        mLandNumber = landNumber;
    }

    public String getPubNumber() {
        return mPubNumber;
    }

    public void setPubNumber(String pubNumber) {
        mPubNumber = pubNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    @Override
    public String toString() {
        // Fields never set print as the text null inside quotes, e.g. an instance built with only
        // account "a" gives mAccount='a', mUserName='null' and so on, so a quoted null cannot be
        // told apart from the literal string "null".
        return "PersonalInfo{" +
                "mAccount='" + mAccount + '\''
                + ", mUserName='" + mUserName + '\''
                + ", mDepartment='" + mDepartment + '\''
                + ", mTmoNumber='" + mTmoNumber + '\''
                + ", mStatus='" + mStatus + '\''
                + ", mLandNumber='" + mLandNumber + '\''
                + ", mPubNumber='" + mPubNumber + '\''
                + ", mEmail='" + mEmail + '\''
                + '}';
    }

    /**
     * Every field starts as null, and each setter returns this so calls can be chained; setting
     * the same field twice keeps the last value.
     */
    public static class Builder {
        private String account;
        private String userName;
        private String department;
        private String tmoNumber;
        private String status;
        private String landNumber;
        private String pubNumber;
        private String email;

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setDepartment(String department) {
            this.department = department;
            return this;
        }

        public Builder setTmoNumber(String tmoNumber) {
            this.tmoNumber = tmoNumber;
            return this;
        }

        public Builder setStatus(String status) {
            this.status = status;
            return this;
        }

        public Builder setLandNumber(String landNumber) {
            this.landNumber = landNumber;
            return this;
        }

        public Builder setPubNumber(String pubNumber) {
            this.pubNumber = pubNumber;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        /**
         * Each call returns a distinct instance, so one builder can be reused to produce several
         * objects that share the values set so far.
         */
        public PersonalInfo build() {
            return new PersonalInfo(this);
        }
    }
}
