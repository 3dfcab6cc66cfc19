/*
 * Plain holder that the caller fills for one transaction. When the transaction starts,
 * AcquiringManager copies the sub-merchant fields and reads the reader, type and amount.
 */
package com.torbero.sdk.internal.acquirer;

import com.torbero.sdk.CardEntryMode;
import com.torbero.sdk.CardReaderParameters;
import com.torbero.sdk.GratuityMode;
import com.torbero.sdk.TransactionParameters;
import com.torbero.sdk.internal.model.Currency;
import com.torbero.sdk.internal.model.Sale;

import java.math.BigDecimal;

import garsatia.SubmerchantInfo;

/**
 * What one card-present transaction runs with. The Floe manager picks the terminal operation from
 * transactionType, the Miura and Core managers from saleType. gratuityMode must be set; a null
 * cardEntryMode means Standard for the Miura and Core managers. With useSubMerchant set, the Core
 * manager registers subMerchantInfo and charges for subMerchantAccountId.
 */
public class AcquiringTransactionParams {
    /**
     * The reader that connectToReader is asked to open for this transaction.
     */
    public CardReaderParameters cardReaderDevice;
    public TransactionParameters.TransactionType transactionType;
    public Sale.TransactionType saleType;
    /**
     * startTransaction logs this together with the type, e.g. "CHARGE of 12.50".
     */
    public BigDecimal amount;
    public Currency currency;
    public int installmentsCount;
    public CardEntryMode cardEntryMode;
    public GratuityMode gratuityMode;
    public boolean useSubMerchant;
    public SubmerchantInfo subMerchantInfo;
    public String subMerchantAccountId;
}
