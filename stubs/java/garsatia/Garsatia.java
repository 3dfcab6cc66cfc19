// Stand-in for the gomobile binding class of the garsatia Go library, which runs card reader
// scripts and payments. The library is not available here: its methods are native and have no
// implementation, so the first use fails with UnsatisfiedLinkError.
package garsatia;

import com.torbero.sdk.internal.ConnectionProvider;

import go.Seq;

public abstract class Garsatia {
    static {
        Seq.touch();
        _init();
    }

    private Garsatia() {
    }

    private static native void _init();

    /**
     * Loading this class initializes the library.
     */
    public static void touch() {
    }

    public static native VersionInfo getVersionInfo();

    public static native void registerSubmerchant(SubmerchantInfo submerchantInfo);

    /**
     * readerModel is the card reader model's name; the executor reaches the reader through
     * connection and reports to callback.
     */
    public static native Executor newExecutor(SdkConfig config, String readerModel, SdkEventCb callback, ConnectionProvider connection);
}
