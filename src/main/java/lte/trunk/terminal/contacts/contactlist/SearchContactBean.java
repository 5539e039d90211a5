/*
 * Holds one contact search result: display name, number and number type, contact id, lookup key, a
 * type code, and optionally the matched character positions and the field the match came from.
 * Equality and hashing use only the contact id, so two results for different numbers of the same
 * contact are equal and collapse to one entry in a HashSet or as a HashMap key.
 */
package lte.trunk.terminal.contacts.contactlist;

public class SearchContactBean {
    public String data1;

    public String display_name;
    
    public String number_type; 
    
    public long contact_id; 
    
    public String lookupkey;
    
    public int uni_type;
    
    public int[] matchIndex;
    
    public String matchFrom;

    public SearchContactBean() {
        super();
    }

    public SearchContactBean(String name, String number, String numbertype,
            long id, String lookUpkey, int unitype) {
        super();
        this.display_name = name;
        this.data1 = number;
        this.number_type = numbertype;
        this.uni_type = unitype;
        this.contact_id = id;
        this.lookupkey = lookUpkey;
    }
    
    /**
     * Stores the given matchIndex array itself rather than a copy, so later changes by the caller
     * show through getMatchIndex.
     */
    public SearchContactBean(String name, String number, String numbertype,
            long id, String lookUpkey, int unitype, int[] matchIndex, String matchFrom) {
        super();
        this.display_name = name;
        this.data1 = number;
        this.number_type = numbertype;
        this.uni_type = unitype;
        this.contact_id = id;
        this.lookupkey = lookUpkey;
        this.matchIndex = matchIndex;
        this.matchFrom = matchFrom;
    }

    public String getNumber() {
        return data1;
    }

    public void setNumber(String number) {
        this.data1 = number;
    }

    public String getName() {
        return display_name;
    }

    public void setName(String name) {
        this.display_name = name;
    }

    public String getNumberType() {
        return number_type;
    }

    public void setNumberType(String number_type) {
        this.number_type = number_type;
    }

    public long getContactId() {
        return contact_id;
    }

    /**
     * The int argument widens to the long field, so ids beyond the int range can only be set
     * through a constructor.
     */
    public void setContactId(int contact_id) {
        this.contact_id = contact_id;
    }

    public String getLookUp() {
        return lookupkey;
    }

    public void setLookUp(String lookupkey) {
        this.lookupkey = lookupkey;
    }
    
    public int getUniType() {
        return uni_type;
    }

    public void setUniType(int uni_type) {
        this.uni_type = uni_type;
    }

    public int[] getMatchIndex() {
        return matchIndex;
    }

    public void setMatchIndex(int[] matchIndex) {
        this.matchIndex = matchIndex;
    }

    public String getMatchFrom() {
        return matchFrom;
    }

    public void setMatchFrom(String matchFrom) {
        this.matchFrom = matchFrom;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if(other instanceof SearchContactBean) {
            SearchContactBean contact = (SearchContactBean)other;
            // 联系人标示 id 相同，同为一个联系人
            return this.getContactId() == contact.getContactId();
        }
        else {
            // Any other type falls to identity comparison, which is false for every distinct
            // object.
            return super.equals(other);
        }
    }
    
    @Override
    public int hashCode()
    {
        // 以 31 为种子组合 id 字符串的哈希与 id 本身
        String mString = String.valueOf(this.contact_id);
        // Example: id 5 gives "5".hashCode() of 53, and 53 * 31 is 1643; 5 is not above
        // Integer.MAX_VALUE - 1643, so the result is 1648. Equal ids always give equal hashes,
        // which keeps this consistent with equals.
        int has = mString.hashCode();
        // Every id whose sum would pass Integer.MAX_VALUE hashes to Integer.MAX_VALUE, so such ids
        // share one bucket.
        if (this.contact_id > Integer.MAX_VALUE - has * 31) {
            return Integer.MAX_VALUE;
        }
        return ((has * 31)+ (int)this.contact_id);

    }
    
}
