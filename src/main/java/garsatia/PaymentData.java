/*
 * Exposes a Go-side payment request record to Java through a proxy that holds only a reference
 * number. Amount, currency, identifiers, mode codes and flags live on the Go side and are read or
 * written by native getters and setters through that number. A new proxy either creates a fresh Go
 * record via __New or adopts an existing handle, and both paths register the handle with Seq.
 * Equality, hashing and printing fetch all fifteen values again on each call, so they reflect the
 * latest setter calls.
 */
package garsatia;

import go.Seq;

import java.util.Arrays;

public final class PaymentData implements Seq.Proxy {
    static {
        // Runs Garsatia's static initialization before any of the native methods below are used.
        Garsatia.touch();
    }

    private static native int __New();

    /**
     * Go-side handle; two proxies with different handles still compare equal when all fifteen
     * values match, since equals never looks at it.
     */
    private final int refnum;

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    public final native long getAmount();

    public final native long getCurrency();

    public final native boolean getDccEnabled();

    public final native long getEntryMode();

    public final native boolean getForceConfigCheck();

    public final native String getInfoTag();

    public final native long getInstallmentCount();

    public final native boolean getKeepAlive();

    public final native String getOriginalTransactionID();

    public final native String getPaymentID();

    public final native String getPgCallbackURL();

    public final native boolean getSaveTerminalLog();

    public final native String getSubmerchantID();

    public final native long getTippingMode();

    public final native long getTransactionType();

    /**
     * Amount, currency, installment count and the transaction type, entry mode and tipping mode
     * are plain long values here; no range or meaning is checked on the Java side.
     */
    public final native void setAmount(long amount);

    public final native void setCurrency(long currency);

    public final native void setDccEnabled(boolean dccEnabled);

    public final native void setEntryMode(long entryMode);

    public final native void setForceConfigCheck(boolean forceConfigCheck);

    public final native void setInfoTag(String infoTag);

    public final native void setInstallmentCount(long installmentCount);

    public final native void setKeepAlive(boolean keepAlive);

    public final native void setOriginalTransactionID(String originalTransactionID);

    public final native void setPaymentID(String paymentID);

    public final native void setPgCallbackURL(String pgCallbackURL);

    public final native void setSaveTerminalLog(boolean saveTerminalLog);

    public final native void setSubmerchantID(String submerchantID);

    public final native void setTippingMode(long tippingMode);

    public final native void setTransactionType(long transactionType);

    /**
     * Adopts a handle for an existing Go record rather than allocating a new one; Seq tracks it
     * against this proxy.
     */
    PaymentData(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Allocates a new Go record and keeps its handle; the initial field values come from the Go
     * side.
     */
    public PaymentData() {
        this.refnum = __New();
        Seq.trackGoRef(this.refnum, this);
    }

    /**
     * Compares all fifteen values in a fixed order and returns false at the first mismatch, so
     * later native getters are not called then. Strings use a null-safe check where two nulls
     * count as equal.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof PaymentData)) {
            return false;
        }
        PaymentData that = (PaymentData) o;
        // Amount and currency are checked first; for example 1000 against 1000 with currencies 978
        // against 840 stops here with false.
        if (getAmount() != that.getAmount() || getCurrency() != that.getCurrency()) {
            return false;
        }
        String thisPaymentID = getPaymentID();
        String thatPaymentID = that.getPaymentID();
        if (thisPaymentID == null) {
            if (thatPaymentID != null) {
                return false;
            }
        } else if (!thisPaymentID.equals(thatPaymentID)) {
            return false;
        }
        if (getInstallmentCount() != that.getInstallmentCount()) {
            return false;
        }
        String thisOriginalTransactionID = getOriginalTransactionID();
        String thatOriginalTransactionID = that.getOriginalTransactionID();
        if (thisOriginalTransactionID == null) {
            if (thatOriginalTransactionID != null) {
                return false;
            }
        } else if (!thisOriginalTransactionID.equals(thatOriginalTransactionID)) {
            return false;
        }
        if (getDccEnabled() != that.getDccEnabled()) {
            return false;
        }
        String thisInfoTag = getInfoTag();
        String thatInfoTag = that.getInfoTag();
        if (thisInfoTag == null) {
            if (thatInfoTag != null) {
                return false;
            }
        } else if (!thisInfoTag.equals(thatInfoTag)) {
            return false;
        }
        // Six scalar values are compared in one short-circuit chain; any differing flag or mode
        // code ends the comparison.
        if (getSaveTerminalLog() != that.getSaveTerminalLog() || getForceConfigCheck() != that.getForceConfigCheck() || getTransactionType() != that.getTransactionType() || getEntryMode() != that.getEntryMode() || getTippingMode() != that.getTippingMode() || getKeepAlive() != that.getKeepAlive()) {
            return false;
        }
        String thisPgCallbackURL = getPgCallbackURL();
        String thatPgCallbackURL = that.getPgCallbackURL();
        if (thisPgCallbackURL == null) {
            if (thatPgCallbackURL != null) {
                return false;
            }
        } else if (!thisPgCallbackURL.equals(thatPgCallbackURL)) {
            return false;
        }
        String thisSubmerchantID = getSubmerchantID();
        String thatSubmerchantID = that.getSubmerchantID();
        if (thisSubmerchantID == null) {
            if (thatSubmerchantID != null) {
                return false;
            }
        } else if (!thisSubmerchantID.equals(thatSubmerchantID)) {
            return false;
        }
        // Reached only when every one of the fifteen values matched.
        return true;
    }

    /**
     * Hashes exactly the fifteen values equals compares, with primitives boxed, so equal proxies
     * hash alike. Because values change through setters, a proxy changed after going into a
     * hash-based collection will no longer be found there.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[]{Long.valueOf(getAmount()), Long.valueOf(getCurrency()), getPaymentID(), Long.valueOf(getInstallmentCount()), getOriginalTransactionID(), Boolean.valueOf(getDccEnabled()), getInfoTag(), Boolean.valueOf(getSaveTerminalLog()), Boolean.valueOf(getForceConfigCheck()), Long.valueOf(getTransactionType()), Long.valueOf(getEntryMode()), Long.valueOf(getTippingMode()), Boolean.valueOf(getKeepAlive()), getPgCallbackURL(), getSubmerchantID()});
    }

    /**
     * Appends each value as "Name:value," in the same order used by equals, so the final entry
     * still carries a comma before the closing brace; null strings print as "null".
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PaymentData").append("{");
        b.append("Amount:").append(getAmount()).append(",");
        b.append("Currency:").append(getCurrency()).append(",");
        b.append("PaymentID:").append(getPaymentID()).append(",");
        b.append("InstallmentCount:").append(getInstallmentCount()).append(",");
        b.append("OriginalTransactionID:").append(getOriginalTransactionID()).append(",");
        b.append("DccEnabled:").append(getDccEnabled()).append(",");
        b.append("InfoTag:").append(getInfoTag()).append(",");
        b.append("SaveTerminalLog:").append(getSaveTerminalLog()).append(",");
        b.append("ForceConfigCheck:").append(getForceConfigCheck()).append(",");
        b.append("TransactionType:").append(getTransactionType()).append(",");
        b.append("EntryMode:").append(getEntryMode()).append(",");
        b.append("TippingMode:").append(getTippingMode()).append(",");
        b.append("KeepAlive:").append(getKeepAlive()).append(",");
        b.append("PgCallbackURL:").append(getPgCallbackURL()).append(",");
        b.append("SubmerchantID:").append(getSubmerchantID()).append(",");
        b.append("}");
        return b.toString();
    }
}
