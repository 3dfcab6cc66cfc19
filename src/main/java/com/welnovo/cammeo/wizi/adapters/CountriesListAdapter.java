/*
 * Lists the entries of the country_codes string array in a spinner-style row layout. Each row
 * shows a flag drawable and text, both taken from the entry's second comma-separated field.
 * getIndexBySIMCode returns the position of the first entry that contains a given code.
 */
package com.welnovo.cammeo.wizi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovo.cammeo.wizi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CountriesListAdapter extends BaseAdapter {

    private final List<String> data = new ArrayList<>();
    private final Context context;
    private final LayoutInflater inflater;

    public CountriesListAdapter(Context context){
        this.context = context;
        // The array is copied into the list once; no shown method changes the list afterwards.
        data.addAll(Arrays.asList(context.getResources().getStringArray(R.array.country_codes)));
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The match is a substring test, and 0 is returned when nothing matches. A miss and a match on
     * the first entry therefore give the same result.
     */
    public int getIndexBySIMCode(String SIMCode){
        int result = 0;

        for(int i = 0; i <= data.size() - 1; i++){
            if(data.get(i).contains(SIMCode)){
                result = i;
                break;
            }
        }

        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.spinner_item_country_code, null);
        // Only the left padding is cleared; the other three sides keep the layout's values.
        view.setPadding(0, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

        String entry = data.get(position);
        String[] countryParts = entry.split(",");

        try{
            // The second field, lowercased, names a drawable that is looked up by name within this
            // app's package.
            int flagDrawable = context.getResources().getIdentifier("drawable/"+ countryParts[1].toLowerCase(), null, context.getPackageName());
            ((ImageView) view.findViewById(R.id.imgViewFlag)).setImageResource(flagDrawable);
        } catch (Exception e){
            // no flag is shown when the entry or its drawable is missing
        }
        ((TextView) view.findViewById(R.id.txtViewCountryName)).setText(countryParts[1]);
        return view;
    }

}
