/*
 * Shows 3G internet packages in a grid and opens PackageDetail for the tapped one. onCreateView
 * calls loadData only when Util.checkSavePackages approves. loadData parses the Util.readPackages
 * output, reads packages.3g_packages and keeps the entries whose pack_id list contains the token
 * 1. It binds the resulting maps through CustomAdapter, and the click listener reads mList by
 * position to fill the PackageDetail extras.
 */
package com.belravio.simpackages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetFragment extends Fragment {
    Util util;
    /**
     * Backing list of the grid's adapter; click positions index straight into it.
     */
    ArrayList<HashMap<String, String>> mList;
    HashMap<String, String> map;
    GridView gridInternetPackages;
    String id, title, detail, validity, volume, charges, code, dcode, balance;

    public InternetFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        util = new Util();

        View view = inflater.inflate(R.layout.fragment_internet, container, false);
        gridInternetPackages = view.findViewById(R.id.gridInternetPackages);

        // When checkSavePackages returns false nothing is loaded and the grid stays empty.
        if (util.checkSavePackages(getActivity().getApplicationContext())) {
            loadData(view);
        }

        return view;
    }

    private void loadData(View view) {
        mList = new ArrayList<>();

        try {
            String strJson = util.readPackages(getActivity().getApplicationContext());
            JSONObject jsonObject = new JSONObject(strJson);

            jsonObject = jsonObject.getJSONObject("packages");
            JSONArray jsonArray = jsonObject.getJSONArray("3g_packages");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                // Tokens are matched whole after splitting on commas, so "1,3" is kept while "13"
                // or "3, 1" (space before the 1) are skipped; unlike the call list, token 2 alone
                // does not qualify.
                List<String> items = Arrays.asList(c.getString("pack_id").split(","));

                if (items.contains("1")) {
                    id = c.getString("id");
                    title = c.getString("title");
                    detail = c.getString("detail");
                    validity = c.getString("validity");
                    volume = c.getString("volume");
                    charges = c.getString("charges");
                    code = c.getString("activation_code");

                    map = new HashMap<String, String>();
                    map.put("id", id);
                    map.put("title", title);
                    map.put("detail", detail);
                    map.put("validity", validity);
                    // Grid cells get the getSubString form of volume; the full text is kept under
                    // volume_full for PackageDetail.
                    map.put("volume", util.getSubString(volume));
                    map.put("volume_full", volume);
                    // Stores the price already formatted, so charges 50 becomes "Rs. 50/-".
                    map.put("charges", "Rs. " + charges + "/-");
                    map.put("activation_code", code);
                    mList.add(map);
                }

                CustomAdapter adapter = new CustomAdapter(getActivity(), mList);
                gridInternetPackages.setAdapter(adapter);
                gridInternetPackages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), PackageDetail.class);
                        intent.putExtra("id", mList.get(position).get("id"));
                        intent.putExtra("title", mList.get(position).get("title"));
                        intent.putExtra("detail", mList.get(position).get("detail"));
                        intent.putExtra("validity", mList.get(position).get("validity"));
                        // volume_full is sent under the volume extra, so the detail screen gets
                        // the unshortened text.
                        intent.putExtra("volume", mList.get(position).get("volume_full"));
                        intent.putExtra("charges", mList.get(position).get("charges"));
                        intent.putExtra("code", mList.get(position).get("activation_code"));
                        startActivity(intent);
                    }
                });
            }
        } catch (JSONException e) {
            // Only JSONException is caught: a missing key or malformed text stops the loop and is
            // printed, leaving the entries already added in mList.
            e.printStackTrace();
        }
    }
}
