/*
 * Builds a two-column province and city picker inside a MaterialDialog and reports the chosen pair
 * to a Listener on confirm. Provinces come from RegionHelper. Each change of province reloads that
 * province's cities by id and resets the city column to its first entry. selectProvince and
 * selectCity track the pickers and are what the Listener receives. An optional mode puts a "不限"
 * entry with id 0 at the top of the province list. That entry is paired with a single matching
 * city entry.
 */
package base.cn.figo.aiqilv.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import base.cn.figo.aiqilv.bean.RegionBean;
import base.cn.figo.aiqilv.helper.RegionHelper;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class AreaDialog {
    private NumberPicker numberPickProvince;
    private NumberPicker numberPickCity;
    private List<RegionBean> provinces;
    private List<RegionBean> cities;
    private String[] cityDisplayValues;
    private String[] proviceDisplayValues;

    private MaterialDialog dialog;
    private Context context;
    private View view;
    private Listener listener;
    private RegionHelper regionHelper;
    private RegionBean selectProvince;
    private RegionBean selectCity;
    /**
     * Read by oncreate and the province listener. It must be set before oncreate runs.
     */
    boolean isShowDefault = false;

    public interface Listener {
        public void onClick(RegionBean selectedProvince, RegionBean selectedCity);
    }

    public AreaDialog(Context context, LayoutInflater layoutInflater, Listener listener) {
        this.context = context;
        this.listener = listener;
        regionHelper = new RegionHelper(context);
        view = layoutInflater.inflate(R.layout.dialog_area_pick, null);
        findViews();
        oncreate();
    }

    /**
     * Assigns isShowDefault before findViews and oncreate so that building the lists already sees
     * the flag.
     */
    public AreaDialog(Context context, LayoutInflater layoutInflater, Listener listener, boolean isShowDefault) {
        this.context = context;
        this.listener = listener;
        this.isShowDefault = isShowDefault;
        regionHelper = new RegionHelper(context);
        view = layoutInflater.inflate(R.layout.dialog_area_pick, null);
        findViews();
        oncreate();
    }

    private void oncreate() {

        dialog = new MaterialDialog.Builder(context)
                .customView(view, false)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Both selections are set to index 0 in oncreate, so this toast is reached
                        // only if one of them is null.
                        if (selectProvince != null && selectCity != null) {
                            listener.onClick(selectProvince, selectCity);
                        } else {
                            ToastHelper.ShowToast("请选择", context);
                        }
                    }
                })
                .build();
        // Assumes at least one province. get(0) on an empty list would throw. In default mode the
        // cities of the first real province are dropped, because index 0 becomes the placeholder,
        // which gets a one-entry city list of its own.
        provinces = regionHelper.getProvinceRegionBeans();
        cities = regionHelper.getRegionBeans(provinces.get(0).getI());
        if (isShowDefault) {
            RegionBean regionBean = new RegionBean();
            regionBean.setI(0);
            regionBean.setN("不限");
            provinces.add(0, regionBean);
            cities = new ArrayList<>();
            cities.add(regionBean);
        }
        // Index 0 matches the value 0 that both refresh methods set on the pickers.
        selectProvince = provinces.get(0);
        selectCity = cities.get(0);
        refreshProvinceDisplayValue();
        refreshCityDisplayValue();
    }

    private void refreshProvinceDisplayValue() {
        proviceDisplayValues = new String[provinces.size()];
        for (int i = 0; i < provinces.size(); i++) {
            proviceDisplayValues[i] = provinces.get(i).getN();
        }
        numberPickProvince.setDisplayedValues(proviceDisplayValues);
        numberPickProvince.setMinValue(0);
        // The range is 0..length-1. For example, 34 names give values 0 to 33, and each value
        // indexes into provinces.
        numberPickProvince.setMaxValue(proviceDisplayValues.length - 1);
        numberPickProvince.setValue(0);
    }

    private void refreshCityDisplayValue() {
        cityDisplayValues = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            cityDisplayValues[i] = cities.get(i).getN();
        }
        // Collapsing the range to 0..0 before swapping in the new names stops the picker from
        // indexing past the end of a shorter array. For example, going from 20 cities to 3 with
        // the old max of 19 still in place would do that. The real max is set after the array.
        numberPickCity.setMinValue(0);
        numberPickCity.setMaxValue(0);
        numberPickCity.setDisplayedValues(cityDisplayValues);
        numberPickCity.setMaxValue(cityDisplayValues.length - 1);
        numberPickCity.setValue(0);
        // The picker was reset to 0, so the selection is reset with it. Otherwise it would point
        // at a city of the previous province.
        selectCity = cities.get(0);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void findViews() {
        numberPickProvince = (NumberPicker) view.findViewById(R.id.privince);
        numberPickCity = (NumberPicker) view.findViewById(R.id.city);
        numberPickProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectProvince = provinces.get(newVal);
                // The placeholder province gets only the placeholder city. Any other province
                // loads its cities from RegionHelper using its getI() id.
                if (isShowDefault && newVal == 0) {
                    RegionBean regionBean = new RegionBean();
                    regionBean.setI(0);
                    regionBean.setN("不限");
                    cities = new ArrayList<>();
                    cities.add(regionBean);
                } else {
                    cities = regionHelper.getRegionBeans(selectProvince.getI());
                }
                refreshCityDisplayValue();
            }
        });
        numberPickCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectCity = cities.get(newVal);
            }
        });
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling.
        numberPickCity.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPickProvince.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }
}
