// Robolectric shadow standing in for the garsatia Go library's side of SubmerchantInfo: the proxy
// keeps its values in Go through native accessors, and this shadow keeps them in fields.
package stubshadows;

import garsatia.SubmerchantInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SubmerchantInfo.class, isInAndroidSdk = false)
public class ShadowSubmerchantInfo {
    /**
     * Both strings read null until set, unlike the Go library, which returns empty strings.
     */
    private String accountID;
    private String name;

    @Implementation
    protected static int __New() {
        return Refnums.next();
    }

    @Implementation
    protected String getAccountID() {
        return accountID;
    }

    @Implementation
    protected void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    @Implementation
    protected String getName() {
        return name;
    }

    @Implementation
    protected void setName(String name) {
        this.name = name;
    }
}
