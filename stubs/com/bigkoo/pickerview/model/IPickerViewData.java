// Stand-in for Android-PickerView's item model: an item that gives its own label.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
