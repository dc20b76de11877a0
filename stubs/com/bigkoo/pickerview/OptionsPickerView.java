// Stand-in for Android-PickerView's option picker: framework AlertDialogs, one single-choice list per level.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Builder builder;
    private List<?> options1;
    private List<? extends List<?>> options2;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    /** Asks for the first level, then for the chosen item's sublist; 确定 on the last level reports the choice. */
    public void show() {
        ask(options1, -1);
    }

    private void ask(List<?> items, final int first) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            Object item = items.get(i);
            labels[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        final int[] checked = {first < 0 ? builder.selectOption : 0};
        // Unlike the library's picker, which shows its wheels together in one view, each level
        // here is a separate modal framework AlertDialog.
        new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setSingleChoiceItems(labels, checked[0], (d, which) -> checked[0] = which)
                .setNegativeButton(builder.cancelText, null)
                .setPositiveButton(builder.submitText, (d, w) -> {
                    if (first < 0 && options2 != null) {
                        ask(options2.get(checked[0]), checked[0]);
                    } else {
                        View button = ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
                        // The third index here is always 0, while the library's picker can take a
                        // third list and report its selected position.
                        builder.listener.onOptionsSelect(first < 0 ? checked[0] : first, first < 0 ? 0 : checked[0], 0, button);
                    }
                })
                .show();
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title;
        private String cancelText = "取消";
        private String submitText = "确定";
        private int selectOption;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setSelectOptions(int option) {
            selectOption = option;
            return this;
        }

        // Sizes and colours are looks only: the dialogs keep the theme's.
        public Builder setContentTextSize(int size) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setBgColor(int color) {
            return this;
        }

        public Builder setTitleBgColor(int color) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setCancelColor(int color) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
