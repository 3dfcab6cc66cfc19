/*
 * Builds intents that start the SDK's payment screens for the user who signed in through
 * PaymentsSdk. Each intent carries as extras everything the screen needs: the merchant's register
 * and payment settings, the callback details, the customer and the user's credentials.
 */
package com.torbero.sdk;

import android.content.Context;
import android.content.Intent;

import com.torbero.sdk.internal.model.Merchant;
import com.torbero.sdk.internal.model.Sale;
import com.torbero.sdk.internal.model.User;
import com.torbero.sdk.vault.VaultActivity;

/**
 * Payment screens for the signed-in user, obtained from PaymentsSdk.getPaymentsApi().
 */
public class PaymentsApi {
    /**
     * Every extra key is this prefix followed by its name, e.g.
     * "com.torbero.sdk.extra.EXTRA_VAULT_AMOUNT". Whatever reads the intent has to use the same
     * full keys.
     */
    private static final String EXTRA_PREFIX = "com.torbero.sdk.extra.";

    private final User user;

    PaymentsApi(User user) {
        this.user = user;
    }

    /**
     * An intent for startActivityForResult that saves a card for the customer: a zero-amount
     * account verification on the merchant's register. The gateway reports the saved card to
     * callbackUrl, naming externalId. The result is RESULT_OK once the card is saved.
     */
    public Intent getVaultIntent(Context context, Customer customer, String callbackUrl, String externalId) {
        // The merchant comes from the signed-in user, so the register, payment type and partner
        // are always those of the current sign-in. The amount goes in as the string "0", not as a
        // number.
        Merchant merchant = user.getMerchant();
        return new Intent(context, VaultActivity.class)
                .putExtra(EXTRA_PREFIX + "EXTRA_VAULT_AMOUNT", "0")
                .putExtra(EXTRA_PREFIX + "EXTRA_VAULT_REGISTER_ID", merchant.getRegisterId())
                .putExtra(EXTRA_PREFIX + "EXTRA_VAULT_PAYMENT_TYPE_ID", merchant.getPaymentTypeId())
                .putExtra(EXTRA_PREFIX + "EXTRA_PARTNER_ID", merchant.getPartnerId())
                .putExtra(EXTRA_PREFIX + "EXTRA_VAULT_CALLBACK_URL", callbackUrl)
                .putExtra(EXTRA_PREFIX + "EXTRA_VAULT_EXTERNAL_ID", externalId)
                .putExtra(EXTRA_PREFIX + "EXTRA_VAULT_CUSTOMER", customer)
                .putExtra(EXTRA_PREFIX + "EXTRA_VAULT_TRANSACTION_TYPE", Sale.TransactionType.ACCOUNT_VERIFICATION.name())
                .putExtra(EXTRA_PREFIX + "EXTRA_VAULT_ACCESS_TOKEN", user.getAccessToken())
                .putExtra(EXTRA_PREFIX + "EXTRA_VAULT_API_KEY", user.getApiKey());
    }
}
