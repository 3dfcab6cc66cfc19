/*
 * Process-wide holder of the garsatia configuration and factory for script executors. initialize
 * builds the configuration from the working folder, the acquirer's username and password and the
 * language. getExecutor then hands that configuration to every new executor, together with the
 * reader model's name. Every method locks the single instance, so replacing the configuration
 * never interleaves with making an executor.
 */
package com.torbero.sdk.internal;

import com.torbero.sdk.CardReaderParameters;
import com.torbero.sdk.internal.model.Acquirer;

import garsatia.Executor;
import garsatia.Garsatia;
import garsatia.SdkConfig;
import garsatia.SdkEventCb;
import garsatia.SubmerchantInfo;

/**
 * Hands out the garsatia script executors that run payments and reader scripts. It is set up once
 * per process with the library's working folder, the acquirer's credentials and the language.
 */
public final class ScriptExecutorProvider {
    private static final ScriptExecutorProvider INSTANCE = new ScriptExecutorProvider();

    /**
     * Null until initialize runs; isInitialized reports exactly that.
     */
    private SdkConfig sdkConfig;

    private ScriptExecutorProvider() {
    }

    public static ScriptExecutorProvider getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isInitialized() {
        return sdkConfig != null;
    }

    /**
     * Calling again builds a fresh configuration that replaces the old one for executors made
     * afterwards.
     */
    public synchronized void initialize(String fileSystemRoot, Acquirer acquirer, String language) {
        SdkConfig config = new SdkConfig();
        config.setFileSystemRoot(fileSystemRoot);
        config.setUsername(acquirer.getUsername());
        config.setPassword(acquirer.getPassword());
        config.setLocale(language);
        sdkConfig = config;
    }

    public synchronized void registerSubMerchant(SubmerchantInfo subMerchantInfo) {
        Garsatia.registerSubmerchant(subMerchantInfo);
    }

    /**
     * The executor reports to callback and reaches the reader through connectionProvider.
     */
    public synchronized Executor getExecutor(CardReaderParameters cardReader, SdkEventCb callback, ConnectionProvider connectionProvider) {
        // Before initialize, this passes a null configuration.
        return Garsatia.newExecutor(sdkConfig, cardReader.getModel().name(), callback, connectionProvider);
    }
}
