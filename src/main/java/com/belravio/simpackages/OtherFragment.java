/*
 * Shows a grid of "other" packages read from the JSON that MainActivity saves. It keeps only
 * entries whose comma-separated pack_id includes 1 or 3. Each kept entry becomes a map of strings,
 * and both CustomAdapter and the click handler read from these maps. A click opens PackageDetail
 * with that entry's fields.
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

public class OtherFragment extends Fragment {
    GridView gridOtherPackages;
    ArrayList<HashMap<String, String>> mList;
    HashMap<String, String> map;
    Util util;
    /**
     * Scratch values overwritten for each matching entry; they are copied into a new map before
     * the next entry is read.
     */
    String id, title, charges, code, detail, validity, volume, dcode, balance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        util = new Util();
        View view = inflater.inflate(R.layout.fragment_other, container, false);
        gridOtherPackages = view.findViewById(R.id.gridOtherPackages);

        // When checkSavePackages reports nothing saved, the grid gets no adapter and stays empty.
        if (util.checkSavePackages(getActivity().getApplicationContext())) {
            loadData(view);
        }

        return view;
    }

    private void loadData(View view) {
        // A fresh list each time the view is built, so recreating the fragment does not duplicate
        // entries.
        mList = new ArrayList<HashMap<String, String>>();
        try {
            String strJson = util.readPackages(getActivity().getApplicationContext());
            JSONObject jsonObject = new JSONObject(strJson);
            jsonObject = jsonObject.getJSONObject("packages");
            JSONArray jsonArray = jsonObject.getJSONArray("other_packages");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                // Matches whole tokens only: "2,3" gives "2" and "3" and matches, "13" does not,
                // and "2, 3" does not either, because its second token is " 3".
                List<String> items = Arrays.asList(c.getString("pack_id").split(","));
                if (items.contains("1") || items.contains("3")) {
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
                    // The grid gets the shortened volume from getSubString, while volume_full
                    // keeps the whole text for the detail screen.
                    map.put("volume", util.getSubString(volume));
                    map.put("volume_full", volume);
                    // Formats the price for display, so a charge of "150" is stored as "Rs.
                    // 150/-".
                    map.put("charges", ("Rs. " + charges + "/-"));
                    map.put("activation_code", code);
                    mList.add(map);

                }
                // Runs on every pass of the loop, so after the last pass the adapter covers the
                // whole list. An empty array sets neither the adapter nor the listener.
                CustomAdapter adapter = new CustomAdapter(getActivity(), mList);
                gridOtherPackages.setAdapter(adapter);

                gridOtherPackages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The position indexes mList directly, because the adapter was built on
                        // that same list.
                        Intent intent = new Intent(getActivity(), PackageDetail.class);
                        intent.putExtra("id", mList.get(position).get("id"));
                        intent.putExtra("title", mList.get(position).get("title"));
                        intent.putExtra("detail", mList.get(position).get("detail"));
                        intent.putExtra("validity", mList.get(position).get("validity"));
                        intent.putExtra("volume", mList.get(position).get("volume_full"));
                        intent.putExtra("charges", mList.get(position).get("charges"));
                        intent.putExtra("code", mList.get(position).get("activation_code"));
                        startActivity(intent);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
