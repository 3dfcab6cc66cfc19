// Stand-in for gomobile's go.Seq, the Java half of the bridge to a Go library. That library
// (libgojni) is not available here and nothing is loaded: the garsatia stand-ins are plain Java,
// and the proxies' native accessors are answered by the Robolectric shadows in stubs/shadows.
package go;

public final class Seq {

    private Seq() {
    }

    /**
     * A Java object that stands for an object living in Go under a reference number.
     */
    public interface Proxy {
        int incRefnum();
    }

    /**
     * With no Go library to load, there is nothing to set up.
     */
    public static void touch() {
    }

    /**
     * No Go side holds references, so there is nothing to count.
     */
    public static void incGoRef(int refnum, Proxy proxy) {
    }

    /**
     * No Go side holds references, so there is nothing to track.
     */
    public static void trackGoRef(int refnum, Proxy proxy) {
    }
}
