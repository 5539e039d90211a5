/*
 * Holds the six text fields of one contact read from an import file. The setters store values
 * without checks, and toString passes each field through IoUtils.getConfusedText before joining
 * them for logging.
 */
package lte.trunk.terminal.contacts.utils;

import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class Contact {
    private String name;
    /**
     * After CSV import, this holds only digits or is empty.
     */
    private String PhoneTMO;
    /**
     * After CSV import, this holds only digits, '-' and '+', or is empty.
     */
    private String PhoneMobile;
    /**
     * After CSV import, this holds only digits and '-', or is empty.
     */
    private String PhoneLand;
    private String EmailPrivate;
    private String notes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneTMO() {
        return PhoneTMO;
    }

    public void setPhoneTMO(String phoneTMO) {
        PhoneTMO = phoneTMO;
    }

    public String getPhoneMobile() {
        return PhoneMobile;
    }

    public void setPhoneMobile(String phoneMobile) {
        PhoneMobile = phoneMobile;
    }

    public String getPhoneLand() {
        return PhoneLand;
    }

    public void setPhoneLand(String phoneLand) {
        PhoneLand = phoneLand;
    }

    public String getEmailPrivate() {
        return EmailPrivate;
    }

    public void setEmailPrivate(String emailPrivate) {
        EmailPrivate = emailPrivate;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Override
    public String toString() {
        // Used in the import logs, so no field appears here without first going through
        // getConfusedText.
        return "Contact [name=" + IoUtils.getConfusedText(name) + ", PhoneTMO="
                + IoUtils.getConfusedText(PhoneTMO) + ", PhoneMobile=" + IoUtils.getConfusedText(PhoneMobile)
                + ", PhoneLand=" + IoUtils.getConfusedText(PhoneLand) + ", EmailPrivate="
                + IoUtils.getConfusedText(EmailPrivate) + ", notes=" + IoUtils.getConfusedText(notes) + "]";
    }


}
