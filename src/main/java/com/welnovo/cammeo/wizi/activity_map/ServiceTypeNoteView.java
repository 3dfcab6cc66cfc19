/*
 * Shows a service-type note in a panel that starts hidden. While the panel is shown, its bottom
 * margin is kept equal to the activity's services-types view height, so the note sits just above
 * that view. show fills in the text and reveals the panel, setHeight re-applies the margin after
 * that view resizes, and close hides the panel again.
 */
package com.welnovo.cammeo.wizi.activity_map;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.ActivityMap;
import com.welnovo.cammeo.wizi.R;

public class ServiceTypeNoteView
{
    private  LinearLayout serviceTypeNoteRootLayout;
    private TextView tvServiceTypeNote;
    private ActivityMap mainActivity;
    public ServiceTypeNoteView(ActivityMap mainActivity)
    {
        this.mainActivity = mainActivity;
        serviceTypeNoteRootLayout = mainActivity.findViewById(R.id.serviceTypeNoteRootLayout);
        tvServiceTypeNote = mainActivity.findViewById(R.id.tvServiceTypeNote);

        // The panel starts hidden, so isVisible returns false until show succeeds.
        serviceTypeNoteRootLayout.setVisibility(View.GONE);
    }

    public  void show(String note)
    {
        // If the note TextView is missing from the layout, the call does nothing and the panel
        // stays hidden.
        if (tvServiceTypeNote != null) {
            tvServiceTypeNote.setText(note);
            serviceTypeNoteRootLayout.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) serviceTypeNoteRootLayout.getLayoutParams();
            // Margins are in pixels. The bottom margin follows ServicesTypesView.getHeight, which
            // grows when the discount banner is visible.
            params.setMargins(24, 24, 24, mainActivity.servicesTypesView.getHeight());
            serviceTypeNoteRootLayout.setLayoutParams(params);
        }
    }
    public void setHeight()
    {
        // Skipped while the panel is hidden, so resize callbacks leave an unshown panel untouched.
        if (serviceTypeNoteRootLayout.getVisibility() == View.VISIBLE)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) serviceTypeNoteRootLayout.getLayoutParams();
            params.setMargins(24, 24, 24, mainActivity.servicesTypesView.getHeight());
            serviceTypeNoteRootLayout.setLayoutParams(params);
        }
    }
    public void close()
    {
        serviceTypeNoteRootLayout.setVisibility(View.GONE);
    }
    public boolean isVisible()
    {
        return serviceTypeNoteRootLayout.getVisibility() == View.VISIBLE;
    }
}
