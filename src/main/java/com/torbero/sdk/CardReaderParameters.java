/*
 * Immutable description of a card reader, fixed by the constructor and read through getters. The
 * model and connection type decide how the reader is reached, and the name, address and port
 * identify it.
 */
package com.torbero.sdk;

/**
 * The card reader a transaction runs on: its model, how it is reached and where.
 */
public class CardReaderParameters {

    /**
     * Model names also travel as strings: ScriptExecutorProvider passes getModel().name(), e.g.
     * "MIURA_MPI", to the script executor, so renaming a constant changes what the executor
     * receives.
     */
    public enum Model {
        MIURA_MPI,
        POSMATE,
        SPM2,
        FLOE_TERMINAL,
        GENERIC_REMOTE_TERMINAL,
        MOCK
    }

    public enum ConnectionType {
        BLUETOOTH,
        TCP
    }

    private final Model model;
    private final ConnectionType connectionType;
    private final String name;
    private final String address;
    /**
     * Readers built by CardReaderParamsInternal always carry 0 here, since they are Bluetooth
     * readers.
     */
    private final int port;
    private final boolean keepAlive;

    /**
     * The port is used only for TCP readers. keepAlive keeps the link open between transactions.
     */
    public CardReaderParameters(Model model, ConnectionType connectionType, String name, String address, int port, boolean keepAlive) {
        this.model = model;
        this.connectionType = connectionType;
        this.name = name;
        this.address = address;
        this.port = port;
        this.keepAlive = keepAlive;
    }

    public Model getModel() {
        return model;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public boolean getKeepAlive() {
        return keepAlive;
    }
}
