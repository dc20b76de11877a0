/*
 * Picker item built recursively from one area JSON object. The constructor reads id and label,
 * then builds a child bean for each element of the optional childrenList array, so one call on a
 * province also builds all of its cities.
 */
package com.sylevo.client.jsl.widget.pickerview.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区: {"id","label","childrenList":[...]}; a province's children are its cities, a city has none.
 */
public class ProvinceCityJsonBean implements IPickerViewData {
    private String id;
    private String label;
    private List<ProvinceCityJsonBean> childrenList = new ArrayList<>();

    public ProvinceCityJsonBean(JSONObject json) throws JSONException {
        // getString throws JSONException when id or label is missing, which aborts the whole tree
        // being built.
        id = json.getString("id");
        label = json.getString("label");
        // optJSONArray gives null when the key is absent or not an array, leaving childrenList
        // empty.
        JSONArray children = json.optJSONArray("childrenList");
        for (int i = 0; children != null && i < children.length(); i++) {
            childrenList.add(new ProvinceCityJsonBean(children.getJSONObject(i)));
        }
    }

    public String getId() {
        return id;
    }

    @Override
    public String getPickerViewText() {
        return label;
    }

    /**
     * Returns the bean's own list, not a copy.
     */
    public List<ProvinceCityJsonBean> getChildrenList() {
        return childrenList;
    }
}
