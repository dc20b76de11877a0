package com.sylevo.client.jsl.widget.pickerview.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 学校选项: name is shown in the picker, code is sent as the school id.
 */
public class CodeBean implements IPickerViewData {
    private int id;
    private String name;
    private String code;
    private String area;//所属城市

    public CodeBean(int id, String name, String code, String area) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.area = area;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
