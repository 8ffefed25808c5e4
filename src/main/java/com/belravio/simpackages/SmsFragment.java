/*
 * Lists the saved SMS packages in a grid and opens PackageDetail for the one tapped. onCreateView
 * calls loadData only when Util reports saved packages; otherwise the grid stays empty. loadData
 * parses the stored JSON, keeps the entries whose pack_id list includes "1" or "2", and stores
 * each as a map in mList. Both CustomAdapter and the click listener read mList by position. Any
 * read or parse error is caught and printed, and rows added before it stay shown.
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
import org.json.JSONObject;

public class SmsFragment extends Fragment {
    Util util;//Obejct for Util Class
    GridView gridSmsPackages;//Object for GridView
    /**
     * The map and the string fields are reused for each JSON entry, while mList holds the finished
     * rows for the adapter and the click listener.
     */
    HashMap<String, String> map;//Object for HashMap
    ArrayList<HashMap<String, String>> mList;//Object of ArrayList<HashMap<String, String>>
    String id, title, detail, validity, volume, charges, code, dcode, balance;//Variables

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        util = new Util();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sms, container, false);
        //Initialize object of GridView
        gridSmsPackages = view.findViewById(R.id.gridSmsPackages);
        //Load packages if they have been saved
        if (util.checkSavePackages(getActivity().getApplicationContext())) {
            loadData(view);
        }
        return view;
    }

    private void loadData(View view) {
        // A fresh list on each load, so a repeated load does not add duplicate rows.
        mList = new ArrayList<>();
        try {
            String strJson = util.readPackages(getActivity().getApplicationContext());
            JSONObject jsonObject = new JSONObject(strJson);
            // Expects {"packages":{"sms_packages":[...]}}; a missing key throws JSONException,
            // which the catch below handles.
            jsonObject = jsonObject.getJSONObject("packages");
            JSONArray jsonArray = jsonObject.getJSONArray("sms_packages");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                // Compares whole items after splitting on commas: "1,3" is kept because it holds
                // "1", while "3" and "11" are skipped, and so is " 2" with a leading space.
                List<String> items = Arrays.asList(c.getString("pack_id").split(","));
                if (items.contains("1") || items.contains("2")) {

                    id = c.getString("id");
                    title = c.getString("title");
                    detail = c.getString("detail");
                    validity = c.getString("validity");
                    volume = c.getString("volume");
                    charges = c.getString("charges");
                    code = c.getString("activation_code");

                    //Add data to HashMap and arraylist
                    map = new HashMap<>();
                    map.put("id", id);
                    map.put("title", title);
                    map.put("detail", detail);
                    map.put("validity", validity);
                    // The grid gets a shortened volume from getSubString, and the full text is
                    // kept under volume_full for the detail screen.
                    map.put("volume", util.getSubString(volume));
                    map.put("volume_full", volume);
                    // A charge of "50" becomes "Rs. 50/-", and PackageDetail receives this
                    // formatted text as its charges.
                    map.put("charges", "Rs. " + charges + "/-");
                    map.put("activation_code", code);
                    mList.add(map);
                }

                //Custom Adapter
                CustomAdapter adapter = new CustomAdapter(getActivity(), mList);
                gridSmsPackages.setAdapter(adapter);
                //Intent Nevigation
                gridSmsPackages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The grid position indexes mList directly, and the extra keys match the
                        // ones PackageDetail reads.
                        Intent intent = new Intent(getActivity(), PackageDetail.class);
                        intent.putExtra("id", mList.get(i).get("id"));
                        intent.putExtra("title", mList.get(i).get("title"));
                        intent.putExtra("detail", mList.get(i).get("detail"));
                        intent.putExtra("validity", mList.get(i).get("validity"));
                        intent.putExtra("volume", mList.get(i).get("volume_full"));
                        intent.putExtra("charges", mList.get(i).get("charges"));
                        intent.putExtra("code", mList.get(i).get("activation_code"));
                        startActivity(intent);
                    }
                });
            }

        } catch (Exception e) {
            // Errors are only printed, so a bad file leaves the grid empty or partly filled.
            e.printStackTrace();
        }
    }
}
