/*
 * Edits a free-text details string on behalf of the owning ServicesTypesView. show hides the
 * service type list and opens an edit field filled with the current text. The save button sends
 * the text back through setDetails, closes the keyboard and calls close, which restores the list
 * and empties the field.
 */
package com.welnovo.cammeo.wizi.activity_map;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnovo.cammeo.wizi.GlobalApplicationClass;
import com.welnovo.cammeo.wizi.R;

public class ServiceDetailsView {

    private ServicesTypesView servicesTypesView;
    private LinearLayout detailsLayout;
    private EditText etDetails;
    private Button btnSaveDetails;

    public ServiceDetailsView(ServicesTypesView servicesTypesView) {
        this.servicesTypesView = servicesTypesView;
        
        detailsLayout = servicesTypesView.findViewById(R.id.serviceTypesDetailsLayout);
        etDetails = servicesTypesView.findViewById(R.id.serviceTypesETDetails);
        btnSaveDetails = servicesTypesView.findViewById(R.id.serviceTypesBtnSaveDetails);
        btnSaveDetails.setOnClickListener(btnSaveDetailsOnClick);

    }

    /**
     * The text is read before close runs, because close empties the field.
     */
    private final View.OnClickListener btnSaveDetailsOnClick = view -> {

        servicesTypesView.setDetails(etDetails.getText().toString());
        GlobalApplicationClass.CloseKeyboard(servicesTypesView.getContext(), view);
        close();
    };

    /**
     * A null currentDetails is passed straight to setText.
     */
    public void show(String currentDetails) {
        servicesTypesView.setServiceTypeListVisible(View.INVISIBLE);
        detailsLayout.setVisibility(View.VISIBLE);
        etDetails.setText(currentDetails);
    }

    public void close() {
        servicesTypesView.setServiceTypeListVisible(View.VISIBLE);
        detailsLayout.setVisibility(View.GONE);
        etDetails.setText("");
    }

    public boolean isVisible(){

        // Reports true only while the details layout is VISIBLE; INVISIBLE or GONE give false.
        return servicesTypesView != null && detailsLayout.getVisibility() == View.VISIBLE;
    }
}
