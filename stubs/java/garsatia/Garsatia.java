// Stand-in for the gomobile binding class of the garsatia Go library, which runs card reader
// scripts and payments. The library is not available here: this plain Java class hands out the
// Executor stand-in for the reader models that the SDK's managers accept, keeps the sub-merchants
// registered with it and reports its own version and the machine it runs on.
package garsatia;

import com.torbero.sdk.internal.ConnectionProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Garsatia {
    private static final Map<String, SubmerchantInfo> SUBMERCHANTS = new ConcurrentHashMap<>();

    private Garsatia() {
    }

    /**
     * With no Go library to load, there is nothing to set up.
     */
    public static void touch() {
    }

    public static VersionInfo getVersionInfo() {
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setVersion("stand-in 1.0");
        versionInfo.setOS(System.getProperty("os.name"));
        versionInfo.setArchitecture(System.getProperty("os.arch"));
        return versionInfo;
    }

    /**
     * Payments name a registered sub-merchant by its account ID.
     */
    public static void registerSubmerchant(SubmerchantInfo submerchantInfo) {
        SUBMERCHANTS.put(submerchantInfo.getAccountID(), submerchantInfo);
    }

    static SubmerchantInfo getSubmerchant(String accountID) {
        return accountID == null ? null : SUBMERCHANTS.get(accountID);
    }

    /**
     * readerModel is the card reader model's name; the executor reaches the reader through
     * connection and reports to callback. Models that the library does not drive get null.
     */
    public static Executor newExecutor(SdkConfig config, String readerModel, SdkEventCb callback, ConnectionProvider connection) {
        switch (readerModel) {
            case "MIURA_MPI":
                return new Executor(config, readerModel, "payment", callback, connection);
            case "GENERIC_REMOTE_TERMINAL":
                return new Executor(config, readerModel, "remote_payment", callback, connection);
            default:
                return null;
        }
    }
}
