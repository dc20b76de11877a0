package com.sylevo.client.jsl.widget.pickerview.utils;

import android.content.Context;

import com.sylevo.client.jsl.widget.pickerview.bean.ProvinceCityJsonBean;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Turns the area list JSON into the two levels of the area picker.
 */
public class PickerViewUtils {

    public interface PickerViewParseProvinceDataResult {
        void onParseSuccess(ArrayList<ProvinceCityJsonBean> provinceList, ArrayList<ArrayList<String>> cityList);

        void onParseError(Exception e);
    }

    /**
     * cityList.get(i) holds the labels of province i's cities in order; JSON that does not parse
     * goes to onParseError.
     */
    public static void parseProvinceData(Context context, String json, PickerViewParseProvinceDataResult result) {
        ArrayList<ProvinceCityJsonBean> provinceList = new ArrayList<>();
        ArrayList<ArrayList<String>> cityList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                ProvinceCityJsonBean province = new ProvinceCityJsonBean(array.getJSONObject(i));
                ArrayList<String> cities = new ArrayList<>();
                for (ProvinceCityJsonBean city : province.getChildrenList()) {
                    cities.add(city.getPickerViewText());
                }
                provinceList.add(province);
                cityList.add(cities);
            }
        } catch (JSONException e) {
            result.onParseError(e);
            return;
        }
        result.onParseSuccess(provinceList, cityList);
    }
}
