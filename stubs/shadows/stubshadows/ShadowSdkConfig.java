// Robolectric shadow standing in for the garsatia Go library's side of SdkConfig: the proxy
// keeps its values in Go through native accessors, and this shadow keeps them in fields.
package stubshadows;

import garsatia.SdkConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SdkConfig.class, isInAndroidSdk = false)
public class ShadowSdkConfig {
    /**
     * Both strings read null until set, where the Go library would return empty strings.
     */
    private String username;
    private String locale;

    @Implementation
    protected static int __New() {
        return Refnums.next();
    }

    @Implementation
    protected String getUsername() {
        return username;
    }

    @Implementation
    protected void setUsername(String username) {
        this.username = username;
    }

    @Implementation
    protected String getLocale() {
        return locale;
    }

    @Implementation
    protected void setLocale(String locale) {
        this.locale = locale;
    }
}
