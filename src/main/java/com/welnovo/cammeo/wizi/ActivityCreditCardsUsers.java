/*
 * Lists the users a card is shared with and lets the owner revoke each share. The card arrives as
 * a Serializable intent extra and fills the header and the user adapter. A revoke, after
 * confirmation, asks the server, stores the returned card list in the shared userResponse, looks
 * the card up again by id, and then either refills the list or closes the screen when no users
 * remain. Any exception during setup is logged and the screen closes.
 */
package com.welnovo.cammeo.wizi;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.cammeo.wizi.adapters.CreditCardsUsersAdapter;
import com.welnovo.cammeo.wizi.api.objects.CreditCard;
import com.welnovo.cammeo.wizi.api.responses.GetCardsResponse;
import com.welnovo.cammeo.wizi.api.responses.ResponseValidation;
import com.welnovo.cammeo.wizi.components.Toast;
import com.welnovo.cammeo.wizi.dialogs.DialogConfirm;
import com.welnovo.cammeo.wizi.workers.BackGroundWorkerDialog;

public class ActivityCreditCardsUsers extends AppCompatActivity {

    public static final String EXTRA_CARD = "card";

    private ListView lvUsers;

    private CreditCardsUsersAdapter usersAdapter;

    private CreditCard cardItem;

    private GetCardsResponse getCardsResponse;

    private GlobalApplicationClass globalApplicationClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_cards_users);

        globalApplicationClass = (GlobalApplicationClass) getApplication();

        lvUsers = findViewById(R.id.lvUsers);

        try {
            // A missing extra or one of the wrong type throws here, and the catch below closes the
            // screen.
            cardItem = (CreditCard) getIntent().getSerializableExtra(EXTRA_CARD);
            ((TextView) findViewById(R.id.tvCardBrand)).setText(cardItem.card_brand);
            ((TextView) findViewById(R.id.tvCardPAN)).setText(cardItem.card_masked_pan);

            findViewById(R.id.imgBack).setOnClickListener(view -> finish());

            usersAdapter = new CreditCardsUsersAdapter(this, R.layout.item_card_user,
                    cardItem.cardUsers);
            lvUsers.setAdapter(usersAdapter);
            // Tapping a user row opens a confirmation in which [user] becomes last name then first
            // name and [card-info] the card display, both in bold markup.
            usersAdapter.setOnCardUserPressed((item, position, viewID) -> new DialogConfirm(ActivityCreditCardsUsers.this,
                    getString(R.string.dialog_revoke_card_share_title),
                    getString(R.string.dialog_revoke_card_share_message)
                            .replace("[user]", "<b>" + item.last_name + " " + item.first_name + "</b>")
                            .replace("[card-info]", "<b>" + cardItem.getDisplay() + "</b>"),
                    () -> new BackGroundWorkerDialog(() -> {
                        // Sends the owner's id, the shared user's id and the share entry's id.
                        getCardsResponse = globalApplicationClass.api.deleteCardUser(
                                globalApplicationClass.userResponse.user.id, item.user_id, item.id);
                    }, () -> {
                        if (!ResponseValidation.isError(ActivityCreditCardsUsers.this, getCardsResponse.response)) {
                            new Toast(ActivityCreditCardsUsers.this, R.string.toast_user_revoked_card_access, false);
                            // Replacing the cached list lets ActivityCreditCards redraw the
                            // updated share counts when this screen returns.
                            globalApplicationClass.userResponse.cards = getCardsResponse.cards;
                            // Finds the updated copy of this card by id so the users list below
                            // reflects the revoke.
                            for (int i = 0; i < globalApplicationClass.userResponse.cards.size(); i++) {
                                if (globalApplicationClass.userResponse.cards.get(i).id == cardItem.id) {
                                    cardItem = globalApplicationClass.userResponse.cards.get(i);
                                    break;
                                }
                            }

                            // When the last share is revoked, the screen closes and returns to the
                            // card list.
                            if (cardItem.cardUsers.size() == 0) {
                                finish();
                            } else {
                                usersAdapter.refill(cardItem.cardUsers);
                            }
                        }
                    }, this), null));

        } catch (Exception e) {
            // Setup errors are logged and the screen closes instead of showing a partial view.
            Debugging.LogError(e.getMessage(), Debugging.TAG);
            finish();
        }
    }
}
