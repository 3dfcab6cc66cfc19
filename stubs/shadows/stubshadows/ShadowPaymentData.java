// Robolectric shadow standing in for the garsatia Go library's side of PaymentData: the proxy
// keeps its values in Go through native accessors, and this shadow keeps them in fields.
package stubshadows;

import garsatia.PaymentData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PaymentData.class, isInAndroidSdk = false)
public class ShadowPaymentData {
    private long amount;
    private long currency;
    /**
     * paymentID and submerchantID read null until set, where the Go library would return empty
     * strings.
     */
    private String paymentID;
    private long transactionType;
    private boolean keepAlive;
    private String submerchantID;

    @Implementation
    protected static int __New() {
        return Refnums.next();
    }

    @Implementation
    protected long getAmount() {
        return amount;
    }

    @Implementation
    protected void setAmount(long amount) {
        this.amount = amount;
    }

    @Implementation
    protected long getCurrency() {
        return currency;
    }

    @Implementation
    protected void setCurrency(long currency) {
        this.currency = currency;
    }

    @Implementation
    protected String getPaymentID() {
        return paymentID;
    }

    @Implementation
    protected void setPaymentID(String paymentID) {
        this.paymentID = paymentID;
    }

    @Implementation
    protected long getTransactionType() {
        return transactionType;
    }

    @Implementation
    protected void setTransactionType(long transactionType) {
        this.transactionType = transactionType;
    }

    @Implementation
    protected boolean getKeepAlive() {
        return keepAlive;
    }

    @Implementation
    protected void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    @Implementation
    protected String getSubmerchantID() {
        return submerchantID;
    }

    @Implementation
    protected void setSubmerchantID(String submerchantID) {
        this.submerchantID = submerchantID;
    }
}
