/*
 * Represents a sub-merchant's account ID, name, city, postal code and address, held on the Go side
 * behind a Java proxy that keeps only a reference number. Native getters and setters reach the
 * values through that number. Equality, hashing and the string form each call the five getters
 * again, so results track the latest setters.
 */
package garsatia;

import go.Seq;

import java.util.Arrays;

public final class SubmerchantInfo implements Seq.Proxy {
    static {
        // Runs Garsatia's static initialization before any native method here is used.
        Garsatia.touch();
    }

    private static native int __New();

    /**
     * Handle of the Go-side object; equals ignores it, so two handles with matching values count
     * as equal.
     */
    private final int refnum;

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    public final native String getAccountID();

    public final native String getAddress();

    public final native String getCity();

    public final native String getName();

    public final native String getPostalCode();

    public final native void setAccountID(String accountID);

    public final native void setAddress(String address);

    public final native void setCity(String city);

    public final native void setName(String name);

    public final native void setPostalCode(String postalCode);

    /**
     * Adopts a handle for a Go object that already exists and registers it with Seq.
     */
    SubmerchantInfo(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Allocates a new Go object via __New and keeps the returned handle.
     */
    public SubmerchantInfo() {
        this.refnum = __New();
        Seq.trackGoRef(this.refnum, this);
    }

    /**
     * Compares account ID, name, city, postal code and address in that order and returns false at
     * the first difference, so later getters are skipped.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof SubmerchantInfo)) {
            return false;
        }
        SubmerchantInfo that = (SubmerchantInfo) o;
        String thisAccountID = getAccountID();
        String thatAccountID = that.getAccountID();
        // Null-safe check: both null passes, one null fails, otherwise String.equals decides.
        if (thisAccountID == null) {
            if (thatAccountID != null) {
                return false;
            }
        } else if (!thisAccountID.equals(thatAccountID)) {
            return false;
        }
        String thisName = getName();
        String thatName = that.getName();
        if (thisName == null) {
            if (thatName != null) {
                return false;
            }
        } else if (!thisName.equals(thatName)) {
            return false;
        }
        String thisCity = getCity();
        String thatCity = that.getCity();
        if (thisCity == null) {
            if (thatCity != null) {
                return false;
            }
        } else if (!thisCity.equals(thatCity)) {
            return false;
        }
        String thisPostalCode = getPostalCode();
        String thatPostalCode = that.getPostalCode();
        if (thisPostalCode == null) {
            if (thatPostalCode != null) {
                return false;
            }
        } else if (!thisPostalCode.equals(thatPostalCode)) {
            return false;
        }
        String thisAddress = getAddress();
        String thatAddress = that.getAddress();
        if (thisAddress == null) {
            if (thatAddress != null) {
                return false;
            }
        } else if (!thisAddress.equals(thatAddress)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same five strings equals uses; nulls are allowed in Arrays.hashCode and hash as
     * zero.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[]{getAccountID(), getName(), getCity(), getPostalCode(), getAddress()});
    }

    /**
     * With only the name "A" set and the rest null it gives
     * "SubmerchantInfo{AccountID:null,Name:A,City:null,PostalCode:null,Address:null,}".
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SubmerchantInfo").append("{");
        b.append("AccountID:").append(getAccountID()).append(",");
        b.append("Name:").append(getName()).append(",");
        b.append("City:").append(getCity()).append(",");
        b.append("PostalCode:").append(getPostalCode()).append(",");
        b.append("Address:").append(getAddress()).append(",");
        b.append("}");
        return b.toString();
    }
}
