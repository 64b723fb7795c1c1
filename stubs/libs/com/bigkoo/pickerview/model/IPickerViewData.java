// Stand-in for Android-PickerView's IPickerViewData, which no registry here serves: the text a
// picker shows for an entry.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
