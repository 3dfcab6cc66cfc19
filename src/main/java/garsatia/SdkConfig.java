/*
 * Holds SDK settings on the Go side behind a Java proxy identified only by a reference number.
 * Gateway URL, credentials, locale, file-system root and a storage object are all read and written
 * by native calls through that number. Equality, hashing and printing fetch the seven values again
 * on each call, so they follow any setter used since.
 */
package garsatia;

import go.Seq;

import java.util.Arrays;

public final class SdkConfig implements Seq.Proxy {
    static {
        // Runs Garsatia's static initialization before any native method here is used.
        Garsatia.touch();
    }

    private static native int __New();

    /**
     * Go-side handle and the only Java field; equality ignores it and compares the seven values
     * instead.
     */
    private final int refnum;

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    public final native String getAPIKey();

    public final native String getFileSystemRoot();

    public final native String getGatewayURL();

    public final native String getLocale();

    public final native String getPassword();

    /**
     * Unlike the other getters this returns an object, a FileSystem, rather than a string.
     */
    public final native FileSystem getStorage();

    public final native String getUsername();

    public final native void setAPIKey(String apiKey);

    public final native void setFileSystemRoot(String fileSystemRoot);

    public final native void setGatewayURL(String gatewayURL);

    public final native void setLocale(String locale);

    public final native void setPassword(String password);

    public final native void setStorage(FileSystem fileSystem);

    public final native void setUsername(String username);

    /**
     * Adopts a handle for an existing Go object and registers it with Seq, with no new allocation.
     */
    SdkConfig(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Creates a fresh Go object via __New; its starting values are whatever the Go side assigns.
     */
    public SdkConfig() {
        this.refnum = __New();
        Seq.trackGoRef(this.refnum, this);
    }

    /**
     * Checks gateway URL, API key, username, password, storage, file-system root and locale in
     * that order, returning false at the first difference. Each string check treats two nulls as
     * equal and a single null as unequal.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof SdkConfig)) {
            return false;
        }
        SdkConfig that = (SdkConfig) o;
        String thisGatewayURL = getGatewayURL();
        String thatGatewayURL = that.getGatewayURL();
        if (thisGatewayURL == null) {
            if (thatGatewayURL != null) {
                return false;
            }
        } else if (!thisGatewayURL.equals(thatGatewayURL)) {
            return false;
        }
        String thisAPIKey = getAPIKey();
        String thatAPIKey = that.getAPIKey();
        if (thisAPIKey == null) {
            if (thatAPIKey != null) {
                return false;
            }
        } else if (!thisAPIKey.equals(thatAPIKey)) {
            return false;
        }
        String thisUsername = getUsername();
        String thatUsername = that.getUsername();
        if (thisUsername == null) {
            if (thatUsername != null) {
                return false;
            }
        } else if (!thisUsername.equals(thatUsername)) {
            return false;
        }
        String thisPassword = getPassword();
        String thatPassword = that.getPassword();
        if (thisPassword == null) {
            if (thatPassword != null) {
                return false;
            }
        } else if (!thisPassword.equals(thatPassword)) {
            return false;
        }
        // Storage comparison delegates to FileSystem's own equals once this side is non-null, so
        // its result depends on how FileSystem defines equality.
        FileSystem thisStorage = getStorage();
        FileSystem thatStorage = that.getStorage();
        if (thisStorage == null) {
            if (thatStorage != null) {
                return false;
            }
        } else if (!thisStorage.equals(thatStorage)) {
            return false;
        }
        String thisFileSystemRoot = getFileSystemRoot();
        String thatFileSystemRoot = that.getFileSystemRoot();
        if (thisFileSystemRoot == null) {
            if (thatFileSystemRoot != null) {
                return false;
            }
        } else if (!thisFileSystemRoot.equals(thatFileSystemRoot)) {
            return false;
        }
        String thisLocale = getLocale();
        String thatLocale = that.getLocale();
        if (thisLocale == null) {
            if (thatLocale != null) {
                return false;
            }
        } else if (!thisLocale.equals(thatLocale)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same seven values equals uses, including the storage object's own hash, keeping
     * equal configs on equal hashes.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[]{getGatewayURL(), getAPIKey(), getUsername(), getPassword(), getStorage(), getFileSystemRoot(), getLocale()});
    }

    /**
     * Writes every value, credentials included, as "Name:value," with a trailing comma before the
     * brace; storage prints through its own toString, or "null" when absent.
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("SdkConfig").append("{");
        b.append("GatewayURL:").append(getGatewayURL()).append(",");
        b.append("APIKey:").append(getAPIKey()).append(",");
        b.append("Username:").append(getUsername()).append(",");
        b.append("Password:").append(getPassword()).append(",");
        b.append("Storage:").append(getStorage()).append(",");
        b.append("FileSystemRoot:").append(getFileSystemRoot()).append(",");
        b.append("Locale:").append(getLocale()).append(",");
        b.append("}");
        return b.toString();
    }
}
