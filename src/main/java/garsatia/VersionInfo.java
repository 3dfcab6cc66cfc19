/*
 * Carries version, architecture, OS and commit strings held on the Go side behind a Java proxy
 * that stores only a reference number. Native getters and setters reach the values through that
 * number, and equality, hashing and printing fetch all four again on each call.
 */
package garsatia;

import go.Seq;

import java.util.Arrays;

public final class VersionInfo implements Seq.Proxy {
    static {
        // Runs Garsatia's static initialization before any native method here is used.
        Garsatia.touch();
    }

    private static native int __New();

    /**
     * Go-side handle and the only Java field; it plays no part in equals or hashCode.
     */
    private final int refnum;

    @Override // go.Seq.Proxy
    public final int incRefnum() {
        Seq.incGoRef(this.refnum, this);
        return this.refnum;
    }

    public final native String getArchitecture();

    public final native String getCommit();

    public final native String getOS();

    public final native String getVersion();

    public final native void setArchitecture(String architecture);

    public final native void setCommit(String commit);

    public final native void setOS(String os);

    public final native void setVersion(String version);

    /**
     * Adopts a handle for an existing Go object and registers it with Seq, with no new allocation.
     */
    VersionInfo(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Creates a fresh Go object via __New; its starting strings come from the Go side.
     */
    public VersionInfo() {
        this.refnum = __New();
        Seq.trackGoRef(this.refnum, this);
    }

    /**
     * Compares version, architecture, OS and commit in that order and stops at the first mismatch,
     * so the remaining native getters are not called.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof VersionInfo)) {
            return false;
        }
        VersionInfo that = (VersionInfo) o;
        String thisVersion = getVersion();
        String thatVersion = that.getVersion();
        // Two nulls count as equal here, while a null against any string, even an empty one,
        // fails.
        if (thisVersion == null) {
            if (thatVersion != null) {
                return false;
            }
        } else if (!thisVersion.equals(thatVersion)) {
            return false;
        }
        String thisArchitecture = getArchitecture();
        String thatArchitecture = that.getArchitecture();
        if (thisArchitecture == null) {
            if (thatArchitecture != null) {
                return false;
            }
        } else if (!thisArchitecture.equals(thatArchitecture)) {
            return false;
        }
        String thisOS = getOS();
        String thatOS = that.getOS();
        if (thisOS == null) {
            if (thatOS != null) {
                return false;
            }
        } else if (!thisOS.equals(thatOS)) {
            return false;
        }
        String thisCommit = getCommit();
        String thatCommit = that.getCommit();
        if (thisCommit == null) {
            if (thatCommit != null) {
                return false;
            }
        } else if (!thisCommit.equals(thatCommit)) {
            return false;
        }
        return true;
    }

    /**
     * Uses the four strings equals compares, so equal proxies share a hash; a setter call changes
     * it.
     */
    public int hashCode() {
        return Arrays.hashCode(new Object[]{getVersion(), getArchitecture(), getOS(), getCommit()});
    }

    /**
     * For version "1.2", architecture "arm64", OS "android" and a null commit it returns
     * "VersionInfo{Version:1.2,Architecture:arm64,OS:android,Commit:null,}".
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("VersionInfo").append("{");
        b.append("Version:").append(getVersion()).append(",");
        b.append("Architecture:").append(getArchitecture()).append(",");
        b.append("OS:").append(getOS()).append(",");
        b.append("Commit:").append(getCommit()).append(",");
        b.append("}");
        return b.toString();
    }
}
