// Stand-in for gomobile's go.Seq, the Java half of the bridge to a Go library. That library
// (libgojni) is not available here, so the first use of this class fails with
// UnsatisfiedLinkError.
package go;

public final class Seq {
    static {
        System.loadLibrary("gojni");
    }

    private Seq() {
    }

    /**
     * A Java object that stands for an object living in Go under a reference number.
     */
    public interface Proxy {
        int incRefnum();
    }

    /**
     * Loading this class loads the Go library.
     */
    public static void touch() {
    }

    public static native void incGoRef(int refnum, Proxy proxy);

    public static native void trackGoRef(int refnum, Proxy proxy);
}
