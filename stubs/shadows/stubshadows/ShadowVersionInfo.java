// Robolectric shadow standing in for the garsatia Go library's side of VersionInfo: the proxy
// keeps its values in Go through native accessors, and this shadow keeps them in fields.
package stubshadows;

import garsatia.VersionInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = VersionInfo.class, isInAndroidSdk = false)
public class ShadowVersionInfo {
    /**
     * All three strings read null until set, whereas the Go library would return empty strings.
     */
    private String version;
    private String os;
    private String architecture;

    @Implementation
    protected static int __New() {
        return Refnums.next();
    }

    @Implementation
    protected String getVersion() {
        return version;
    }

    @Implementation
    protected void setVersion(String version) {
        this.version = version;
    }

    @Implementation
    protected String getOS() {
        return os;
    }

    @Implementation
    protected void setOS(String os) {
        this.os = os;
    }

    @Implementation
    protected String getArchitecture() {
        return architecture;
    }

    @Implementation
    protected void setArchitecture(String architecture) {
        this.architecture = architecture;
    }
}
